/*
 * Robolectric tests for the saved-meals list, each starting from three foods and three saved meals
 * of types "2", "0" and "1" created in install(). Helpers open the list through HomePage's button,
 * so it receives the intent HomePage actually sends. They read rows by calling the adapter's
 * getView directly and act through the latest dialog or toast. Follow-on CoreActivity screens are
 * built from the intent the list sent, so they see exactly the extras and prefs it left behind.
 * Database rows are read back directly to check saves, renames and deletes.
 */
package com.obtatec.dieta_zona;

import static com.obtatec.dieta_zona.Installa.messaggio;
import static com.obtatec.dieta_zona.Installa.press;
import static com.obtatec.dieta_zona.QrcodeTest.food;
import static com.obtatec.dieta_zona.QrcodeTest.next;
import static com.obtatec.dieta_zona.QrcodeTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SavedDinnerListTest {

    /**
     * The HomePage every test starts from; open() clicks its button and takes the activity it
     * starts.
     */
    private ActivityController<HomePage> home;
    /**
     * Row ids of the three foods and of the type "2" meal, used to build food lists and to check
     * intent extras and stored rows.
     */
    private int uova, pane, mela, colazione;

    @Before
    public void install() {
        home = Installa.homePage(Locale.ITALY);
        Installa.prefs().edit().putInt("SecondAlert", 1).putInt("SecondInstruction", 1)
                .putInt("ThirdInstruction", 1).commit();
        // Read as P, C, G and kcal per 100 g, these values give the expected block rows: Qz
        // colazione (100 g uova, 50 g pane) has 14 P, 9 C, 6 G and 150 + 120 = 270 kcal, shown as
        // P 2,0, C 1,0, G 2,0, which fits 7, 9 and 3 per block.
        uova = food("Qzuova sode", "14", "0", "6", "150", "1");
        pane = food("Qzpane nero", "0", "18", "0", "240", "99");
        mela = food("Qzmela rossa", "0", "10", "0", "40", "99");
        // Food ids and grams are comma lists with a trailing comma, paired by position, and the
        // last argument is the meal type; only colazione's id is kept, since it is the meal the
        // tests tap and check.
        colazione = dinner("Qz colazione", uova + "," + pane + ",", "100,50,", "2");
        dinner("Qz pranzo", uova + "," + mela + ",", "600,990,", "0");
        dinner("Qz spuntino", mela + ",", "90,", "1");
    }

    /**
     * Returns the new meal's id as the largest iddinn, which holds only while each insert gets a
     * higher id than every existing row.
     */
    private static int dinner(String name, String foods, String grams, String type) {
        new DBHelper(Installa.context()).insertDinner(name, foods, grams, "", type);
        return Installa.count("select max(iddinn) from dinner");
    }

    /**
     * Name, food list and gram list (columns 1 to 3) of the meal, or null once the row is gone,
     * which the delete test relies on.
     */
    private static String[] dinnerRow(int id) {
        try (Cursor c = new DBHelper(Installa.context()).getDataDinner(id)) {
            return c.moveToFirst() ? new String[]{c.getString(1), c.getString(2), c.getString(3)} : null;
        }
    }

    /** HomePage's PastiSalvati button, then the list it opens. */
    private SavedDinnerList open() {
        // Building the list from the intent HomePage started gives it the same extras a real click
        // would; idle lets posted work finish before the test reads the screen.
        home.get().findViewById(R.id.PastiSalvati).performClick();
        SavedDinnerList s = Robolectric.buildActivity(SavedDinnerList.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        Installa.idle();
        return s;
    }

    private static void search(SavedDinnerList s, String text) {
        ((SearchView) s.findViewById(R.id.DinnerSearchView)).setQuery(text, false);
        Installa.idle();
    }

    private static void click(SavedDinnerList s, int button) {
        s.findViewById(button).performClick();
        Installa.idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each row as shown: name, then (blocks layout) components, P, C, G, kcal. */
    private static List<String> rows(SavedDinnerList s) {
        ListView list = s.findViewById(R.id.listView1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for a fresh row view each time, so rows are read even if the
            // ListView has not created children for them.
            View r = list.getAdapter().getView(i, null, list);
            // A row without textViewMealComponent is the names-only layout; block rows are joined
            // with "|" so one string compares every field at once.
            out.add(r.findViewById(R.id.textViewMealComponent) == null ? text(r, R.id.textViewMealName)
                    : String.join("|", text(r, R.id.textViewMealName), text(r, R.id.textViewMealComponent),
                    text(r, R.id.TextViewPb), text(r, R.id.TextViewCb), text(r, R.id.TextViewGb), text(r, R.id.TextViewK)));
        }
        return out;
    }

    private static List<String> names(SavedDinnerList s) {
        List<String> out = new ArrayList<>();
        // Works for both layouts, since a names-only row has no "|" and split leaves it whole.
        for (String r : rows(s)) out.add(r.split("\\|")[0]);
        return out;
    }

    private static Dialog tap(SavedDinnerList s, int i) {
        ListView list = s.findViewById(R.id.listView1);
        // The position is passed as both position and id; the test then works on whichever dialog
        // the click showed last.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return ShadowDialog.getLatestDialog();
    }

    /** CoreActivity's selected foods, "name weight" per row. */
    private static List<String> meal(CoreActivity a) {
        ListView list = a.findViewById(R.id.listView2);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            // For example "Qzuova sode 100 g": the weight text already carries its unit.
            out.add(text(r, R.id.textViewName) + " " + text(r, R.id.peso));
        }
        return out;
    }

    @Test
    public void listsSavedMealsByTypeAndSearchWithBlocksAndKcalOfTheirFoods() {
        SavedDinnerList s = open();
        // Before any filter button is pressed, the list holds only type "2" meals, so "Qz" finds
        // Qz colazione alone.
        search(s, "Qz");
        assertEquals(Arrays.asList("Qz colazione|Qzuova sode(100g), Qzpane nero(50g)|P 2,0|C 1,0|G 2,0|Kcal 270"),
                rows(s));

        // TUTTO shows all three types, and PRANZI, SPUNTINI and COLAZIONI then keep the meals of
        // type "0", "1" and "2".
        click(s, R.id.buttonTUTTO);
        assertEquals(Arrays.asList("Qz colazione", "Qz pranzo", "Qz spuntino"), names(s));
        click(s, R.id.buttonPRANZI);
        assertEquals(Arrays.asList("Qz pranzo"), names(s));
        click(s, R.id.buttonSPUNTINI);
        // 90 g of mela at 10 C and 40 kcal per 100 g gives 9 C, one block, and 36 kcal.
        assertEquals(Arrays.asList("Qz spuntino|Qzmela rossa(90g)|P 0,0|C 1,0|G 0,0|Kcal 36"), rows(s));
        click(s, R.id.buttonCOLAZIONI);
        assertEquals(Arrays.asList("Qz colazione"), names(s));
    }

    @Test
    public void searchMatchesTheStartOfAnyWordAndReadsAnApostropheAsAnyText() {
        dinner("Qz pane all'olio", pane + ",", "50,", "0");
        SavedDinnerList s = open();
        click(s, R.id.buttonTUTTO);
        // "col" matches the start of "colazione", while "lazione", found only mid-word, matches
        // nothing.
        search(s, "col");
        assertEquals(Arrays.asList("Qz colazione"), names(s));
        search(s, "lazione");
        assertEquals(Arrays.asList(), names(s));
        search(s, "all'o");
        assertEquals(Arrays.asList("Qz pane all'olio"), names(s));
    }

    @Test
    public void tappingAMealLoadsItInCoreActivityOrAddsItToTheCurrentMeal() {
        // TempCibiSel and TempPesiSel hold the meal in progress as comma lists with a leading
        // comma: here one food, mela, at 80 g.
        Installa.prefs().edit().putString("TempCibiSel", "," + mela).putString("TempPesiSel", ",80").commit();
        SavedDinnerList s = open();
        search(s, "Qz");
        Dialog d = tap(s, 0);
        assertEquals("Qz colazione", ((TextView) d.findViewById(R.id.NomePasto)).getText().toString());
        d.findViewById(R.id.btnLDSi).performClick();
        Intent load = next(s, CoreActivity.class);
        // A second element of 0 marks a plain load; loading also empties TempCibiSel, so only the
        // saved meal's two foods appear.
        assertArrayEquals(new int[]{colazione, 0}, load.getIntArrayExtra("idDinner"));
        assertEquals("", Installa.prefs().getString("TempCibiSel", null));
        assertEquals(Arrays.asList("Qzuova sode 100 g", "Qzpane nero 50 g"), meal(start(CoreActivity.class, load)));

        // The load above emptied the prefs, so the meal in progress is written again before
        // testing the add path.
        Installa.prefs().edit().putString("TempCibiSel", "," + mela).putString("TempPesiSel", ",80").commit();
        d = tap(s, 0);
        ((CheckBox) d.findViewById(R.id.checkboxAddToList)).setChecked(true);
        d.findViewById(R.id.btnLDSi).performClick();
        Intent add = next(s, CoreActivity.class);
        // With the checkbox ticked the second element becomes 2, and CoreActivity lists the 80 g
        // of mela before the saved meal's foods.
        assertArrayEquals(new int[]{colazione, 2}, add.getIntArrayExtra("idDinner"));
        assertEquals(Arrays.asList("Qzmela rossa 80 g", "Qzuova sode 100 g", "Qzpane nero 50 g"), meal(start(CoreActivity.class, add)));
    }

    @Test
    public void modifyOpensTheMealInCoreActivityAndSavingOverwritesItsRow() {
        SavedDinnerList s = open();
        search(s, "Qz");
        tap(s, 0).findViewById(R.id.btnModificaPasto).performClick();
        Intent edit = next(s, CoreActivity.class);
        // Modify sends 4 as the second element, and the meal opens with its own foods, as in a
        // plain load.
        assertArrayEquals(new int[]{colazione, 4}, edit.getIntArrayExtra("idDinner"));
        CoreActivity a = start(CoreActivity.class, edit);
        assertEquals(Arrays.asList("Qzuova sode 100 g", "Qzpane nero 50 g"), meal(a));

        ListView sel = a.findViewById(R.id.listView2);
        // Row 1 is pane; its incxx button opens the weight dialog, and 120 replaces its 50 g.
        sel.getAdapter().getView(1, null, sel).findViewById(R.id.incxx).performClick();
        android.app.AlertDialog peso = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) peso.findViewById(R.id.editTextDialogUserInput)).setText("120");
        press(peso, DialogInterface.BUTTON_POSITIVE);
        view(a.getWindow().getDecorView(), a.getString(R.string.salva_pasto)).performClick();
        AlertDialog sovrascrivi = (AlertDialog) ShadowDialog.getLatestDialog();
        // Saving a meal opened through modify asks for confirmation, naming the meal it will
        // overwrite.
        assertTrue(messaggio(sovrascrivi).endsWith(" Qz colazione?"));
        press(sovrascrivi, DialogInterface.BUTTON_POSITIVE);
        // The meal keeps its id, name and food list; only pane's gram entry changes from 50 to
        // 120.
        assertArrayEquals(new String[]{"Qz colazione", uova + "," + pane + ",", "100,120,"}, dinnerRow(colazione));
        assertEquals(a.getString(R.string.PastoSalvatoCorrettamente), ShadowToast.getTextOfLatestToast());
    }

    /** The view with this description (CoreActivity's save button has no id). */
    private static View view(View v, String label) {
        // String.valueOf turns a missing description into "null", so views without one compare
        // unequal instead of throwing.
        if (label.equals(String.valueOf(v.getContentDescription()))) return v;
        // Depth-first, so the first match in child order wins; null means no view in the tree
        // carries the label.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = view(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Types the new name into the rename dialog and presses OK; returns the name it offered. */
    private static String rename(String name) {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = d.findViewById(R.id.editTextDialogUserInput);
        // The text already in the field before typing, which the test expects to be the meal's
        // current name.
        String offerto = input.getText().toString();
        input.setText(name);
        press(d, DialogInterface.BUTTON_POSITIVE);
        return offerto;
    }

    @Test
    public void renameNeedsANameAndDeleteRemovesTheMealAfterConfirming() {
        SavedDinnerList s = open();
        search(s, "Qz");
        tap(s, 0).findViewById(R.id.btnModificaNomePasto).performClick();
        // An empty name is refused with a toast, and the stored row keeps its old name.
        assertEquals("Qz colazione", rename(""));
        assertEquals(s.getString(R.string.InserireNomePasto), ShadowToast.getTextOfLatestToast());
        assertEquals("Qz colazione", dinnerRow(colazione)[0]);

        tap(s, 0).findViewById(R.id.btnModificaNomePasto).performClick();
        rename("Qz uova e pane");
        assertArrayEquals(new String[]{"Qz uova e pane", uova + "," + pane + ",", "100,50,"}, dinnerRow(colazione));
        assertEquals(s.getString(R.string.PastoSalvatoCorrettamente), ShadowToast.getTextOfLatestToast());
        // The renamed meal still matches "Qz" and shows under its new name without reopening the
        // list.
        assertEquals(Arrays.asList("Qz uova e pane"), names(s));

        tap(s, 0).findViewById(R.id.btnEliminaPasto).performClick();
        AlertDialog elimina = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation text is the string resource, a newline, then the meal's current name.
        assertEquals(s.getString(R.string.EliminarePasto2) + "\nQz uova e pane", messaggio(elimina));
        press(elimina, DialogInterface.BUTTON_POSITIVE);
        assertNull(dinnerRow(colazione));
        // After deleting, nothing of type "2" matches "Qz", so the shown list was refreshed.
        assertEquals(Arrays.asList(), names(s));
    }

    @Test
    public void blockRowsUseWholeNumbersForBigMealsPlaceholdersForMissingFoodsAndOunces() {
        // Food id 999999 does not exist, so this meal shows "---" in every value field and the
        // not-found text where kcal would be.
        dinner("Qz perso", mela + ",999999,", "100,100,", "0");
        // UNIT2 at 1 switches the shown weights to ounces.
        Installa.prefs().edit().putInt("UNIT2", 1).commit();
        SavedDinnerList s = open();
        click(s, R.id.buttonPRANZI);
        search(s, "Qz");
        // Qz pranzo (600 g uova, 990 g mela) has 84 P, 99 C, 36 G and 900 + 396 = 1296 kcal, shown
        // as whole blocks 12, 11 and 12; 600 g is about 21,16 oz, shown as 1:5,16 (16 oz plus
        // 5,16), and 990 g is about 34,92 oz, shown as 2:2,92.
        assertEquals(Arrays.asList(
                "Qz perso|---|---|---|---|" + s.getString(R.string.Alimento_Non_Trovato),
                "Qz pranzo|Qzuova sode(1:5,16oz), Qzmela rossa(2:2,92oz)|P 12|C 11|G 12|Kcal 1296"), rows(s));
    }

    @Test
    public void withoutBlocksTheListShowsNamesOnlyAndAnUnreadableMealSwitchesBlocksOff() {
        // The food list "x" holds no number, so this meal cannot be read as blocks.
        dinner("Qz rotto", "x,", "10,", "2");
        SavedDinnerList s = open();
        // Opening the list with that meal shows an error dialog at once; OK stores BlocchiPasti 0,
        // finishes the list and starts it again.
        AlertDialog ops = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.Errore_Lista_Blocchi_UI), messaggio(ops));
        press(ops, DialogInterface.BUTTON_POSITIVE);
        // The default of 1 in this read makes sure a 0 was actually written.
        assertEquals(0, Installa.prefs().getInt("BlocchiPasti", 1));
        assertTrue(s.isFinishing());
        Intent again = shadowOf(s).getNextStartedActivity();
        assertEquals(SavedDinnerList.class.getName(), again.getComponent().getClassName());

        // The restarted list shows names only, including the meal that broke the block layout.
        s = Robolectric.buildActivity(SavedDinnerList.class, again).setup().get();
        search(s, "Qz");
        assertEquals(Arrays.asList("Qz colazione", "Qz rotto"), rows(s));
    }
}
