/*
 * Shows one news source's article feed as a list, with an optional promo card above it.
 * onCreateView reads the Fuente argument to build the feed URL, decides from remote config and the
 * stored close date whether the card appears, binds the list to an empty adapter and starts the
 * first load through rellenarNoticias. A swipe goes through onRefresh instead. Both paths end in
 * cargarNoticias, which queues one Volley request; its handler fills Array_Noticias, drops titles
 * on a word blocklist, moves featured items to the top and closes the progress dialog and refresh
 * spinner. The "Ajustes" preferences hold the close date that keeps the card hidden between
 * sessions.
 */
package com.peltatix.lapatilla;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.peltatix.lapatilla.adapter.Noticias_Adapter;
import com.peltatix.lapatilla.model.Fuente;
import com.peltatix.lapatilla.model.Noticia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPeopleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private Noticias_Adapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * List the adapter shows. onCreateView and onRefresh each replace it with a new list, and any
     * adapter still holding the old reference stops seeing changes, which is why the response
     * handler rebinds the adapter to whatever list is current.
     */
    public ArrayList<Noticia> Array_Noticias = new ArrayList<>();
    /**
     * Base address. onCreateView appends the source id and ".json" to it and keeps the result in URL.
     */
    private static final String URL_BASE = "https://api.noticias.example/api-noticias/api/archivo/fuente3_";
    /**
     * Set in onCreateView before the first load. cargarNoticias reads it for every request,
     * including repeats started from the error alert.
     */
    private String URL = URL_BASE;
    private ProgressDialog dialog;
    /**
     * Manual reload button. It is hidden on creation and whenever a load starts. The only path
     * here that makes it visible is the fallback in the error listener's catch.
     */
    private Button button_cargar;
    public static final int CANTIDAD_ADS = 7;
    RecyclerView lista;

    ImageLoader imageLoader;
    private NetworkImageView image_promo;
    private CardView card_promo;
    private TextView title_promo;
    private TextView description_promo;
    private Button button_promo;
    private Button close_promo_button;
    /**
     * Promo content and switch from remote config. If reading either one throws, show_ad keeps its
     * default false, so the card branch is skipped and json_ad is never read.
     */
    JSONObject json_ad;
    boolean show_ad;

    SharedPreferences settings;
    /**
     * Minute-precision pattern used both to write close_date and to parse it back. Changing it
     * would make dates already stored fail to parse.
     */
    SimpleDateFormat sdf;



    public FindPeopleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Bundle bundle = this.getArguments();
        settings = getActivity().getSharedPreferences("Ajustes", Context.MODE_PRIVATE);
        // Expects a Serializable Fuente under "fuente" in the fragment arguments. Every later step
        // that uses the id or name depends on it.
        Fuente fuente = (Fuente) bundle.getSerializable("fuente");

        String close_date = settings.getString("close_date",null);

        // Source 1 drops the "3_" part: id 1 gives ".../fuente1.json", while id 5 gives
        // ".../fuente3_5.json".
        if(fuente.getId()==1){
            URL = URL_BASE.replace("fuente3_","fuente")+fuente.getId()+".json";
        }else{
            URL = URL_BASE+fuente.getId()+".json";
        }

        try {
            json_ad = new JSONObject(  NoticiasApplication.firebaseRemoteConfig.getString("ad")   );
            show_ad = NoticiasApplication.firebaseRemoteConfig.getBoolean("show_ad");
        }catch (Exception e){
            Log.d("Error promo","tremendo error");

        }




        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_noticias, container, false);
        dialog = new ProgressDialog(getActivity());


        button_cargar = view.findViewById(R.id.button_cargar);
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");


        try {
            button_cargar.setVisibility(View.GONE);
        }catch (Exception e){
        }

        // Days since the promo was last closed; -1 if it never was
        long days =-1;
        if(close_date!=null){
            Date date2 = null;
            try {
                date2 = sdf.parse(close_date);
            } catch (ParseException e) {
                Log.d("error",e.toString());
            }
            Date date1 = new Date();
            long diff = date1.getTime()  - date2.getTime() ;

            // Integer division truncates to whole days. Closed 4 days and 2 hours ago gives 4, and
            // 3 days and 23 hours gives 3.
            days = diff / (1000 * 60 * 60 * 24);

        }

        Log.d("Diferencia",days+"");


        card_promo = view.findViewById(R.id.card_promo);
        // The card shows when it is enabled and it was either never closed (days is -1) or last
        // closed more than 3 days ago. With days equal to 3 it stays hidden.
        if(show_ad   && (days > 3 || days<0)   ){
            Log.d("Entro en mostrar",days+"");
            imageLoader = NoticiasApplication.getInstance().getImageLoader();
            title_promo = view.findViewById(R.id.title_promo);
            description_promo = view.findViewById(R.id.description_promo);
            button_promo = view.findViewById(R.id.button_promo);
            close_promo_button = view.findViewById(R.id.close_promo_button);
            image_promo = view.findViewById(R.id.image_promo);


            title_promo.setText(json_ad.optString("title"));
            description_promo.setText(json_ad.optString("description"));
            button_promo.setText(json_ad.optString("buttonText"));
            image_promo.setImageUrl(json_ad.optString("image"),imageLoader);
            card_promo.setVisibility(View.VISIBLE);


            // parseColor throws on an empty or unrecognised colour string. The catch then keeps
            // the layout's default button background.
            try {
                button_promo.setBackgroundColor(Color.parseColor(json_ad.optString("buttonColor")));
            }catch (Exception e){

            }
            // The button, title, description and image all open the same "link" value with an
            // ACTION_VIEW intent, so the whole card behaves as one link.
            button_promo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String url = json_ad.optString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }
            });

            title_promo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String url = json_ad.optString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }
            });



            description_promo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String url = json_ad.optString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }
            });

            image_promo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String url = json_ad.optString("link");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }
            });






            close_promo_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Date date = new Date();
                    card_promo.setVisibility(View.GONE);

                    // commit writes synchronously. The stored value is only read on the next
                    // onCreateView, so the card hides at once here and stays hidden until the day
                    // count passes 3.
                    settings.edit().putString("close_date",sdf.format(date)).commit();

                }
            });


        }else{
            Log.d("Entro en ocultar",days+"  "+show_ad);
            card_promo.setVisibility(View.GONE);
        }






        try {
            button_cargar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check avoids calling show on a dialog that is already up. The button is
                    // then hidden so it can't start a second request while this one runs.
                    if(!dialog.isShowing()) {
                        dialog.setMessage("Cargando...");
                        dialog.show();
                    }
                    button_cargar.setVisibility(View.GONE);

                    cargarNoticias();

                }
            });
        }catch (Exception e){

        }


        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        lista=view.findViewById(R.id.noticias_listview);
        // Starts out bound to a new empty list, also when the view comes back from the back stack,
        // so the load below doesn't add the feed to the old one. The response handler fills it.
        Array_Noticias = new ArrayList<Noticia>();
        adapter  =  new Noticias_Adapter(getActivity(), Array_Noticias);
        lista.setAdapter(adapter);
        lista.setLayoutManager(new LinearLayoutManager(getActivity()));







        // First load for this view. It runs after the adapter is bound so the response handler has
        // a list and views to update.
        rellenarNoticias();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(fuente.getNombre() );



        return view;
    }



    /**
     * Initial load. When online it shows the progress dialog and queues the request. When offline
     * it only shows a toast, and the list stays empty until a swipe.
     */
    private void rellenarNoticias() {


        if (isOnline()) {
            dialog.setMessage("Cargando...");
            dialog.show();
            try {
                button_cargar.setVisibility(View.GONE);
            }catch (Exception e){

            }
            cargarNoticias();
        }else{
            Toast.makeText(getActivity().getBaseContext(), "Revise su conexi\u00f3n a internet.", Toast.LENGTH_SHORT).show();

        }





    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // The new empty list is not yet bound to any adapter. Old items stay on screen until the
        // response handler rebinds the adapter to this list and fills it.
        Array_Noticias = new ArrayList<Noticia>();
        if (isOnline()) {
            cargarNoticias();
        }else{
            Toast.makeText(getActivity().getBaseContext(), "Revise su conexi\u00f3n a internet.", Toast.LENGTH_SHORT).show();

        }



    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * Queues a GET for URL that expects a JSON array. Volley delivers both listeners on the main
     * thread, so they update views directly.
     */
    private void cargarNoticias(){

        JsonArrayRequest jsObjRequest = new JsonArrayRequest( URL,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        try {

                            try {
                                // Shows the dialog only if it isn't already up and the activity
                                // isn't finishing. Anything thrown here is logged and parsing
                                // still goes on.
                                if (!dialog.isShowing() && !getActivity().isFinishing()) {
                                    dialog.setMessage("Cargando...");
                                    dialog.show();
                                }
                                button_cargar.setVisibility(View.GONE);
                            }catch (Exception e){
                                Log.d("Errror","error");
                            }


                            // Rebinding makes a refresh work. onRefresh put a new list in
                            // Array_Noticias, and this adapter is the first one bound to it.
                            adapter  =  new Noticias_Adapter(getActivity(), Array_Noticias);
                            lista.setAdapter(adapter);






                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                Noticia noti = new Noticia();

                                // getString throws JSONException when a required key is missing.
                                // That ends parsing for the rest of the array, but items added so
                                // far stay. The optString fields fall back to an empty string
                                // instead.
                                JSONObject jsonobject = response.getJSONObject(i);
                                noti.setTitulo(jsonobject.getString("ar_titulo"));
                                noti.setEnlace(jsonobject.getString("ar_link"));
                                noti.setLink_fuente(jsonobject.getString("ar_link_fuente"));
                                noti.setImage(jsonobject.optString("imagen_extraida"));
                                noti.setFecha(jsonobject.getString("ar_fecha_articulo"));
                                noti.setDestacado(jsonobject.optString("ar_relevante"));
                                noti.setNombre_fuente(jsonobject.getString("fu_nombre"));
                                noti.setGoogleshort(jsonobject.getString("ar_googleshort"));
                                noti.setImagen_fuente(jsonobject.getString("fu_url_logo_mini"));
                                // Lowercased so the filter below matches regardless of case. It
                                // matches substrings, so "desnud" covers every word that contains
                                // it; "nalg" only starts a word and "hot" is a whole word, so
                                // "analgésico" and "hotel" stay.
                                String titulo_minusculas = noti.getTitulo().toLowerCase();

                                // Titles that match are discarded by the empty branch and never
                                // reach the list.
                                if(titulo_minusculas.contains("porno")  ||
                                        titulo_minusculas.contains("topless")  ||
                                        titulo_minusculas.contains("nudismo")  ||
                                        titulo_minusculas.contains("conejita")  ||
                                        titulo_minusculas.contains("sexy")  ||
                                        titulo_minusculas.contains("mamacita")  ||
                                        titulo_minusculas.contains("desnud")  ||
                                        titulo_minusculas.matches("(?s).*\\bnalg.*")  ||
                                        titulo_minusculas.contains("no al sost\u00e9n")  ||
                                        titulo_minusculas.contains("poderosas razones")  ||
                                        titulo_minusculas.contains("bikini")  ||
                                        titulo_minusculas.contains("xxx")  ||
                                        titulo_minusculas.matches("(?s).*\\bhot\\b.*")  ){

                                }else{
                                    // Featured items ("2") each go in front of the previous one.
                                    // Featured A then featured B ends as B, A, followed by the
                                    // rest in feed order. A missing ar_relevante gives "" and the
                                    // item is appended.
                                    if(noti.getDestacado().equals("2")){
                                        Array_Noticias.add(0,noti);
                                    }else {
                                        Array_Noticias.add(noti);
                                    }

                                }



                            }

                            if (dialog.isShowing() ) {
                                dialog.dismiss();
                            }
                            if (mSwipeRefreshLayout.isRefreshing() ) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }





                        } catch (JSONException ex) {
                            Log.d("Error", "error");
                            // The progress views close here too, and a swipe loads the list again.
                            dialog.dismiss();
                            mSwipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), "Error al cargar las noticias", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both success and parse failure, so a partly filled list is
                        // still drawn.
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Reached once Volley's retries are used up. It closes both progress views, then
                // offers an alert whose positive button repeats the same request without showing
                // the progress dialog.
                try {


                    if (dialog.isShowing() ) {
                        dialog.cancel();
                    }
                    if (mSwipeRefreshLayout.isRefreshing() ) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Error al cargar las noticias").setTitle("Error");
                    builder.setPositiveButton("Cargar de nuevo", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            cargarNoticias();
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Refers to the fragment's progress dialog explicitly, because inside
                            // this listener the name dialog means the alert's DialogInterface
                            // parameter.
                            if (FindPeopleFragment.this.dialog.isShowing() ) {
                                FindPeopleFragment.this.dialog.dismiss();
                            }
                        }
                    });
                    AlertDialog dialogo = builder.create();
                    dialogo.show();


                    Log.d("json_version", "error: " +error.toString());
                }catch (Exception e){
                    try {
                        // If building or showing the alert throws, the reload button is shown so
                        // the user can retry by hand.
                        button_cargar.setVisibility(View.VISIBLE);
                    }catch (Exception e2){
                    }
                }
            }
        });

        // 18-second timeout per attempt and up to 3 retries. With the default backoff multiplier
        // of 1, each retry keeps 18 seconds, so 4 failed attempts can hold the dialog for about 72
        // seconds.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Uses the app-wide request queue from NoticiasApplication rather than one owned by this
        // fragment.
        NoticiasApplication.getInstance().addToRequestQueue(jsObjRequest);


    }



    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour of their own.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
