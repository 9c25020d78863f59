/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.torralin.DeathShooter2;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.torralin.DeathShooter2.permission.C2D_MESSAGE";

    }
}
