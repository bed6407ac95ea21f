package com.peltatix.lapatilla;

import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltatix.lapatilla.adapter.NavDrawerListAdapter;
import com.peltatix.lapatilla.model.Fuente;

import java.util.ArrayList;

/**
 * Launcher: opens on HomeFragment, lists the news sources in the drawer and shows the news of the
 * picked source in FindPeopleFragment.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ArrayList<Fuente> navDrawerItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);

        // The sources ship as three parallel arrays: id, name and mini logo.
        TypedArray ids = getResources().obtainTypedArray(R.array.fuente_ids);
        String[] nombres = getResources().getStringArray(R.array.fuente_nombres);
        String[] logos = getResources().getStringArray(R.array.fuente_logos);
        for (int i = 0; i < nombres.length; i++) {
            navDrawerItems.add(new Fuente(ids.getInt(i, 0), nombres[i], logos[i], false, null));
        }
        ids.recycle();

        mDrawerList.setAdapter(new NavDrawerListAdapter(getApplicationContext(), navDrawerItems));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
        }

        new GdprHelper(this).initialise();
    }

    /**
     * Shows the news of the source at this drawer position and closes the drawer.
     */
    private void displayView(int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("fuente", navDrawerItems.get(position));
        Fragment fragment = new FindPeopleFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Opens the drawer; HomeFragment's button calls it.
     */
    public void open() {
        mDrawerLayout.openDrawer(mDrawerList);
    }
}
