/*
 * Feeds a navigation drawer list from a list of Fuente items, with one row per item in the list. A
 * recycled row view is reused when the list passes one, and drawer_list_item is inflated only when
 * it does not. Each row gets the item's name and an icon loaded from its logo URL through the
 * application's shared Volley ImageLoader. It also gets a counter that is shown only when the item
 * reports it as visible.
 */
package com.peltatix.lapatilla.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.peltatix.lapatilla.NoticiasApplication;
import com.peltatix.lapatilla.R;
import com.peltatix.lapatilla.model.Fuente;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
 
    private Context context;
    private ArrayList<Fuente> navDrawerItems;
    ImageLoader imageLoader;
 
    public NavDrawerListAdapter(Context context, ArrayList<Fuente> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        // The shared loader is taken once here; getView fetches it again if it is still null.
        this.imageLoader =  NoticiasApplication.getInstance().getImageLoader();
    }
 
    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just the positions, so they are not tied to a particular Fuente.
        return position;
    }

 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with no parent means attributes that depend on the parent's layout params
            // in the row root are not applied.
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
 
        NetworkImageView imgIcon = convertView.findViewById(R.id.icon);
        TextView txtTitle = convertView.findViewById(R.id.title);
        TextView txtCount = convertView.findViewById(R.id.counter);

        txtTitle.setText(navDrawerItems.get(position).getNombre());
        if(imageLoader == null)
            imageLoader =  NoticiasApplication.getInstance().getImageLoader();
        imgIcon.setImageUrl(navDrawerItems.get(position).getLogo_mini(), imageLoader);
        // The launcher icon is used while the logo loads and if the download fails.
        imgIcon.setDefaultImageResId(R.mipmap.ic_launcher);
        imgIcon.setErrorImageResId(R.mipmap.ic_launcher);
        // mostrar o esconder cantidad noticia
        if(navDrawerItems.get(position).isCounterVisible()){
            txtCount.setText(navDrawerItems.get(position).getCount());
            txtCount.setVisibility(View.VISIBLE);
        }else{
            // esconder vista si no esta el contador
            txtCount.setVisibility(View.GONE);
        }
 
        return convertView;
    }

}
