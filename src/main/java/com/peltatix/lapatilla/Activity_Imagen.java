/*
 * Shows one picture full screen: the address from the "url_imagen" extra goes to a
 * NetworkImageView that loads it through the app-wide image loader, with the banner drawable shown
 * while loading and after a failed load.
 */
package com.peltatix.lapatilla;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Shows the picture whose address comes in the extra "url_imagen".
 */
public class Activity_Imagen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagen);

        NetworkImageView imagen = findViewById(R.id.imagen_completa);
        imagen.setDefaultImageResId(R.drawable.ic_banner);
        imagen.setErrorImageResId(R.drawable.ic_banner);
        imagen.setImageUrl(getIntent().getStringExtra("url_imagen"), NoticiasApplication.getInstance().getImageLoader());
    }
}
