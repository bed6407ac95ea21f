/*
 * Tests Noticias_Adapter under Robolectric by position, without laying out a real list. The
 * helpers build an adapter over generated news, create and bind one row as a RecyclerView would,
 * and make stub native ads. The tests then check three things: where ad rows fall among the news,
 * the elapsed-time texts, and each row's type and title.
 */
package com.peltatix.lapatilla;

import static com.peltatix.lapatilla.Helpers.noticia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.peltatix.lapatilla.adapter.Noticias_Adapter;
import com.peltatix.lapatilla.model.Noticia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticiasAdapterTest {

    @Rule
    public final Helpers.Servidor servidor = new Helpers.Servidor();

    private static Noticias_Adapter adapter(int cantidad) {
        List<Noticia> noticias = new ArrayList<>();
        for (int i = 0; i < cantidad; i++) {
            // Titles carry the index, so a bound row shows which news item a position maps to; the
            // text "null" in both middle fields gives SIN_FOTO rows, as rows 0 and 10 of the first
            // test assert.
            noticias.add(noticia("Noticia " + i, "null", "null", "2026-12-01 15:30:00"));
        }
        return new Noticias_Adapter(Robolectric.buildActivity(Activity.class).setup().get(), noticias);
    }

    private static Noticias_Adapter.ViewHolder bind(Noticias_Adapter adapter, int position) {
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The holder is made for the view type of that position, so an ad position yields an ad
        // holder; bindViewHolder then fills it through the adapter's onBindViewHolder.
        Noticias_Adapter.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static List<NativeAd> ads(int cantidad) {
        List<NativeAd> ads = new ArrayList<>();
        for (int i = 0; i < cantidad; i++) {
            ads.add(new NativeAd(RuntimeEnvironment.getApplication(), "ad" + i));
        }
        return ads;
    }

    @Test
    public void nativeAdsTakeEveryEleventhRowBetweenTheNewsAndANewListUnregistersTheOld() {
        Noticias_Adapter adapter = adapter(100);
        adapter.addNativeAd(ads(8));
        // 100 news plus 9 ad rows at 11, 22, …, 99, though only 8 ads were given; so the last row,
        // 108, is news 108 − 9 = 99.
        assertEquals(109, adapter.getItemCount());
        assertEquals(Noticias_Adapter.SIN_FOTO, adapter.getItemViewType(0));
        assertEquals(Noticias_Adapter.SIN_FOTO, adapter.getItemViewType(10));
        Noticias_Adapter.ViewHolder primero = bind(adapter, 11);
        // Binding an ad row registers its title with the stub NativeAd, which gives it a click
        // listener; the holder is kept to see that listener go later.
        assertTrue(primero.ad_title.hasOnClickListeners());
        for (int position = 22; position <= 77; position += 11) {
            assertEquals(Noticias_Adapter.AD_TYPE, adapter.getItemViewType(position));
            bind(adapter, position);
        }
        // Position 12 follows one ad row, so it shows news 12 − 1 = 11.
        Noticias_Adapter.ViewHolder siguiente = bind(adapter, 12);
        assertEquals("Noticia 11", siguiente.titulo.getText().toString());
        siguiente.itemView.performClick();
        // Robolectric records the intent the row's click started; the clicked Noticia travels as
        // the serializable extra "parametro".
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Noticia 11", ((Noticia) intent.getSerializableExtra("parametro")).getTitulo());
        assertEquals("Noticia 99", bind(adapter, 108).titulo.getText().toString());

        adapter.addNativeAd(ads(1));
        // Passing a new ad list unregisters the old ads, and the stub's unregisterView clears the
        // listeners it set.
        assertFalse(primero.ad_title.hasOnClickListeners());
        adapter.updateList(new ArrayList<>(List.of(noticia("Nueva", "null", "null", "2026-12-01 15:30:00"))));
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void diferenciaFechasUsesTheLargestUnitInSingularOrPlural() {
        Noticias_Adapter adapter = adapter(0);
        long segundo = 1000, minuto = 60 * segundo, hora = 60 * minuto, dia = 24 * hora;
        long[] diferencias = {segundo, 5 * segundo, minuto, 2 * minuto, hora, 3 * hora, dia, 4 * dia,
                30 * dia, 60 * dia, 360 * dia, 720 * dia};
        String[] textos = {"Hace 1 segundo", "Hace 5 segundos", "Hace 1 minuto", "Hace 2 minutos", "Hace 1 hora",
                "Hace 3 horas", "Hace 1 dia", "Hace 4 dias", "Hace 1 mes", "Hace 2 meses", "Hace 1 año", "Hace 2 años"};
        for (int i = 0; i < diferencias.length; i++) {
            // Comparing with new Date(0) makes the difference the first date's milliseconds; the
            // expectations imply 30-day months and 360-day years, e.g. 60 days gives "Hace 2
            // meses".
            assertEquals(textos[i], adapter.diferenciaFechas(new Date(diferencias[i]), new Date(0)));
        }
    }

    @Test
    public void rowLayoutByTypeAndTitleCutAt80() {
        List<Noticia> noticias = new ArrayList<>();
        noticias.add(noticia("Normal", "https://api.noticias.example/i.jpg", "null", "2026-12-01 15:30:00"));
        noticias.add(noticia("Sin foto", "null", "2", "2026-12-01 15:30:00"));
        noticias.add(noticia("Destacada", "https://api.noticias.example/i.jpg", "2", "2026-12-01 15:30:00"));
        String largo = "Una noticia con un titulo de exactamente ochenta caracteres contados uno por uno";
        noticias.add(noticia(largo.substring(0, 79), "null", "null", "2026-12-01 15:30:00"));
        noticias.add(noticia(largo, "null", "null", "2026-12-01 15:30:00"));
        Noticias_Adapter adapter = new Noticias_Adapter(RuntimeEnvironment.getApplication(), noticias);

        assertEquals(Noticias_Adapter.NORMAL, adapter.getItemViewType(0));
        // Item 1 carries the featured "2" but no image and is still SIN_FOTO, so the missing image
        // outweighs the "2".
        assertEquals(Noticias_Adapter.SIN_FOTO, adapter.getItemViewType(1));
        assertEquals(Noticias_Adapter.DESTACADO, adapter.getItemViewType(2));
        assertEquals("DESTACADO", bind(adapter, 2).hora.getText().toString());
        assertEquals(largo.substring(0, 79), bind(adapter, 3).titulo.getText().toString());
        // largo has 80 characters: the 79-character title stays whole, the 80-character one
        // becomes its first 78 plus "...", 81 in all.
        assertEquals(largo.substring(0, 78) + "...", bind(adapter, 4).titulo.getText().toString());
    }
}
