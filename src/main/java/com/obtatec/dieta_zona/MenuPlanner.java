/*
 * Shows and edits a week-by-week meal plan, where each day of each week is stored in DBHelper as
 * one comma-separated string of six meal ids and 0 marks an empty slot. onCreate reads the
 * selected day and week from shared preferences and applies any menu change passed in the
 * launching Intent. It then selects the day button, which saves the day and calls Write_List.
 * Write_List reads that day's menu and hands it to Write_list_Async_task, which looks up each
 * meal, gets its totals from getZoneResults and fills the six meal rows; lockUI stops Alert,
 * CreaSpesa and further reloads while that runs. Tapping a row opens Alert to open, replace or
 * clear that meal, and the options dialog starts a day-to-day copy or builds a shopping list over
 * chosen days with CreaSpesa. If the shopping list merge fails, Error_SendDatabase offers to copy
 * the database file to external storage and mail it.
 */
package com.obtatec.dieta_zona;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuPlanner extends AppCompatActivity {
    /**
     * Default shared preferences: they hold Day, Week, the meal-block settings and the unit
     * choice, and receive Day and Week again each time those change.
     */
    SharedPreferences preferences;
    /**
     * Database helper; several methods assign a fresh DBHelper to it, so code should not keep an
     * older reference across those calls.
     */
    DBHelper mydb;
    /**
     * Text of the last shopping list, one "- name Ng" line per food, read again by the share
     * button's listener.
     */
    String Spesa;
    // AccessoryViews
    View copy_bar, LO; //LO view è il layout della lista
    //variabili x salvare gli id e i pesi degli alimenti x creare lista della spesa
    ArrayList<Integer> ListaIdCibiSel;
    /**
     * ListaIdCibiSel and ListaPesiSel are parallel: index k holds a food id and its grams. The
     * loader fills them per meal and CreaSpesa per day, so they only hold the data of their last
     * use.
     */
    ArrayList<Integer> ListaPesiSel;
    /**
     * Each selected day's merged foods, appended in day order, so the same food can appear once
     * per day.
     */
    ArrayList<Integer> ListaIdCibiSelSPESA;
    ArrayList<Integer> ListaPesiSelSPESA;
    /**
     * The list above merged again across days, so each food id appears once with its summed grams;
     * the shopping list text is printed from this pair.
     */
    ArrayList<Integer> ListaIdCibiSelSPESAFILTRATA;
    ArrayList<Integer> ListaPesiSelSPESAFILTRATA;
    /**
     * Meal ids of the current day's slots in menu order, with NA entries skipped; Alert indexes it
     * by slot number. CreaSpesa also fills it with other days' ids, and its closing Write_List
     * reloads the current day.
     */
    ArrayList<Integer> ListaIdPasti;
    /**
     * All three are read from preferences with default 1; PDCASSstate and VegProtstate are passed
     * to every getZoneResults call.
     */
    int BlocchiPasti, PDCASSstate, VegProtstate;
    /**
     * Cursor shared by the loader, Alert and CreaSpesa; each of them fills it and closes it, so
     * two of them must not run at once.
     */
    Cursor rs;
    ArrayList<String> array_name_list, array_id_list;
    List list;
    String KeySearch = "";
    /**
     * Selected day, 1 to 7 with 1 for buttonLUN, and week from 1 upwards, both kept as strings
     * because preferences and DBHelper take them that way.
     */
    String Day = "1";
    String Week = "1";
    /**
     * Source day and week for Copy_Day_to_Day, recorded when the copy option is picked in the
     * options dialog.
     */
    String Day_original_copy = "1";
    String Week_original_copy = "1";
    // STORED PREFERENCES
    float Custom_mB_P = 7;
    /**
     * Custom_mB_P, Custom_mB_C and Custom_mB_G default to 7, 9 and 3 and go unchanged into every
     * getZoneResults call.
     */
    float Custom_mB_C = 9;
    float Custom_mB_G = 3;

    Button buttonLUN, buttonMAR, buttonMER, buttonGIO, buttonVEN, buttonSAB, buttonDOM; //bottoni menu settimana
    /**
     * Slot 0 to 5 of the meal row last tapped.
     */
    int PastoSel = 0; // PastoSel: PastoSelezionato
    String Lingua, menu;
    /**
     * 1 from the loader's onPreExecute until its onPostExecute, 0 otherwise; Write_List, Alert and
     * CreaSpesa check it before touching the shared fields.
     */
    int lockUI = 0;
    /**
     * Appended to the subject of the database mail; set to MP01 when the shopping list merge
     * fails.
     */
    String ErrorCode="MP";
    /**
     * Value 1 shows food amounts in pounds and ounces through kToLbs; any other value shows grams.
     */
    int storedUNITstate=0;
    // -------------- LA LISTA SARA' COSTITUITA DA 6 ARRAY: name components P C G k
    ArrayList <String> array_p_name=null;
    /**
     * Six parallel lists, one entry per meal slot: name, food text, P, C, G and kcal texts. Each
     * load rebuilds them, onPostExecute draws them and Alert reads the names.
     */
    ArrayList <String> array_p_components=null;
    ArrayList <String> array_p_p=null;
    ArrayList <String> array_p_c=null;
    ArrayList <String> array_p_g=null;
    ArrayList <String> array_p_k=null;
    /**
     * Binds the views, loads preferences, applies an incoming menu edit and then shows the stored
     * day. The edit is saved before the day handler's Write_List runs, so the first load already
     * shows the new menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_planner_v2);
        // Language code, used only in the subject of the database mail.
        Lingua = Locale.getDefault().getLanguage();
        //BOTTONI
        LO = findViewById(R.id.listViewLayoutMP);
        buttonLUN = findViewById(R.id.buttonLUN);
        buttonMAR = findViewById(R.id.buttonMAR);
        buttonMER = findViewById(R.id.buttonMER);
        buttonGIO = findViewById(R.id.buttonGIO);
        buttonVEN = findViewById(R.id.buttonVEN);
        buttonSAB = findViewById(R.id.buttonSAB);
        buttonDOM = findViewById(R.id.buttonDOM);
        // copy_bar is shown by the copy option in btnOpzioniMP and hidden again by
        // Copy_Day_to_Day.
        copy_bar = findViewById(R.id.copy_bar);
        //Inizializzo archivio per salvare gli id e i pesi degli alimenti x creare lista della spesa
        ListaIdCibiSel = new ArrayList<>();
        ListaPesiSel = new ArrayList<>();
        ListaIdCibiSelSPESA = new ArrayList<>();
        ListaPesiSelSPESA = new ArrayList<>();
        ListaIdCibiSelSPESAFILTRATA = new ArrayList<>();
        ListaPesiSelSPESAFILTRATA = new ArrayList<>();
        // All lists are created once here and later cleared in place, so their references never
        // change for the activity's life.
        ListaIdPasti = new ArrayList<>();
        // Retrieve user preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        BlocchiPasti = preferences.getInt("BlocchiPasti", 1);
        PDCASSstate = preferences.getInt("PDCASS", 1);
        VegProtstate = preferences.getInt("VEGPROT", 1);
        // Day and Week come back as last saved by the day and week buttons, so the screen reopens
        // on the same day and week.
        Day = preferences.getString("Day", "1");
        Week = preferences.getString("Week", "1");
        Custom_mB_P = preferences.getFloat("Custom_mB_P", 7);
        Custom_mB_C = preferences.getFloat("Custom_mB_C", 9);
        Custom_mB_G = preferences.getFloat("Custom_mB_G", 3);
        // UNIT2 picks the unit used for food amounts in the meal rows.
        storedUNITstate = preferences.getInt("UNIT2",0);
        // *************************************************
        Bundle extras = getIntent().getExtras();
        // Two kinds of extras: a newMP that is not NA replaces the whole menu of the stored day
        // and week; otherwise UpdateMenu {oldId, newId} swaps the meal id in every slot that holds
        // oldId. Any exception, such as a missing newMP string, only clears the extras.
        if (extras != null) {
            try {
                String newMP = extras.getString("newMP");
                int[] UpdateMenu = extras.getIntArray("UpdateMenu");
                if (!newMP.matches("NA")) {
                    mydb = new DBHelper(this);
                    Integer id_From_DWM;
                    // The row id for this day and week is looked up first because updateMenu takes
                    // it together with the day, week and menu text.
                    id_From_DWM = mydb.getIdFromDayWeek(Day, Week);
                    mydb.updateMenu(id_From_DWM, Day, Week, newMP);
                    extras.clear();
                    // state new menu
                } else {

                    // menu is read for the stored day and week, the same pair the result is
                    // written back to.
                    mydb = new DBHelper(this.getBaseContext());
                    menu = mydb.getMenu(Day, Week);
                    String[] listaIdPasti;
                    listaIdPasti = menu.split(",");
                    
                    String stringIdPasti= ""; // update voce
                    for (int i = 0; i < listaIdPasti.length; i++) {
                        // Example: menu 4,0,7,4,0,0 with UpdateMenu {4, 9} builds 9,0,7,9,0,0 with
                        // a trailing comma that String.split drops later. An entry that does not
                        // parse as an int throws before updateMenu, so the stored menu stays as it
                        // was.
                        if(UpdateMenu[0] == Integer.parseInt(listaIdPasti[i]))
                        {stringIdPasti = stringIdPasti + UpdateMenu[1] + ",";
                            Log.d("Dev: Updated!","");}
                        else {stringIdPasti = stringIdPasti + listaIdPasti[i] + ",";}
                    }
                    mydb = new DBHelper(this.getApplicationContext());
                    Integer id_From_DWM;
                    id_From_DWM = mydb.getIdFromDayWeek(Day, Week);
                    mydb.updateMenu(id_From_DWM, Day, Week, stringIdPasti);
                    extras.clear();
                    // update voce
                }
            } catch (Exception e) {
                // NULL STRING
                extras.clear();
            }
        }
        // Calls the stored day's handler with a null view; it highlights that button, saves Day
        // and starts the first load.
        if (Day.equals("1")) {LUN(null);}
        if (Day.equals("2")) {MAR(null);}
        if (Day.equals("3")) {MER(null);}
        if (Day.equals("4")) {GIO(null);}
        if (Day.equals("5")) {VEN(null);}
        if (Day.equals("6")) {SAB(null);}
        if (Day.equals("7")) {DOM(null);}
        // Only has an effect while lockUI is still 0, as after the new-week dialog path; when the
        // day handler above started a load, this call is dropped.
        Write_List();
        LinearLayout pasto_p0 = findViewById(R.id.MP_pasto_p0);
        LinearLayout pasto_p1 = findViewById(R.id.MP_pasto_p1);
        LinearLayout pasto_p2 = findViewById(R.id.MP_pasto_p2);
        LinearLayout pasto_p3 = findViewById(R.id.MP_pasto_p3);
        LinearLayout pasto_p4 = findViewById(R.id.MP_pasto_p4);
        LinearLayout pasto_p5 = findViewById(R.id.MP_pasto_p5);
        // Each row listener records its slot in PastoSel and hands it to Alert.
        pasto_p0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PastoSel = 0;
                Alert(PastoSel);
            }
        });
        pasto_p1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PastoSel = 1;
                Alert(PastoSel);
            }
        });
        pasto_p2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PastoSel = 2;
                Alert(PastoSel);
            }
        });
        pasto_p3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PastoSel = 3;
                Alert(PastoSel);
            }
        });
        pasto_p4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PastoSel = 4;
                Alert(PastoSel);
            }
        });
        pasto_p5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PastoSel = 5;
                Alert(PastoSel);
            }
        });
    }
    /**
     * Acts on slot PastoSel of the current day. A slot with no saved meal goes straight to
     * SavedDinnerList to pick one; otherwise a dialog offers Open, Change and Delete. Returns at
     * once while a load runs, because ListaIdPasti and array_p_name are being rebuilt then.
     */
    private void Alert(final int PastoSel) {
        if (lockUI == 1) return; // la lista è ancora in caricamento
        // ListaIdPasti is indexed by slot, so it has to come from a load of this same day.
        rs = mydb.getDataDinner(ListaIdPasti.get(PastoSel));
        if (rs.getCount() < 1) {
            // pasto vuoto: apro direttamente la scelta del pasto
            Bundle bundle;
            bundle = new Bundle();
            // SavedDinnerList gets slot, day and week as ints plus the current menu text, so the
            // chosen meal can be written into this slot.
            int[] MPselDDW = {PastoSel, Integer.parseInt(Day), Integer.parseInt(Week)};
            bundle.putIntArray("MPselDDW", MPselDDW);
            bundle.putString("MPoldMP", menu);
            Intent intent;
            intent = new Intent(getApplicationContext(), SavedDinnerList.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // The message is the meal name from the last load followed by the prompt.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Modifica_o_Mostra));
            builder.setMessage(
                    array_p_name.get(PastoSel) +
                            "\n\n" +
                            getString(R.string.Modifica_o_Mostra_msg)
            );
            // Open: splits menu again to get this slot's id and starts CoreActivity with {id, 3}.
            builder.setPositiveButton(getString(R.string.Apri), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    String[] listaIdPasti = menu.split(",");  //splitto il menu in modo da avere l'id di ogni pasto
                    ArrayList<String> ListaIdPasti = new ArrayList<>();
                    //*******************************************************************************
                    ListaIdPasti.clear();
                    for (int i = 0; i < listaIdPasti.length; i++) {
                        ListaIdPasti.add(listaIdPasti[i]);
                    }
                    Bundle bundle = new Bundle();
                    // The local ArrayList shadows the ListaIdPasti field, which is left untouched
                    // here.
                    int[] idDinner = {Integer.parseInt(ListaIdPasti.get(PastoSel)), 3};
                    bundle.putIntArray("idDinner", idDinner);
                    //Open Activity CA
                    Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    arg0.dismiss();
                }
            });
            // Change: the same hand-off to SavedDinnerList as the empty-slot path, so the picked
            // meal replaces the current one.
            builder.setNegativeButton(getString(R.string.Cambia), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    Bundle bundle;
                    bundle = new Bundle();
                    int[] MPselDDW = {PastoSel, Integer.parseInt(Day), Integer.parseInt(Week)};
                    bundle.putIntArray("MPselDDW", MPselDDW);
                    bundle.putString("MPoldMP", menu);
                    Intent intent = new Intent(getApplicationContext(), SavedDinnerList.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            // Delete: writes 0 in this slot and keeps the others. Example: menu 3,5,0,8,0,2 with
            // slot 1 gives 3,0,0,8,0,2 plus a trailing comma, which is saved and then reloaded.
            builder.setNeutralButton(getString(R.string.Elimina), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    String[] listaIdPasti = menu.split(",");  //splitto il menu in modo da avere l'id di ogni pasto
                    String stringIdPasti; stringIdPasti = "";

                    for (int i = 0; i < listaIdPasti.length; i++) {
                        if (PastoSel == i) {
                            stringIdPasti = stringIdPasti + "0" + ",";
                        } else {
                            stringIdPasti = stringIdPasti + listaIdPasti[i] + ",";
                        }
                    }
                    // A new DBHelper goes into mydb, and every later user of the field gets this
                    // instance.
                    mydb = new DBHelper(getApplicationContext());
                    Integer id_From_DWM;
                    id_From_DWM = mydb.getIdFromDayWeek(Day, Week);
                    mydb.updateMenu(id_From_DWM, Day, Week, stringIdPasti);
                    // Reloads so the row shows the emptied slot; the call is dropped if a load is
                    // still running.
                    Write_List();
                    arg0.dismiss();
                }
            });
            builder.show();
        }
        // Only the count check needs the cursor and no dialog listener uses it, so it can be
        // closed right after show.
        rs.close();
    }

    /**
     * Reloads the menu for the current Day and Week. It does nothing while a load is running,
     * because lockUI is 1; that load checks at its end whether Day, Week or the menu changed.
     */
    private void Write_List() { // lockUI serve x non rifare la ui mentre la lista viene ancora caricata
        if (lockUI == 0) {
            mydb = new DBHelper(this.getBaseContext());
            // menu is read before the insertMenu calls, so anything those calls add is only seen
            // by the next Write_List, such as the one the dialog's OK button makes.
            menu = mydb.getMenu(Day, Week);
            // Calls insertMenu for days 1 to 7 of the current week with six empty slots each, the
            // six-entry shape onPostExecute reads by index.
            mydb.insertMenu("1", Week, "0,0,0,0,0,0");
            mydb.insertMenu("2", Week, "0,0,0,0,0,0");
            mydb.insertMenu("3", Week, "0,0,0,0,0,0");
            mydb.insertMenu("4", Week, "0,0,0,0,0,0");
            mydb.insertMenu("5", Week, "0,0,0,0,0,0");
            mydb.insertMenu("6", Week, "0,0,0,0,0,0");
            mydb.insertMenu("7", Week, "0,0,0,0,0,0");
            // A menu of NA is handled as a new week. The dialog cannot be cancelled, so the only
            // way on is OK, which calls Write_List again.
            if (menu.equals("NA")) {
                // NUOVA SETTIMANA
                Log.d("Dev", "Dialog attivo NA");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Nuova_Settimana));
                builder.setMessage(getString(R.string.Nuova_settimana));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Write_List();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                // AsyncTask.execute runs onPreExecute on this thread before returning, so lockUI
                // is already 1 when Write_List returns.
                new Write_list_Async_task().execute();
            }
        }
    }

    /**
     * Builds the six meal rows off the UI thread and draws them in onPostExecute. It works on the
     * activity's own fields (menu, mydb, rs, ListaIdPasti, ListaIdCibiSel and the array_p lists)
     * rather than on copies, which is why lockUI blocks the other users of those fields until it
     * ends.
     */
    private class Write_list_Async_task extends AsyncTask<Integer, Integer, Boolean> {
        String svQueryText = "";
        /**
         * Day totals over the meals found: the sum of (P + C) / 2 per meal and the total kcal.
         * Meals with no record or with a food not found add nothing.
         */
        float SommaBlocchi = 0, TotKcalG = 0;
        // what this load shows: the task is built by Write_List right after it reads menu
        final String giorno = Day, settimana = Week, menuCaricato = menu;

        @Override
        protected void onPreExecute() {
            // The labels are set from Day and Week before loading, so they switch at once while
            // the rows still show the previous data.
            UpdateWeekLabel();
            // lockUI is set before the background work starts. Any Write_List call that arrives
            // while the list is loading is dropped, and onPostExecute loads again if the day, week
            // or menu shown is no longer the current one. The flag is cleared only in
            // onPostExecute.
            lockUI = 1;
        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            // Fresh lists are assigned at the start; Alert and CreaSpesa stay blocked by lockUI
            // until they are full.
            array_name_list = new ArrayList<>();
            array_id_list = new ArrayList<>();

            array_p_name=new ArrayList<>();
            array_p_components=new ArrayList<>();
            array_p_p=new ArrayList<>();
            array_p_c=new ArrayList<>();
            array_p_g=new ArrayList<>();
            array_p_k=new ArrayList<>();

            // Reads the field menu, which Write_List set just before starting this task.
            String[] listaIdPasti = menu.split(",");  //splitto il menu in modo da avere l'id di ogni pasto
            //*******************************************************************************
            ListaIdPasti.clear(); array_name_list.clear(); array_id_list.clear();
            array_p_name.clear(); array_p_components.clear(); array_p_p.clear(); array_p_c.clear(); array_p_g.clear(); array_p_k.clear();

            // NA entries are skipped; every other entry must parse as an int or the task fails.
            for (int i = 0; i < listaIdPasti.length; i++) {
                if(!(listaIdPasti[i].equals("NA"))) {
                   ListaIdPasti.add(Integer.parseInt(listaIdPasti[i]));
                }
            }
            //-------------------------------- Carico dati pasto -----------------------------
            for (int i = 0; i < ListaIdPasti.size(); i++) {// for zona-dieta
                // A slot whose id finds no saved meal gets an empty name and --- for every value.
                rs = mydb.getDataDinner(ListaIdPasti.get(i));
                if (rs.getCount() == 0) {
                    rs.close();
                    array_p_name.add("");
                    array_p_components.add("---");
                    array_p_p.add("---");
                    array_p_c.add("---");
                    array_p_g.add("---");
                    array_p_k.add("---");
                } else {
                    // Only the first row is read: the meal's name and its comma-separated food ids
                    // and gram amounts.
                    rs.moveToFirst();
                    //*******************
                    String namedinn = rs.getString(rs.getColumnIndex("namedinn"));
                    String foodlist = rs.getString(rs.getColumnIndex("foodlist"));
                    String qntlist = rs.getString(rs.getColumnIndex("qntlist"));
                    //************************************
                    rs.close();
                    //************* dati zonaget **************
                    float ptn;
                    float crb;
                    float fat;
                    String k;
                    String p;
                    String c;
                    String g;
                    String components;
                    //*****************************************
                    String[] ArrayComp = foodlist.split(",");  //splitto in una nuova lista "ArrayComp" in modo da avere il codice di ogni cibo
                    // foodlist and qntlist are parallel: the j-th id goes with the j-th amount, so
                    // both need the same count.
                    String[] ArrayQuant = qntlist.split(",");  //e la sua dose recupero anche foodlist + qntlist

                    // Reused for each meal and cleared here, so getZoneResults,
                    // getAllComponetsFoods and the name loop below see this meal's foods only.
                    ListaIdCibiSel.clear();//Pulisco le liste
                    ListaPesiSel.clear();//Pulisco le liste
                    for (int j = 0; j < ArrayComp.length; j++) {//Ciclo tutti gli alimenti di un determinato pasto
                        ListaIdCibiSel.add(Integer.parseInt(ArrayComp[j]));//aggiungo dei nuovi componenti dell'alimento
                        ListaPesiSel.add(Integer.parseInt(ArrayQuant[j]));
                    }
                    // Indexes 3 to 6 of the result are used as P, C, G and kcal. All four equal to
                    // 9999 marks a meal with a food not found, and that meal is shown with the
                    // not-found text in the kcal column.
                    ArrayList<Float> zoneResults = mydb.getZoneResults(ListaIdCibiSel, ListaPesiSel, PDCASSstate,VegProtstate, Custom_mB_P, Custom_mB_C, Custom_mB_G);
                    //*************** MISSED ALIMENTO **************
                    if (zoneResults.get(3) == 9999 && zoneResults.get(4) == 9999 && zoneResults.get(5) == 9999 && zoneResults.get(6) == 9999) {
                        // The meal name stays visible next to the not-found text.
                        array_p_name.add(namedinn);
                        array_p_components.add("---");
                        array_p_p.add("---");
                        array_p_c.add("---");
                        array_p_g.add("---");
                        array_p_k.add(getString(R.string.Alimento_Non_Trovato));
                    }
                    //************** REAL RECORDS ******************
                    else {
                        // imposto il tipo di visualizzazione
                        if ((zoneResults.get(3) < 10) || (zoneResults.get(4) < 10) || (zoneResults.get(5) < 10)) {
                            // One decimal when any of P, C or G is below 10, none otherwise.
                            // Example: P 8.44, C 12.3, G 5.0 shows 8.4, 12.3, 5.0, while P 14.6, C
                            // 12.3, G 10.2 shows 15, 12, 10. Kcal always has no decimals.
                            ptn = zoneResults.get(3);
                            crb = zoneResults.get(4);
                            fat = zoneResults.get(5);
                            p = String.format("%.1f", ptn);
                            c = String.format("%.1f", crb);
                            g = String.format("%.1f", fat);
                            k = String.format("%.0f", zoneResults.get(6));
                        } else {
                            ptn = zoneResults.get(3);
                            crb = zoneResults.get(4);
                            fat = zoneResults.get(5);
                            p = String.format("%.0f", ptn);
                            c = String.format("%.0f", crb);
                            g = String.format("%.0f", fat);
                            k = String.format("%.0f", zoneResults.get(6));
                        }
                        // nomi dei componenti del pasto
                        ArrayList <ArrayList<String>> ArrayComps = mydb.getAllComponetsFoods(ListaIdCibiSel);
                        // Index 1 of the result holds the component names; the loop below pairs
                        // them by index with ListaPesiSel.
                        ArrayList<String> componenti= ArrayComps.get(1);
                        String ListaComponenti = "";
                        String the_component;
                        Integer the_quantity;
                        // Walks backwards and prepends, so the text keeps the stored order.
                        // Example: names A and B with 100 and 50 g give "A(100g), B(50g), ", and
                        // the substring below cuts the final comma and space.
                        for (int y = ListaIdCibiSel.size() - 1; y >= 0; y--) {
                            the_component = componenti.get(y);
                            the_quantity = ListaPesiSel.get(y);
                            // With UNIT2 set to 1 the grams go through kToLbs; for example, 500 g
                            // shows as 1:1.64oz.
                            if(storedUNITstate==1) {
                                ListaComponenti = the_component + "(" + kToLbs(the_quantity) + "oz), " + ListaComponenti;
                            }
                            else {ListaComponenti = the_component + "(" + the_quantity + "g), " + ListaComponenti;}
                        }
                        components = ListaComponenti.substring(0, ListaComponenti.length() - 2); // Rimuovo la virgola e lo spazio alla fine
                        array_p_name.add(namedinn);
                        array_p_components.add(components);
                        array_p_p.add("P "+p);
                        array_p_c.add("C "+c);
                        array_p_g.add("G "+g);
                        array_p_k.add(k);
                        // Example: P 3 and C 4 add 3.5 to SommaBlocchi; G takes no part in this
                        // sum.
                        SommaBlocchi = SommaBlocchi + (zoneResults.get(3) + zoneResults.get(4)) / 2;
                        TotKcalG += (zoneResults.get(6));
                    }
                }
                int percentage = Math.round(((float) i + 1) / array_id_list.size() * 100);
                publishProgress(percentage);
            }
            if (rs != null) rs.close();
            return true;//this return will become input for onPostExecute (Boolean result)
        }

        /**
         * Runs on the UI thread: clears lockUI, writes the totals and the six rows, then reloads
         * if the shown day, week or menu is stale. It reads indexes 0 to 5 of each array_p list,
         * so each needs six entries, as six-slot menus give.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // GESTISCO COME DEVO METTERLI
            lockUI = 0;
            //
            TextView TxtSommaBlocchi;
            TextView Tot_Kcal_G;
            TxtSommaBlocchi = findViewById(R.id.TextSommaBlocchi);
            Tot_Kcal_G = findViewById(R.id.Tot_Kcal_G);
            //pasti
            TxtSommaBlocchi.setText(String.format("%.1f", SommaBlocchi));//1
            // Totals cover all meals of the day, with kcal rounded to a whole number.
            Tot_Kcal_G.setText("Tot Kcal\n" + String.format("%.0f", TotKcalG));

            TextView textViewMealName_p0;
            TextView textViewMealName_p1;
            TextView textViewMealName_p2;
            TextView textViewMealName_p3;
            TextView textViewMealName_p4;
            TextView textViewMealName_p5;

            textViewMealName_p0 = findViewById(R.id.textViewMealName_p0);
            textViewMealName_p1 = findViewById(R.id.textViewMealName_p1);
            textViewMealName_p2 = findViewById(R.id.textViewMealName_p2);
            textViewMealName_p3 = findViewById(R.id.textViewMealName_p3);
            textViewMealName_p4 = findViewById(R.id.textViewMealName_p4);
            textViewMealName_p5 = findViewById(R.id.textViewMealName_p5);

            textViewMealName_p0.setText(array_p_name.get(0));
            textViewMealName_p1.setText(array_p_name.get(1));
            textViewMealName_p2.setText(array_p_name.get(2));
            textViewMealName_p3.setText(array_p_name.get(3));
            textViewMealName_p4.setText(array_p_name.get(4));
            textViewMealName_p5.setText(array_p_name.get(5));

            TextView textViewMealComponent_p0;
            TextView textViewMealComponent_p1;
            TextView textViewMealComponent_p2;
            TextView textViewMealComponent_p3;
            TextView textViewMealComponent_p4;
            TextView textViewMealComponent_p5;

            textViewMealComponent_p0 = findViewById(R.id.textViewMealComponent_p0);
            textViewMealComponent_p1 = findViewById(R.id.textViewMealComponent_p1);
            textViewMealComponent_p2 = findViewById(R.id.textViewMealComponent_p2);
            textViewMealComponent_p3 = findViewById(R.id.textViewMealComponent_p3);
            textViewMealComponent_p4 = findViewById(R.id.textViewMealComponent_p4);
            textViewMealComponent_p5 = findViewById(R.id.textViewMealComponent_p5);

            textViewMealComponent_p0.setText(array_p_components.get(0));
            textViewMealComponent_p1.setText(array_p_components.get(1));
            textViewMealComponent_p2.setText(array_p_components.get(2));
            textViewMealComponent_p3.setText(array_p_components.get(3));
            textViewMealComponent_p4.setText(array_p_components.get(4));
            textViewMealComponent_p5.setText(array_p_components.get(5));

            TextView TextViewPb_p0;
            TextView TextViewPb_p1;
            TextView TextViewPb_p2;
            TextView TextViewPb_p3;
            TextView TextViewPb_p4;
            TextView TextViewPb_p5;

            TextViewPb_p0 = findViewById(R.id.TextViewPb_p0);
            TextViewPb_p1 = findViewById(R.id.TextViewPb_p1);
            TextViewPb_p2 = findViewById(R.id.TextViewPb_p2);
            TextViewPb_p3 = findViewById(R.id.TextViewPb_p3);
            TextViewPb_p4 = findViewById(R.id.TextViewPb_p4);
            TextViewPb_p5 = findViewById(R.id.TextViewPb_p5);

            TextViewPb_p0.setText(array_p_p.get(0));
            TextViewPb_p1.setText(array_p_p.get(1));
            TextViewPb_p2.setText(array_p_p.get(2));
            TextViewPb_p3.setText(array_p_p.get(3));
            TextViewPb_p4.setText(array_p_p.get(4));
            TextViewPb_p5.setText(array_p_p.get(5));

            TextView TextViewCb_p0;
            TextView TextViewCb_p1;
            TextView TextViewCb_p2;
            TextView TextViewCb_p3;
            TextView TextViewCb_p4;
            TextView TextViewCb_p5;

            TextViewCb_p0 = findViewById(R.id.TextViewCb_p0);
            TextViewCb_p1 = findViewById(R.id.TextViewCb_p1);
            TextViewCb_p2 = findViewById(R.id.TextViewCb_p2);
            TextViewCb_p3 = findViewById(R.id.TextViewCb_p3);
            TextViewCb_p4 = findViewById(R.id.TextViewCb_p4);
            TextViewCb_p5 = findViewById(R.id.TextViewCb_p5);

            TextViewCb_p0.setText(array_p_c.get(0));
            TextViewCb_p1.setText(array_p_c.get(1));
            TextViewCb_p2.setText(array_p_c.get(2));
            TextViewCb_p3.setText(array_p_c.get(3));
            TextViewCb_p4.setText(array_p_c.get(4));
            TextViewCb_p5.setText(array_p_c.get(5));

            TextView TextViewGb_p0;
            TextView TextViewGb_p1;
            TextView TextViewGb_p2;
            TextView TextViewGb_p3;
            TextView TextViewGb_p4;
            TextView TextViewGb_p5;

            TextViewGb_p0 = findViewById(R.id.TextViewGb_p0);
            TextViewGb_p1 = findViewById(R.id.TextViewGb_p1);
            TextViewGb_p2 = findViewById(R.id.TextViewGb_p2);
            TextViewGb_p3 = findViewById(R.id.TextViewGb_p3);
            TextViewGb_p4 = findViewById(R.id.TextViewGb_p4);
            TextViewGb_p5 = findViewById(R.id.TextViewGb_p5);

            TextViewGb_p0.setText(array_p_g.get(0));
            TextViewGb_p1.setText(array_p_g.get(1));
            TextViewGb_p2.setText(array_p_g.get(2));
            TextViewGb_p3.setText(array_p_g.get(3));
            TextViewGb_p4.setText(array_p_g.get(4));
            TextViewGb_p5.setText(array_p_g.get(5));

            TextView TextViewK_p0;
            TextView TextViewK_p1;
            TextView TextViewK_p2;
            TextView TextViewK_p3;
            TextView TextViewK_p4;
            TextView TextViewK_p5;

            TextViewK_p0 = findViewById(R.id.TextViewK_p0);
            TextViewK_p1 = findViewById(R.id.TextViewK_p1);
            TextViewK_p2 = findViewById(R.id.TextViewK_p2);
            TextViewK_p3 = findViewById(R.id.TextViewK_p3);
            TextViewK_p4 = findViewById(R.id.TextViewK_p4);
            TextViewK_p5 = findViewById(R.id.TextViewK_p5);

            // The kcal list holds a number, --- or the not-found text, and Kcal is appended in
            // every case.
            TextViewK_p0.setText(array_p_k.get(0) + " Kcal");
            TextViewK_p1.setText(array_p_k.get(1) + " Kcal");
            TextViewK_p2.setText(array_p_k.get(2) + " Kcal");
            TextViewK_p3.setText(array_p_k.get(3) + " Kcal");
            TextViewK_p4.setText(array_p_k.get(4) + " Kcal");
            TextViewK_p5.setText(array_p_k.get(5) + " Kcal");
            // Compares against what this task loaded. lockUI is already 0, so this Write_List
            // runs. Example: a day tap during the load changes Day but its own Write_List is
            // dropped, so this call loads the new day.
            if (!giorno.equals(Day) || !settimana.equals(Week) || !menuCaricato.equals(mydb.getMenu(Day, Week)))
                Write_List();
        }
    }
    /**
     * Handler of the first day button, also called from onCreate with null: marks day 1, tints the
     * list background, enlarges this button over the reset size, saves Day and reloads.
     */
    public void LUN(View v) {
        Day = "1";//selezionato
        resetbuttons();
        LO.setBackgroundColor(Color.parseColor("#FFFEFFC5"));
        // Text size is read in pixels and raised by 60%. resetbuttons
        // runs first, so the growth starts from the base size and does not add up over repeated
        // clicks.
        buttonLUN.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(buttonLUN.getTextSize() + ((60 * buttonLUN.getTextSize() / 100))));   // +60%
        buttonLUN.setTextColor(Color.parseColor("#000000"));
        // layoutbutton standard size
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) buttonLUN.getLayoutParams();
        int vwidth = lParam.width;
        int vheight = lParam.height;
        // Example: a 100-pixel width becomes 100 + 1500 / 100 = 115; with integer division a width
        // of 7 becomes 8.
        int nwidth = vwidth + ((15 * vwidth / 100));
        int nheight = vheight + ((15 * vheight / 100));
        vwidth = nwidth;
        vheight = nheight;
        LinearLayout.LayoutParams viewweight = new LinearLayout.LayoutParams(vwidth, vheight);
        buttonLUN.setLayoutParams(viewweight);

        // commit writes synchronously, so Day is stored before the reload starts.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Day", "1");
        editor.commit();
        Write_List();

    }

    /**
     * Same steps as LUN for day 2 with its own background colour; resetbuttons runs before the
     * text size is read, so the 60% growth starts from the base size.
     */
    public void MAR(View v) {
        Day = "2";//selezionato
        resetbuttons();
        LO.setBackgroundColor(Color.parseColor("#ddffd1"));
        buttonMAR.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(buttonMAR.getTextSize() + ((60 * buttonMAR.getTextSize() / 100))));     // +60%
        buttonMAR.setTextColor(Color.parseColor("#000000"));
        // layoutbutton standard
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) buttonMAR.getLayoutParams();
        int vwidth = lParam.width;
        int vheight = lParam.height;
        int nwidth = vwidth + ((15 * vwidth / 100));
        int nheight = vheight + ((15 * vheight / 100));
        vwidth = nwidth;
        vheight = nheight;
        LinearLayout.LayoutParams viewweight = new LinearLayout.LayoutParams(vwidth, vheight);
        buttonMAR.setLayoutParams(viewweight);
        //
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Day", "2");
        editor.commit();
        Write_List();

    }

    /**
     * Same steps for day 3. The background is set before resetbuttons here, which changes nothing
     * because resetbuttons only touches the buttons.
     */
    public void MER(View v) {
        Day = "3";//selezionato
        LO.setBackgroundColor(Color.parseColor("#ffe8c3"));
        resetbuttons();
        buttonMER.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(buttonMER.getTextSize() + ((60 * buttonMER.getTextSize() / 100))));     // +60%
        buttonMER.setTextColor(Color.parseColor("#000000"));
        // layoutbutton standard
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) buttonMER.getLayoutParams();
        int vwidth = lParam.width;
        int vheight = lParam.height;
        int nwidth = vwidth + ((15 * vwidth / 100));
        int nheight = vheight + ((15 * vheight / 100));
        vwidth = nwidth;
        vheight = nheight;
        LinearLayout.LayoutParams viewweight = new LinearLayout.LayoutParams(vwidth, vheight);
        buttonMER.setLayoutParams(viewweight);
        //
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Day", "3");
        editor.commit();
        Write_List();

    }

    /**
     * Same steps for day 4 with its own background colour and button.
     */
    public void GIO(View v) {
        Day = "4";//selezionato
        LO.setBackgroundColor(Color.parseColor("#ededed"));
        resetbuttons();
        buttonGIO.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(buttonGIO.getTextSize() + ((60 * buttonGIO.getTextSize() / 100))));     // +60%
        buttonGIO.setTextColor(Color.parseColor("#000000"));
        // layoutbutton standard
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) buttonGIO.getLayoutParams();
        int vwidth = lParam.width;
        int vheight = lParam.height;
        int nwidth = vwidth + ((15 * vwidth / 100));
        int nheight = vheight + ((15 * vheight / 100));
        vwidth = nwidth;
        vheight = nheight;
        LinearLayout.LayoutParams viewweight = new LinearLayout.LayoutParams(vwidth, vheight);
        buttonGIO.setLayoutParams(viewweight);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Day", "4");
        editor.commit();
        Write_List();

    }

    /**
     * Same steps for day 5 with its own background colour and button.
     */
    public void VEN(View v) {
        Day = "5";//selezionato
        LO.setBackgroundColor(Color.parseColor("#d1e2ff"));
        resetbuttons();
        buttonVEN.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(buttonVEN.getTextSize() + ((60 * buttonVEN.getTextSize() / 100))));     // +60%
        buttonVEN.setTextColor(Color.parseColor("#000000"));
        // layoutbutton standard
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) buttonVEN.getLayoutParams();
        int vwidth = lParam.width;
        int vheight = lParam.height;
        int nwidth = vwidth + ((15 * vwidth / 100));
        int nheight = vheight + ((15 * vheight / 100));
        vwidth = nwidth;
        vheight = nheight;
        LinearLayout.LayoutParams viewweight = new LinearLayout.LayoutParams(vwidth, vheight);
        buttonVEN.setLayoutParams(viewweight);
        //
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Day", "5");
        editor.commit();
        Write_List();

    }

    /**
     * Same steps for day 6 with its own background colour and button.
     */
    public void SAB(View v) {
        Day = "6";//selezionato
        LO.setBackgroundColor(Color.parseColor("#fffde0"));
        resetbuttons();
        buttonSAB.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(buttonSAB.getTextSize() + ((60 * buttonSAB.getTextSize() / 100))));     // +60%
        buttonSAB.setTextColor(Color.parseColor("#000000"));
        // layoutbutton standard
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) buttonSAB.getLayoutParams();
        int vwidth = lParam.width;
        int vheight = lParam.height;
        int nwidth = vwidth + ((15 * vwidth / 100));
        int nheight = vheight + ((15 * vheight / 100));
        vwidth = nwidth;
        vheight = nheight;
        LinearLayout.LayoutParams viewweight = new LinearLayout.LayoutParams(vwidth, vheight);
        buttonSAB.setLayoutParams(viewweight);
        //
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Day", "6");
        editor.commit();
        Write_List();

    }

    /**
     * Same steps for day 7 with its own background colour and button.
     */
    public void DOM(View v) {
        Day = "7";//selezionato
        LO.setBackgroundColor(Color.parseColor("#ffd9db"));
        resetbuttons();
        buttonDOM.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(buttonDOM.getTextSize() + ((60 * buttonDOM.getTextSize() / 100))));     // +60%
        buttonDOM.setTextColor(Color.parseColor("#000000"));
        // layoutbutton standard
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) buttonDOM.getLayoutParams();
        int vwidth = lParam.width;
        int vheight = lParam.height;
        int nwidth = vwidth + ((15 * vwidth / 100));
        int nheight = vheight + ((15 * vheight / 100));
        vwidth = nwidth;
        vheight = nheight;
        LinearLayout.LayoutParams viewweight = new LinearLayout.LayoutParams(vwidth, vheight);
        buttonDOM.setLayoutParams(viewweight);
        //
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Day", "7");
        editor.commit();
        Write_List();

    }

    /**
     * Moves back one week but not below 1. Write_List runs even at week 1 and reloads the same
     * week.
     */
    public void PrevWeek(View v) {

        if (Integer.parseInt(Week) > 1) {
            Week = Integer.toString(Integer.parseInt(Week) - 1);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Week", Week);
            editor.commit();
        }
        Write_List();

    }

    public void NextWeek(View v) {


        // No upper limit. The Write_List below calls insertMenu for the seven days of the new
        // week.
        Week = Integer.toString(Integer.parseInt(Week) + 1);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Week", Week);
        editor.commit();
        Write_List();

    }

    /**
     * Writes the menu text of the source day and week, recorded by the options dialog, over the
     * selected day and week, then reloads and hides the copy bar. The local menu shadows the
     * field, which Write_List refreshes.
     */
    public void Copy_Day_to_Day(View v) {
        mydb = new DBHelper(this.getApplicationContext());
        String menu = mydb.getMenu(Day_original_copy, Week_original_copy);
        Integer id_From_DWM;
        id_From_DWM = mydb.getIdFromDayWeek(Day, Week);
        mydb.updateMenu(id_From_DWM, Day, Week, menu);
        Write_List();
        copy_bar.setVisibility(View.GONE);
    }

    /**
     * Puts all seven day buttons back to the base text size, grey colour and square size from
     * dimens. The day handlers call it before they enlarge the chosen button.
     */
    public void resetbuttons() {
        buttonLUN.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonLUN.setTextColor(Color.parseColor("#82424242"));
        buttonMAR.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonMAR.setTextColor(Color.parseColor("#82424242"));
        buttonMER.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonMER.setTextColor(Color.parseColor("#82424242"));
        buttonGIO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonGIO.setTextColor(Color.parseColor("#82424242"));
        buttonVEN.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonVEN.setTextColor(Color.parseColor("#82424242"));
        buttonSAB.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonSAB.setTextColor(Color.parseColor("#82424242"));
        buttonDOM.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonDOM.setTextColor(Color.parseColor("#82424242"));
        // resetto anche la dimensione del layout
        float size = getResources().getDimension(R.dimen.day_week_btn);
        // One params object is shared by all seven buttons, so each gets the same width and
        // height.
        LinearLayout.LayoutParams viewweight = new LinearLayout.LayoutParams(Math.round(size), Math.round(size));
        buttonLUN.setLayoutParams(viewweight);
        buttonMAR.setLayoutParams(viewweight);
        buttonMER.setLayoutParams(viewweight);
        buttonGIO.setLayoutParams(viewweight);
        buttonVEN.setLayoutParams(viewweight);
        buttonSAB.setLayoutParams(viewweight);
        buttonDOM.setLayoutParams(viewweight);
    }

    /**
     * Writes the day name and week numbers into the header. Example: Day 3 and Week 2 give the
     * third day's name with week 2, previous label week 1 and next label week 3. At week 1 the
     * previous arrow turns grey and its label shows --, in line with PrevWeek's floor.
     */
    private void UpdateWeekLabel() {
        TextView PreviousWeekLabel, NextWeekLabel, TextViewTitoloSavedMeal, TotP;
        ImageButton ButtonPrevWeek;
        String vDay = "";
        // A Day outside 1 to 7 leaves the day name empty.
        switch (Integer.parseInt(Day)) {
            case 1:
                vDay = getString(R.string.Lunedi);
                break;
            case 2:
                vDay = getString(R.string.Martedi);
                break;
            case 3:
                vDay = getString(R.string.Mercoledi);
                break;
            case 4:
                vDay = getString(R.string.Giovedi);
                break;
            case 5:
                vDay = getString(R.string.Venerdi);
                break;
            case 6:
                vDay = getString(R.string.Sabato);
                break;
            case 7:
                vDay = getString(R.string.Domenica);
                break;
        }
        PreviousWeekLabel = findViewById(R.id.PreviousWeekLabel);
        ButtonPrevWeek = (ImageButton) findViewById(R.id.buttonprevweek);
        NextWeekLabel = findViewById(R.id.NextWeekLabel);
        TextViewTitoloSavedMeal = findViewById(R.id.TextViewTitoloSavedMeal);
        TotP = findViewById(R.id.Tot_p);
        ButtonPrevWeek.setImageResource(R.drawable.prev_blue);
        PreviousWeekLabel.setText(getString(R.string.Settimana) + " " + Integer.toString(Integer.parseInt(Week) - 1));
        NextWeekLabel.setText(getString(R.string.Settimana) + " " + Integer.toString(Integer.parseInt(Week) + 1));
        TextViewTitoloSavedMeal.setText(getString(R.string.Menu) + " " + getString(R.string.Settimana_min) + " " + Week);
        TotP.setText(vDay + "\n" + getString(R.string.Settimana) + " " + Week);

        if (Week.equals("1")) {
            ButtonPrevWeek.setImageResource(R.drawable.prev_grey);
            PreviousWeekLabel.setText(getString(R.string.Settimana) + " --");

        }
    }

    /**
     * Options dialog with three buttons: shopping list, copy day and close.
     */
    public void btnOpzioniMP(View v) {
        Dialog dialog;
        // From Lollipop on the dialog uses the Material light dialog theme; before it, the default
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(MenuPlanner.this, android.R.style.Theme_Material_Light_Dialog);
        } else {
            dialog = new Dialog(MenuPlanner.this);
        }
        dialog.setContentView(R.layout.dialog_custom_option_mp);
        dialog.setTitle(R.string.Opzioni_MP_title);
        //------------------------------------------------------------------------------------------
        final Button btnListaSpesa = (Button) dialog.findViewById(R.id.btnListaSpesa);
        final Button btnCopiaGiornoMenu = (Button) dialog.findViewById(R.id.btnCopiaGiornoMenu);
        final Button btnEsci = (Button) dialog.findViewById(R.id.btnEsci);
        //------------------------------------------------------------------------------------------
        final Dialog finalMyDialog = dialog;
        btnEsci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalMyDialog.dismiss();
            }
        });
        // Copy writes nothing yet: it records the current day and week as the source and shows
        // copy_bar, and Copy_Day_to_Day later writes them into whatever day and week is selected
        // then.
        btnCopiaGiornoMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                copy_bar.setVisibility(View.VISIBLE);
                Day_original_copy = Day;
                Week_original_copy = Week;
                finalMyDialog.dismiss();
            }
        });
        // Spesa opens the day picker, and this dialog closes right after.
        btnListaSpesa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Spesa();
                finalMyDialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Day picker for the shopping list: each checked box adds its day number, and OK passes the
     * list to CreaSpesa for the current week. OK leaves the picker open; only Exit dismisses it.
     */
    public void Spesa() {
        Dialog myDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myDialog = new Dialog(MenuPlanner.this, android.R.style.Theme_Material_Light_Dialog);
        } else {
            myDialog = new Dialog(MenuPlanner.this);
        }
        myDialog.setContentView(R.layout.dialog_custom_spesa);
        myDialog.setTitle(R.string.Creazione_Lista_Spesa);
        //------------------------------------------------------------------------------------------
        final Button btnOk = (Button) myDialog.findViewById(R.id.btnOk);
        final Button btnExit = (Button) myDialog.findViewById(R.id.btnExit);
        final CheckBox checkBoxLUN = (CheckBox) myDialog.findViewById(R.id.checkBoxLUN);
        final CheckBox checkBoxMAR = (CheckBox) myDialog.findViewById(R.id.checkBoxMAR);
        final CheckBox checkBoxMER = (CheckBox) myDialog.findViewById(R.id.checkBoxMER);
        final CheckBox checkBoxGIO = (CheckBox) myDialog.findViewById(R.id.checkBoxGIO);
        final CheckBox checkBoxVEN = (CheckBox) myDialog.findViewById(R.id.checkBoxVEN);
        final CheckBox checkBoxSAB = (CheckBox) myDialog.findViewById(R.id.checkBoxSAB);
        final CheckBox checkBoxDOM = (CheckBox) myDialog.findViewById(R.id.checkBoxDOM);
        // ---------------------------------------------------------------------------------------
        final Dialog finalMyDialog = myDialog;
        // Days are added in order 1 to 7, so the list follows the week from the first day.
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<Integer> ListDay = new ArrayList<>();
                ListDay.clear();
                if (checkBoxLUN.isChecked()) {
                    ListDay.add(1);
                }
                if (checkBoxMAR.isChecked()) {
                    ListDay.add(2);
                }
                if (checkBoxMER.isChecked()) {
                    ListDay.add(3);
                }
                if (checkBoxGIO.isChecked()) {
                    ListDay.add(4);
                }
                if (checkBoxVEN.isChecked()) {
                    ListDay.add(5);
                }
                if (checkBoxSAB.isChecked()) {
                    ListDay.add(6);
                }
                if (checkBoxDOM.isChecked()) {
                    ListDay.add(7);
                }
                // With no box checked the list is empty and the shopping list dialog shows no
                // lines.
                CreaSpesa(ListDay);
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalMyDialog.dismiss();
                return;
            }
        });
        myDialog.show(); //fine btn Spesa
    }

    /**
     * Builds the shopping list for the given days of the current week in two merges, first within
     * each day and then across days, prints one line per food with its total grams and offers to
     * share it. It overwrites the fields menu, ListaIdPasti and ListaIdCibiSel, so it returns
     * while a load runs and ends with Write_List to load the current day again.
     */
    public void CreaSpesa(ArrayList<Integer> ListDay) {
        if (lockUI == 1) return; // la lista è ancora in caricamento
        // All four lists start empty, so a second run does not add to the first.
        ListaIdCibiSelSPESA.clear();
        ListaPesiSelSPESA.clear();
        ListaIdCibiSelSPESAFILTRATA.clear();
        ListaPesiSelSPESAFILTRATA.clear();
        //********************* Creo Lista della Spesa (non filtrata)***************************************************************************************************
        for (int i = 0; i < ListDay.size(); i++) {
            mydb = new DBHelper(this.getBaseContext());
            // menu is overwritten with each chosen day's text; the Write_List at the end reads the
            // current day's again.
            menu = mydb.getMenu(Integer.toString(ListDay.get(i)), Week);
            String[] listaIdPasti = menu.split(",");
            ListaIdPasti.clear();
            // As in the loader, NA entries are skipped and every other entry is parsed as a meal
            // id.
            for (int x = 0; x < listaIdPasti.length; x++) {

                    if(!(listaIdPasti[x].equals("NA"))) {
                        ListaIdPasti.add(Integer.parseInt(listaIdPasti[x]));
                    }
            }
            // le liste accumulano gli alimenti di tutti i pasti del giorno
            ListaIdCibiSel.clear(); //Pulisco le liste
            // Cleared once per day, not per meal, so the foods of all that day's meals merge here.
            ListaPesiSel.clear();
            for (int z = 0; z < ListaIdPasti.size(); z++) {
                // A meal with no record adds nothing to the list.
                rs = mydb.getDataDinner(ListaIdPasti.get(z));
                //------------------------------------------------------------------------------
                if (rs.getCount() == 0) {
                    // pasto vuoto
                } else {
                    // Only the food and amount columns are read; the list does not need the meal
                    // name.
                    rs.moveToFirst();
                    //*******************
                    String foodlist = rs.getString(rs.getColumnIndex("foodlist"));
                    String qntlist = rs.getString(rs.getColumnIndex("qntlist"));
                    //************************************
                    rs.close();
                    //************* dati zonaget **************
                    String[] ArrayComp = foodlist.split(",");  //splitto in una nuova lista "ArrayComp" in modo da avere il codice di ogni cibo
                    String[] ArrayQuant = qntlist.split(",");  //e la sua dose recupero anche foodlist + qntlist
                    //*****************************************
                    for (int j = 0; j < ArrayComp.length; j++) {//Ciclo tutti gli alimenti di un determinato pasto
                        // A food already in the day's list gets its grams added. Example: 100 g of
                        // food 12 at one meal and 50 g at another give one entry of 150 g.
                        if (ListaIdCibiSel.contains(Integer.parseInt(ArrayComp[j]))) {//se è già contenuto lo SOMMA
                            Integer MyIdPJ;
                            MyIdPJ = ListaIdCibiSel.indexOf(Integer.parseInt(ArrayComp[j]));
                            ListaPesiSel.set(MyIdPJ, ListaPesiSel.get(MyIdPJ) + (Integer.parseInt(ArrayQuant[j])));
                        } else {//altrimenti lo aggiungo agli altri componenti
                            ListaIdCibiSel.add(Integer.parseInt(ArrayComp[j]));
                            ListaPesiSel.add(Integer.parseInt(ArrayQuant[j]));
                        }
                    }
                    ArrayList<Float> zoneResults = mydb.getZoneResults(ListaIdCibiSel,ListaPesiSel, PDCASSstate,VegProtstate,Custom_mB_P, Custom_mB_C, Custom_mB_G);
                    if (zoneResults.get(3) == 9999 && zoneResults.get(4) == 9999 && zoneResults.get(5) == 9999 && zoneResults.get(6) == 9999) {
                        // alimento mancante: la lista della spesa non cambia
                    }
                }
                if (rs != null) rs.close();
            }
            // aggiungo gli alimenti del giorno alla lista della spesa
            for (int k = 0; k < ListaIdCibiSel.size(); k++) {
                // Copies the day's merged foods to the overall list; a food used on two days
                // appears here twice, once per day.
                ListaPesiSelSPESA.add(ListaPesiSel.get(k));
                ListaIdCibiSelSPESA.add(ListaIdCibiSel.get(k));
            }
            if (rs != null) rs.close();
        }
        //*********************************** Creo Lista filtrata *********************************************************************************************************
        try {
            // Second merge, across days. Example: food 12 with 150 g on the first day and 80 g on
            // the second ends as one 230 g entry, kept in the order foods were first seen.
            for (int v = 0; v < ListaIdCibiSelSPESA.size(); v++) {
                if (ListaIdCibiSelSPESAFILTRATA.contains(ListaIdCibiSelSPESA.get(v))) {//se è già contenuto lo SOMMA
                    Integer MyIdPJ;
                    MyIdPJ = ListaIdCibiSelSPESAFILTRATA.indexOf(ListaIdCibiSelSPESA.get(v));
                    ListaPesiSelSPESAFILTRATA.set(MyIdPJ, ListaPesiSelSPESAFILTRATA.get(MyIdPJ) + ListaPesiSelSPESA.get(v));
                } else {//altrimenti lo aggiungo
                    ListaIdCibiSelSPESAFILTRATA.add(ListaIdCibiSelSPESA.get(v));
                    ListaPesiSelSPESAFILTRATA.add(ListaPesiSelSPESA.get(v));
                }
            }
        } catch (Exception e) {
            // A failure tags the mail subject with MP01 and offers to send the database; the text
            // below is still built from whatever was merged.
            ErrorCode="MP01";

            Error_SendDatabase();
        }
        //********************************** Creo il testo della lista *****************************************************************************
        Spesa = "";
        try {
            for (int i = 0; i < ListaIdCibiSelSPESAFILTRATA.size(); i++) {
                // Looks up each food's name by id; any failure here replaces the whole text with
                // the error string.
                Cursor food = mydb.getData(ListaIdCibiSelSPESAFILTRATA.get(i));
                food.moveToFirst();
                String nameFood = food.getString(food.getColumnIndex("name"));
                // Amounts here are printed in grams whatever UNIT2 holds.
                Spesa = Spesa + "- " + (nameFood + " " + String.valueOf(ListaPesiSelSPESAFILTRATA.get(i)) + "g\n");
                food.close();
            }
        } catch (Exception e3) {
            Spesa = getString(R.string.Errore_Crezione_Spesa_VerificaPasti);
        }
        if (rs != null) rs.close();
        // List dialog: INVIA shares the text and Esci closes the dialog.
        AlertDialog.Builder dialogSpesa = new AlertDialog.Builder(this);
        dialogSpesa.setTitle(R.string.Lista_Della_Spesa);
        dialogSpesa.setMessage(Spesa);
        // cancel closes the list dialog before the chooser opens; the field Spesa still holds the
        // text.
        dialogSpesa.setPositiveButton(getString(R.string.INVIA), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
                try {
                    {
                        Intent speseInviaIntent = new Intent(Intent.ACTION_SEND);
                        speseInviaIntent.setType("text/plain");
                        speseInviaIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Lista_Della_Spesa));

                        // The footer appended depends on Constants.type: FREE and PRO each add
                        // their own string.
                        if(Constants.type== Constants.Type.FREE)
                        {
                            speseInviaIntent.putExtra(Intent.EXTRA_TEXT, Spesa + getString(R.string.Pasto_elaborato_con_free));
                        }
                        if(Constants.type== Constants.Type.PRO)
                        {
                            speseInviaIntent.putExtra(Intent.EXTRA_TEXT, Spesa + getString(R.string.Pasto_elaborato_con_pro));
                        }
                        // The chooser offers any app that takes plain text; a failure is only
                        // logged.
                        startActivity(Intent.createChooser(speseInviaIntent, "Share via..."));
                    }
                } catch (Exception e) {
                    Log.e("ERRORE", "Condividi Pasto");
                    e.printStackTrace();
                }
            }
        });
        dialogSpesa.setNegativeButton(getString(R.string.Esci), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        }); // fine negative button
        dialogSpesa.show();
        // Reloads the selected day, which also resets the fields menu and ListaIdPasti that the
        // loops above replaced.
        Write_List();

    }
    /**
     * Copies the app's database file to a folder on external storage off the UI thread, then in
     * onPostExecute opens a mail chooser with that copy attached. It is started only from the Yes
     * button in Error_SendDatabase.
     */
    private class ExportDatabaseFileTaskAndSendViaEmail extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(final String... args) {
            // The source is the dieta.db file in the databases folder of the app's data directory.
            File dbFile = new File(getApplicationInfo().dataDir + "/databases/dieta.db");
            // The target folder is created with its parents when missing; if that fails,
            // createNewFile below throws an IOException.
            File exportDir = new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/TempDBmail/", "");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            // The copy keeps the same file name, which onPostExecute builds again to attach it.
            File file = new File(exportDir, dbFile.getName());
            try {
                file.createNewFile();
                this.copyFile(dbFile, file);
                // Returns false on any IOException, and onPostExecute then shows the DBerror
                // toast.
                return true;
            } catch (IOException e) {
                Log.e("mypck", e.getMessage(), e);
                return false;
            }
        }

        /**
         * On failure only the DBerror toast is shown and no mail is started.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (!success) {
                Toast.makeText(MenuPlanner.this, R.string.DBerror, Toast.LENGTH_LONG).show();
                return;
            }
            //ok, send via intent to email program
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String version = pInfo.versionName;

            // Attached through a file Uri pointing at the copy made above.
            Uri sendu = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/TempDBmail/" + "dieta.db"));
            Intent localIntent;
            localIntent = new Intent(Intent.ACTION_SEND);
            // The mail goes to a fixed recipient with the database copy as its stream and a fixed
            // body text.
            localIntent.setType("vnd.android.cursor.dir/email");
            localIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            localIntent.putExtra(Intent.EXTRA_STREAM, sendu);
            localIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.CiaoProblemaAppMailConDB));
            // The subject carries the edition, language code, version name, device, model and
            // ErrorCode.
            if(Constants.type== Constants.Type.FREE) {
                localIntent.putExtra(Intent.EXTRA_SUBJECT, "Free App Info "+Lingua+" " + version + " " + Build.DEVICE + " " + Build.MODEL + " "+ErrorCode);
            }
            else
            {
                localIntent.putExtra(Intent.EXTRA_SUBJECT, "Pro App Info "+Lingua+" " + version + " " + Build.DEVICE + " " + Build.MODEL + " "+ErrorCode);
            }
            // With no app able to take the mail, a NoClient toast is shown.
            try {
                startActivity(Intent.createChooser(localIntent, "Mail..."));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(MenuPlanner.this, R.string.NoClient,Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Copies the whole source with one transferTo call from position 0; both channels are
         * closed in finally, also when the transfer throws.
         */
        void copyFile(File src, File dst) throws IOException {
            FileChannel inChannel = new FileInputStream(src).getChannel();
            FileChannel outChannel = new FileOutputStream(dst).getChannel();
            try {
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }
    /**
     * From API 23 asks for WRITE_EXTERNAL_STORAGE when it is not granted, then asks whether to
     * send the database. The question appears straight after the request, without waiting for the
     * permission answer.
     */
    public void Error_SendDatabase() {
        // Runtime permission checks exist from API 23; on earlier versions the question is asked
        // straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                // ask for permissions
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Errore Inaspettato!");
        builder.setMessage(R.string.HaiUnProblemaAllegaDb);
        // Yes starts the copy-and-mail task; No only closes the dialog.
        builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new ExportDatabaseFileTaskAndSendViaEmail().execute("");
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
    /**
     * Request code passed with the storage permission request.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Runs only for the configuration changes the activity declares it handles itself; recreate
     * then rebuilds the activity, so a new onCreate reloads preferences and the list.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new layout is bound and its list loaded by a fresh onCreate.
        setContentView(R.layout.activity_menu_planner);
        recreate();
    }
    /**
     * Turns grams into pounds and ounces as text: grams / 453.59237 gives pounds, the whole part
     * is the pounds and the fraction times 16 the ounces with two decimals. Example: 500 g is
     * 1.1023 lb and gives 1:1.64; 100 g is 0.2205 lb and gives just 3.53, because a pound count of
     * 0 is left out.
     */
    public String kToLbs (float grams){
        float lbs = (float) (grams / 0.45359237 / 1000.0);
        float oz = (lbs - ((float)Math.floor(lbs))) * 16;
        float wholeLbs = (float) Math.floor(lbs);
        // floor has already made wholeLbs whole, so round only turns it into an int.
        int lb = Math.round(wholeLbs); //Per trovare le lib intere
        // String.format uses the default locale, so the decimal separator follows the device
        // language.
        String oz2Str = String.format("%.2f",oz);//Per trovare le oncie
        String result;
        result= Integer.toString(lb);
        if(lb!=0) {result = result + ":" + oz2Str;}
        else { result = oz2Str;}
        return result;
    }
}
