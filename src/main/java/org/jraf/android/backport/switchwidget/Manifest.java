/*
 * Exposes a single permission name string as a nested compile-time constant.
 */
package org.jraf.android.backport.switchwidget;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.minevel.Stiri360.permission.C2D_MESSAGE";
    }
}
