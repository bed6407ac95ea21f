/*
 * Immutable value for one news source, set once by the constructor; it is Serializable so
 * MainActivity can put it in a fragment's argument Bundle.
 */
package com.peltatix.lapatilla.model;

import java.io.Serializable;

/**
 * A news source: one drawer row, and the argument "fuente" of FindPeopleFragment.
 */
public class Fuente implements Serializable {

    private int id;
    private String nombre;
    private String logo_mini;
    /**
     * When true, the drawer row shows count in its counter; when false, the counter is hidden.
     */
    private boolean isCounterVisible;
    private String count;

    public Fuente(int id, String nombre, String logo_mini, boolean isCounterVisible, String count) {
        this.id = id;
        this.nombre = nombre;
        this.logo_mini = logo_mini;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLogo_mini() {
        return logo_mini;
    }

    public boolean isCounterVisible() {
        return isCounterVisible;
    }

    public String getCount() {
        return count;
    }
}
