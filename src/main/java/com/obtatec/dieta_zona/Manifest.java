package com.obtatec.dieta_zona;

/* Permission names used by the app. */
public final class Manifest {
    public static final class permission {
        /**
         * Values must match the platform's permission strings exactly, character for character.
         */
        public static final java.lang.String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
        public static final java.lang.String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
