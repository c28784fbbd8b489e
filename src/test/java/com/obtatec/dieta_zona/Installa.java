package com.obtatec.dieta_zona;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/** The tests' start: HomePage's first-run install in a given locale, AsyncTasks run in place; and the dialog helpers they share. */
final class Installa {

    /**
     * The locale is set first because the first-run install and every screen opened later read the
     * default locale.
     */
    static ActivityController<HomePage> homePage(Locale locale) {
        Locale.setDefault(locale);
        // AsyncTasks run on the calling thread, so their results are in place when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
        // This runs the work posted to the main looper during setup, such as dialogs and load
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * The result is the first column of the first row. A query with no rows makes getInt throw.
     */
    static int count(String sql) {
        try (Cursor c = new DBHelper(context()).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** External storage writable, AsyncTasks in place, and FileProvider's cached roots dropped:
     * it keeps those of the first test's storage, and each test has its own. */
    static void memoriaEsterna() throws Exception {
        // getDeclaredField throws NoSuchFieldException if FileProvider has no field by this name,
        // and then every test's setup fails.
        Field radici = FileProvider.class.getDeclaredField("sCache");
        radici.setAccessible(true);
        ((Map<?, ?>) radici.get(null)).clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, an AppCompat AlertDialog. */
    static AlertDialog dialogo() {
        // This cast fails when the latest dialog is a platform AlertDialog. Those dialogs are
        // reached through ShadowAlertDialog and press.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog. */
    static void premi(int quale) {
        press(ShadowDialog.getLatestDialog(), quale);
    }

    /** Presses a button of an AlertDialog of either kind; it runs its listener through the looper. */
    static void press(Dialog d, int which) {
        ((d instanceof AlertDialog) ? ((AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        // Idling afterwards makes the effects of the click visible to the next assertion.
        idle();
    }

    /**
     * This works only for dialogs with an android.R.id.message TextView.
     */
    static String messaggio(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
