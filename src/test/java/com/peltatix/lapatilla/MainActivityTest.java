/*
 * Robolectric tests of the launcher and the news list. Each test loads into the stub server what
 * its sources should return, launches MainActivity, picks a drawer row and waits on the main
 * looper for Volley's answer. They cover the start screen and drawer, the layout of a news row,
 * filtering and ordering, returning from the back stack, offline and failed loads, refresh, and
 * the remote-config promo card with its close timeout.
 */
package com.peltatix.lapatilla;

import static com.peltatix.lapatilla.Helpers.abrirFuente;
import static com.peltatix.lapatilla.Helpers.esperar;
import static com.peltatix.lapatilla.Helpers.lanzar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatix.lapatilla.adapter.NavDrawerListAdapter;
import com.peltatix.lapatilla.model.Fuente;
import com.peltatix.lapatilla.model.Noticia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final Helpers.Servidor servidor = new Helpers.Servidor();

    /** An article as the API sends it, published this many hours ago. */
    private static JSONObject articulo(String titulo, Object relevante, int horas) throws Exception {
        // Times are written in UTC, as the API sends them. With horas 2, the timestamp is now
        // minus 7,200,000 ms, which the row shows as "Hace 2 horas".
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // relevante goes in as given: JSONObject.NULL for a normal item, or a string such as "2"
        // for an item the list puts first.
        return new JSONObject().put("ar_titulo", titulo).put("ar_link", "https://api.noticias.example/a")
                .put("ar_link_fuente", "x").put("imagen_extraida", "https://api.noticias.example/i.jpg")
                .put("ar_fecha_articulo", utc.format(new Date(System.currentTimeMillis() - horas * 3600000L)))
                .put("ar_relevante", relevante).put("fu_nombre", "Diario Central")
                .put("ar_googleshort", "g").put("fu_url_logo_mini", "https://api.noticias.example/logos/1.png");
    }

    private void fuente(String id, JSONObject... articulos) throws Exception {
        JSONArray lista = new JSONArray();
        for (JSONObject articulo : articulos) {
            lista.put(articulo);
        }
        // datos is keyed by source id, and the stub server answers that source with this array.
        servidor.datos.put(id, lista);
    }

    private static ArrayList<String> titulos(FindPeopleFragment fragment) {
        ArrayList<String> titulos = new ArrayList<>();
        // Reads the fragment's parsed list directly, in its display order.
        for (Noticia noticia : fragment.Array_Noticias) {
            titulos.add(noticia.getTitulo());
        }
        return titulos;
    }

    @Test
    public void startShowsHomeConsentFormAndDrawerOfSources() throws Exception {
        // Launched without setting a consent status, so the consent form is still showing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Noticias", activity.getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.boton_principal));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        // The three sources come from the resource arrays. Row 1 is the second source, shown with
        // its logo and a hidden counter, because MainActivity builds every source with the counter
        // off.
        assertEquals(3, drawer.getAdapter().getCount());
        View row = drawer.getAdapter().getView(1, null, drawer);
        assertEquals("La Gaceta", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("https://api.noticias.example/logos/2.png", Helpers.url(row.findViewById(R.id.icon)));
        assertEquals(View.GONE, row.findViewById(R.id.counter).getVisibility());
    }

    @Test
    public void drawerRowShowsCounterWhenVisible() {
        Context context = RuntimeEnvironment.getApplication();
        // Built by hand to reach the counter-visible case, which the resource sources never use.
        Fuente fuente = new Fuente(1, "Diario Central", "", true, "5");
        View row = new NavDrawerListAdapter(context, new ArrayList<>(Collections.singletonList(fuente))).getView(0, null, null);
        TextView counter = row.findViewById(R.id.counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("5", counter.getText().toString());
    }

    @Test
    public void homeButtonOpensDrawer() {
        MainActivity activity = lanzar();
        activity.findViewById(R.id.boton_principal).performClick();
        // The drawer slides open only as frames are drawn, so half a second of drawing is needed
        // before it reports open.
        Helpers.dibujar(activity);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawerLayout.isDrawerOpen(activity.findViewById(R.id.list_slidermenu)));
    }

    @Test
    public void sourceShowsItsNewsRows() throws Exception {
        String largo = "El concejo aprueba el nuevo plan de transporte para toda la zona norte de la ciudad capital";
        fuente("1", articulo(largo, JSONObject.NULL, 2));
        MainActivity activity = lanzar();
        abrirFuente(activity, 0);
        RecyclerView lista = activity.findViewById(R.id.noticias_listview);
        esperar(() -> lista.getAdapter().getItemCount() == 1);

        assertEquals("Diario Central", activity.getSupportActionBar().getTitle());
        View row = lista.findViewHolderForAdapterPosition(0).itemView;
        // Titles longer than the row allows are cut to 78 characters, followed by "...".
        assertEquals(largo.substring(0, 78) + "...", ((TextView) row.findViewById(R.id.noticia_textview_title)).getText().toString());
        assertEquals("Hace 2 horas", ((TextView) row.findViewById(R.id.noticia_textview_time)).getText().toString());
        assertEquals("Diario Central", ((TextView) row.findViewById(R.id.fuente_texto)).getText().toString());
        assertEquals("https://api.noticias.example/i.jpg", Helpers.url(row.findViewById(R.id.noticia_imageView)));
    }

    @Test
    public void listDropsBannedTitlesPutsFeaturedOnTopAndStopsAtBrokenItem() throws Exception {
        // Without fu_nombre, this item fails to parse.
        JSONObject roto = articulo("Rota", JSONObject.NULL, 1);
        roto.remove("fu_nombre");
        // Drawer row 1 loads source "2". The list keeps the parse order, except that the item with
        // relevante "2" goes first. The title containing "SEXY" is dropped. Parsing stops at the
        // broken item, so "Despues" never arrives.
        fuente("2", articulo("Normal", JSONObject.NULL, 1), articulo("Fotos SEXY", JSONObject.NULL, 1),
                articulo("Arriba", "2", 1), roto, articulo("Despues", JSONObject.NULL, 1));
        FindPeopleFragment fragment = abrirFuente(lanzar(), 1);
        esperar(() -> !fragment.Array_Noticias.isEmpty());

        assertEquals("[Arriba, Normal]", titulos(fragment).toString());
        // Even after the parse error, the loading dialog is closed and a toast reports the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error al cargar las noticias", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sourceBackFromTheBackStackLoadsItsListOnce() throws Exception {
        fuente("2", articulo("Uno", JSONObject.NULL, 1));
        MainActivity activity = lanzar();
        FindPeopleFragment fragment = abrirFuente(activity, 1);
        esperar(() -> !fragment.Array_Noticias.isEmpty());

        // Replacing the source with HomeFragment on the back stack and then popping rebuilds the
        // source's view, while the fragment object survives.
        activity.getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment())
                .addToBackStack(null).commit();
        activity.getFragmentManager().executePendingTransactions();
        activity.getFragmentManager().popBackStackImmediate();
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the view is rebuilt, the kept list still holds one copy.
        assertEquals("[Uno]", titulos(fragment).toString());
    }

    @Test
    public void offlineShowsToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the fragment report no connection instead of sending a
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        abrirFuente(lanzar(), 0);
        assertEquals("Revise su conexi\u00f3n a internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestShowsErrorDialogThatLoadsAgain() throws Exception {
        // Source "1" has no data yet, so its request fails and the error dialog appears.
        FindPeopleFragment fragment = abrirFuente(lanzar(), 0);
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());

        fuente("1", articulo("De nuevo", JSONObject.NULL, 1));
        // The positive button sends the request again, and this time the server answers with the
        // added article.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> !fragment.Array_Noticias.isEmpty());
        assertEquals("[De nuevo]", titulos(fragment).toString());
    }

    @Test
    public void swipeLoadsANewList() throws Exception {
        fuente("1", articulo("Uno", JSONObject.NULL, 1));
        MainActivity activity = lanzar();
        FindPeopleFragment fragment = abrirFuente(activity, 0);
        RecyclerView lista = activity.findViewById(R.id.noticias_listview);
        esperar(() -> lista.getAdapter().getItemCount() == 1);

        // Appending to the stored array changes the server's next answer for source "1".
        servidor.datos.getJSONArray("1").put(articulo("Dos", JSONObject.NULL, 1));
        fragment.onRefresh();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        esperar(() -> !swipe.isRefreshing());
        // Two items, not three: a refresh replaces the list instead of adding to it.
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("[Uno, Dos]", titulos(fragment).toString());
    }

    private static void promo() {
        // Sets show_ad and the ad JSON as remote-config defaults, which the promo card reads when
        // a source is opened.
        Map<String, Object> config = new HashMap<>();
        config.put("show_ad", true);
        config.put("ad", "{\"title\":\"Promo\",\"description\":\"Oferta\",\"buttonText\":\"Ver\","
                + "\"buttonColor\":\"#FF0000\",\"link\":\"https://promo.example/\"}");
        NoticiasApplication.firebaseRemoteConfig.setDefaults(config);
    }

    @Test
    public void promoCardOpensLinkAndCloses() {
        MainActivity activity = lanzar();
        promo();
        abrirFuente(activity, 0);
        View card = activity.findViewById(R.id.card_promo);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Promo", ((TextView) activity.findViewById(R.id.title_promo)).getText().toString());
        assertEquals("Oferta", ((TextView) activity.findViewById(R.id.description_promo)).getText().toString());
        assertEquals("Ver", ((TextView) activity.findViewById(R.id.button_promo)).getText().toString());

        activity.findViewById(R.id.button_promo).performClick();
        // The promo button opens the link from the ad JSON with ACTION_VIEW.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://promo.example/", intent.getDataString());

        activity.findViewById(R.id.close_promo_button).performClick();
        assertEquals(View.GONE, card.getVisibility());
        // Closing hides the card and saves the close time under close_date in the "Ajustes"
        // preferences.
        assertNotNull(activity.getSharedPreferences("Ajustes", Context.MODE_PRIVATE).getString("close_date", null));
    }

    @Test
    public void closedPromoStaysHiddenThreeDays() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        int[] dias = {3, 5};
        int[] visibilidad = {View.GONE, View.VISIBLE};
        for (int i = 0; i < dias.length; i++) {
            // Each case writes a close time that many days plus one minute back. Closed just over
            // 3 days ago, the card stays hidden; closed just over 5 days ago, it shows again.
            String cerrado = sdf.format(new Date(System.currentTimeMillis() - dias[i] * 86400000L - 60000));
            RuntimeEnvironment.getApplication().getSharedPreferences("Ajustes", Context.MODE_PRIVATE)
                    .edit().putString("close_date", cerrado).commit();
            MainActivity activity = lanzar();
            promo();
            abrirFuente(activity, 0);
            assertEquals("closed " + dias[i] + " days ago", visibilidad[i], activity.findViewById(R.id.card_promo).getVisibility());
        }
    }
}
