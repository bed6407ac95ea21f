package com.peltatix.lapatilla;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.peltatix.lapatilla.model.Noticia;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

/** What the tests share: the stub news server, the launch as the app runs it, and waiting. */
final class Helpers {

    private Helpers() {
    }

    /**
     * Runs each test against the stub news server, with the app's API setting pointed at it, so no
     * request leaves this machine. A test puts the articles it needs into datos, keyed by source id.
     */
    static final class Servidor extends ExternalResource {

        final JSONObject datos = new JSONObject();
        private NewsApiServer server;

        @Override
        protected void before() throws Throwable {
            server = new NewsApiServer(datos);
            System.setProperty(NoticiasApplication.API_SETTING, server.getAddress());
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Launches MainActivity with consent already given, so no form covers it. */
    static MainActivity lanzar() {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks the source at this drawer position, as a tap on its row does. */
    static FindPeopleFragment abrirFuente(MainActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (FindPeopleFragment) activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most 10 s. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condicion.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Half a second of frames (drawing drives the drawer's slide, as on a device); the last one. */
    static Bitmap dibujar(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            screen.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** The address a NetworkImageView was given (Volley keeps it private). */
    static String url(View view) throws Exception {
        Field field = NetworkImageView.class.getDeclaredField("mUrl");
        field.setAccessible(true);
        return (String) field.get(view);
    }

    static Noticia noticia(String titulo, String imagen, String destacado, String fecha) {
        Noticia noticia = new Noticia();
        noticia.setTitulo(titulo);
        noticia.setImage(imagen);
        noticia.setDestacado(destacado);
        noticia.setFecha(fecha);
        noticia.setEnlace("https://api.noticias.example/articulos/1");
        noticia.setNombre_fuente("Diario Central");
        noticia.setGoogleshort("https://api.noticias.example/c/1");
        noticia.setImagen_fuente("https://api.noticias.example/logos/1.png");
        return noticia;
    }
}
