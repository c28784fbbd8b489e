/*
 * Drives the food-entry screen AddFood and CoreActivity's food dialog under Robolectric, then
 * checks the foods table with direct SQL. Each test types into the fields, picks spinner positions
 * and clicks the save control, which it finds by content description. row() then reads one food
 * back as a single space-joined string, and foods() counts the rows. Foods are reached from the
 * home page's add button or by searching CoreActivity's list, taking the first hit and opening its
 * Modify/Delete question.
 */
package com.obtatec.dieta_zona;

import static com.obtatec.dieta_zona.Installa.premi;
import static com.obtatec.dieta_zona.Installa.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddFoodTest {

    private ActivityController<HomePage> home;

    @Before
    public void install() {
        home = Installa.homePage(Locale.ITALY);
        // Every test starts from an Italian home page with SecondAlert at 1, the same value
        // CoreActivityTest stores alongside its help-dialog flags.
        Installa.prefs().edit().putInt("SecondAlert", 1).commit();
    }

    /**
     * setup() takes the screen through create, start and resume, so its views exist and can be
     * typed into at once.
     */
    private static AddFood addFood(Intent intent) {
        return Robolectric.buildActivity(AddFood.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** name, protein, carbo, fat, kcal */
    private static void fill(AddFood a, String... values) {
        // Fewer than five values throws ArrayIndexOutOfBoundsException, and any extra values are
        // ignored.
        int[] ids = {R.id.editTextNome, R.id.editTextP, R.id.editTextC, R.id.editTextF, R.id.editTexTK};
        for (int i = 0; i < 5; i++) type(a, ids[i], values[i]);
    }

    private static void select(AddFood a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Idling runs the work the selection posts, so the listeners have seen the new position
        // before the next field is set or saved.
        Installa.idle();
    }

    private static void save(AddFood a) {
        ArrayList<View> found = new ArrayList<>();
        // The save control is matched on its content description, not its text; the first match is
        // clicked, and with no match get(0) throws.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.salva_alimento),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** name, protein, carbo, fat, kcal, pdcaas, favorevole, versione, porzione of the named food */
    private static String row(String name) {
        // Columns are joined with spaces in SQL, so each number appears as SQLite stores it: a
        // typed 8.5 stays 8.5, while rescaled values come back as 25.0.
        try (Cursor c = new DBHelper(Installa.context()).getReadableDatabase().rawQuery("select name||' '||protein||' '||carbo"
                + "||' '||fat||' '||kcal||' '||pdcaas||' '||favorevole||' '||versione||' '||porzione from foods where name = ?",
                new String[]{name})) {
            // Returns null when no food has exactly this name, which the delete test checks.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static int foods() {
        return Installa.count("select count(*) from foods");
    }

    /** CoreActivity's food dialog for the named food, and its Modify/Delete question. */
    private static Dialog foodDialog(CoreActivity core, String name) {
        ListView list = core.findViewById(R.id.listView1);
        ((SearchView) core.findViewById(R.id.searchViewAlimento)).setQuery(name, false);
        // The lowercase query still finds the capitalised name, and the wanted food must be the
        // first row, at position 0.
        list.performItemClick(null, 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static AlertDialog modifyOrDelete(CoreActivity core, String name) {
        // The question this button opens modifies on its positive button and deletes on its
        // neutral one, as the tests below use it.
        foodDialog(core, name).findViewById(R.id.btnEliminaAlimento).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newFoodWithNameMacrosTypeAndQualityIsStored() {
        home.get().findViewById(R.id.AggiungiAlimento).performClick();
        AddFood a = addFood(shadowOf(home.get()).getNextStartedActivity());
        fill(a, "Qzfagioli lessi", "8.5", "20", "1", "120");
        // Stored codes are the spinner position plus one: position 5 becomes pdcaas 6 and position
        // 1 becomes favorevole 2, while versione 99 and porzione 50 come back as defaults.
        select(a, R.id.spinner, 5);
        select(a, R.id.spinner2, 1);
        // Tapping the portion field only shows the PRO toast, so the portion keeps its default of
        // 50.
        a.findViewById(R.id.editTexPorzione).performClick();
        assertEquals(a.getString(R.string.Feature_PRO_Toast), ShadowToast.getTextOfLatestToast());
        save(a);

        assertEquals("Qzfagioli lessi 8.5 20 1 120 6 2 99 50", row("Qzfagioli lessi"));
        assertEquals(a.getString(R.string.AlimInsCorr), ShadowToast.getTextOfLatestToast());
        assertEquals(CoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savingRequiresANameEveryMacroAndNumbers() {
        AddFood a = addFood(new Intent(Installa.context(), AddFood.class));
        int before = foods();
        fill(a, "", "1", "2", "3", "4");
        save(a);
        assertEquals(a.getString(R.string.Nome_alimento_mancante), ShadowToast.getTextOfLatestToast());
        int[] macros = {R.id.editTextP, R.id.editTextC, R.id.editTextF, R.id.editTexTK};
        for (int id : macros) {
            // Every pass expects the same message, so the record is cleared first; otherwise an
            // earlier toast would pass the check even if no new one appeared.
            ShadowToast.reset();
            fill(a, "Qzerrato", "1", "2", "3", "4");
            type(a, id, "");
            save(a);
            assertEquals(a.getString(R.string.Macro_mancante), ShadowToast.getTextOfLatestToast());
        }
        // A non-numeric kcal passes the missing-field check but is refused as bad data.
        fill(a, "Qzerrato", "1", "2", "3", "x");
        save(a);
        assertEquals(a.getString(R.string.DatiInsNonCorretti), ShadowToast.getTextOfLatestToast());
        assertEquals(before, foods());
    }

    @Test
    public void outsideItalianAndSpanishAServingSizeIsRescaledToHundredGrams() {
        // Set before the screen is built, so AddFood sees a default locale that is neither Italian
        // nor Spanish.
        Locale.setDefault(Locale.UK);
        AddFood a = addFood(new Intent(Installa.context(), AddFood.class));
        a.findViewById(R.id.EnableServingSize).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ServigSize).getVisibility());
        type(a, R.id.editTextScaleVal, "40");
        fill(a, "Qzbarretta", "10", "12", "3.5", "130");
        save(a);
        // With a 40 g serving, each value is multiplied by 100/40 = 2.5: 10 becomes 25.0, 12
        // becomes 30.0, 3.5 becomes 8.75 stored as 8.8, and 130 becomes 325.0; the untouched
        // spinners give codes 1 and 1.
        assertEquals("Qzbarretta 25.0 30.0 8.8 325.0 1 1 99 50", row("Qzbarretta"));
        fill(a, "Qzcracker", "10", "12", "3,5", "130"); // a decimal comma, as the first check accepts
        save(a);
        assertEquals("Qzcracker 25.0 30.0 8.8 325.0 1 1 99 50", row("Qzcracker"));
    }

    @Test
    public void modifyFromTheFoodDialogOpensTheFoodAndSavingUpdatesItsRow() {
        // The expected row below shows where the arguments land: the sixth in pdcaas (2), the
        // seventh in favorevole (1), the eighth in versione (98) and the tenth in porzione (120).
        new DBHelper(Installa.context()).insertFood("Qzmerluzzo", "17", "0", "0.3", "71", "2", "1", "98", "0", "120", "0");
        int before = foods();
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        // The positive answer starts AddFood with this food loaded into its fields.
        press(modifyOrDelete(core, "qzmerluzzo"), DialogInterface.BUTTON_POSITIVE);
        AddFood a = addFood(shadowOf(core).getNextStartedActivity());

        assertEquals("Qzmerluzzo", ((EditText) a.findViewById(R.id.editTextNome)).getText().toString());
        type(a, R.id.editTextNome, "Qzmerluzzo al vapore");
        type(a, R.id.editTextP, "18");
        select(a, R.id.spinner2, 2);
        save(a);

        // Only the name, protein and favorevole change (spinner position 2 gives 3); versione 98
        // and porzione 120 carry over.
        assertEquals("Qzmerluzzo al vapore 18 0 0.3 71 2 3 98 120", row("Qzmerluzzo al vapore"));
        // The unchanged count shows the row was updated in place, not added.
        assertEquals(before, foods());
        assertEquals(a.getString(R.string.AlimModCorr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFromTheFoodDialogRemovesTheFoodAndRestartsTheCalculator() {
        new DBHelper(Installa.context()).insertFood("Qzcancellami", "5", "5", "5", "85", "99", "1", "99", "0", "50", "");
        int before = foods();
        ActivityController<CoreActivity> c = Robolectric.buildActivity(CoreActivity.class).setup();
        CoreActivity core = c.get();
        // OK first puts the food into the current meal, so the deletion below removes a food the
        // meal holds.
        foodDialog(core, "qzcancellami").findViewById(R.id.btnSi).performClick();
        press(modifyOrDelete(core, "qzcancellami"), DialogInterface.BUTTON_NEUTRAL);
        // The deletion is then confirmed with the positive button.
        premi(DialogInterface.BUTTON_POSITIVE);

        assertEquals(null, row("Qzcancellami"));
        assertEquals(before - 1, foods());
        Intent again = shadowOf(core).getNextStartedActivity();
        assertEquals(CoreActivity.class.getName(), again.getComponent().getClassName());
        // The first screen is paused, stopped and destroyed before the new one is built, so what
        // it stores on leaving (the meal preferences, per CoreActivityTest) is written before the
        // restarted screen reads it.
        c.pause().stop().destroy();
        // the meal held the deleted food: the calculator starts again with an empty meal
        CoreActivity restarted = Robolectric.buildActivity(CoreActivity.class, again).setup().get();
        assertEquals(0, ((ListView) restarted.findViewById(R.id.listView2)).getAdapter().getCount());
    }
}
