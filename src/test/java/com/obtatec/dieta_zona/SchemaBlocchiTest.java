/*
 * Robolectric tests for the block-planning screen, which shows six meal rows of five LEDs each and
 * compares the planned total with the stored requirement. Tests either put Fabbisogno straight
 * into prefs or go through Fabbisogno's calculation. They then press LEDs looked up by resource
 * name and count the lit ones from their background colour. Saved plans are checked in prefs and
 * by reopening the screen.
 */
package com.obtatec.dieta_zona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchemaBlocchiTest {

    /**
     * A LED counts as lit only when its background is exactly this colour.
     */
    private static final int VERDE = Color.parseColor("#00c853");

    private static SchemaBlocchi apri(Intent intent) {
        return Robolectric.buildActivity(SchemaBlocchi.class, intent).setup().get();
    }

    private static SchemaBlocchi apriCon(int fabbisogno) {
        Installa.prefs().edit().putInt("Fabbisogno", fabbisogno).commit();
        return apri(new Intent());
    }

    private static void premi(Activity a, int pasto, int led) {
        // LED ids are "LED" + meal row 1 to 6 + position 1 to 5, so row 3, LED 4 is LED34,
        // resolved by name at run time.
        a.findViewById(a.getResources().getIdentifier("LED" + pasto + led, "id", a.getPackageName())).performClick();
    }

    private static int colore(Activity a, int id) {
        // Expects a ColorDrawable background; any other drawable would throw ClassCastException
        // here.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    /** The lit LEDs of each meal row (colazione, spuntino1, pranzo, spuntino2, cena, spuntino3), as "a;b;c;d;e;f". */
    private static String accesi(Activity a) {
        StringBuilder righe = new StringBuilder();
        for (int pasto = 1; pasto <= 6; pasto++) {
            int n = 0;
            for (int led = 1; led <= 5; led++) {
                if (colore(a, a.getResources().getIdentifier("LED" + pasto + led, "id", a.getPackageName())) == VERDE) n++;
            }
            // For example "3;1;4;1;4;1": the counts add up to the planned blocks.
            righe.append(pasto > 1 ? ";" : "").append(n);
        }
        return righe.toString();
    }

    private static String pianificati(Activity a) {
        return FabbisognoTest.testo(a, R.id.textViewBlocchiPianificati);
    }

    @Test
    public void opensFromFabbisognoOnlyOnceARequirementIsStoredWithThatDefaultDay() {
        // Until a requirement has been calculated, the button only shows an error toast and starts
        // nothing.
        Fabbisogno f = FabbisognoTest.apri(new Intent(), 0, 4);
        f.findViewById(R.id.SchemaBlocchi).performClick();
        assertEquals(f.getString(R.string.Pianificazione_Errore), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(f).getNextStartedActivity());

        FabbisognoTest.calcola(f, "80", "180", "90", "40", null);
        f.findViewById(R.id.SchemaBlocchi).performClick();
        Intent intent = shadowOf(f).getNextStartedActivity();
        assertEquals(SchemaBlocchi.class.getName(), intent.getComponent().getClassName());

        SchemaBlocchi s = apri(intent);
        // With 18 blocks required the default plan is 5;1;5;1;5;1, whose sum matches, so the bar
        // is green.
        assertEquals("5;1;5;1;5;1", accesi(s));
        assertEquals(s.getString(R.string.blocchi_richiesti) + "18", FabbisognoTest.testo(s, R.id.textViewBlocchiRichiesti));
        assertEquals(s.getString(R.string.blocchi_pianificati) + "18", pianificati(s));
        assertEquals(Color.parseColor("#00b712"), colore(s, R.id.PianificazioneBar));
    }

    @Test
    public void ledsSetEachMealAndTheBarTurnsRedWhenPlannedDiffersFromRequired() {
        // 14 required blocks give the default 3;1;4;1;4;1, which also sums to 14.
        SchemaBlocchi s = apriCon(14);
        assertEquals("3;1;4;1;4;1", accesi(s));
        // Pressing LED 5 lights a row up to 5, and pressing the top lit LED again turns it off (5
        // then 4); LED 2 from 4 leaves 2, and LED 1 pressed twice gives 1 then 0.
        for (int pasto = 1; pasto <= 6; pasto++) premi(s, pasto, 5);
        assertEquals("5;5;5;5;5;5", accesi(s));
        assertEquals(s.getString(R.string.blocchi_pianificati) + "30", pianificati(s));
        // 30 planned against 14 required turns the bar red.
        assertEquals(Color.parseColor("#FFB70000"), colore(s, R.id.PianificazioneBar));
        for (int pasto = 1; pasto <= 6; pasto++) premi(s, pasto, 5);
        assertEquals("4;4;4;4;4;4", accesi(s));
        for (int pasto = 1; pasto <= 6; pasto++) premi(s, pasto, 2);
        assertEquals("2;2;2;2;2;2", accesi(s));
        for (int pasto = 1; pasto <= 6; pasto++) premi(s, pasto, 1);
        assertEquals("1;1;1;1;1;1", accesi(s));
        for (int pasto = 1; pasto <= 6; pasto++) premi(s, pasto, 1);
        assertEquals("0;0;0;0;0;0", accesi(s));
        assertEquals(s.getString(R.string.blocchi_pianificati) + "0", pianificati(s));
    }

    @Test
    public void salvaStoresThePlanCaricaReloadsItAndResetRestoresTheDefault() {
        SchemaBlocchi s = apriCon(14);
        s.findViewById(R.id.CaricaBlocchi).performClick();
        // With nothing saved, Carica only shows a toast and leaves the default plan.
        assertEquals(s.getString(R.string.No_Saved_Config), ShadowToast.getTextOfLatestToast());
        assertEquals("3;1;4;1;4;1", accesi(s));

        // Row 1 goes from 3 to 4, and row 6, whose only lit LED is LED 1, goes from 1 to 0.
        premi(s, 1, 4);
        premi(s, 6, 1);
        s.findViewById(R.id.SalvaBlocchi).performClick();
        assertEquals(s.getString(R.string.ConfigurazioneSalvataCorrettamente), ShadowToast.getTextOfLatestToast());
        assertEquals(4, Installa.prefs().getInt("MyColazione", 0));
        // The -1 and 0 defaults make sure each value was really written; the emptied row is stored
        // as 0.
        assertEquals(0, Installa.prefs().getInt("MySpuntino3", -1));
        assertEquals(4, Installa.prefs().getInt("MyCena", 0));

        // Reset returns to the default for 14 and turns the bar green again, even though a plan is
        // saved.
        s.findViewById(R.id.ResetBlocchi).performClick();
        assertEquals("3;1;4;1;4;1", accesi(s));
        assertEquals(Color.parseColor("#00b712"), colore(s, R.id.PianificazioneBar));
        s.findViewById(R.id.CaricaBlocchi).performClick();
        assertEquals("4;1;4;1;4;0", accesi(s));
        // A newly opened screen with the same requirement shows the saved plan, not the default.
        assertEquals("4;1;4;1;4;0", accesi(apriCon(14)));
    }
}
