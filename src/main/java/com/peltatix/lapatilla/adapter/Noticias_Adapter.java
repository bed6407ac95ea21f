/*
 * Binds a RecyclerView list of Noticia items, with Facebook native ads placed between them once
 * addNativeAd supplies some. With ads present, position 11 and every eleventh position after it
 * become ad rows, and posicionNoticia maps every other position back to its index in noticias.
 * getItemViewType picks one of four layouts from each item's destacado and imagen strings, and
 * onCreateViewHolder inflates that layout. onBindViewHolder then fills either the ad views or the
 * news title, relative age, source name and images. Tapping a news row opens Activity_Webview with
 * the Noticia passed as extra "parametro". The countAds field decides which ad an ad row shows,
 * and getItemViewType also checks it when choosing the ad layout.
 */
package com.peltatix.lapatilla.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.peltatix.lapatilla.Activity_Webview;
import com.peltatix.lapatilla.FindPeopleFragment;
import com.peltatix.lapatilla.NoticiasApplication;
import com.peltatix.lapatilla.R;
import com.peltatix.lapatilla.model.Noticia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Noticias_Adapter extends RecyclerView.Adapter<Noticias_Adapter.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    public static final int NORMAL = 0;

    public static final int DESTACADO = 1;

    public static final int SIN_FOTO = 2;

    public static final int AD_TYPE = 4;
    private static final String TAG = "CustomAdapter";
    // declarando variables
    private List<Noticia> noticias;
    private Context context;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    ImageLoader imageLoader;
    /**
     * Shared parser and formatter for publication dates; onBindViewHolder sets it to GMT before
     * each use.
     */
    private SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Prefix read from the remote config key "url"; it replaces the site prefix in news image
     * URLs.
     */
    private String url_imagen;
    /**
     * Null until addNativeAd is called, and while it is null or empty no ad rows are counted or
     * shown.
     */
    private List<NativeAd> ads;
    private NativeAd ad;
    private LayoutInflater inflater;
    /**
     * Index in ads of the next ad to bind; onBindViewHolder advances it and addNativeAd resets it.
     */
    private int countAds = 0;
    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // obteniendo las vistas desde el view layout
        public TextView titulo;
        public TextView hora;
        public NetworkImageView imagen;
        public NetworkImageView imagen_fuente;
        public TextView texto_fuente;
        public LinearLayout nativeAdContainer;
        public LinearLayout adChoicesContainer;
        public TextView ad_title;
        public TextView ad_body;
        public TextView ad_socialContent;
        public Button ad_callToAction;
        public ImageView ad_icon;
        public MediaView ad_media;
        /**
         * The ad flag decides which group of view fields is looked up; fields of the other group
         * stay null, and onClick relies on that.
         */
        public ViewHolder(View v, Boolean ad) {
            super(v);
            if(!ad) {
                v.setClickable(true);
                v.setOnClickListener(this);
                titulo = v.findViewById(R.id.noticia_textview_title);
                hora = v.findViewById(R.id.noticia_textview_time);
                imagen = v.findViewById(R.id.noticia_imageView);
                imagen_fuente = v.findViewById(R.id.fuente_imagen);
                texto_fuente = v.findViewById(R.id.fuente_texto);
                // Sets the adapter's imageLoader field, so it is ready before any news row is
                // bound.
                imageLoader = NoticiasApplication.getInstance().getImageLoader();
            }else{
                v.setClickable(true);
                v.setOnClickListener(this);
                nativeAdContainer = v.findViewById(R.id.ad_unit);
                ad_title = v.findViewById(R.id.native_ad_title);
                ad_body = v.findViewById(R.id.native_ad_body);
                ad_socialContent = v.findViewById(R.id.native_ad_social_context);
                ad_icon = v.findViewById(R.id.native_ad_icon);
                ad_media = v.findViewById(R.id.native_ad_media);
                ad_callToAction = v.findViewById(R.id.native_ad_call_to_action);

            }
        }
        @Override
        public void onClick(View view){
            // Only ad holders set ad_title, so taps on ad rows end here and do not open the news
            // screen.
            if(this.ad_title!= null)
                return;

            Intent intent = new Intent(context, Activity_Webview.class);
            // The holder position, less the ad rows before it, is the index into noticias.
            Noticia noticia =   noticias.get( posicionNoticia(getPosition()));
            intent.putExtra("parametro", noticia);
            context.startActivity(intent);
        }
    }
    public Noticias_Adapter(Context context, List<Noticia> noticias) {
        this.context = context;
        this.noticias = noticias;

        this.firebaseRemoteConfig = NoticiasApplication.firebaseRemoteConfig;
        // The prefix is read once at construction, so later remote config changes do not reach
        // this adapter.
        this.url_imagen = this.firebaseRemoteConfig.getString("url");
    }
    public void updateList(List<Noticia> list) {
        // Replaces the list by reference and rebinds every row; countAds is left as it was.
        this.noticias = list;
        notifyDataSetChanged();
    }
    // Create new views (invoked by the layout manager)
    @Override
    public Noticias_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        if (viewType == NORMAL) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_noticias_normal, viewGroup, false);
            return new ViewHolder(v, false);
        } else if (viewType == DESTACADO) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_noticias, viewGroup, false);
            return new ViewHolder(v, false);
        } else if (viewType == SIN_FOTO) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_noticias_sinfoto, viewGroup, false);
            return new ViewHolder(v, false);
        } else if (viewType == AD_TYPE) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.native_ads_facebook, viewGroup, false);
            return new ViewHolder(v, true);
        }else{
            // Any unknown view type falls back to the normal news layout.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_noticias_normal, viewGroup, false);
            return new ViewHolder(v, false);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder( ViewHolder viewHolder, final int position) {
        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        if( position % 11 == 0 && ads!= null && countAds < ads.size() && position != 0 && countAds<FindPeopleFragment.CANTIDAD_ADS){

            // This test is the same one getItemViewType uses, so an ad row here was created with
            // the ad layout and its ad fields are set.
            ad = ads.get(countAds);

            viewHolder.ad_title.setText(ad.getAdTitle());
            viewHolder.ad_body.setText(ad.getAdBody());
            viewHolder.ad_socialContent.setText(ad.getAdSocialContext());
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), viewHolder.ad_icon);
            viewHolder.ad_media.setNativeAd(ad);
            // The ad layout's root must be a LinearLayout, or this cast throws.
            LinearLayout adChoicesContainer = (LinearLayout) viewHolder.itemView;
            // Each ad row gets an AdChoicesView for its ad at index 0, in place of the one it had.
            if(adChoicesContainer.getChildAt(0) instanceof AdChoicesView)
                adChoicesContainer.removeViewAt(0);
            AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
            adChoicesContainer.addView(adChoicesView, 0);
            ad.registerViewForInteraction(adChoicesContainer);
            viewHolder.ad_callToAction.setText(ad.getAdCallToAction());
            List<View> vistas = new ArrayList<>();
            vistas.add(viewHolder.ad_media);
            vistas.add(viewHolder.ad_title);
            vistas.add(viewHolder.ad_callToAction);
            // Registers the inner container with the media, title and call-to-action views as the
            // clickable ones.
            ad.registerViewForInteraction(viewHolder.nativeAdContainer, vistas);
            // countAds returns to 0 after the last ad, or the seventh, so the ads are shown in turn again.
            countAds++;
            if(countAds >= ads.size() || countAds >= FindPeopleFragment.CANTIDAD_ADS)
                countAds = 0;

        }else{

            // Example with ads present: position 26 maps to 26 - 26/11 = 24, which is the 25th
            // news item.
            Noticia noticia = noticias.get(posicionNoticia(position));

            // Titles of 80 or more characters are cut to their first 78 plus "..." (a
            // 100-character title shows as 81 characters).
            if(noticia.getTitulo().length() >= 80)
                viewHolder.titulo.setText(noticia.getTitulo().substring(0,78)+"...");
            else
                viewHolder.titulo.setText(noticia.getTitulo());

            try {
                // The stored date is read as GMT. The current time is formatted and parsed again
                // so both values are whole seconds in the same zone before they are subtracted.
                formato.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = formato.parse(noticia.getFecha());
                Date ahora = new Date();
                Date now = formato.parse(formato.format(ahora));
                // A destacado value of "2" shows the label instead of the age.
                if(noticia.getDestacado().equals("2") )
                    viewHolder.hora.setText("DESTACADO");
                else
                    viewHolder.hora.setText(diferenciaFechas(now, date));

            } catch (ParseException e) {
                // On a parse failure the time text is not set for this bind.
                e.printStackTrace();
            }
            viewHolder.texto_fuente.setText(noticia.getNombre_fuente());
            if(imageLoader == null)
                imageLoader =  NoticiasApplication.getInstance().getImageLoader();

            // The text "null" marks an item with no image; then the imagen view is not updated.
            if(!(noticia.getImagen().equals("null")) && !(noticia.getImagen().equals(null))) {
                // Swaps the site's own prefix for the remote-config prefix, leaving other URLs
                // unchanged.
                viewHolder.imagen.setImageUrl(noticia.getImagen().replace("https://www.lapatilla.com/", url_imagen), imageLoader);
                viewHolder.imagen.setDefaultImageResId(R.mipmap.ic_launcher_claro);
                viewHolder.imagen.setErrorImageResId(R.mipmap.ic_launcher_claro);
            }

            viewHolder.imagen_fuente.setImageUrl(noticia.getImagen_fuente(), imageLoader);
            viewHolder.imagen_fuente.setDefaultImageResId(R.mipmap.ic_launcher_claro);
            viewHolder.imagen_fuente.setErrorImageResId(R.mipmap.ic_launcher_claro);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // A row is an ad when its position is a nonzero multiple of 11 and an ad is available
        // within both limits.
        if(position % 11 == 0 && ads!= null && countAds < ads.size() && position != 0 && countAds<FindPeopleFragment.CANTIDAD_ADS){
            return AD_TYPE;
        }else {
            position = posicionNoticia(position);
            // Net result: no image gives SIN_FOTO; otherwise a destacado other than "null" gives
            // DESTACADO, and "null" gives NORMAL.
            if (noticias.get(position).getDestacado().equals("null") || (noticias.get(position).getDestacado().equals(null))){
                if(noticias.get(position).getImagen().equals("null") || (noticias.get(position).getImagen().equals(null))){
                    return SIN_FOTO;
                }else{
                    return  NORMAL;
                }
            }else{
                if(noticias.get(position).getImagen().equals("null") || (noticias.get(position).getImagen().equals(null))){
                    return SIN_FOTO;
                }else{
                    if(noticias.get(position).getDestacado().equals("null") || (noticias.get(position).getDestacado().equals(null))){
                        return NORMAL;
                    }else{
                        return DESTACADO;
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // With ads, an ad row follows the first eleven news rows and then every ten.
        return noticias.size() + (ads != null && !ads.isEmpty() ? (noticias.size() - 1) / 10 : 0);
    }

    /**
     * Index in noticias of the news row at this position: every 11th position is an ad row when
     * there are ads, so the news after it move down by one.
     */
    private int posicionNoticia(int position) {
        // Example: ad rows sit at 11 and 22, so position 10 maps to item 10 and position 12 maps
        // to item 11.
        return ads != null && !ads.isEmpty() ? position - position / 11 : position;
    }

    /**
     * Returns the age of b relative to a as a Spanish phrase, using the largest unit below its
     * limit with the count truncated. For example, 90 minutes is 5,400,000 ms, which is under a
     * day, so the result is "Hace 1 hora". If b is after a, the difference is negative and falls
     * in the seconds branch, so -5000 ms gives "Hace -5 segundos".
     */
    public String diferenciaFechas(Date a, Date b) {

        // Diferencia en tiempo (milisegundos)
        long diffTime = a.getTime() - b.getTime();
        String cad = "";

        long diffVal = 0;
        if (diffTime < 60 * 1000) { // segundos
            diffVal = diffTime/1000;
            cad = "Hace ";
            cad += diffVal+" segundo";
            if (diffVal!=1)
                cad += "s";
        } else if (diffTime < 60 * 60 * 1000) {// minutos
            diffVal = diffTime/(1000*60);
            cad += "Hace ";
            cad += diffVal+" minuto";
            if (diffVal!=1)
                cad += "s";
        } else if (diffTime < 24 * 60 * 60 * 1000) { // horas
            diffVal = diffTime/(1000*60*60);
            cad += "Hace ";
            cad += diffVal+" hora";
            if (diffVal!=1)
                cad += "s";
        } else if (diffTime < 30 * 24 * 60 * 60 * 1000l) { // dias
            diffVal = diffTime/(1000*60*60*24);
            cad += "Hace ";
            cad += diffVal+" dia";
            if (diffVal!=1)
                cad += "s";
        } else if (diffTime < 12 * 30 * 24 * 60 * 60 * 1000l) { // meses
            diffVal = diffTime/(1000l*60*60*24*30);
            cad += "Hace ";
            cad += diffVal+" mes";
            if (diffVal!=1)
                cad += "es";
        } else { // años, a partir de los meses
            // Years are counted as 12 months of 30 days, so 400 days is 13 months and shows as
            // "Hace 1 año".
            diffVal = diffTime/(1000l*60*60*24*30)/12;
            cad += "Hace ";
            cad += diffVal+" año";
            if (diffVal!=1)
                cad += "s";
        }

        return cad;
    }
    public synchronized void addNativeAd(List<NativeAd> newAds) {
        // A null list is ignored, and the current ads stay in place.
        if(newAds==null) return;
        if(ads!=null) {
            for(int i=0; i<ads.size();i++)
                ads.get(i).unregisterView();
            ads = new ArrayList<>();
            notifyDataSetChanged();
        }
        // The new list starts from its first ad, and the refresh rebuilds positions and view types
        // with it.
        countAds = 0;
        ads = newAds;
        notifyDataSetChanged();
    }
}
