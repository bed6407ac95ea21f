/*
 * Home screen: inflates the home layout, puts the app name in the action bar, and passes taps on
 * its one main button to the hosting MainActivity's open method.
 */
package com.peltatix.lapatilla;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class HomeFragment extends Fragment implements View.OnClickListener{


    View view;





    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_home, container, false);

        Button boton_principal = view.findViewById(R.id.boton_principal);
        boton_principal.setOnClickListener(this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only boton_principal is wired to this listener. The cast requires the host activity to
        // be MainActivity, or it throws ClassCastException.
        switch (v.getId()){

            case R.id.boton_principal:
                ((MainActivity)getActivity()).open();
                break;


        }
    }
}
