/*
 * Exposes one permission-name constant, MAPS_RECEIVE, for referencing code.
 */
package com.fennebex.puertollano;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.macmini2.buskbusandroid.permission.MAPS_RECEIVE";
    }
}
