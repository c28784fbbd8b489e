/*
 * Drives the body-composition calculator through its widgets. apri builds the activity and sets
 * the sex and activity-level spinners. calcola types the five measurements and taps the calculate
 * button, and testo reads a TextView. The tests check the fat and lean mass text, the daily block
 * count, the per-sex minimum, imperial input and rejected input. They also check what gets written
 * to shared preferences. Installa.idle() follows each widget change, so posted callbacks have run
 * before the next step.
 */
package com.obtatec.dieta_zona;

import static com.obtatec.dieta_zona.Installa.dialogo;
import static com.obtatec.dieta_zona.Installa.messaggio;
import static com.obtatec.dieta_zona.Installa.premi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FabbisognoTest {

    /**
     * Spinner positions are indexes: for sex, 0 is a man and 1 a woman, as the tests below show.
     * The idle call lets the selection callbacks run, and those show or hide the hips field.
     */
    static Fabbisogno apri(Intent intent, int sesso, int attivita) {
        Fabbisogno f = Robolectric.buildActivity(Fabbisogno.class, intent).setup().get();
        ((Spinner) f.findViewById(R.id.spinner)).setSelection(sesso);
        ((Spinner) f.findViewById(R.id.spinnerAttFisica)).setSelection(attivita);
        Installa.idle();
        return f;
    }

    /** Types the values (null leaves a field blank) into weight, height, waist, neck and hips, then taps Calcola. */
    static void calcola(Fabbisogno f, String peso, String altezza, String vita, String collo, String fianchi) {
        int[] ids = {R.id.editTextPeso, R.id.editTextAltezza, R.id.editTextVita, R.id.editTexTCollo, R.id.editTextFianchi};
        String[] valori = {peso, altezza, vita, collo, fianchi};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) f.findViewById(ids[i])).setText(valori[i] == null ? "" : valori[i]);
        }
        f.findViewById(R.id.CalcoloFabbisogno).performClick();
        Installa.idle();
    }

    /**
     * DiarioPesoTest also uses this helper to read labels on its own activity.
     */
    static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homePageButtonOpensItAndAManGetsFatShareMassesAndBlocksStored() {
        HomePage home = Installa.homePage(Locale.ITALY).get();
        home.findViewById(R.id.Fabbisogno).performClick();
        // The home page button starts Fabbisogno, and the intent it started is reused to build the
        // activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Fabbisogno.class.getName(), intent.getComponent().getClassName());

        Fabbisogno f = apri(intent, 0, 4);
        // A man's hips field stays blank. Worked values: 18.4 % of 80 kg = 14.72, shown as 14.7
        // Kg, and 80 - 14.72 = 65.28, shown as 65.3 Kg. With activity position 4, the expected
        // result is 18 blocks.
        calcola(f, "80", "180", "90", "40", null);

        assertEquals(View.VISIBLE, f.findViewById(R.id.Fabbisogno).getVisibility());
        assertEquals(f.getString(R.string.MassaGrassa) + ": 18.4% / 14.7Kg", testo(f, R.id.MassaGrassa));
        assertEquals(f.getString(R.string.MassaMagra) + ": 65.3Kg", testo(f, R.id.MassaMagra));
        assertEquals(f.getString(R.string.FabbBlocchiGiorno) + "18", testo(f, R.id.Fabbisogno));
        // A successful calculation stores the blocks, the sex code and each measurement as the
        // exact text typed.
        assertEquals(18, Installa.prefs().getInt("Fabbisogno", 0));
        assertEquals(0, Installa.prefs().getInt("Sesso", -1));
        assertEquals("80", Installa.prefs().getString("last_meas_peso", ""));
        assertEquals("180", Installa.prefs().getString("last_meas_altezza", ""));
        assertEquals("90", Installa.prefs().getString("last_meas_circonf", ""));
        assertEquals("40", Installa.prefs().getString("last_meas_collo", ""));
    }

    @Test
    public void imperialUnitsTakePoundsFeetAndInchesAndShowPounds() {
        Installa.prefs().edit().putInt("UNIT", 1).commit();
        Fabbisogno f = apri(new Intent(), 0, 4);
        ((EditText) f.findViewById(R.id.editTextAltezzaFeet)).setText("5");
        calcola(f, "180", "11", "36", "15", null);

        // Pound results end in " [Lbs]" with a space, unlike the metric "Kg".
        assertEquals(f.getString(R.string.MassaGrassa) + ": 20.7% / " + String.format("%.1f", 37.3f) + " [Lbs]",
                testo(f, R.id.MassaGrassa));
        assertEquals(f.getString(R.string.MassaMagra) + ": " + String.format("%.1f", 142.6f) + " [Lbs]",
                testo(f, R.id.MassaMagra));
        assertEquals(f.getString(R.string.FabbBlocchiGiorno) + "18", testo(f, R.id.Fabbisogno));
        assertEquals(18, Installa.prefs().getInt("Fabbisogno", 0));
        // Feet and inches are stored under separate keys; the inches go under the same
        // last_meas_altezza key the metric height uses.
        assertEquals("5", Installa.prefs().getString("last_meas_altezza_feet", ""));
        assertEquals("11", Installa.prefs().getString("last_meas_altezza", ""));
    }

    @Test
    public void womanUsesHipsAndMinimumBlocksAreFourteenForAManAndElevenForAWoman() {
        Fabbisogno f = apri(new Intent(), 1, 0);
        // Choosing a woman in apri has already made the hips field visible.
        assertEquals(View.VISIBLE, f.findViewById(R.id.editTextFianchi).getVisibility());
        calcola(f, "60", "165", "70", "32", "98");
        // 26.4 % of 60 kg = 15.84, shown as 15.8 Kg, and 60 - 15.84 = 44.16, shown as 44.2 Kg.
        assertEquals(f.getString(R.string.MassaGrassa) + ": 26.4% / 15.8Kg", testo(f, R.id.MassaGrassa));
        assertEquals(f.getString(R.string.MassaMagra) + ": 44.2Kg", testo(f, R.id.MassaMagra));
        // At activity position 0, the minimum toast appears and 11 is stored as her daily blocks.
        assertEquals(f.getString(R.string.fabbisognominimo11), ShadowToast.getTextOfLatestToast());
        assertEquals(11, Installa.prefs().getInt("Fabbisogno", 0));
        assertEquals(1, Installa.prefs().getInt("Sesso", -1));
        assertEquals("98", Installa.prefs().getString("last_meas_fianchi", ""));

        ((Spinner) f.findViewById(R.id.spinner)).setSelection(0);
        Installa.idle();
        assertEquals(View.GONE, f.findViewById(R.id.editTextFianchi).getVisibility());
        calcola(f, "60", "175", "75", "38", null);
        assertEquals(f.getString(R.string.fabbisognominimo14), ShadowToast.getTextOfLatestToast());
        assertEquals(f.getString(R.string.FabbBlocchiGiorno) + "14", testo(f, R.id.Fabbisogno));
        assertEquals(14, Installa.prefs().getInt("Fabbisogno", 0));
    }

    @Test
    public void missingOrImpossibleMeasurementsGiveDatiInseritiIncompletiAndStoreNothing() {
        Fabbisogno f = apri(new Intent(), 0, 2);
        String incompleti = f.getString(R.string.DatiInseritiIncompleti);
        calcola(f, "80", "180", "90", null, null);
        assertEquals(incompleti, ShadowToast.getTextOfLatestToast());
        // Resetting the toasts means the next assertion can only pass on a new toast.
        ShadowToast.reset();
        // Here the waist is smaller than the neck, and the test expects this pair to be rejected
        // with the same message as blank input.
        calcola(f, "80", "180", "40", "90", null);
        assertEquals(incompleti, ShadowToast.getTextOfLatestToast());
        // Neither rejection shows a result or stores blocks.
        assertEquals(View.GONE, f.findViewById(R.id.Fabbisogno).getVisibility());
        assertEquals(0, Installa.prefs().getInt("Fabbisogno", 0));

        Installa.prefs().edit().putInt("UNIT", 1).commit();
        Fabbisogno imperiale = apri(new Intent(), 0, 2);
        ShadowToast.reset();
        // In imperial mode a blank weight is rejected too, and last_meas_peso stays unwritten.
        calcola(imperiale, null, "11", "36", "15", null);
        assertEquals(incompleti, ShadowToast.getTextOfLatestToast());
        assertEquals("", Installa.prefs().getString("last_meas_peso", ""));
    }

    @Test
    public void inFreeSalvaPesoAndDiarioShowTheProOfferInsteadOfSavingOrOpeningTheDiary() {
        Fabbisogno f = apri(new Intent(), 0, 4);
        calcola(f, "80", "180", "90", "40", null);
        // In the free build, both buttons open the PRO offer, and its positive button starts an
        // intent with the market URI.
        for (int bottone : new int[]{R.id.SalvaPeso, R.id.Diario}) {
            f.findViewById(bottone).performClick();
            assertEquals(f.getString(R.string.Ver_pro_richiesta), messaggio(dialogo()));
            premi(DialogInterface.BUTTON_POSITIVE);
            Intent market = shadowOf(f).getNextStartedActivity();
            assertEquals("market://details?id=com.obtatec.dieta_zona_pro", market.getDataString());
        }
        // No further activity was started, so the diary never opened, and no measurement row was
        // saved.
        assertNull(shadowOf(f).getNextStartedActivity());
        try (DBHelperPeso misure = new DBHelperPeso(f)) {
            assertEquals(0, misure.numberOfRowsPeso());
        }
    }
}
