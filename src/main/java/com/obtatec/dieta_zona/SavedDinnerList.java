/*
 * Shows the user's saved meal compositions, filtered by a meal-type code (TipoPasto) and by the
 * search text, and lets the user open, modify, rename or delete one of them, or pick one for a
 * meal plan. Every reload goes through Write_List. When the BlocchiPasti preference is 1,
 * Write_List runs Write_list_Async_task, which computes each meal's macro totals with
 * DBHelper.getZoneResults and updates a progress bar. Otherwise it builds a name-only list
 * synchronously. The lockUI field, set in the task's onPreExecute and cleared in onPostExecute,
 * keeps two background loads from running at once. mydb is assigned only inside a list load, so
 * the row and button handlers depend on a load having already run.
 */
package com.obtatec.dieta_zona;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obtatec.dieta_zona.CustomAdapter.CustomAdapter3;
import com.obtatec.dieta_zona.CustomAdapter.CustomAdapter3_simple;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Run in one of two modes. When launched with any extras, a tapped row replaces one slot of a
 * meal-plan string and returns to MenuPlanner. Without extras, a tapped row opens a dialog of
 * actions on that saved meal.
 */
public class SavedDinnerList extends AppCompatActivity {
    SearchView sv;
    /**
     * Type code passed to getFilteredDinner. The filter methods set "2" for breakfasts, "1" for
     * snacks, "0" for lunches and an empty string in filtratutto; the default of "2" matches the
     * filter applied at start.
     */
    String TipoPasto = "2";
    ListView listView;
    /**
     * Replaced with a new DBHelper on every list load, in the background thread for the async
     * path, and then reused by the dialogs and the recipe insertion.
     */
    DBHelper mydb;
    Cursor rs;

    /**
     * Parallel lists from the last load: index i of array_id_list is the id of the row at position
     * i, and array_name_list holds its name.
     */
    ArrayList<String> array_name_list;
    ArrayList<String> array_id_list;
    /**
     * Id of the meal most recently tapped. The nested dialogs read it instead of receiving it as
     * an argument.
     */
    int idpasto = 0;
    /**
     * When the NuoveRicette preference equals VerNuoveRicette (1), the new-recipes button stays
     * hidden on every later start.
     */
    int NuoveRicette, VerNuoveRicette;
    String Lingua;
    SharedPreferences preferences;
    /**
     * Current search text, with each apostrophe already turned into %. The async load reads this
     * field rather than its argument.
     */
    String KeySearch="";
    /**
     * True only until the search field first gains focus, so only that first focus is cleared.
     */
    private boolean activityStartup = true;
    View LO;
    Button buttonTUTTO, buttonCOLAZIONI, buttonSPUNTINI, buttonPRANZI, BottoneNuoveRicette;
    int intTipoPasto;
    private CustomAdapter3 adapter3;
    List list;
    ProgressBar pb;
    /**
     * Read from preferences in onCreate. VegProtstate and PDCASSstate are passed through to
     * getZoneResults. BlocchiPasti selects the detailed (1) or name-only list.
     */
    int VegProtstate, PDCASSstate, BlocchiPasti;
    /**
     * Per-block macro values forwarded to getZoneResults. The preferences supply them, falling
     * back to 7, 9 and 3.
     */
    float Custom_mB_P = 7, Custom_mB_C = 9, Custom_mB_G = 3;
    /**
     * Plan-selection data from the launching intent. Entry 0 is the meal slot (0 to 5) and entry 1
     * the day (1 to 7). A non-null value switches row taps to plan mode.
     */
    int[] MPselDDW = null;
    /**
     * Comma-separated meal ids, one per plan slot. One of them is replaced by the tapped row's id.
     */
    String MPoldMP = null;
    /**
     * Reusable buffers holding one meal's food ids and weights. They are cleared and refilled for
     * each meal during the async load.
     */
    ArrayList<Integer> ListaIdCibiSel,ListaPesiSel;
    int storedUNITstate=0;
    /**
     * 1 while a background load is in progress. Write_List then ignores new requests.
     */
    int lockUI = 0;

    /**
     * Builds the UI, reads preferences, chooses the initial filter or plan mode, loads the list
     * and installs the row-click handler with its dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_dinner_list);
        LO = findViewById(R.id.LOPastiSalvati);
        buttonTUTTO = (Button) findViewById(R.id.buttonTUTTO);
        buttonPRANZI = (Button) findViewById(R.id.buttonPRANZI);
        buttonSPUNTINI = (Button) findViewById(R.id.buttonSPUNTINI);
        buttonCOLAZIONI = (Button) findViewById(R.id.buttonCOLAZIONI);
        sv = (SearchView) findViewById(R.id.DinnerSearchView);
        // Hidden by default. It is shown only for an Italian locale, and hidden again below once
        // the recipes were added or dismissed.
        BottoneNuoveRicette = (Button) findViewById(R.id.NuoveRicette);BottoneNuoveRicette.setVisibility(View.GONE);
        ListaIdCibiSel = new ArrayList<Integer>();
        ListaPesiSel = new ArrayList<Integer>();
        TextView MPmodetv = (TextView) findViewById(R.id.MP_insert_mode);
        listView = (ListView) findViewById(R.id.listView1);
        pb = (ProgressBar) findViewById(R.id.progressBar1);
        pb.setProgress(0);
        Lingua = Locale.getDefault().getLanguage();
        if(Lingua.equals("it")) BottoneNuoveRicette.setVisibility(View.VISIBLE);
        sv.setIconifiedByDefault(false);
        // Drops the focus the search field takes automatically on launch. Later focus changes are
        // left alone because activityStartup is then false.
        sv.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && activityStartup) {
                    sv.clearFocus();
                    activityStartup = false;
                }
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        BlocchiPasti = preferences.getInt("BlocchiPasti", 1);
        PDCASSstate = preferences.getInt("PDCASS", 1);
        VegProtstate = preferences.getInt("VEGPROT", 1);
        Custom_mB_P = preferences.getFloat("Custom_mB_P", 7f);
        Custom_mB_C = preferences.getFloat("Custom_mB_C", 9f);
        Custom_mB_G = preferences.getFloat("Custom_mB_G", 3f);
        storedUNITstate = preferences.getInt("UNIT2", 0); //0 gr, 1 lbs

        // With no extras the breakfast filter is applied. That filter already calls Write_List. On
        // the async path the call in onPreExecute has set lockUI, so the later
        // Write_List(KeySearch) below is skipped. On the name-only path the list is simply built
        // twice.
        Bundle extras2 = getIntent().getExtras();
        if (extras2 == null) {
            filtracolazioni(null);
        }

        // Any non-null extras bundle is treated as plan mode, so callers that pass extras must
        // include both MPselDDW, with at least two entries, and MPoldMP.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            MPselDDW = extras.getIntArray("MPselDDW");
            MPoldMP = extras.getString("MPoldMP");
            MPmodetv.setVisibility(View.VISIBLE);
            String Pasto = "";
            String Giorno = "";
            // Maps the plan slot to a label and a list filter. Slot 0 gets breakfasts, slots 1, 3
            // and 5 get snacks, and slots 2 and 4 get lunches. Any other value leaves the label
            // empty and applies no filter.
            switch (MPselDDW[0]) {
                case 0:
                    Pasto = getString(R.string.Colazione_art);
                    filtracolazione();
                    break;
                case 1:
                    Pasto = getString(R.string.Spuntino_Matt_art);
                    filtraspuntino();
                    break;
                case 2:
                    Pasto = getString(R.string.Pranzo_art);
                    filtrapranzo();
                    break;
                case 3:
                    Pasto = getString(R.string.Merenda_art);
                    filtraspuntino();
                    break;
                case 4:
                    Pasto = getString(R.string.Cena_art);
                    filtrapranzo();
                    break;
                case 5:
                    Pasto = getString(R.string.Suntino_ser_art);
                    filtraspuntino();
                    break;
            }
            switch (MPselDDW[1]) { //Giorno Selezionato
                case 1:
                    Giorno = getString(R.string.Lunedi);
                    break;
                case 2:
                    Giorno = getString(R.string.Martedi);
                    break;
                case 3:
                    Giorno = getString(R.string.Mercoledi);
                    break;
                case 4:
                    Giorno = getString(R.string.Giovedi);
                    break;
                case 5:
                    Giorno = getString(R.string.Venerdi);
                    break;
                case 6:
                    Giorno = getString(R.string.Sabato);
                    break;
                case 7:
                    Giorno = getString(R.string.Domenica);
                    break;
            }
            // Builds the banner from the meal label and day label. For example, it reads phrase +
            // meal + "of" phrase + day, with each part taken from string resources.
            MPmodetv.setText(getString(R.string.Selezione_frase_comp)+" "+Pasto+" "+getString(R.string.di_frase_comp)+" "+Giorno);
        } else {
            MPmodetv.setVisibility(View.GONE);
        }

        // Each keystroke reloads the list. Returning false from both callbacks leaves the
        // SearchView's own handling in place.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String svQuery) {
                return false;
            }
            public boolean onQueryTextChange(String svQueryText) {
                // Every apostrophe becomes %. For example, "l'uovo" is stored and searched as
                // "l%uovo". KeySearch is set before Write_List because the async path reads the
                // field.
                if (svQueryText.contains("'")) {
                    svQueryText = svQueryText.replace("'", "%");
                }
                KeySearch = svQueryText;
                Write_List(svQueryText);
                return false;
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        VerNuoveRicette = 1;
        NuoveRicette = preferences.getInt("NuoveRicette", 0);
        if (NuoveRicette == VerNuoveRicette)
            BottoneNuoveRicette.setVisibility(View.GONE);
        Write_List(KeySearch);
        // The row position indexes array_id_list, which the most recent load replaced. The row ids
        // therefore come from whichever load finished last.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> objAV, View objV, int positionId, long objId) {
                String itemId = array_id_list.get(positionId);
                idpasto = Integer.parseInt(itemId);
                // Plan mode rebuilds MPoldMP with the tapped id in slot MPselDDW[0]. For example,
                // "5,7,9,11,13,15" with slot 2 and id 42 becomes "5,7,42,11,13,15," and the
                // trailing comma is kept. split with limit 0 drops trailing empty pieces. A slot
                // index at or beyond the number of pieces is never written.
                if(MPselDDW!=null){
                    String[] MPoldMPpieces;
                    MPoldMPpieces = MPoldMP.split(",",0);
                    String NewMP = "";
                    for (int i = 0; i < MPoldMPpieces.length; i++) {
                        if (MPselDDW[0] == i) {
                            NewMP = NewMP + itemId + ",";
                        } else {
                            NewMP = NewMP + MPoldMPpieces[i] + ",";
                        }
                    }
                    Bundle MPbundle = new Bundle();
                    MPbundle.putString("newMP", NewMP);
                    Context ctx = getApplicationContext();
                    Intent MP = new Intent(ctx, MenuPlanner.class);
                    MP.putExtras(MPbundle);
                    // CLEAR_TOP brings back an existing MenuPlanner in the task and closes the
                    // activities above it, including this one, so the plan screen receives newMP.
                    MP.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(MP);

                }else {
                    // The second entry of idDinner is an action code read by CoreActivity. It is 0
                    // here, the confirm button changes it to 2 when the checkbox is ticked, and
                    // the modify button changes it to 4.
                    Bundle dataBundle = new Bundle();
                    dataBundle.putIntArray("idDinner", new int[]{idpasto, 0});
                    // The meal name is read and the cursor closed at once, before the dialog is
                    // built.
                    rs = mydb.getDataDinner(idpasto);
                    rs.moveToFirst();
                    String MealCompNam = rs.getString(rs.getColumnIndex("namedinn"));
                    if (!rs.isClosed()) {
                        rs.close();
                    }
                    Dialog dialog;
                    // Uses the Material light dialog theme on API 21 and later, and the default
                    // dialog theme before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dialog = new Dialog(SavedDinnerList.this,android.R.style.Theme_Material_Light_Dialog);
                    }else{
                        dialog = new Dialog(SavedDinnerList.this);
                    }
                    dialog.setContentView(R.layout.dialog_custom_load_dinner);
                    dialog.setTitle(R.string.ConfermaPasto);
                    TextView NomeMealComp = (TextView) dialog.findViewById(R.id.NomePasto);
                    NomeMealComp.setText(MealCompNam);
                    final Button btnsi = (Button) dialog.findViewById(R.id.btnLDSi);
                    Button btnno = (Button) dialog.findViewById(R.id.btnLDNo);
                    Button btnElimina = (Button) dialog.findViewById(R.id.btnEliminaPasto);
                    Button btnModifica = (Button) dialog.findViewById(R.id.btnModificaPasto);
                    Button btnModificaNomePasto = (Button) dialog.findViewById(R.id.btnModificaNomePasto);
                    final CheckBox checkboxAddToList = (CheckBox) dialog.findViewById(R.id.checkboxAddToList);
                    btnsi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the box is unticked, the temporary food and weight selections
                            // in preferences are emptied before CoreActivity starts. When ticked,
                            // they are kept and code 2 is sent. commit writes synchronously, so
                            // the values are stored before the next activity launches.
                            if(checkboxAddToList.isChecked()){
                                dataBundle.putIntArray("idDinner", new int[]{idpasto, 2});
                            }else{
                                SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = customPrefs.edit();
                                editor.putString("TempCibiSel", "");
                                editor.putString("TempPesiSel", "");
                                editor.commit();
                            }
                            Context ctx = getApplicationContext();
                            Intent myIntent = new Intent(ctx, CoreActivity.class);
                            myIntent.putExtras(dataBundle);
                            startActivity(myIntent);
                            dialog.dismiss();
                        }
                    });
                    // Modify always clears the temporary selections and sends action code 4 with
                    // the meal id.
                    btnModifica.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = customPrefs.edit();
                            editor.putString("TempCibiSel", "");
                            editor.putString("TempPesiSel", "");
                            editor.commit();
                            dataBundle.putIntArray("idDinner", new int[]{idpasto, 4});//4 modifica
                            Context ctx = getApplicationContext();
                            Intent i = new Intent(ctx, CoreActivity.class);
                            i.putExtras(dataBundle);
                            startActivity(i);
                            dialog.dismiss();
                        }
                    });
                    btnno.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Delete and rename each open a second dialog and then close this one. Both
                    // read the meal from idpasto.
                    btnElimina.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogDelFood();
                            dialog.dismiss();
                        }
                    });
                    btnModificaNomePasto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditDinner();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Guarded re-close of the shared cursor, which is already closed above unless
                    // another load reassigned rs in the meantime.
                    if (!rs.isClosed()) {
                        rs.close();
                    }
                }
            }

            // Asks for confirmation showing the meal name. On yes it deletes the row and reloads
            // with the current search text. Any exception from the delete or reload only shows a
            // toast.
            private void DialogDelFood() {
                AlertDialog.Builder build = new AlertDialog.Builder(SavedDinnerList.this);
                rs = mydb.getDataDinner(idpasto);
                rs.moveToFirst();
                String MealCompNam = rs.getString(rs.getColumnIndex("namedinn"));
                if (!rs.isClosed()) rs.close();
                build.setTitle(getString(R.string.Eliminare2));
                build.setMessage(getString(R.string.EliminarePasto2)+"\n"+MealCompNam);
                build.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            mydb.deleteDinner(idpasto);
                            Write_List(KeySearch);
                        } catch (Exception e) {
                            Toast.makeText(SavedDinnerList.this, "Delete Meal Error 01!", Toast.LENGTH_LONG).show();
                        }
                        dialog.cancel();
                    }
                });
                build.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                build.show();
            }

            // Offers three choices: edit opens the rename dialog, No cancels, and the neutral
            // button cancels and then opens the delete confirmation.
            private void DialogEditDelFood() {
                AlertDialog.Builder build = new AlertDialog.Builder(SavedDinnerList.this);
                build.setTitle(getString(R.string.Medifica));
                build.setMessage(getString(R.string.ConfermaModificaPasto));
                build.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       EditDinner();
                    }
                });
                build.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                build.setNeutralButton(getString(R.string.Elimina), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        DialogDelFood();
                    }
                });
                build.show();
            }

            // Rename dialog pre-filled with the current name. setCancelable(false) means only OK
            // or Cancel closes it.
            public void EditDinner() {
                LayoutInflater li = LayoutInflater.from(SavedDinnerList.this);
                View promptsView = li.inflate(R.layout.dialog_save_dinner, null);
                ContextThemeWrapper contextWrapper = new ContextThemeWrapper(SavedDinnerList.this, R.style.AlertDialogTheme);
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(contextWrapper);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                rs = mydb.getDataDinner(idpasto);
                rs.moveToFirst();
                String MealCompNam = rs.getString(rs.getColumnIndex("namedinn"));
                if (!rs.isClosed()) {
                    rs.close();
                }
                userInput.setText(MealCompNam);
                alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty name shows a toast and changes nothing. AlertDialog buttons
                        // close the dialog after the click, so the user must reopen it to retry.
                        if (userInput.getText().toString().matches("")) {
                            Toast.makeText(SavedDinnerList.this, R.string.InserireNomePasto, Toast.LENGTH_SHORT).show();
                        } else {
                            DateFormat df = DateFormat.getDateTimeInstance();
                            df.format(Calendar.getInstance().getTime());
                            // Only the name is supplied. The other arguments are passed as empty
                            // strings and nulls exactly as shown.
                            mydb.updateDinner(idpasto, userInput.getText().toString(), "", "", null, null);
                            Toast.makeText(SavedDinnerList.this, R.string.PastoSalvatoCorrettamente, Toast.LENGTH_SHORT).show();
                            Write_List(KeySearch);
                        }
                    }
                }).setView(promptsView).setNegativeButton(R.string.Cancella, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Background list load. It disables the filter buttons, search and list; builds one row per
     * meal with macro totals and a food subtitle; reports progress; then restores the UI and sets
     * the adapter. On repeated failure it offers to switch to the name-only list.
     */
    private class Write_list_Async_task extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Snapshot of the query at start. onPostExecute compares it with the live query to detect
         * typing during the load.
         */
        String svQueryText="";
        /**
         * Set to 1 when a meal failed three times in a row. onPostExecute then shows the fallback
         * dialog.
         */
        int ErroreOnUi = 0;
        @Override
        protected void onPreExecute() {
            buttonTUTTO.setEnabled(false);
            buttonPRANZI.setEnabled(false);
            buttonSPUNTINI.setEnabled(false);
            buttonCOLAZIONI.setEnabled(false);
            // Set here on the UI thread, synchronously inside execute(). Any Write_List call from
            // now until onPostExecute is therefore dropped.
            lockUI=1;
            sv.setEnabled(false);
            sv.setActivated(false);
            listView.setEnabled(false);
            svQueryText = sv.getQuery().toString();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Fresh lists are built on the background thread and published to the shared fields.
            // getFilteredDinner returns the ids at index 0 and the names at index 1.
            array_name_list = new ArrayList<String>();
            array_id_list = new ArrayList<String>();
            mydb = new DBHelper(getBaseContext());
            list = new LinkedList();
            try {
                ArrayList<ArrayList<String>> FilMealComp = mydb.getFilteredDinner(TipoPasto, KeySearch);
                array_id_list = FilMealComp.get(0);
                array_name_list = FilMealComp.get(1);
                list.clear();
                for (int i = 0; i < array_id_list.size(); i++) {
                    int contRs = 0;
                    // each meal is retried up to three times before the whole list is abandoned
                    while (true) {
                        try {
                            rs = mydb.getDataDinner(Integer.parseInt(array_id_list.get(i)));
                            rs.moveToFirst();
                            String MealCompFodList = rs.getString(rs.getColumnIndex("foodlist"));
                            String MealCompQntList = rs.getString(rs.getColumnIndex("qntlist"));
                            if (!rs.isClosed()) {
                                rs.close();
                            }
                            // foodlist and qntlist are comma lists read pairwise by index. A
                            // weight list shorter than the food list, or a non-numeric piece,
                            // throws and counts as a failed attempt.
                            String[] AliSel2 = MealCompFodList.split(",", 0);
                            String[] PesSel2 = MealCompQntList.split(",", 0);
                            ListaIdCibiSel.clear();
                            ListaPesiSel.clear();
                            for (int j = 0; j < AliSel2.length; j++) {
                                ListaIdCibiSel.add(Integer.parseInt(AliSel2[j]));
                                ListaPesiSel.add(Integer.parseInt(PesSel2[j]));
                            }
                            // Only indices 3 to 6 of the result are used, shown as P, C, G and
                            // Kcal. All four equal to 9999 produces a row with dashes and the
                            // not-found message.
                            ArrayList<Float> Results1 = mydb.getZoneResults(ListaIdCibiSel, ListaPesiSel, PDCASSstate, VegProtstate, Custom_mB_P, Custom_mB_C, Custom_mB_G);

                            if (Results1.get(3) == 9999 && Results1.get(4) == 9999 && Results1.get(5) == 9999 && Results1.get(6) == 9999) {
                                list.add(new Pasti(array_name_list.get(i), "---", "---", "---", "---", getString(R.string.Alimento_Non_Trovato), "", null));
                            } else {
                                String pp, pe, pg, pk;
                                // If any of P, C or G is below 10, all three get one decimal. For
                                // example, 8.26, 12.4 and 5 show as 8.3, 12.4 and 5.0, while 12,
                                // 15 and 11 show as 12, 15 and 11. Kcal never has decimals.
                                // String.format uses the default locale, so the separator may be a
                                // comma.
                                if (Results1.get(3) < 10 || Results1.get(4) < 10 || Results1.get(5) < 10) {
                                    pp = String.format("%.1f", Results1.get(3));
                                    pe = String.format("%.1f", Results1.get(4));
                                    pg = String.format("%.1f", Results1.get(5));
                                    pk = String.format("%.0f", Results1.get(6));
                                } else {
                                    pp = String.format("%.0f", Results1.get(3));
                                    pe = String.format("%.0f", Results1.get(4));
                                    pg = String.format("%.0f", Results1.get(5));
                                    pk = String.format("%.0f", Results1.get(6));
                                }

                                //Genera subtitle with weight
                                ArrayList<ArrayList<String>> GroupElemName = mydb.getAllComponetsFoods(ListaIdCibiSel);
                                // Names at index 1 must line up with ListaIdCibiSel, since index p
                                // of the names is paired with weight p.
                                ArrayList<String> GroupNameList = GroupElemName.get(1);
                                String SubName = "";
                                // Walks backwards and prepends, so the subtitle keeps the stored
                                // order. For example, Riso 30 and Ceci 50 give "Riso(30g),
                                // Ceci(50g), " before trimming. In pound mode a weight of 500
                                // gives "(1:1.64oz)".
                                for (int p = ListaIdCibiSel.size() - 1; p >= 0; p--) {
                                    String AliName = GroupNameList.get(p);
                                    Integer AliPes = ListaPesiSel.get(p);
                                    if(storedUNITstate==1) {
                                        SubName = AliName + "(" +kToLbs(AliPes)+"oz), "+ SubName;
                                    }else{
                                        SubName = AliName + "(" +AliPes+"g), "+ SubName;
                                    }
                                }
                                // Needs at least one food. An empty subtitle makes substring
                                // throw, which counts as a failed attempt.
                                SubName = SubName.substring(0, SubName.length() - 2); //remove last ", " from string

                                list.add(new Pasti(array_name_list.get(i), SubName, "P " + pp, "C " + pe, "G " + pg, "Kcal " + pk, "", null));
                            }
                            // Percentage of meals done. With 3 meals, progress goes 33, then 67
                            // (66.67 rounded), then 100.
                            float ProgressValuef = (float) (i + 1) / array_id_list.size() * 100;
                            int ProgressValuei = Math.round(ProgressValuef);
                            publishProgress(ProgressValuei);
                            break;
                        }catch(Exception e){
                            // After the third failure the exception leaves the retry loop and is
                            // absorbed by the outer catch. Rows already added stay in list, and
                            // the remaining meals are skipped.
                            contRs++;
                            if(contRs==3){
                                ErroreOnUi = 1;
                                throw e;
                            }
                        }finally{
                            if(rs!=null){
                                rs.close();
                            }
                            if (!rs.isClosed()){
                                rs.close();
                            }
                        }
                    }
                }
            }catch(Exception e){
            }
            // Always reports true. The outcome is signalled through ErroreOnUi and the contents of
            // list.
            return true;
        }
        @Override
        protected void onProgressUpdate(Integer... params) {
            super.onProgressUpdate(params);
            pb.setProgress(params[0]);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // lockUI is cleared before the requery check below, so that check can start a new
            // load.
            lockUI = 0;
            buttonTUTTO.setEnabled(true);
            buttonPRANZI.setEnabled(true);
            buttonSPUNTINI.setEnabled(true);
            buttonCOLAZIONI.setEnabled(true);
            sv.setEnabled(true);
            sv.setActivated(true);
            listView.setEnabled(true);
            // Built on the UI thread from the list field the background thread filled.
            CustomAdapter3 adapter3 = new CustomAdapter3(getApplicationContext(), R.layout.rowcustom_meals, list);
            listView.setAdapter(adapter3);
            // If the query changed while the list was loading, the load is run again with the new
            // text, after this list has its adapter. lockUI is already back to 0 here, so
            // Write_List is not blocked.
            if(!svQueryText.equals(sv.getQuery().toString())){
                if (svQueryText.contains("'")) {
                    svQueryText = svQueryText.replace("'", "%");
                }
                Write_List(svQueryText);
            }
            // OK stores BlocchiPasti = 0 and restarts this activity with the same intent. onCreate
            // reads the preference again, so later loads take the name-only path.
            if(ErroreOnUi==1){
                AlertDialog.Builder AlartDialError = new AlertDialog.Builder(SavedDinnerList.this);
                AlartDialError.setTitle("Ops...");
                AlartDialError.setMessage(getString(R.string.Errore_Lista_Blocchi_UI));
                AlartDialError.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("BlocchiPasti", 0);
                        editor.commit();
                        finish();
                        startActivity(getIntent());
                    }
                });
                AlartDialError.show();
            }
        }
    }

    /**
     * Single entry point for reloading. Calls made while a background load is running are dropped.
     * The name-only path runs on the UI thread, uses the svQueryText argument and fills every
     * detail field with an empty string.
     */
    private void Write_List(String svQueryText){
        if(BlocchiPasti==1){
            if(lockUI == 0) {
                new Write_list_Async_task().execute();
            }
        }else{
            array_name_list = new ArrayList<String>();
            array_id_list = new ArrayList<String>();
            mydb = new DBHelper(this);
            list = new LinkedList();
            try {
                ArrayList<ArrayList<String>> FilMealComp = mydb.getFilteredDinner(TipoPasto, svQueryText);
                array_id_list = FilMealComp.get(0);
                array_name_list = FilMealComp.get(1);
                for (int i = 0; i < array_name_list.size(); i++) {
                    list.add(new Pasti(array_name_list.get(i), "", "", "", "", "", "", null));
                }
                // Name-only rows use the simple adapter and row layout. A database error leaves
                // the previous adapter in place and shows a toast.
                CustomAdapter3_simple adapter3_simple = new CustomAdapter3_simple(getApplicationContext(), R.layout.rowcustom_meals_simple, list);
                listView.setAdapter(adapter3_simple);
            }catch (Exception e){
                Toast.makeText(this, "Write List Dinner Error 01!\nTry to Re-install App!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Converts grams to a pounds:ounces string, using 0.45359237 kg per pound and 16 ounces per
     * pound. For example, 500 g is 1.1023 lb, which gives "1:1.64", and 100 g is 0.2205 lb, which
     * gives just the ounces "3.53". Ounces always have two decimals in the default locale.
     */
    public String kToLbs(float gr) {
        float Libbre;
        Libbre = (float) (gr/0.45359237/1000);
        float Lib = (float) Math.floor(Libbre);
        int Libi = Math.round(Lib);
        float onz = (Libbre - Lib) * 16;
        String f = String.format("%.2f", onz);
        String Libs = Integer.toString(Libi);
        if(Libi!=0) {
            Libs = Libs + ":" + f;
        }else{
            Libs = f;
        }
        return Libs;
    }

    /**
     * Has the public (View) signature of a click handler. It sets the empty type code and
     * highlights the "all" button the same way the other filters highlight theirs.
     */
    public void filtratutto(View view) {
        TipoPasto = "";
        LO.setBackgroundColor(Color.parseColor("#ffffff"));
        Write_List(KeySearch);
        // Reset runs before the enlargement, so growth always starts from the base dimensions and
        // repeated taps do not compound.
        resetbuttons();
        float txt = buttonTUTTO.getTextSize();
        // Text grows by 40%. For example, 30 px becomes 42 px.
        float pxValue = txt + (40*txt)/100;
        buttonTUTTO.setTextSize(TypedValue.COMPLEX_UNIT_PX,Math.round(pxValue));
        buttonTUTTO.setTextColor(Color.parseColor("#000000"));
        intTipoPasto = 0;

        LinearLayout.LayoutParams parasv = (LinearLayout.LayoutParams) buttonTUTTO.getLayoutParams();
        int wf = parasv.width;
        int hf = parasv.height;
        // Width and height grow by 15% using integer division inside the parentheses. For example,
        // a width of 250 becomes 250 + 37 = 287. resetbuttons has just set explicit pixel sizes,
        // so these values are not layout constants.
        float wff = wf + (15*wf)/100;
        float hff = hf + (15*hf)/100;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(wff), Math.round(hff));
        buttonTUTTO.setLayoutParams(params);
    }
    /**
     * Click-handler wrapper. The private method is also called directly from onCreate in plan
     * mode.
     */
    public void filtrapranzi(View view) {
        filtrapranzo();
    }
    /**
     * Lunch filter with a light blue background. It follows the same order as filtratutto: reload,
     * reset and then enlarge.
     */
    private void filtrapranzo() {
        TipoPasto = "0";
        LO.setBackgroundColor(Color.parseColor("#D1E6FF"));
        Write_List(KeySearch);
        resetbuttons();
        float txt = buttonPRANZI.getTextSize();
        float pxValue = txt + (40*txt)/100;
        buttonPRANZI.setTextSize(TypedValue.COMPLEX_UNIT_PX,Math.round(pxValue));
        buttonPRANZI.setTextColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams parasv = (LinearLayout.LayoutParams) buttonPRANZI.getLayoutParams();
        int wf = parasv.width;
        int hf = parasv.height;
        float wff = wf + (15*wf)/100;
        float hff = hf + (15*hf)/100;
        LinearLayout.LayoutParams paramsf = new LinearLayout.LayoutParams(Math.round(wff), Math.round(hff));
        buttonPRANZI.setLayoutParams(paramsf);
    }
    /**
     * Click-handler wrapper for the snack filter. It is also reached directly from onCreate for
     * plan slots 1, 3 and 5.
     */
    public void filtraspuntini(View view) {
        filtraspuntino();
    }
    /**
     * Snack filter with a light green background. Its enlargement matches the lunch filter.
     */
    private void filtraspuntino() {
        TipoPasto = "1";
        LO.setBackgroundColor(Color.parseColor("#C6F2C6"));
        Write_List(KeySearch);
        resetbuttons();
        float txt = buttonSPUNTINI.getTextSize();
        float pxValue = txt + (40*txt)/100;
        buttonSPUNTINI.setTextSize(TypedValue.COMPLEX_UNIT_PX,Math.round(pxValue));
        buttonSPUNTINI.setTextColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams parasv = (LinearLayout.LayoutParams) buttonSPUNTINI.getLayoutParams();
        int wf = parasv.width;
        int hf = parasv.height;
        float wff = wf + (15*wf)/100;
        float hff = hf + (15*hf)/100;
        LinearLayout.LayoutParams paramsf = new LinearLayout.LayoutParams(Math.round(wff), Math.round(hff));
        buttonSPUNTINI.setLayoutParams(paramsf);
    }
    /**
     * Click-handler wrapper for the breakfast filter. onCreate also calls it, with null, when
     * there are no extras.
     */
    public void filtracolazioni(View view) {
        filtracolazione();
    }
    /**
     * Breakfast filter, code "2", with a pale yellow background.
     */
    private void filtracolazione() {
        TipoPasto = "2";
        LO.setBackgroundColor(Color.parseColor("#FFFEFFC5"));
        Write_List(KeySearch);
        resetbuttons();
        float txt = buttonCOLAZIONI.getTextSize();
        float pxValue = txt + (40*txt)/100;
        buttonCOLAZIONI.setTextSize(TypedValue.COMPLEX_UNIT_PX,Math.round(pxValue));
        buttonCOLAZIONI.setTextColor(Color.parseColor("#000000"));
        LinearLayout.LayoutParams parasv = (LinearLayout.LayoutParams) buttonCOLAZIONI.getLayoutParams();
        int wf = parasv.width;
        int hf = parasv.height;
        float wff = wf + (15*wf)/100;
        float hff = hf + (15*hf)/100;
        LinearLayout.LayoutParams paramsf = new LinearLayout.LayoutParams(Math.round(wff), Math.round(hff));
        buttonCOLAZIONI.setLayoutParams(paramsf);
    }

    /**
     * Puts all four filter buttons back to the base text size, grey text and the base width and
     * height from resources. One LayoutParams object is shared by all four.
     */
    public void resetbuttons(){
        buttonTUTTO.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonTUTTO.setTextColor(Color.parseColor("#82424242"));
        buttonPRANZI.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonPRANZI.setTextColor(Color.parseColor("#82424242"));
        buttonCOLAZIONI.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonCOLAZIONI.setTextColor(Color.parseColor("#82424242"));
        buttonSPUNTINI.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.txt_size_3D_btn));
        buttonSPUNTINI.setTextColor(Color.parseColor("#82424242"));
        float h = getResources().getDimension(R.dimen.saved_dinner_list_button_h);
        float w = getResources().getDimension(R.dimen.saved_dinner_list_button_w);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(w), Math.round(h));
        buttonTUTTO.setLayoutParams(params);buttonPRANZI.setLayoutParams(params);buttonCOLAZIONI.setLayoutParams(params);buttonSPUNTINI.setLayoutParams(params);
    }

    /**
     * The two version checks are separate ifs, so a type that is neither FREE nor PRO does
     * nothing. FREE offers the store page. PRO offers to insert the bundled meals.
     */
    public void NuoveRicette(View view) {
        if (Constants.type == Constants.Type.FREE) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Versione Pro");
            dialog.setMessage(getString(R.string.Ver_pro_richiesta));
            dialog.setPositiveButton("Si",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"));
                            startActivity(i);
                        }
                    });
            dialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
        }// end Version type
        if (Constants.type == Constants.Type.PRO) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Aggiungere nuovi pasti?");
                dialog.setMessage("Vuoi aggiungere 18 nuovi pasti alla tua attuale lista?\nSe NON vuoi aggiungere i Nuovi Pasti e vuoi nascondere questa funzione per sempre premi NASCONDI.");
                dialog.setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Inserts 18 meals. Each call passes a name, a food-id list, a
                                // weight list in the comma form that doInBackground splits
                                // pairwise, an empty string and a type code using the same values
                                // as TipoPasto.
                                mydb.insertDinner("Ricotta,Fragole,Mirtilli 2 Blocchi", "242,356,494", "170,80,100", "","2");
                                mydb.insertDinner("Pollo Coscia,Fagiolini,Frutta 3 Blocchi", "452,189,9,335", "120,130,120,130", "","0");
                                mydb.insertDinner("Latte di Soia,Pesca 1 Blocco", "432,290", "110,190", "","1");
                                mydb.insertDinner("Calamari,Verdure al forno 4 Blocchi", "88,429,339,399,371", "190,120,500,30,7", "","0");
                                mydb.insertDinner("Yogurt,Mela 1 Blocco", "639,335", "220,10", "","2");
                                mydb.insertDinner("Feta,Uova,Verdura,Frutta 3 Blocchi", "212,613,9,645", "30,110,290,400", "","0");
                                mydb.insertDinner("Bresaola,Crackers 2 Blocchi", "54,160", "40,30", "","1");
                                mydb.insertDinner("Riso,Ceci,Spada,Yogurt 4 Blocchi", "498,119,645,435,639,371", "30,50,150,130,80,4", "","0");
                                mydb.insertDinner("Insalata di Farro,Tonno 3 Blocchi", "207,603,458,125,371", "35,70,70,30,8", "","0");
                                mydb.insertDinner("Pane e Salmone 1 Blocco", "399,516,371", "20,30,2", "","1");
                                mydb.insertDinner("Spremuta,Yogurt,Prosciutto 2 Blocchi", "556,634,470", "190,70,50", "","2");
                                mydb.insertDinner("Ceci,Tofu,Zucchine 3 Blocchi", "119,601,645", "300,110,300", "","0");
                                mydb.insertDinner("Speck e Crackers 1 Blocco", "552,160", "20,13", "","1");
                                mydb.insertDinner("Spigola,Asparagi,Macedionia 4 Blocchi", "28,314,553,371", "120,220,160,5", "","0");
                                mydb.insertDinner("Frittata,Yogurt,Frutta 2 Blocchi", "613,242,636", "100,70,125", "","2");
                                mydb.insertDinner("Minestra di Soia 5 Blocchi", "548,406,188,9,639", "70,7,100,310,125", "","0");
                                mydb.insertDinner("Latte,Prosciutto 3 Blocchi", "298,470,399,374", "50,80,45,30", "","2");
                                mydb.insertDinner("Pollo Carciofi Peperoni 3 Blocchi", "454,97,429,35,371", "75,250,250,60,7", "","0");
                                BottoneNuoveRicette.setVisibility(View.GONE);
                                // Storing 1, which equals VerNuoveRicette, keeps the button hidden
                                // on later starts. The list is then reloaded so the new meals
                                // appear.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("NuoveRicette", 1);
                                editor.commit();
                                Write_List(KeySearch);
                            }
                        });
                dialog.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });
                // Hide stores the same flag without inserting anything, so the offer is not shown
                // again.
                dialog.setNeutralButton("Nascondi",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("NuoveRicette", 1);
                                editor.commit();
                                dialog.cancel();
                                BottoneNuoveRicette.setVisibility(View.GONE);
                            }
                        });
                dialog.show();

        }//end Version type
    }

    /**
     * Shows the Pro information. The store link is opened inside a try, so a failed launch, such
     * as no app for the market: URI, only closes the dialog.
     */
    public void CompraPro_saved(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Versione Pro");
        dialog.setMessage(getString(R.string.Ver_pro_info));
        dialog.setPositiveButton("Vedi App Pro",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"));
                            startActivity(i);
                        } catch (Exception e1) {
                            dialog.cancel();
                        }
                    }
                });

        dialog.setNegativeButton("Esci",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });

        dialog.show();
    }
}
