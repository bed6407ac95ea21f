/*
 * Shows a news item by loading its original web page into a WebView, framed by a header with the
 * source name and logo, a converted publication date and, when the item has one, a tappable
 * article image. onCreate first reads the Noticia from the "parametro" extra, because the choice
 * of layout, the toolbar title and every later view depend on it. Ad requests for the banner and
 * the interstitial are built as non-personalized whenever the consent library reports the user in
 * the EEA or at an unknown location without personalized consent. The interstitial is created on
 * every opening but loaded only on three of seven random draws, and onBackPressed shows it if it
 * is ready.
 */
package com.peltatix.lapatilla;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.peltatix.lapatilla.model.Noticia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class Activity_Webview extends AppCompatActivity {
    Noticia articulo;
    WebView webview;
    private Button btnCompartir, btnLeer;
    private ShareActionProvider mShareActionProvider;
    private ProgressBar Pbar;
    /**
     * Parses the stored date with the pattern yyyy-MM-dd HH:mm:ss, read as UTC in onCreate;
     * formato_nuevo renders it in a fixed named time zone as a short month, day and 12-hour time
     * with AM or PM.
     */
    private SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat formato_nuevo = new SimpleDateFormat("MMM dd, h:mm a");

    TextView nombre_fuente, fecha;
    NetworkImageView ni, ni_fuente;
    ImageLoader imageLoader;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Remote Config value that replaces the site's base address in article image URLs before they
     * are loaded.
     */
    private String url_imagen;

    /**
     * Returns a random integer from min to max inclusive; nextInt(max - min + 1) yields 0 to max -
     * min and adding min shifts it, so randInt(1, 7) gives 1 to 7.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    private AdView adView;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recogerparametro();


        // A null image and the literal string "null" both count as no image and select the layout
        // without the image header; the same test guards the image setup below, so the two
        // conditions must stay in step.
        if (articulo.getImagen() == null || articulo.getImagen().equals("null")) {
            setContentView(R.layout.activity_articulo_noimagen);
        } else {
            Log.d("imagen", articulo.getImagen());
            setContentView(R.layout.activity_articulo);
        }
        // Takes the Remote Config instance kept statically on the application class instead of
        // creating a new one.
        firebaseRemoteConfig = NoticiasApplication.firebaseRemoteConfig;
        url_imagen = firebaseRemoteConfig.getString("url");
        Pbar = findViewById(R.id.Pb1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        btnCompartir = findViewById(R.id.botonCompartir);


        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar shows the article title once the action bar is installed.
        getSupportActionBar().setTitle(articulo.getTitulo());


        //imagen loader
        imageLoader = NoticiasApplication.getInstance().getImageLoader();


        //nombre de la fuente
        nombre_fuente = findViewById(R.id.fuente_titulo);
        nombre_fuente.setText(articulo.getNombre_fuente());

        //fecha del articulo
        fecha = findViewById(R.id.fecha_articulo);
        // A present date is parsed as UTC and shown in the fixed zone; a parse failure only logs
        // the raw value and leaves the layout's own text, and a missing date shows "AHORA".
        if (articulo.getFecha() != null) {
            try {

                formato.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date mifecha = formato.parse(articulo.getFecha());

                formato_nuevo.setTimeZone(TimeZone.getTimeZone("America/Caracas"));
                String mifecha_nueva = formato_nuevo.format(mifecha);


                fecha.setText(mifecha_nueva);


            } catch (Exception n) {
                Log.d("Que va", articulo.getFecha());
            }
        } else {
            fecha.setText("AHORA");
        }

        //imagen del articulo
        if (articulo.getImagen() != null && !articulo.getImagen().equals("null")) {
            ni = findViewById(R.id.image_paralax);
            // Swaps the site's base address for the configured one before loading through the
            // shared Volley image loader; both the placeholder and the error image are ic_banner.
            ni.setImageUrl(articulo.getImagen().replace("https://www.lapatilla.com/", url_imagen), imageLoader);
            ni.setDefaultImageResId(R.drawable.ic_banner);
            ni.setErrorImageResId(R.drawable.ic_banner);
            ni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-screen image viewer with the original, unrewritten image URL;
                    // starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(getApplicationContext(), Activity_Imagen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url_imagen", articulo.getImagen());
                    getApplicationContext().startActivity(intent);
                }
            });
        }

        //imagen del logo de la fuente
        ni_fuente = findViewById(R.id.logo_fuente);
        // The source logo is loaded for every article, whichever layout was chosen, with ic_banner
        // as placeholder and error image.
        ni_fuente.setImageUrl(articulo.getImagen_fuente(), imageLoader);
        ni_fuente.setDefaultImageResId(R.drawable.ic_banner);
        ni_fuente.setErrorImageResId(R.drawable.ic_banner);

        populateWebView();


        //para las analytics
        ((NoticiasApplication) getApplication()).getTracker(NoticiasApplication.TrackerName.APP_TRACKER);


        adView = this.findViewById(R.id.adView);
        AdRequest adR = null;

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // When the user is in the EEA or at an unknown location and has not given personalized
        // consent, npa=1 is passed in the AdMob network extras to request non-personalized ads;
        // otherwise a plain request is built, and both variants register the same test devices.
        if (consentInformation.isRequestLocationInEeaOrUnknown() && consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED) {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adR = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BF070222F9196F7514153CCC63BF4AFA").
                    addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            Log.d("ads gdpr", "entro ads");
            adR = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BF070222F9196F7514153CCC63BF4AFA").build();
        }


        // Draws 1 to 7; only 1, 4 and 7 load the interstitial, so about three openings in seven
        // can show it on back.
        int mostrar_int = randInt(1, 7);

        // Created unconditionally, so in this activity the null check in onBackPressed always
        // passes and isLoaded() alone decides whether the ad is shown.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));

        AdRequest ad_inter = null;
        // Repeats the consent test for the interstitial request, which registers only one test
        // device.
        if (consentInformation.isRequestLocationInEeaOrUnknown() && consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED) {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            ad_inter = new AdRequest.Builder().addTestDevice("BF070222F9196F7514153CCC63BF4AFA").
                    addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            Log.d("ads gdpr", "entro ads");
            ad_inter = new AdRequest.Builder().addTestDevice("BF070222F9196F7514153CCC63BF4AFA").build();
        }


        Log.d("random", mostrar_int + " este es");
        if (mostrar_int == 1 || mostrar_int == 4 || mostrar_int == 7) {
            interstitial.loadAd(ad_inter);
        }


        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Titles of 81 characters or more are cut to their first 80; the message uses the
                // short link from getGoogleshort, so a 100-character title yields 80 characters,
                // ": ", the short link, a space and the share message.
                if (articulo.getTitulo().length() >= 81) {
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, articulo.getTitulo().substring(0, 80));
                    String mensaje = articulo.getTitulo().substring(0, 80) + ": " + articulo.getGoogleshort() + " " + getString(R.string.mensaje_compartir);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);


                } else {
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, articulo.getTitulo());

                    String mensaje = articulo.getTitulo() + ": " + articulo.getGoogleshort() + " " + getString(R.string.mensaje_compartir);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);

                }

                startActivity(Intent.createChooser(intent, "Compartir via"));
            }
        });
        // The banner request, chosen by the consent test above, is sent last in onCreate.
        adView.loadAd(adR);

    }


    /**
     * Unlike the share button, the toolbar share intent carries the full link and cuts titles
     * longer than 50 characters to 50.
     */
    private Intent getDefaultIntent() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (articulo.getTitulo().length() > 50) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, articulo.getTitulo().substring(0, 50) + ". Link: " + articulo.getEnlace() + " " + getString(R.string.mensaje_compartir));
        } else {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, articulo.getTitulo() + ". Link:" + articulo.getEnlace() + " " + getString(R.string.mensaje_compartir));
        }
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.articulo, menu);

        MenuItem item = menu.findItem(R.id.action_compartir);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // The share intent is set only once, when the menu is created.
        mShareActionProvider.setShareIntent(getDefaultIntent());

        return super.onCreateOptionsMenu(menu);
    }

    public void displayInterstitial() {
        Log.d("inter", "se muestra inter webview");
        interstitial.show();
    }

    //    VUELVE AL ACTIVITY PREVIO
    @Override
    public void onBackPressed() {
        // Shows the interstitial only if it has finished loading; the normal back behaviour runs
        // afterwards in every case.
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                displayInterstitial();
            }
        }
        super.onBackPressed();
    }

    private void recogerparametro() {
        // The caller must put the Noticia under "parametro"; onCreate reads it before choosing a
        // layout.
        Bundle extras = getIntent().getExtras();
        articulo = (Noticia) extras.getSerializable("parametro");

    }


    @SuppressLint("NewApi")
    private void populateWebView() {
        webview = findViewById(R.id.articulo_Webview);
        // Shows the progress bar while a page reports under 100 and hides it at 100, so each new
        // navigation inside the view brings it back.
        webview.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100 && Pbar.getVisibility() == ProgressBar.GONE) {
                    Pbar.setVisibility(ProgressBar.VISIBLE);
                }
                Pbar.setProgress(progress);
                if (progress == 100) {
                    Pbar.setVisibility(ProgressBar.GONE);
                }
            }

        });

        // JavaScript, multiple windows, content-provider access and DOM storage are all enabled
        // for the article's web page.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setDomStorageEnabled(true);
        // setAllowUniversalAccessFromFileURLs exists only from API 16 (Jelly Bean), hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Loading each requested URL in this same view and returning true keeps link navigation
        // inside this WebView instead of passing it to another app.
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        // The page shown is the article's own link rather than a locally built HTML page.
        webview.loadUrl(articulo.getEnlace());




    }


    private String readTextFromResource(int id) {
        InputStream insreader = this.getResources().openRawResource(id);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = insreader.read();

            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = insreader.read();
            }
            insreader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();
    }

    //    ///   para el boton volver
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts exactly as back, so it too can show the interstitial; the rating item
        // opens the store listing only if some app can handle the market URI.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_califica:
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                    startActivity(goToMarket);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }


    }

    @Override
    public void onPause() {
        // Pauses the banner and then this WebView; onResume resumes them in the opposite order.
        if (adView != null) {
            adView.pause();
        }
        webview.onPause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.onResume();


        if (adView != null) {
            adView.resume();
        }


    }


    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }


        // Destroyed after the banner and before super.onDestroy; webview must not be used after
        // this point.
        webview.destroy();

        super.onDestroy();
    }


    //google analytics
    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics records when this screen becomes
        // visible and hidden.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


}
