/*
 * Exercises CoreActivity, the meal calculator, under Robolectric. Before each test, three foods
 * with known macros go into the database and the ids of two are kept. Helpers search the food
 * list, tap its first hit to open the food dialog, add foods with the dialog's OK button, and read
 * or change the rows of the meal list. A test can also preload a meal through the TempCibiSel and
 * TempPesiSel preferences before building the screen. Results are read from text views, toasts,
 * started intents, preferences, and the dinner and foods tables.
 */
package com.obtatec.dieta_zona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

    private ActivityController<HomePage> home;
    /**
     * Database ids of Qzpollo arrosto and Qzmela rossa, used to build meal preferences and to
     * check stored id lists.
     */
    private int pollo, mela;

    @Before
    public void install() {
        // With the Italian locale, every figure read from the screen uses a decimal comma.
        home = Installa.homePage(Locale.ITALY);
        // the one-time help dialogs, as after "don't show again"
        Installa.prefs().edit().putInt("SecondAlert", 1).putInt("SecondInstruction", 1).putInt("ThirdInstruction", 1).commit();
        // Per 100 g: 20 g protein, no carbo, 2 g fat, 100 kcal.
        pollo = food("Qzpollo arrosto", "20", "0", "2", "100", "1");
        // Per 100 g: 10 g carbo only, 40 kcal.
        mela = food("Qzmela rossa", "0", "10", "0", "40", "99");
        food("Qzolio extra", "0", "0", "100", "900", "99");
    }

    private static int food(String name, String p, String c, String g, String kcal, String type) {
        // The sixth argument, called type here, sits where AddFoodTest's insertFood puts pdcaas;
        // the tenth, 50, is the stored portion that OK adds.
        return (int) new DBHelper(Installa.context()).insertFood_id(name, p, c, g, kcal, type, "1", "1", "0", "50", "");
    }

    private static CoreActivity core() {
        return Robolectric.buildActivity(CoreActivity.class).setup().get();
    }

    /** A meal as left by an earlier visit (TempCibiSel/TempPesiSel), then the screen. */
    private static CoreActivity coreWithMeal(String ids, String weights) {
        // Leading-comma lists, one id and one weight per entry in the same order, are the form the
        // screen itself writes when left; commit() stores them before the screen is built.
        Installa.prefs().edit().putString("TempCibiSel", ids).putString("TempPesiSel", weights).commit();
        return core();
    }

    /**
     * setQuery with submit false only changes the text, and the list below filters on it.
     */
    private static ListView search(CoreActivity a, String text) {
        ((SearchView) a.findViewById(R.id.searchViewAlimento)).setQuery(text, false);
        return a.findViewById(R.id.listView1);
    }

    private static String name(ListView list, int i) {
        // getView with no recycled view inflates a fresh row, so names can be read even where the
        // list is not laid out.
        return t(list.getAdapter().getView(i, null, list).findViewById(R.id.textViewName));
    }

    private static Dialog tap(CoreActivity a, String text) {
        ListView list = search(a, text);
        // Always clicks the first row, so callers need a query whose wanted food comes first.
        list.performItemClick(null, 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static void add(CoreActivity a, String text) {
        tap(a, text).findViewById(R.id.btnSi).performClick();
    }

    private static View row(CoreActivity a, int i) {
        ListView list = a.findViewById(R.id.listView2);
        // Each call inflates a new row from the adapter's current data, so a row fetched after a
        // click shows the updated weight, not the clicked view's old text.
        return list.getAdapter().getView(i, null, list);
    }

    private static String t(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String shown(CoreActivity a, int id) {
        return t(a.findViewById(id));
    }

    private static String weight(CoreActivity a, int i) {
        return t(row(a, i).findViewById(R.id.peso));
    }

    private static void typeWeight(CoreActivity a, int i, String grams) {
        // incxx opens the dialog for typing the weight, which is then the latest alert dialog.
        row(a, i).findViewById(R.id.incxx).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), grams, DialogInterface.BUTTON_POSITIVE);
    }

    /** Types into the dialog's text field and presses a button. */
    private static void press(AlertDialog d, String text, int button) {
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(text);
        Installa.press(d, button);
    }

    /** Clicks the view with this content description or text (also on the hidden page). */
    private static void click(CoreActivity a, int label) {
        // With no match, find returns null and performClick throws NullPointerException; idling
        // lets the click's posted work finish.
        find(a.getWindow().getDecorView(), a.getString(label)).performClick();
        Installa.idle();
    }

    private static View find(View v, String label) {
        // Only exact, case-sensitive matches count, and a view without a content description
        // yields "null" from String.valueOf, so it never matches a real label.
        if (label.equals(String.valueOf(v.getContentDescription())) || (v instanceof TextView && label.equals(t(v)))) {
            return v;
        }
        // The search is depth-first in child order, so the first match in layout order wins,
        // whether or not it is visible.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void searchListsFoodsByWordStartAndTheCarboShareBarFiltersThem() {
        // Alfa qzpollo has the query at the start of a word, Alfaqzpollo only inside one, so only
        // the first should be listed.
        food("Alfa qzpollo", "5", "15", "1", "90", "99");
        food("Alfaqzpollo", "5", "15", "1", "90", "99");
        // Opening the screen through the home page's calculator button checks that path as well.
        home.get().findViewById(R.id.CalcoloZona).performClick();
        CoreActivity a = Robolectric.buildActivity(CoreActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();

        ListView list = search(a, "qzpollo");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alfa qzpollo", name(list, 0));
        assertEquals("Qzpollo arrosto", name(list, 1));

        a.findViewById(R.id.AdvancedSearch).performClick();
        View bar = a.findViewById(R.id.rangeSeekbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Lets the newly visible bar be laid out, so its width and height are non-zero for the
        // touch coordinates.
        Installa.idle();
        // drag the minimum thumb to the middle: carbo share >= 50%
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        // Alfa qzpollo has 15 g carbo against 5 g protein and 1 g fat, while Qzpollo arrosto has
        // none, so only Alfa qzpollo passes.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Alfa qzpollo", name(list, 0));

        a.findViewById(R.id.AdvancedSearch).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // Once the search is closed, the list holds as many rows as the foods table, so neither
        // the range nor the typed text narrows it.
        assertEquals(Installa.count("select count(*) from foods"), list.getAdapter().getCount());
    }

    @Test
    public void searchTypeZeroMatchesOnlyTheNameStart() {
        food("Alfa qzpollo", "5", "15", "1", "90", "99");
        // SearchType 0 matches only names that begin with the text, which drops Alfa qzpollo, a
        // food the default mode lists.
        Installa.prefs().edit().putInt("SearchType", 0).commit();
        CoreActivity a = core();
        ListView list = search(a, "qzpollo");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Qzpollo arrosto", name(list, 0));
    }

    /**
     * The phone-size qualifiers give the window real dimensions, which onScreen needs to find
     * non-zero heights and drawn rows.
     */
    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void tappingAFoodShowsItsDominantMacroAndBlockWeightsAndOkAddsItsPortion() {
        CoreActivity a = core();
        onScreen(search(a, "qzpollo"));
        Dialog d = tap(a, "qzpollo");
        assertEquals("Qzpollo arrosto", t(d.findViewById(R.id.NomeAlimento)));
        // At 20 g protein, no carbo and 2 g fat per 100 g, protein is the dominant macro.
        assertEquals(a.getString(R.string.Macro_predominante_info_space) + " " + a.getString(R.string.Proteine),
                t(d.findViewById(R.id.Macro_predominante_info)));
        int[] ids = {R.id.OneBfTextValue, R.id.TwoBfTextValue, R.id.ThreeBfTextValue, R.id.FourBfTextValue, R.id.FiveBfTextValue};
        // A 7 g protein block needs 7/20 × 100 = 35 g of this food, so one to five blocks read
        // 35g, 70g, 105g, 140g and 175g.
        for (int i = 0; i < 5; i++) {
            assertEquals(35 * (i + 1) + "g", t(d.findViewById(ids[i])));
        }
        d.findViewById(R.id.btnSi).performClick();
        assertEquals(a.getString(R.string.AlimentiSelezionati) + " (1)", shown(a, R.id.Txt_Btn_Calculator));
        assertEquals("Qzpollo arrosto", t(row(a, 0).findViewById(R.id.textViewName)));
        // OK adds the food's stored portion of 50 g, not a block weight.
        assertEquals("50 g", weight(a, 0));
        ((View) a.findViewById(R.id.Txt_Btn_Calculator).getParent()).performClick();
        // The counter's parent switches to the meal page, whose list must then be laid out and
        // drawn.
        onScreen(a.findViewById(R.id.listView2));
    }

    /** At a phone's size the list is laid out with a height and draws its rows. */
    private static void onScreen(ListView list) {
        Installa.idle();
        assertTrue(list.getHeight() > 0);
        assertTrue(list.getChildCount() > 0);
    }

    @Test
    public void foodDialogNamesCarbsFatOrBalancedAndAStoredPortionOf999999AddsFiftyGrams() {
        food("Qzbilancio", "7", "9", "3", "100", "99");
        food("Qzmisto", "7", "9", "1", "100", "99");
        new DBHelper(Installa.context()).insertFood("Qzporzione", "7", "9", "1", "100", "99", "1", "1", "0", "999999", "");
        CoreActivity a = core();
        // One-block weights: Qzmela needs 90 g for 9 g of carbo and Qzolio 3 g for 3 g of fat. Per
        // 100 g, Qzbilancio holds one 7/9/3 block of each macro, while Qzmisto holds one of
        // protein and carbo but a third of fat.
        String[][] cases = {{"qzmela", "Carboidrati", "90g"}, {"qzolio", "Grassi", "3g"},
                {"qzbilancio", "Bilanciato", "100g"}, {"qzmisto", "BilanciatoNoGrassi", "100g"}};
        for (String[] c : cases) {
            Dialog d = tap(a, c[0]);
            // The macro label is looked up by resource name, so each case can name its string
            // directly.
            String macro = a.getString(a.getResources().getIdentifier(c[1], "string", a.getPackageName()));
            assertEquals(a.getString(R.string.Macro_predominante_info_space) + " " + macro, t(d.findViewById(R.id.Macro_predominante_info)));
            // The query is used as the failure message, so a failure names its case.
            assertEquals(c[0], c[2], t(d.findViewById(R.id.OneBfTextValue)));
            // Cancel closes the dialog without adding, so the meal stays empty for the portion
            // check below.
            d.findViewById(R.id.btnNo).performClick();
        }
        add(a, "qzporzione");
        // A stored portion of 999999 is not used: 50 g is added instead.
        assertEquals("50 g", weight(a, 0));
    }

    @Test
    public void mealRowWeightChangesWithTheButtonsAndATypedValueAndTheRowCanBeRemoved() {
        CoreActivity a = core();
        add(a, "qzpollo");
        ((View) a.findViewById(R.id.Txt_Btn_Calculator).getParent()).performClick();
        int[] buttons = {R.id.inc10, R.id.inc1, R.id.dec1, R.id.dec10};
        // Expected weights after each button is applied in turn from 50 g: +10, +1, -1, -10.
        String[] after = {"60 g", "61 g", "60 g", "50 g"};
        for (int i = 0; i < 4; i++) {
            row(a, 0).findViewById(buttons[i]).performClick();
            assertEquals(after[i], weight(a, 0));
        }
        typeWeight(a, 0, "70");
        assertEquals("70 g", weight(a, 0));
        // At 70 g: protein 20 × 0.7 = 14 g, or 14/7 = 2 blocks; fat 2 × 0.7 = 1.4 g, or 1.4/3 =
        // 0.47 blocks shown as 0,5; kcal 100 × 0.7 = 70.
        assertEquals("P: 14,0g 2,0 G: 1,4g 0,5 Kcal: 70 1,0", shown(a, R.id.Tot_p) + " " + shown(a, R.id.Tot_bloc_p)
                + " " + shown(a, R.id.Tot_g) + " " + shown(a, R.id.Tot_bloc_g) + " "
                + shown(a, R.id.Tot_k) + " " + shown(a, R.id.TextBlocchiPasto));

        // A blank value is refused with a toast, and the weight stays at 70 g.
        typeWeight(a, 0, "");
        assertEquals(a.getString(R.string.Valore_non_consentito), ShadowToast.getTextOfLatestToast());
        assertEquals("70 g", weight(a, 0));

        typeWeight(a, 0, "10"); // the minus buttons never go below 1 g
        row(a, 0).findViewById(R.id.dec10).performClick();
        typeWeight(a, 0, "1");
        row(a, 0).findViewById(R.id.dec1).performClick();
        assertEquals("1 g", weight(a, 0));
        // Removing the only row empties the list and brings the counter back to zero.
        row(a, 0).findViewById(R.id.DeleteFood).performClick();
        assertEquals(0, ((ListView) a.findViewById(R.id.listView2)).getAdapter().getCount());
        assertEquals(a.getString(R.string.AlimentiSelezionati) + " (0)", shown(a, R.id.Txt_Btn_Calculator));
    }

    @Test
    public void verdictFollowsProteinToCarbRatioAndFatBlocksAndTheGaugeTurns() throws Exception {
        // 50 g of Qzpollo arrosto alone gives 10 g protein and no carbo, so no ratio can be shown.
        CoreActivity a = coreWithMeal("," + pollo, ",50");
        assertEquals("---", shown(a, R.id.p_c));
        assertEquals(a.getString(R.string.TroppeProteine), shown(a, R.id.warning));
        add(a, "qzmela");
        // 50 g of Qzmela adds 5 g carbo: 10/5 = 2,00.
        assertEquals("P/C: 2,00", shown(a, R.id.p_c));
        assertEquals(a.getString(R.string.TroppeProteine), shown(a, R.id.warning));
        // 200 g of Qzmela gives 20 g carbo, a ratio of 0.5.
        typeWeight(a, 1, "200");
        assertEquals(a.getString(R.string.TroppiCarboidrati), shown(a, R.id.warning));
        // 150 g gives 15 g carbo and a ratio of 0.67, balanced but with only the 1 g of fat from
        // Qzpollo.
        typeWeight(a, 1, "150");
        assertEquals(a.getString(R.string.In_Zona_no_grassi), shown(a, R.id.warning));
        add(a, "qzolio");
        // 4 g of Qzolio brings fat to 4 + 1 = 5 g.
        typeWeight(a, 2, "4");
        assertEquals(a.getString(R.string.In_Zona), shown(a, R.id.warning));
        // At 10 g of Qzolio the fat reaches 11 g and the verdict falls back to the no-fat one.
        typeWeight(a, 2, "10");
        assertEquals(a.getString(R.string.In_Zona_no_grassi), shown(a, R.id.warning));
        typeWeight(a, 2, "4");

        // (15/9 - 10/7 + 2) * 67.5 - 225 = -73.9: the needle steps there one degree at a time
        GaugeView gauge = a.findViewById(R.id.gaugeView);
        // rotateDegree is private, so it is read by reflection; the loop alternates a 10 ms sleep
        // with an idle, at most 400 times, until the needle is within half a degree of -74, giving
        // the stepping both real time and main-looper turns.
        for (int i = 0; i < 400 && Math.abs((float) ReflectionHelpers.getField(gauge, "rotateDegree") + 74f) > 0.5f; i++) {
            Thread.sleep(10);
            Installa.idle();
        }
        // In that formula, a carbo-minus-protein block difference of -2, 0 or +2 gives -225, -90
        // or 45: the two ends and the top of the gauge arc.
        assertEquals(-74f, (float) ReflectionHelpers.getField(gauge, "rotateDegree"), 0.5f);
    }

    @Test
    public void settingsChangeUnitsVegetableProteinAndBlockSizes() {
        int soia = food("Qzsoia", "10", "4", "2", "80", "6");
        String[][] cases = { // PDCASS, VEGPROT, Custom_mB_P/C/G, UNIT2 -> 500 g row, protein, P C G blocks
                {"1", "1", "7", "9", "3", "0", "500 g P: 35,0g 5,0 2,2 3,3"},
                {"0", "1", "7", "9", "3", "0", "500 g P: 50,0g 7,1 2,2 3,3"},
                {"1", "0", "7", "9", "3", "0", "500 g P: 0,0g 0,0 2,2 3,3"},
                {"0", "1", "5", "10", "5", "0", "500 g P: 50,0g 10 2,0 2,0"},
                {"0", "1", "7", "9", "3", "1", "1:1,64 oz P: 1,76oz 7,1 2,2 3,3"}};
        // Each case writes all six preferences and then builds a fresh screen with 500 g of Qzsoia
        // (10 g protein, 4 g carbo, 2 g fat per 100 g), so nothing carries over from the previous
        // case.
        for (String[] c : cases) {
            Installa.prefs().edit().putInt("PDCASS", Integer.parseInt(c[0])).putInt("VEGPROT", Integer.parseInt(c[1]))
                    .putFloat("Custom_mB_P", Float.parseFloat(c[2])).putFloat("Custom_mB_C", Float.parseFloat(c[3]))
                    .putFloat("Custom_mB_G", Float.parseFloat(c[4])).putInt("UNIT2", Integer.parseInt(c[5])).commit();
            CoreActivity a = coreWithMeal("," + soia, ",500");
            // 500 g holds 50 g protein, 20 g carbo and 10 g fat. Protein reads 35,0 with PDCASS
            // and VEGPROT on, 50,0 with PDCASS off and 0,0 with VEGPROT off. Blocks: 50/7 = 7,1,
            // 35/7 = 5,0, 50/5 = 10, 20/9 = 2,2, 10/3 = 3,3, 20/10 = 2,0, 10/5 = 2,0. With UNIT2
            // at 1, 500 g = 17.64 oz shows as 1:1,64 at 16 oz to the pound, and 50 g shows as
            // 1,76oz.
            assertEquals(c[6], weight(a, 0) + " " + shown(a, R.id.Tot_p) + " " + shown(a, R.id.Tot_bloc_p)
                    + " " + shown(a, R.id.Tot_bloc_c) + " " + shown(a, R.id.Tot_bloc_g));
        }
    }

    @Test
    public void aFoodOfUnreadableTypeKeepsItsProteinAndOneWithAnEmptyValueIsLeftOut() {
        // The type is not a number.
        int strano = food("Qzstrano", "10", "4", "2", "80", "x");
        // The protein is left empty.
        int vuoto = food("Qzvuoto", "", "4", "2", "80", "1");
        Installa.prefs().edit().putInt("PDCASS", 1).putInt("VEGPROT", 0).commit();
        CoreActivity a = coreWithMeal("," + strano + "," + vuoto, ",500,100");
        // The settings that gave Qzsoia 0,0 g protein here leave 500 g of Qzstrano its full 50 g,
        // and Qzvuoto adds nothing.
        assertEquals("P: 50,0g", shown(a, R.id.Tot_p));
        // The food with the unreadable type still shows in search and opens its dialog.
        assertEquals("Qzstrano", t(tap(a, "qzstrano").findViewById(R.id.NomeAlimento)));
    }

    @Test
    public void savingTheMealWithANameAndTypeAddsADinnerRow() {
        CoreActivity a = coreWithMeal("," + pollo + "," + mela, ",50,120");
        // click finds the save control by its label, even on the page that is not shown.
        click(a, R.string.salva_pasto);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView types = d.getListView();
        // Picks the third meal type; its position, 2, ends up in column na.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        press(d, "Cena qz", DialogInterface.BUTTON_POSITIVE);

        assertEquals(a.getString(R.string.PastoSalvatoCorrettamente), ShadowToast.getTextOfLatestToast());
        try (Cursor c = new DBHelper(a).getDataDinner(new DBHelper(a).getLastIdDinner())) {
            c.moveToFirst();
            // Unlike the preferences, foodlist and qntlist end with a comma rather than start with
            // one ("id,id," and "50,120,"), and na is 2 from the chosen type.
            assertEquals("Cena qz " + pollo + "," + mela + ", 50,120, 2", c.getString(c.getColumnIndex("namedinn")) + " "
                    + c.getString(c.getColumnIndex("foodlist")) + " " + c.getString(c.getColumnIndex("qntlist"))
                    + " " + c.getString(c.getColumnIndex("na")));
        }
    }

    @Test
    public void savingRefusesAnEmptyMealAndAMissingName() {
        CoreActivity a = core();
        click(a, R.string.salva_pasto);
        // An empty meal is refused with a toast.
        assertEquals(a.getString(R.string.PastoSenzaAlimenti), ShadowToast.getTextOfLatestToast());

        add(a, "qzpollo");
        int dinners = Installa.count("select count(*) from dinner");
        int foods = Installa.count("select count(*) from foods");
        // Positive saves as a meal and neutral saves as a food, as the other save tests show; both
        // need a name.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            // Cleared each pass, since both passes expect the same toast and an old one would
            // otherwise satisfy the check.
            ShadowToast.reset();
            click(a, R.string.salva_pasto);
            press(ShadowAlertDialog.getLatestAlertDialog(), "", button);
            assertEquals(a.getString(R.string.InserireNomePasto), ShadowToast.getTextOfLatestToast());
        }
        // Neither table gains a row from the refused saves.
        assertEquals(dinners, Installa.count("select count(*) from dinner"));
        assertEquals(foods, Installa.count("select count(*) from foods"));
    }

    @Test
    public void savingTheMealAsAFoodStoresItsValuesPerHundredGrams() {
        // 50 g of each makes a 100 g meal, so the totals already are per-100 g values: protein 10,
        // carbo 5, fat 1, kcal 50 + 20.
        CoreActivity a = coreWithMeal("," + pollo + "," + mela, ",50,50");
        click(a, R.string.salva_pasto);
        press(ShadowAlertDialog.getLatestAlertDialog(), "Qzpiatto unico", DialogInterface.BUTTON_NEUTRAL);

        assertEquals(a.getString(R.string.AlimInsCorr), ShadowToast.getTextOfLatestToast());
        try (Cursor c = new DBHelper(a).getReadableDatabase().rawQuery("select protein || ' ' || carbo || ' ' || fat || ' ' "
                + "|| kcal || ' ' || pdcaas || ' ' || versione from foods where name = ?", new String[]{"Qzpiatto unico"})) {
            assertTrue(c.moveToFirst());
            // pdcaas and versione are both stored as 99 for a food made from a meal.
            assertEquals("10.0 5.0 1.0 70.0 99 99", c.getString(0));
        }
    }

    @Test
    public void shareSendsTheMealFoodsWeightsAndTotalsAsText() {
        CoreActivity a = coreWithMeal("," + pollo, ",50");
        a.findViewById(R.id.opzioni).performClick();
        a.findViewById(R.id.ExportTxt).performClick();
        // The started activity is a chooser, and the send intent sits in its EXTRA_INTENT extra.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // For 50 g of Qzpollo: 10 g protein / 7 = 1,4 blocks, no carbo, and 1 g fat / 3 = 0,3;
        // kcal is printed as 50.0, with a point.
        assertEquals("Qzpollo arrosto 50g\n\n" + a.getString(R.string.Blocchetti_Proteine) + "1,4\n"
                + a.getString(R.string.Blocchetti_Carboidrati) + "0,0\n" + a.getString(R.string.Blocchetti_Grassi)
                + "0,3\nTot. Kcal: 50.0" + a.getString(R.string.Pasto_elaborato_con_free), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void resetEmptiesTheMealAndHomeAndSettingsOpenTheirScreens() {
        CoreActivity a = core();
        add(a, "qzpollo");
        // Reset starts a new instance of the screen, yet the counter on the old instance already
        // reads 0.
        click(a, R.string.reset);
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(CoreActivity.class.getName(), again.getComponent().getClassName());
        // Exactly these two flags, and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags());
        assertEquals(a.getString(R.string.AlimentiSelezionati) + " (0)", shown(a, R.id.Txt_Btn_Calculator));

        click(a, R.string.home);
        assertEquals(HomePage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.opzioni).performClick();
        a.findViewById(R.id.SettingsFb).performClick();
        // Opening the settings also finishes this screen.
        assertEquals(Impostazioni.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void holdingOkAddsTheFoodOnceAndOpensTheMeal() {
        CoreActivity a = core();
        View ok = tap(a, "qzpollo").findViewById(R.id.btnSi);
        // Down, then a second of main-looper time, then up at 1000 ms: a hold rather than a tap.
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        Installa.idle();
        assertEquals(a.getString(R.string.AlimentiSelezionati) + " (1)", shown(a, R.id.Txt_Btn_Calculator));
        // Child 1 of the flipper is the meal page.
        assertEquals(1, ((ViewFlipper) a.findViewById(R.id.ViewFlipper)).getDisplayedChild());
    }

    @Test
    public void aMealOpenedToModifyKeepsItsEditsAndPageWhenTheScreenIsRecreated() {
        DBHelper db = new DBHelper(Installa.context());
        // The lists use the trailing-comma form that the dinner save writes.
        db.insertDinner("Qzcena", pollo + ",", "50,", "", "2");
        // The extra is an int pair: the dinner id first, then 1.
        Intent modifica = new Intent(Installa.context(), CoreActivity.class).putExtra("idDinner", new int[]{db.getLastIdDinner(), 1});
        ActivityController<CoreActivity> c = Robolectric.buildActivity(CoreActivity.class, modifica).setup();
        row(c.get(), 0).findViewById(R.id.inc10).performClick();
        // recreate destroys and rebuilds the activity with its saved state; the +10 edit, the meal
        // page and the modify bar must all survive it.
        c.recreate();
        assertEquals("60 g", weight(c.get(), 0));
        assertEquals(1, ((ViewFlipper) c.get().findViewById(R.id.ViewFlipper)).getDisplayedChild());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.mod_bar).getVisibility());
    }

    @Test
    public void theMealComesBackAfterLeavingTheScreen() {
        ActivityController<CoreActivity> c = Robolectric.buildActivity(CoreActivity.class).setup();
        add(c.get(), "qzpollo");
        add(c.get(), "qzmela");
        row(c.get(), 1).findViewById(R.id.inc10).performClick();
        // Leaving the screen writes the meal to preferences as leading-comma lists in meal order,
        // with the +10 on Qzmela included.
        c.pause().stop().destroy();
        assertEquals("," + pollo + "," + mela, Installa.prefs().getString("TempCibiSel", null));
        assertEquals(",50,60", Installa.prefs().getString("TempPesiSel", null));

        // A fresh screen rebuilds the rows from those preferences.
        CoreActivity a = core();
        assertEquals("Qzpollo arrosto", t(row(a, 0).findViewById(R.id.textViewName)));
        assertEquals("Qzmela rossa", t(row(a, 1).findViewById(R.id.textViewName)));
        assertEquals("60 g", weight(a, 1));
    }

    @Test
    public void freeVersionOffersProForBlockBarFilterFavouritesAndWizard() {
        CoreActivity a = core();
        // In the free version, the block bar, advanced search and favourites each answer with the
        // pro offer; dismissing it leaves their bars hidden.
        for (int id : new int[]{R.id.Txt_blocchi_btn, R.id.RicercaAvanzata, R.id.preferiti_btn}) {
            a.findViewById(id).performClick();
            proOffer(a).dismiss();
        }
        assertEquals(View.GONE, a.findViewById(R.id.edit_block_number_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.Functional_bar_1).getVisibility());

        Dialog food = tap(a, "qzpollo");
        // The favourite star is hidden in the free version's food dialog.
        assertEquals(View.GONE, food.findViewById(R.id.btnstella).getVisibility());
        food.findViewById(R.id.WizardSwitchBtn).performClick();
        // The wizard switch closes the food dialog before the offer appears.
        assertFalse(food.isShowing());
        Installa.press(proOffer(a), DialogInterface.BUTTON_POSITIVE);
        // Accepting opens the store page of the pro package.
        assertEquals("market://details?id=com.obtatec.dieta_zona_pro", shadowOf(a).getNextStartedActivity().getDataString());
    }

    private static Dialog proOffer(CoreActivity a) {
        // The latest dialog must be showing and carry the Ver_pro_richiesta message, so a dialog
        // left over from an earlier step fails the check.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(a.getString(R.string.Ver_pro_richiesta), Installa.messaggio(offer));
        return offer;
    }
}
