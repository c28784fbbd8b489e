/*
 * Exercises the weekly menu planner. It places stored meals, each a list of food ids and gram
 * weights, into the six slots of each day and week. For every slot it shows the foods, blocks and
 * kcal, and for the day it shows totals. It also covers switching days and weeks, choosing a meal
 * for an empty slot, opening, changing or deleting a filled slot, shopping lists, copying a day,
 * and unit preferences. setUp installs the app in Italian and builds three foods and two meals
 * whose block and calorie figures the later assertions are worked from. Menu rows are written with
 * settimana before planner() builds the screen, which reads the Day and Week prefs and the rows
 * when it starts. Installa.idle() after a click lets background loads finish before texts are
 * read. Decimal commas in the expected texts follow the Italian locale.
 */
package com.obtatec.dieta_zona;

import static com.obtatec.dieta_zona.Installa.dialogo;
import static com.obtatec.dieta_zona.Installa.messaggio;
import static com.obtatec.dieta_zona.Installa.premi;
import static com.obtatec.dieta_zona.Installa.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MenuPlannerTest {

    private DBHelper db;
    /**
     * Row ids returned by the database; menu rows are built by joining them into comma-separated
     * slot strings.
     */
    private int pollo, mela, noci, pranzo, spuntino;

    @Before
    public void setUp() {
        Installa.homePage(Locale.ITALY);
        db = new DBHelper(Installa.context());
        // Nutrients are per 100 g: at 150 g this food gives 21 g of protein and 150 kcal, which
        // are the numbers used in the block comments below.
        pollo = cibo("Pollo prova", "14", "0", "0", "100");
        mela = cibo("Mela prova", "0", "9", "0", "40");
        noci = cibo("Noci prova", "0", "0", "3", "27");
        // P 21/7 = 3, C 18/9 = 2, G 3/3 = 1 blocks, 150 + 80 + 27 = 257 kcal
        pranzo = pasto("Pranzo prova", pollo + "," + mela + "," + noci + ",", "150,200,100,", "0");
        // P 7/7 = 1, C 9/9 = 1, G 3/3 = 1 blocks, 50 + 40 + 27 = 117 kcal
        spuntino = pasto("Spuntino prova", pollo + "," + mela + "," + noci + ",", "50,100,100,", "1");
    }

    private int cibo(String nome, String p, String c, String g, String kcal) {
        // insertFood_id returns the new row id as a long; the ids stay small enough for int.
        return (int) db.insertFood_id(nome, p, c, g, kcal, "1", "1", "99", "0", "100", "");
    }

    private int pasto(String nome, String cibi, String pesi, String tipo) {
        // Food ids and weights are parallel lists, each ending with a comma.
        db.insertDinner(nome, cibi, pesi, "oggi", tipo);
        // The id is read back as the last inserted dinner, so no other dinner insert may come
        // between these two calls.
        return db.getLastIdDinner();
    }

    private static String s(int id) {
        return Installa.context().getString(id);
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View vista(Activity a, String testo, int flag) {
        ArrayList<View> trovate = new ArrayList<>();
        // findViewsWithText also matches views whose text only contains the searched string, so
        // the loop keeps the first exact match. If there is none, it fails with the searched text
        // as the message.
        a.getWindow().getDecorView().findViewsWithText(trovate, testo, flag);
        for (View v : trovate) {
            CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (testo.contentEquals(t)) return v;
        }
        throw new AssertionError(testo);
    }

    private static View bottone(Activity a, int stringa) {
        return vista(a, s(stringa), View.FIND_VIEWS_WITH_TEXT);
    }

    /** Opens MenuPlanner; a week without rows first asks to confirm the new week. */
    private static MenuPlanner planner(Intent intent) {
        MenuPlanner mp = Robolectric.buildActivity(MenuPlanner.class, intent).setup().get();
        // Idling lets the screen's load finish and any new-week confirmation dialog appear before
        // the caller asserts.
        Installa.idle();
        return mp;
    }

    private static MenuPlanner planner() {
        return planner(new Intent(Installa.context(), MenuPlanner.class));
    }

    private static void apre(Intent intent, Class<?> classe) {
        assertEquals(classe.getName(), intent.getComponent().getClassName());
    }

    /** Options, shopping list, the given days ticked, OK: returns the list's text. */
    private static String spesa(MenuPlanner mp, int... giorni) {
        bottone(mp, R.string.opzioni).performClick();
        // The shopping-list button lives in the options dialog and opens a second dialog with one
        // checkbox per day.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnListaSpesa).performClick();
        Dialog scelta = ShadowDialog.getLatestDialog();
        for (int giorno : giorni) scelta.findViewById(giorno).performClick();
        // OK builds the list in the background; idling before reading makes the result dialog the
        // latest one.
        scelta.findViewById(R.id.btnOk).performClick();
        Installa.idle();
        return messaggio(dialogo());
    }

    private static void okNuovaSettimana() {
        assertTrue(dialogo().isShowing());
        assertEquals(s(R.string.Nuova_settimana), messaggio(dialogo()));
        // Confirming creates the rows for the new week.
        premi(DialogInterface.BUTTON_POSITIVE);
    }

    private void settimana(String week, String... giorni) {
        for (int d = 1; d <= 7; d++) {
            // Each day string holds six comma-separated meal ids, one per slot, with 0 for an
            // empty slot; days beyond the given strings are written fully empty.
            db.insertMenu(Integer.toString(d), week, d <= giorni.length ? giorni[d - 1] : "0,0,0,0,0,0");
        }
    }

    @Test
    public void daysAndWeeksShowEachSlotWithFoodsBlocksKcalAndDayTotals() {
        // Week 1: Monday is empty, and Tuesday holds pranzo in slot 2 and spuntino in slot 5.
        settimana("1", "0,0,0,0,0,0", "0,0," + pranzo + ",0,0," + spuntino);
        MenuPlanner mp = planner();
        // With no Day or Week prefs stored yet, the screen opens on Monday of week 1.
        assertEquals(s(R.string.Lunedi) + "\n" + s(R.string.Settimana) + " 1", testo(mp, R.id.Tot_p));
        assertEquals("---", testo(mp, R.id.TextViewPb_p2));

        mp.findViewById(R.id.buttonMAR).performClick();
        Installa.idle();
        // Tapping a day button stores its number, Tuesday being 2, as the Day pref.
        assertEquals("2", Installa.prefs().getString("Day", ""));
        assertEquals("Pranzo prova", testo(mp, R.id.textViewMealName_p2));
        assertEquals("Pollo prova(150g), Mela prova(200g), Noci prova(100g)", testo(mp, R.id.textViewMealComponent_p2));
        // 21 g of protein at 7 g per block gives 3 blocks, shown with one decimal.
        assertEquals("P 3,0", testo(mp, R.id.TextViewPb_p2));
        assertEquals("C 2,0", testo(mp, R.id.TextViewCb_p2));
        assertEquals("G 1,0", testo(mp, R.id.TextViewGb_p2));
        assertEquals("257 Kcal", testo(mp, R.id.TextViewK_p2));
        assertEquals("Spuntino prova", testo(mp, R.id.textViewMealName_p5));
        assertEquals("117 Kcal", testo(mp, R.id.TextViewK_p5));
        assertEquals("", testo(mp, R.id.textViewMealName_p0));
        assertEquals("--- Kcal", testo(mp, R.id.TextViewK_p0));
        // (3 + 2) / 2 + (1 + 1) / 2 blocks
        assertEquals("3,5", testo(mp, R.id.TextSommaBlocchi));
        // 257 + 117 = 374 kcal for the day.
        assertEquals("Tot Kcal\n374", testo(mp, R.id.Tot_Kcal_G));

        mp.findViewById(R.id.NextWeekLabel).performClick();
        // Week 2 has no rows yet, so moving forward asks to confirm the new week before storing
        // Week 2. The selected day stays Tuesday.
        okNuovaSettimana();
        assertEquals("2", Installa.prefs().getString("Week", ""));
        assertEquals(s(R.string.Martedi) + "\n" + s(R.string.Settimana) + " 2", testo(mp, R.id.Tot_p));
        assertEquals("", testo(mp, R.id.textViewMealName_p2));
        // The confirmation wrote empty rows for every day of week 2, shown here for day 5.
        assertEquals("0,0,0,0,0,0", db.getMenu("5", "2"));

        mp.findViewById(R.id.buttonprevweek).performClick();
        Installa.idle();
        // The second press at week 1 leaves the week at 1, and the previous-week label then shows
        // dashes instead of a number.
        mp.findViewById(R.id.buttonprevweek).performClick();
        Installa.idle();
        assertEquals("1", Installa.prefs().getString("Week", ""));
        assertEquals(s(R.string.Settimana) + " --", testo(mp, R.id.PreviousWeekLabel));
        assertEquals("Pranzo prova", testo(mp, R.id.textViewMealName_p2));

        // a day tapped while another still loads is shown once that load ends
        mp.findViewById(R.id.buttonLUN).performClick();
        mp.findViewById(R.id.buttonMAR).performClick();
        Installa.idle();
        assertEquals("Pranzo prova", testo(mp, R.id.textViewMealName_p2));
    }

    @Test
    public void emptySlotOpensTheMenuModeChooserAndTheChosenMealFillsThatSlotOfThatDayAndWeek() {
        // All seven days of week 2 are written empty.
        settimana("2");
        Installa.prefs().edit().putString("Day", "3").putString("Week", "2").commit();
        MenuPlanner mp = planner();
        assertEquals(s(R.string.Mercoledi) + "\n" + s(R.string.Settimana) + " 2", testo(mp, R.id.Tot_p));
        // Tapping an empty slot starts the meal chooser. MPselDDW carries slot, day and week, here
        // 4, 3 and 2, and MPoldMP carries that day's current row so only this slot is replaced.
        mp.findViewById(R.id.MP_pasto_p4).performClick();
        Intent scelta = shadowOf(mp).getNextStartedActivity();
        apre(scelta, SavedDinnerList.class);
        assertArrayEquals(new int[]{4, 3, 2}, scelta.getIntArrayExtra("MPselDDW"));
        assertEquals("0,0,0,0,0,0", scelta.getStringExtra("MPoldMP"));

        SavedDinnerList lista = Robolectric.buildActivity(SavedDinnerList.class, scelta).setup().get();
        Installa.idle();
        TextView modo = lista.findViewById(R.id.MP_insert_mode);
        assertEquals(View.VISIBLE, modo.getVisibility());
        // In chooser mode the header names the slot and the day being filled, here slot 4 and
        // Wednesday.
        assertEquals(s(R.string.Selezione_frase_comp) + " " + s(R.string.Cena_art) + " "
                + s(R.string.di_frase_comp) + " " + s(R.string.Mercoledi), modo.getText().toString());
        ListView elenco = lista.findViewById(R.id.listView1);
        int pos = 0;
        while (!((Pasti) elenco.getItemAtPosition(pos)).getNome().equals("Pranzo prova")) pos++;
        elenco.performItemClick(elenco.getAdapter().getView(pos, null, elenco), pos, pos);

        Intent ritorno = shadowOf(lista).getNextStartedActivity();
        apre(ritorno, MenuPlanner.class);
        // Opening the planner with the chooser's returned intent writes the chosen meal into slot
        // 4 of day 3, week 2. The rewritten row ends with a comma, while other days keep their old
        // form.
        mp = planner(ritorno);
        assertEquals("0,0,0,0," + pranzo + ",0,", db.getMenu("3", "2"));
        assertEquals("0,0,0,0,0,0", db.getMenu("2", "2"));
        assertEquals("Pranzo prova", testo(mp, R.id.textViewMealName_p4));
        assertEquals("257 Kcal", testo(mp, R.id.TextViewK_p4));
    }

    @Test
    public void filledSlotOffersOpenChangeAndDelete() {
        // Monday of week 1 holds pranzo in slots 0 and 2 and spuntino in slot 5.
        settimana("1", pranzo + ",0," + pranzo + ",0,0," + spuntino);
        MenuPlanner mp = planner();

        mp.findViewById(R.id.MP_pasto_p5).performClick();
        assertEquals("Spuntino prova\n\n" + s(R.string.Modifica_o_Mostra_msg), messaggio(dialogo()));
        // The neutral button clears the slot to 0, so the day total falls to 2 × 257 = 514 kcal.
        premi(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(pranzo + ",0," + pranzo + ",0,0,0,", db.getMenu("1", "1"));
        assertEquals("", testo(mp, R.id.textViewMealName_p5));
        assertEquals("Tot Kcal\n514", testo(mp, R.id.Tot_Kcal_G));

        mp.findViewById(R.id.MP_pasto_p2).performClick();
        // The negative button changes the meal: it starts the chooser for slot 2, day 1, week 1
        // with the current row.
        premi(DialogInterface.BUTTON_NEGATIVE);
        Intent cambia = shadowOf(mp).getNextStartedActivity();
        apre(cambia, SavedDinnerList.class);
        assertArrayEquals(new int[]{2, 1, 1}, cambia.getIntArrayExtra("MPselDDW"));
        assertEquals(pranzo + ",0," + pranzo + ",0,0,0,", cambia.getStringExtra("MPoldMP"));

        mp.findViewById(R.id.MP_pasto_p2).performClick();
        // The positive button opens the meal in CoreActivity, passing the meal id first in
        // idDinner.
        premi(DialogInterface.BUTTON_POSITIVE);
        Intent apri = shadowOf(mp).getNextStartedActivity();
        apre(apri, CoreActivity.class);
        assertArrayEquals(new int[]{pranzo, 3}, apri.getIntArrayExtra("idDinner"));

        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, apri).setup().get();
        assertEquals(3, core.ListaIdCibiSel.size());
        vista(core, s(R.string.salva_pasto), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        // Saving with the positive button overwrites the opened meal: exactly one row keeps its id
        // and the same food and weight lists. It then returns to the planner with
        // FLAG_ACTIVITY_CLEAR_TOP.
        premi(DialogInterface.BUTTON_POSITIVE);
        Intent torna = shadowOf(core).getNextStartedActivity();
        apre(torna, MenuPlanner.class);
        assertTrue((torna.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, Installa.count("select count(*) from dinner where iddinn = " + pranzo
                + " and foodlist = '" + pollo + "," + mela + "," + noci + ",' and qntlist = '150,200,100,'"));
        mp = planner(torna);
        assertEquals("Pranzo prova", testo(mp, R.id.textViewMealName_p2));
    }

    @Test
    public void optionsShareTheSummedShoppingListOfTickedDaysAndCopyADay() {
        settimana("1", pranzo + ",0,0,0,0," + spuntino, "0,0," + pranzo + ",0,0,0", "0,0,0,0," + spuntino + ",0");
        MenuPlanner mp = planner();

        // Monday pranzo + spuntino, Tuesday pranzo; Wednesday is not ticked
        String lista = "- Pollo prova 350g\n- Mela prova 500g\n- Noci prova 300g\n";
        // Totals: Pollo 150 + 50 + 150 = 350 g, Mela 200 + 100 + 200 = 500 g, Noci 100 + 100 + 100
        // = 300 g.
        assertEquals(lista, spesa(mp, R.id.checkBoxLUN, R.id.checkBoxMAR));
        // Sharing wraps a text/plain send intent in a chooser and adds a footer line after the
        // list.
        premi(DialogInterface.BUTTON_POSITIVE);
        Intent invia = shadowOf(mp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invia.getAction());
        assertEquals("text/plain", invia.getType());
        assertEquals(lista + s(R.string.Pasto_elaborato_con_free), invia.getStringExtra(Intent.EXTRA_TEXT));

        bottone(mp, R.string.opzioni).performClick();
        // Copying starts from the day on screen, Monday, and shows the copy bar until a target day
        // is pasted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCopiaGiornoMenu).performClick();
        View copia = mp.findViewById(R.id.copy_bar);
        assertEquals(View.VISIBLE, copia.getVisibility());
        mp.findViewById(R.id.buttonGIO).performClick();
        Installa.idle();
        bottone(mp, R.string.MP_Incolla).performClick();
        Installa.idle();
        // Pasting on Thursday stores Monday's row for day 4 and hides the bar.
        assertEquals(db.getMenu("1", "1"), db.getMenu("4", "1"));
        assertEquals(View.GONE, copia.getVisibility());
        assertEquals("Pranzo prova", testo(mp, R.id.textViewMealName_p0));
        assertEquals("Spuntino prova", testo(mp, R.id.textViewMealName_p5));
    }

    @Test
    public void savingTheOpenedMealAsANewOneReplacesEverySlotThatHeldIt() {
        settimana("1", pranzo + ",0," + pranzo + ",0,0," + spuntino);
        MenuPlanner mp = planner();
        mp.findViewById(R.id.MP_pasto_p2).performClick();
        premi(DialogInterface.BUTTON_POSITIVE);
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class,
                shadowOf(mp).getNextStartedActivity()).setup().get();
        vista(core, s(R.string.salva_pasto), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        premi(DialogInterface.BUTTON_NEUTRAL);
        android.app.AlertDialog nome = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nome.findViewById(R.id.editTextDialogUserInput)).setText("Pranzo nuovo");
        press(nome, DialogInterface.BUTTON_POSITIVE);
        int nuovo = db.getLastIdDinner();
        Intent torna = shadowOf(core).getNextStartedActivity();
        assertArrayEquals(new int[]{pranzo, nuovo}, torna.getIntArrayExtra("UpdateMenu"));

        mp = planner(torna);
        assertEquals(nuovo + ",0," + nuovo + ",0,0," + spuntino + ",", db.getMenu("1", "1"));
        assertEquals("Pranzo nuovo", testo(mp, R.id.textViewMealName_p0));
        assertEquals("Pranzo nuovo", testo(mp, R.id.textViewMealName_p2));
    }

    @Test
    public void missingFoodShowsNotFoundInTheDayAndAnErrorInTheShoppingList() {
        // The meal points at food id 999999, which no row has.
        int rotto = pasto("Pasto rotto", pollo + ",999999,", "100,100,", "0");
        settimana("1", "0,0," + rotto + ",0,0," + spuntino);
        MenuPlanner mp = planner();
        assertEquals("Pasto rotto", testo(mp, R.id.textViewMealName_p2));
        assertEquals("---", testo(mp, R.id.TextViewPb_p2));
        assertEquals(s(R.string.Alimento_Non_Trovato) + " Kcal", testo(mp, R.id.TextViewK_p2));
        // Only spuntino is counted: (1 + 1) / 2 = 1 block and 117 kcal, while the broken slot
        // shows the not-found text.
        assertEquals("1,0", testo(mp, R.id.TextSommaBlocchi));
        assertEquals("Tot Kcal\n117", testo(mp, R.id.Tot_Kcal_G));

        // A missing food makes the whole shopping list for Monday fail with an error message
        // instead of a partial list.
        assertEquals(s(R.string.Errore_Crezione_Spesa_VerificaPasti), spesa(mp, R.id.checkBoxLUN));
    }

    @Test
    public void ouncesAndBlockDecimalsAndCustomBlockSizesFollowThePrefs() {
        // UNIT2 = 1 switches weights to ounces, and Custom_mB_P sets the grams of protein per
        // block to 3.5 instead of 7.
        Installa.prefs().edit().putInt("UNIT2", 1).putFloat("Custom_mB_P", 3.5f).commit();
        // P 70/3.5 = 20, C 18/9 = 2, G 3/3 = 1 blocks: one under 10, all shown with a decimal
        int misto = pasto("Pranzo misto", pollo + "," + mela + "," + noci + ",", "500,200,100,", "0");
        // P 20, C 90/9 = 10, G 30/3 = 10 blocks: all 10 or more, shown without decimals
        int grande = pasto("Pranzo grande", pollo + "," + mela + "," + noci + ",", "500,1000,1000,", "0");
        settimana("1", misto + ",0," + grande + ",0,0,0");
        MenuPlanner mp = planner();
        // Ounces over 16 are split into pounds and ounces: 500 g is about 17.64 oz, shown as
        // 1:1,64oz, while 200 g stays 7,05oz.
        assertEquals("Pollo prova(1:1,64oz), Mela prova(7,05oz), Noci prova(3,53oz)", testo(mp, R.id.textViewMealComponent_p0));
        assertEquals("P 20,0", testo(mp, R.id.TextViewPb_p0));
        assertEquals("C 2,0", testo(mp, R.id.TextViewCb_p0));
        // 1000 g is about 35.27 oz, shown as 2:3,27oz.
        assertEquals("Pollo prova(1:1,64oz), Mela prova(2:3,27oz), Noci prova(2:3,27oz)", testo(mp, R.id.textViewMealComponent_p2));
        assertEquals("P 20", testo(mp, R.id.TextViewPb_p2));
        assertEquals("C 10", testo(mp, R.id.TextViewCb_p2));
        assertEquals("G 10", testo(mp, R.id.TextViewGb_p2));
        // 500 + 1000 × 40 / 100 + 1000 × 27 / 100 = 500 + 400 + 270 = 1170 kcal.
        assertEquals("1170 Kcal", testo(mp, R.id.TextViewK_p2));
    }

    @Test
    public void freeHomePageOffersTheProVersionInsteadOfTheMenuPlanner() {
        HomePage home = Installa.homePage(Locale.ITALY).get();
        // In the free HomePage the menu-planner button asks about the pro version instead of
        // opening MenuPlanner.
        home.findViewById(R.id.MenuPlanner).performClick();
        AlertDialog offerta = dialogo();
        assertEquals(s(R.string.Ver_pro_richiesta), messaggio(offerta));
        premi(DialogInterface.BUTTON_POSITIVE);
        Intent negozio = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, negozio.getAction());
        assertEquals("market://details?id=com.obtatec.dieta_zona_pro", negozio.getDataString());
        // Only the store page was started; the planner never was.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
