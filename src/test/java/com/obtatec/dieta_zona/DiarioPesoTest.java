/*
 * Checks the weight diary screen against measurements written into the measurement database before
 * the activity is built. misura inserts the rows and apri builds the activity. punti, etichetta
 * and tocca then read the chart's first data set, format its x-axis labels and tap a plotted point
 * to open its detail dialog. Each point's x is its day count since 31 December 2015, and its y is
 * the weight in the unit the UNIT preference selects.
 */
package com.obtatec.dieta_zona;

import static com.obtatec.dieta_zona.Installa.dialogo;
import static com.obtatec.dieta_zona.Installa.messaggio;
import static com.obtatec.dieta_zona.Installa.premi;
import static com.obtatec.dieta_zona.Installa.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DiarioPesoTest {

    /**
     * These are the trailing measurement strings: sex code 0 with a man's height, waist and neck,
     * and hips 0.0, which his detail dialog leaves out. DONNA has sex code 1 and a hips value,
     * which her dialog shows.
     */
    private static final String UOMO = "0;180.0;90.0;40.0;0.0;";
    private static final String DONNA = "1;165.0;70.0;32.0;98.0;";

    /** Stores a measurement as Fabbisogno's SalvaPeso does: day, 0-based month, year, kg, lean kg, fat %, "sex;height;waist;neck;hips;". */
    private static void misura(String giorno, String mese, String anno, String peso, String magra, String grassa, String na) {
        try (DBHelperPeso db = new DBHelperPeso(Installa.context())) {
            db.insertPeso(giorno, mese, anno, peso, magra, grassa, na);
        }
    }

    private static DiarioPeso apri() {
        // setup() takes the activity through create, start and resume, so the chart is built from
        // whatever misura stored before this call.
        return Robolectric.buildActivity(DiarioPeso.class, new Intent()).setup().get();
    }

    private static List<Entry> punti(DiarioPeso d) {
        return ((LineChart) d.findViewById(R.id.chart)).getLineData().getDataSetByIndex(0).getValues();
    }

    private static String etichetta(DiarioPeso d, float x) {
        return ((LineChart) d.findViewById(R.id.chart)).getXAxis().getFormattedLabel(x);
    }

    private static String data(int anno, int mese, int giorno) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the date is local midnight. The SHORT format follows
        // the default locale, which gives the text the axis label is expected to show.
        c.clear();
        c.set(anno, mese, giorno);
        return DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime());
    }

    /** Taps the chart where the entry is drawn and returns the dialog it opens. */
    private static AlertDialog tocca(DiarioPeso d, Entry e) {
        LineChart chart = d.findViewById(R.id.chart);
        // Converts the entry's chart value to screen pixels, so the down and up events both land
        // on the drawn point.
        float[] p = chart.getPixelForValues(e.getX(), e.getY());
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // Lets queued work run, so the dialog opened by the tap is showing before dialogo() looks
        // for it.
        Installa.idle();
        return dialogo();
    }

    @Test
    public void drawsTheStoredWeightsInKgOverDaysSince31December2015() {
        // Worked x values: 1 January 2016 is day 1. 15 March 2017 is the 366 days of 2016 plus 31
        // + 28 + 15, which is 440.
        misura("1", "0", "2016", "80.0", "65.3", "18.4", UOMO);
        misura("15", "2", "2017", "78.5", "65.0", "17.2", UOMO);
        DiarioPeso d = apri();

        assertEquals("[Kg]", FabbisognoTest.testo(d, R.id.ChartMeasuramentsUnits));
        assertEquals(View.VISIBLE, d.findViewById(R.id.chart).getVisibility());
        assertEquals(d.getString(R.string.IstruzioniGrafico), FabbisognoTest.testo(d, R.id.IstruzioniGrafico));
        List<Entry> punti = punti(d);
        assertEquals(2, punti.size());
        assertEquals(1f, punti.get(0).getX(), 0f);
        assertEquals(80f, punti.get(0).getY(), 0f);
        assertEquals(440f, punti.get(1).getX(), 0f);
        assertEquals(78.5f, punti.get(1).getY(), 0f);
        assertEquals(data(2016, Calendar.JANUARY, 1), etichetta(d, 1));
        assertEquals(data(2017, Calendar.MARCH, 15), etichetta(d, 440));
    }

    @Test
    public void tappingAPointShowsItsMeasurementAndEliminaDeletesIt() {
        misura("1", "0", "2016", "80.0", "65.3", "18.4", UOMO);
        misura("15", "2", "2017", "78.5", "65.0", "17.2", UOMO);
        DiarioPeso d = apri();

        // Taps the second point. Its fat mass is 17.2 % of 78.5 = 13.502, printed as 13.5 Kg, and
        // a man's detail has no hips line.
        AlertDialog dettaglio = tocca(d, punti(d).get(1));
        assertEquals(d.getString(R.string.Peso) + ": 78.5 Kg\n"
                + d.getString(R.string.MassaGrassa) + ": 17.2 % / 13.5 Kg\n"
                + d.getString(R.string.MassaMagra) + ": 65.0 Kg\n"
                + d.getString(R.string.CirconferenzaVita) + ": 90.0 cm\n"
                + d.getString(R.string.CirconferenzaCollo) + ": 40.0 cm\n"
                + d.getString(R.string.Sesso) + ": " + d.getString(R.string.maschio), messaggio(dettaglio));

        // The neutral button is the delete action; it asks for confirmation first, and only the
        // positive answer removes the row.
        press(dettaglio, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(d.getString(R.string.VuoiEliminareMisurazione), messaggio(dialogo()));
        premi(DialogInterface.BUTTON_POSITIVE);

        // Both the database and the redrawn chart must lose the row, leaving only the 80 kg point.
        try (DBHelperPeso db = new DBHelperPeso(d)) {
            assertEquals(1, db.numberOfRowsPeso());
        }
        assertEquals(1, punti(d).size());
        assertEquals(80f, punti(d).get(0).getY(), 0f);
    }

    @Test
    public void imperialDiaryShowsPoundsAndAWomansDetailsInInchesMonthFirst() {
        // UNIT set to 1 selects imperial units before the activity reads its preferences.
        Installa.prefs().edit().putInt("UNIT", 1).commit();
        misura("20", "4", "2018", "60.0", "44.2", "26.4", DONNA);
        DiarioPeso d = apri();

        assertEquals("[Lbs]", FabbisognoTest.testo(d, R.id.ChartMeasuramentsUnits));
        assertEquals(132.3f, punti(d).get(0).getY(), 0.001f);
        AlertDialog dettaglio = tocca(d, punti(d).get(0));
        // Circumferences are shown in inches, for example 70 cm / 2.54 = 27.56, shown as 27.6.
        // String.format uses the default locale, so the expected decimal separator matches the
        // screen's.
        assertEquals(d.getString(R.string.Peso) + ": " + String.format("%.1f", 132.3f) + " Lbs\n"
                + d.getString(R.string.MassaGrassa) + ": 26.4 % / " + String.format("%.1f", 34.8f) + " Lbs\n"
                + d.getString(R.string.MassaMagra) + ": " + String.format("%.1f", 97.4f) + " Lbs\n"
                + d.getString(R.string.CirconferenzaVita) + ": " + String.format("%.1f", 27.6f) + " in\n"
                + d.getString(R.string.CirconferenzaFianchi) + ": " + String.format("%.1f", 38.6f) + " in\n"
                + d.getString(R.string.CirconferenzaCollo) + ": " + String.format("%.1f", 12.6f) + " in\n"
                + d.getString(R.string.Sesso) + ": " + d.getString(R.string.femmina), messaggio(dettaglio));
        // The stored month 4 is 0-based, so 20 May is shown month first as 5/20/2018.
        assertEquals(d.getString(R.string.Misurazione) + "5/20/2018",
                ((TextView) dettaglio.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void withoutMeasurementsItSaysNoMisureDiarioAndHidesTheChart() {
        // With an empty table, the activity toasts No_Misure_Diario, shows the same text in place
        // of the instructions and hides the chart.
        DiarioPeso d = apri();
        assertEquals(d.getString(R.string.No_Misure_Diario), ShadowToast.getTextOfLatestToast());
        assertEquals(d.getString(R.string.No_Misure_Diario), FabbisognoTest.testo(d, R.id.IstruzioniGrafico));
        assertEquals(View.GONE, d.findViewById(R.id.chart).getVisibility());
    }

    @Test
    public void aSummerMeasurementInADaylightSavingZoneKeepsItsOwnDay() {
        // The default zone is saved here and restored in finally, so later tests run in the
        // original zone.
        TimeZone prima = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
            misura("1", "6", "2016", "80.0", "65.3", "18.4", UOMO);
            DiarioPeso d = apri();
            // 1 July 2016 must be day 183 (182 days from January to June, plus 1) and keep its own
            // label, so this zone's summer hour must not shift the point to another day.
            assertEquals(183f, punti(d).get(0).getX(), 0f);
            assertEquals(data(2016, Calendar.JULY, 1), etichetta(d, punti(d).get(0).getX()));
        } finally {
            TimeZone.setDefault(prima);
        }
    }
}
