/*
 * Shows one news item, received as a serialized Noticia under the "parametro" extra, by filling a
 * raw HTML template with its title, date and body and rendering it in a WebView whose load
 * progress drives a progress bar. onCreate must call recogerparametro before populateWebView and
 * before any share action runs, because every later step reads the articulo field. It also loads a
 * banner ad, and on about one opening in three it prepares an interstitial that onBackPressed
 * shows if it has finished loading. Sharing is offered both by a button that opens a chooser and
 * by the toolbar's share action provider, each building plain text from the title and link.
 */
package com.peltatix.lapatilla;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.peltatix.lapatilla.model.Noticia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Activity_Articulo extends AppCompatActivity {
    Noticia articulo;
    WebView webview;
    private Button btnCompartir;
    private ShareActionProvider mShareActionProvider;
    private ProgressBar Pbar;

    /**
     * Returns a random integer from min to max inclusive: nextInt(max - min + 1) yields 0 to max -
     * min, and adding min shifts that range, so randInt(1, 3) gives 1, 2 or 3.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    private AdView adView;
    /**
     * Stays null unless the one-in-three draw in onCreate creates it, which is why onBackPressed
     * checks for null before anything else.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_articulo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        btnCompartir = findViewById(R.id.botonCompartir);
        Pbar = findViewById(R.id.Pb1);


        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        // The up arrow's clicks arrive as android.R.id.home in onOptionsItemSelected, which routes
        // them through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Must run before populateWebView, because populateHTML and both share paths read
        // articulo.
        recogerparametro();
        populateWebView();


        //para las analytics
        ((NoticiasApplication) getApplication()).getTracker(NoticiasApplication.TrackerName.APP_TRACKER);


        adView = this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);


        // Draws 1, 2 or 3 and creates the interstitial only on 2, so roughly a third of openings
        // can show one when the user leaves.
        int mostrar_int = randInt(1, 3);
        if (mostrar_int == 2) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.admob_inter));

            AdRequest adRequestInter = new AdRequest.Builder().addTestDevice("BF070222F9196F7514153CCC63BF4AFA").build();
            // Loading is asynchronous; onBackPressed shows the ad only if isLoaded() reports it
            // ready by then.
            interstitial.loadAd(adRequestInter);
        }


        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Titles of 31 characters or more are cut to their first 30 (substring(0, 30)
                // keeps indexes 0 to 29), so a 45-character title becomes 30 characters, then ":
                // ", the link and the app's share message.
                if (articulo.getTitulo().length() >= 31) {
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, articulo.getTitulo().substring(0, 30));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, articulo.getTitulo().substring(0, 30) + ": " + articulo.getEnlace() + " " + getString(R.string.mensaje_compartir));
                } else {
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, articulo.getTitulo());
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, articulo.getTitulo() + ": " + articulo.getEnlace() + " " + getString(R.string.mensaje_compartir));
                }

                // Wrapping the intent in a chooser makes the user pick the target app each time.
                startActivity(Intent.createChooser(intent, "Compartir via"));
            }
        });


    }


    /**
     * Builds the intent the toolbar share provider hands out: a title longer than 50 characters is
     * cut to 50 before ". Link: " and the link, while a shorter title is used whole.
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
        // The provider is the action view declared for action_compartir in the menu resource; its
        // intent is set only here, when the menu is built.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        mShareActionProvider.setShareIntent(getDefaultIntent());

        return super.onCreateOptionsMenu(menu);
    }

    public void displayInterstitial() {
        Log.d("inter", "se muestra inter");
        interstitial.show();
    }

    //    VUELVE AL ACTIVITY PREVIO
    @Override
    public void onBackPressed() {
        // Shows the interstitial only if it was created and has finished loading; in every case
        // the normal back behaviour then runs and leaves the activity.
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                displayInterstitial();
            }
        }
        super.onBackPressed();
    }

    private void recogerparametro() {
        // Reads the Noticia serialized into the launching intent under the "parametro" key; the
        // caller must supply it, since the whole activity depends on it.
        Bundle extras = getIntent().getExtras();
        articulo = (Noticia) extras.getSerializable("parametro");

    }

    @SuppressLint("NewApi")
    private void populateWebView() {
        webview = findViewById(R.id.articulo_Webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Keeps the progress bar in step with page loading: it reappears when a load reports less
        // than 100 and hides again at 100.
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


        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        // Loads the filled template as a UTF-8 HTML string rather than from a URL, with a doctype
        // prepended to the template text.
        webview.loadDataWithBaseURL(null, "<!DOCTYPE HTML>" + populateHTML(R.raw.htmlnoticia), "text/html", "UTF-8", null);

    }


    /**
     * Fills the template placeholders _TITLE_, _PUBDATE_ and _CONTENT_ from the article;
     * String.replace swaps every occurrence, and a placeholder absent from the template simply
     * matches nothing.
     */
    private String populateHTML(int id) {
        String html = readTextFromResource(id);
        html = html.replace("_TITLE_", articulo.getTitulo());
        // String concatenation turns the date into text; a null date becomes the text null.
        html = html.replace("_PUBDATE_", articulo.getFecha() + "");

        // Full content is adapted for a phone-width page: quoted protocol-relative YouTube embed
        // addresses get https, each iframe is wrapped in a video-container div, 630px-wide photo
        // divs become 100% wide, and the 440px video wrapper's opening tag is removed.
        if (articulo.getContenido() != null) {
            html = html.replace("_CONTENT_", articulo.getContenido()
                    .replace("\"//www.youtube.com/embed", "\"https://www.youtube.com/embed")
                    .replace("<iframe", "<div class=\"video-container\"><iframe")
                    .replace("</iframe>", "</iframe></div>")
                    .replace("<div class=\"photo\" style=\"width:630px\">", "<div class=\"photo\" style=\"width:100%\">")
                    .replace("<div class=\"video\" style=\"width:440px\">", ""));

        } else {
            // Without full content the summary fills _CONTENT_, with only protocol-relative
            // YouTube embed addresses given https.
            html = html.replace("_CONTENT_", articulo.getResumen().replace("//www.youtube.com/embed", "https://www.youtube.com/embed"));
        }


        if (articulo.getEnlace() != null) {
            // The "see more" link is appended after the whole template text rather than placed
            // through a placeholder.
            html = html + "<br>Para ver más: <a href=\"" + articulo.getEnlace() + "\">Click aquí<a>";
        }

        return html;
    }

    /**
     * Copies the raw resource into memory one byte at a time and decodes it with the platform
     * default charset; after an IOException it returns whatever was read before the failure.
     */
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
        // The up arrow behaves exactly like the back button, so it can also show the interstitial;
        // the rating item opens this package's store listing only when some installed app can
        // handle the market URI, which avoids an ActivityNotFoundException.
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
        // pauseTimers stops timers for every WebView in the process, not just this one, so
        // onResume must call resumeTimers to undo it.
        if (adView != null) {
            adView.pause();
        }
        webview.onPause();
        webview.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.onResume();
        webview.resumeTimers();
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
        //webview
        webview.loadUrl("about:blank");
        // Loading is stopped and both clients are detached before destroy(); the field is then
        // nulled, so no method may use webview after onDestroy.
        webview.stopLoading();
        webview.setWebChromeClient(null);
        webview.setWebViewClient(null);
        webview.destroy();
        webview = null;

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
