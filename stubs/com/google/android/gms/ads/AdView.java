/*
 * Stand-in for Google Mobile Ads' banner AdView, which is not served here. No ad is fetched: the
 * view shows a plain placeholder that says whether the request asked for non-personalised ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        boolean npa = extras != null && "1".equals(extras.getString("npa"));
        setText(npa ? "Anuncio no personalizado" : "Anuncio");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
