/*
 * Robolectric tests of the article screens and the picture screen. Each opens an activity with a
 * Noticia built by Helpers under "parametro", then checks what it shows, shares, loads and starts.
 * The web-view screen is checked for title, source, time, logo, ad label, link handling, picture
 * tap, share text and back. The article screen is checked for the HTML it builds from content or
 * summary. The stub server rule keeps API and image requests on this machine.
 */
package com.peltatix.lapatilla;

import static com.peltatix.lapatilla.Helpers.noticia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.peltatix.lapatilla.model.Noticia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private static final String LARGO = "Un titulo de noticia bastante largo, con mas de ochenta caracteres para que se corte";

    @Rule
    public final Helpers.Servidor servidor = new Helpers.Servidor();

    /**
     * setup() runs create, start and resume, so views and listeners exist when the test reads
     * them.
     */
    private static <T extends Activity> T abrir(Class<T> clase, Noticia noticia) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clase).putExtra("parametro", noticia);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text that the share button hands to the chooser. */
    private static String compartir(Activity activity) {
        activity.findViewById(R.id.botonCompartir).performClick();
        // Sharing goes through a chooser; the text sits in the intent that the chooser wraps under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void webviewShowsTheArticle() throws Exception {
        Noticia noticia = noticia("Corto", "https://api.noticias.example/i.jpg", "null", "2026-12-01 15:30:00");
        AppCompatActivity activity = abrir(Activity_Webview.class, noticia);

        assertEquals("Corto", activity.getSupportActionBar().getTitle());
        assertEquals("Diario Central", texto(activity, R.id.fuente_titulo));
        // The expected text is four hours earlier than the stored time, in month-day and 12-hour
        // form.
        assertEquals("Dec 01, 11:30 AM", texto(activity, R.id.fecha_articulo));
        assertEquals("https://api.noticias.example/logos/1.png", Helpers.url(activity.findViewById(R.id.logo_fuente)));
        // This test sets no consent status, so the label is the non-personalised one.
        assertEquals("Anuncio no personalizado", texto(activity, R.id.adView));
        WebView webview = activity.findViewById(R.id.articulo_Webview);
        ShadowWebView shadowWebview = shadowOf(webview);
        assertEquals(noticia.getEnlace(), shadowWebview.getLastLoadedUrl());
        // Returning true means the screen loads each followed link in this same WebView instead of
        // handing it to another app.
        assertTrue(shadowWebview.getWebViewClient().shouldOverrideUrlLoading(webview, "https://otra.example/"));
        assertEquals("https://otra.example/", shadowWebview.getLastLoadedUrl());

        // Tapping the header picture starts Activity_Imagen with the item's picture address.
        activity.findViewById(R.id.image_paralax).performClick();
        Intent imagen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_Imagen.class.getName(), imagen.getComponent().getClassName());
        assertEquals(noticia.getImagen(), imagen.getStringExtra("url_imagen"));

        // The share text is the title, a colon, the short link, then the app's closing phrase.
        assertEquals("Corto: https://api.noticias.example/c/1 Compartido desde la app Noticias", compartir(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webviewWithoutDateOrPictureAndLongTitle() {
        // A null date and the text "null" as picture select the fallbacks: "AHORA", and no header
        // picture view at all.
        Activity activity = abrir(Activity_Webview.class, noticia(LARGO, "null", "null", null));
        assertEquals("AHORA", texto(activity, R.id.fecha_articulo));
        assertNull(activity.findViewById(R.id.image_paralax));
        // LARGO has 84 characters, so the share text keeps only the first 80.
        assertEquals(LARGO.substring(0, 80) + ": https://api.noticias.example/c/1 Compartido desde la app Noticias", compartir(activity));
    }

    @Test
    public void webviewAsksPersonalisedAdsOnlyWithThatConsent() {
        // Only the PERSONALIZED status switches the label to the personalised one.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        Activity activity = abrir(Activity_Webview.class, noticia("Corto", "null", "null", null));
        assertEquals("Anuncio", texto(activity, R.id.adView));
    }

    @Test
    public void rateOpensMarketOnlyWhenSomethingHandlesIt() {
        Activity activity = abrir(Activity_Webview.class, noticia("Corto", "null", "null", null));
        MenuItem califica = new RoboMenuItem(R.id.action_califica);
        activity.onOptionsItemSelected(califica);
        // While nothing resolves the store intent, selecting rate starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.peltatix.lapatilla"));
        // The resolve info needs a package and class name before the shadow package manager can
        // report it as a handler.
        ResolveInfo tienda = new ResolveInfo();
        tienda.activityInfo = new ActivityInfo();
        tienda.activityInfo.packageName = "tienda";
        tienda.activityInfo.name = "Tienda";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, tienda);
        activity.onOptionsItemSelected(califica);
        // Once a handler exists, the same menu item starts the store intent for the app's details
        // page.
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void imagenShowsThePictureItIsGiven() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Imagen.class)
                .putExtra("url_imagen", "https://api.noticias.example/i.jpg");
        Activity activity = Robolectric.buildActivity(Activity_Imagen.class, intent).setup().get();
        // Helpers.url reads the address held by the NetworkImageView, which shows that the extra
        // reached it.
        assertEquals("https://api.noticias.example/i.jpg", Helpers.url(activity.findViewById(R.id.imagen_completa)));
    }

    @Test
    public void articuloFillsTheTemplateWithTheContent() {
        Noticia noticia = noticia(LARGO, "null", "null", "2026-12-01 15:30:00");
        noticia.setContenido("<p>Texto</p><iframe src=\"//www.youtube.com/embed/abc\"></iframe><p>Fin</p>");
        Activity activity = abrir(Activity_Articulo.class, noticia);

        String html = shadowOf((WebView) activity.findViewById(R.id.articulo_Webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>" + LARGO + "</h2>"));
        assertTrue(html.contains("2026-12-01 15:30:00"));
        // A protocol-relative iframe source gains "https:" and the iframe is wrapped in a
        // video-container div; the paragraphs around it stay as they are.
        assertTrue(html.contains("<p>Texto</p><div class=\"video-container\"><iframe src=\"https://www.youtube.com/embed/abc\"></iframe></div><p>Fin</p>"));
        assertTrue(html.endsWith("Para ver más: <a href=\"" + noticia.getEnlace() + "\">Click aquí<a>"));
        // This screen cuts the title to 30 characters and shares the full article link, not the
        // short one.
        assertEquals(LARGO.substring(0, 30) + ": " + noticia.getEnlace() + " Compartido desde la app Noticias", compartir(activity));
        assertEquals("Anuncio", texto(activity, R.id.adView));
    }

    @Test
    public void articuloWithoutContentShowsTheSummary() {
        Noticia noticia = noticia("Corto", "null", "null", null);
        noticia.setResumen("Resumen <iframe src=\"//www.youtube.com/embed/abc\">");
        Activity activity = abrir(Activity_Articulo.class, noticia);
        String html = shadowOf((WebView) activity.findViewById(R.id.articulo_Webview)).getLastLoadDataWithBaseURL().data;
        // With content unset, the summary is used inside a plain div, and its iframe source still
        // gains "https:".
        assertTrue(html.contains("<div>Resumen <iframe src=\"https://www.youtube.com/embed/abc\"></div>"));
    }
}
