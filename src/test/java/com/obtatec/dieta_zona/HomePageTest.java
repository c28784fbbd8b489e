/*
 * Starts the home page through Installa.homePage under a chosen locale and checks what the
 * first-run install leaves behind. That includes the foods from the raw list, the sample meals in
 * the dinner table, the unit preferences and the stored flags. Other tests check that a second
 * start or a rotation during install does not install twice. They also check that an unopenable
 * database path reports an error, and that every sample meal opens in CoreActivity with all its
 * foods.
 */
package com.obtatec.dieta_zona;

import static com.obtatec.dieta_zona.Installa.dialogo;
import static com.obtatec.dieta_zona.Installa.premi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void firstRunInstallsTheLocaleFoodListOnceAndAsksForTheWarning() throws Exception {
        Installa.homePage(Locale.ITALY);

        // The raw list holds one food per line with semicolon-separated fields, and the table must
        // hold one row per line.
        String[] righe = CoreActivity.convertStreamToString(Installa.context().getResources()
                .openRawResource(R.raw.lista_alimenti)).split("\\r?\\n");
        assertEquals(righe.length, Installa.count("select count(*) from foods"));
        String[] riga = righe[9].split(";");
        // Row id 10 matches line index 9, so ids start at 1 in file order. The fields map as 0
        // name, 2 kcal, 3 protein, 4 fat and 5 carbo.
        try (Cursor c = new DBHelper(Installa.context()).getData(10)) {
            c.moveToFirst();
            assertEquals(riga[0], c.getString(c.getColumnIndex("name")));
            assertEquals(riga[3], c.getString(c.getColumnIndex("protein")));
            assertEquals(riga[5], c.getString(c.getColumnIndex("carbo")));
            assertEquals(riga[4], c.getString(c.getColumnIndex("fat")));
            assertEquals(riga[2], c.getString(c.getColumnIndex("kcal")));
        }
        assertEquals(10, Installa.count("select count(*) from dinner"));
        assertEquals(1, Installa.prefs().getInt("storedInt", 0));

        // The first run also shows a warning dialog, and accepting it sets FirstAlert to 1.
        assertTrue(dialogo().isShowing());
        premi(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Installa.prefs().getInt("FirstAlert", 0));

        // A second start must not add foods or meals again.
        Installa.homePage(Locale.ITALY);
        assertEquals(righe.length, Installa.count("select count(*) from foods"));
        assertEquals(10, Installa.count("select count(*) from dinner"));
    }

    @Test
    public void everyItalianSampleMealLoadsWithAllItsFoods() {
        sampleMealsLoad(Locale.ITALY);
    }

    @Test
    public void everySpanishSampleMealLoadsWithAllItsFoods() {
        sampleMealsLoad(new Locale("es", "ES"));
    }

    @Test
    public void everyEnglishSampleMealLoadsWithAllItsFoods() {
        sampleMealsLoad(Locale.UK);
    }

    private void sampleMealsLoad(Locale locale) {
        Installa.homePage(locale);
        String errore = Installa.context().getString(R.string.Errore_Load_Pasto);
        try (Cursor pasti = new DBHelper(Installa.context()).getReadableDatabase()
                .rawQuery("select iddinn, foodlist from dinner", null)) {
            assertTrue(pasti.getCount() >= 8);
            while (pasti.moveToNext()) {
                // The idDinner extra carries the meal id and 0. Each meal must load as many foods
                // as its comma-separated foodlist names.
                Intent intent = new Intent(Installa.context(), CoreActivity.class)
                        .putExtra("idDinner", new int[]{pasti.getInt(0), 0});
                CoreActivity core = Robolectric.buildActivity(CoreActivity.class, intent).setup().get();
                assertEquals(pasti.getString(1).split(",").length, core.ListaIdCibiSel.size());
            }
        }
        assertFalse(ShadowToast.showedToast(errore));
    }

    @Test
    public void onlyUsAndUkInstallsGetImperialUnits() {
        Installa.homePage(Locale.US);
        // The defaults passed to getInt are the opposite of the expected values, so a missing key
        // fails the check.
        assertEquals(1, Installa.prefs().getInt("UNIT", 0));
        assertEquals(1, Installa.prefs().getInt("UNIT2", 0));
        Installa.prefs().edit().clear().commit();
        Installa.context().deleteDatabase("dieta.db");

        Installa.homePage(Locale.ITALY);
        assertEquals(0, Installa.prefs().getInt("UNIT", 1));
        assertEquals(0, Installa.prefs().getInt("UNIT2", 1));
    }

    @Test
    public void aFailedInstallShowsTheErrorAndStoresNoVersions() {
        // a database that cannot be opened
        assertTrue(Installa.context().getDatabasePath("dieta.db").mkdirs());
        Installa.homePage(Locale.ITALY);

        assertTrue(ShadowToast.showedToast(Installa.context().getString(R.string.ErroreInstallazione)));
        assertFalse(ShadowToast.showedToast(Installa.context().getString(R.string.IstallazioneOk)));
        // No warning dialog is left showing, and no installed database version is recorded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Installa.prefs().getInt("dbverinst", 0));
    }

    @Test
    public void rotatingDuringTheFirstInstallInstallsOnce() {
        List<Runnable> coda = new ArrayList<>();
        Locale.setDefault(Locale.ITALY);
        // Background tasks are collected in coda instead of running, so the install is still
        // pending when the configuration change recreates the activity.
        ShadowPausedAsyncTask.overrideExecutor(coda::add);
        ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
        Configuration land = new Configuration(home.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        home.configurationChange(land);
        while (!coda.isEmpty()) coda.remove(0).run();
        Installa.idle();

        // Ten meals rather than twenty show the install ran once.
        assertEquals(10, Installa.count("select count(*) from dinner"));
        assertEquals(1, Installa.prefs().getInt("storedInt", 0));
    }
}
