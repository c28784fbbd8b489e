/*
 * Takes the text of a scanned meal code from the "QRrawString" extra, checks its header and
 * delimiter counts, and splits it into a meal name plus parallel lists of per-food fields. The
 * text is laid out as header, meal name, '>', a second value, '>', then for each food a '<', its
 * name and seven fields, with a '#' after the name and after each field, and a final '<' after the
 * last food. A confirmation dialog shows the meal name and the food names. On yes, each food is
 * matched in or inserted into the database, the resulting ids and weights are saved to shared
 * preferences, and CoreActivity is started. A missing extra, wrong header or mismatched delimiter
 * count goes through QR_Error, which also leads to CoreActivity.
 */
package com.obtatec.dieta_zona;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Qrcode_decode extends AppCompatActivity {

    /**
     * Used only inside the positive-button handler, to look up each decoded food and to insert the
     * ones that do not match.
     */
    private DBHelper mydb;

    /**
     * Default shared preferences, where SaveTempCibiPesiSel writes the food ids and weights before
     * CoreActivity is started.
     */
    SharedPreferences preferences;

    /**
     * Character indexes into QRrawString of every '>', '<' and '#' respectively, filled in
     * increasing order by the scan loop, so the k-th entry is the k-th occurrence.
     */
    ArrayList<Integer> NomePasto_Pointer,
            Alimenti_Pointer,
            Alimento_macros_Pointer;

    /**
     * Parallel lists: index j in each Alimenti_*_List belongs to the j-th food in the order it
     * appears in the code. List_food_id is instead replaced with fresh query results for every
     * food in the confirm handler.
     */
    ArrayList<String> List_food_id,
    Alimenti_n_List,
            Alimenti_p_List,
            Alimenti_c_List,
            Alimenti_f_List,
            Alimenti_k_List,
            Alimenti_foodtype_List,
            Alimenti_quality_List,
            Alimenti_peso_List;

    String QRrawString = "",
        Nome_Pasto = "",
    Tipo_Pasto = "";

    int TipoPasto = 0;

    /**
     * Each food appends ",id" and ",weight", so non-empty values start with a comma; two foods
     * give for example ",12,40" and ",100,50".
     */
    String TempCibiSel = "",
        TempPesiSel = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_decode);

        Bundle extras =  getIntent().getExtras();

        NomePasto_Pointer=new ArrayList<Integer>();
        Alimenti_Pointer=new ArrayList<Integer>();
        Alimenti_n_List = new ArrayList<String>();
        Alimenti_p_List = new ArrayList<String>();
        Alimenti_c_List = new ArrayList<String>();
        Alimenti_f_List = new ArrayList<String>();
        Alimenti_k_List = new ArrayList<String>();
        Alimenti_foodtype_List = new ArrayList<String>();
        Alimenti_quality_List = new ArrayList<String>();
        Alimenti_peso_List = new ArrayList<String>();
        Alimento_macros_Pointer=new ArrayList<Integer>();

        mydb = new DBHelper(Qrcode_decode.this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Without extras there is no text to parse, so the error path runs and the rest of
        // onCreate is skipped.
        if (extras != null) {

            QRrawString = extras.getString("QRrawString");

        } else {
            QR_Error();
            return;
        }

        // the text must begin with the app's QR header
        if (QRrawString != null && QRrawString.startsWith("ZdFrQr")){
            Toast toast = Toast.makeText(Qrcode_decode.this,"Zone QR OK!",Toast.LENGTH_SHORT);
            toast.show();

            // One pass records the delimiter positions; the substring calls below cut only at
            // these recorded indexes.
            for(int i=0;i<QRrawString.length();i++){
                char c = QRrawString.charAt(i);

                if(String.valueOf(c).equals(">")){
                    NomePasto_Pointer.add(i);
                }
                if(String.valueOf(c).equals("<")){
                    Alimenti_Pointer.add(i);
                }
                if(String.valueOf(c).equals("#")){
                    Alimento_macros_Pointer.add(i);
                }
            }

            Log.d("Fabio QRrawString", QRrawString);
            // Expects one more '<' than there are foods (the last '<' closes the list) and eight
            // '#' per food. Integer division means a count of 8 to 15 '#' with two '<' all pass
            // this check. On mismatch QR_Error starts CoreActivity and parsing stops here.
            if((Alimenti_Pointer.size()-1) != (Alimento_macros_Pointer.size()/8)) {

                //Alimento_macros_Pointer.size() deve essere (Alimenti_Pointer.size()-1)*8
                QR_Error();
                return;
            }

            // Food y spans from '<' number y to '#' number 8y+7, so the offsets (y+1)*8-8 through
            // (y+1)*8-1 below address its eight '#'.
            for(int y=0;y<(Alimenti_Pointer.size()-1);y++) {
                // The name runs from just after the food's '<' up to its first '#'. In
                // "ZdFrQrLunch>1><Egg#6#1#5#70#2#1#100#<" the '<' is at 14 and the first '#' at
                // 18, giving "Egg".
                String Temp = QRrawString.substring(Alimenti_Pointer.get(y) + 1, Alimento_macros_Pointer.get((y * 8)));
                Alimenti_n_List.add(Temp);

                // Iterations 0 to 6 each cut the text between two consecutive '#'; iteration 7
                // reads nothing, since the eighth '#' only closes the weight. For the example,
                // p="6", c="1", f="5", k="70", foodtype="2", quality="1" and peso="100".
                for (int i = 0; i <= 7; i++) {
                    if (i == 0) {
                        Temp = QRrawString.substring(Alimento_macros_Pointer.get((y + 1) * 8 - 8) + 1, Alimento_macros_Pointer.get((y + 1) * 8 - 7));
                        Alimenti_p_List.add(Temp);
                    }
                    if (i == 1) {
                        Temp = QRrawString.substring(Alimento_macros_Pointer.get((y + 1) * 8 - 7) + 1, Alimento_macros_Pointer.get((y + 1) * 8 - 6));
                        Alimenti_c_List.add(Temp);
                    }
                    if (i == 2) {
                        Temp = QRrawString.substring(Alimento_macros_Pointer.get((y + 1) * 8 - 6) + 1, Alimento_macros_Pointer.get((y + 1) * 8 - 5));
                        Alimenti_f_List.add(Temp);
                    }
                    if (i == 3) {
                        Temp = QRrawString.substring(Alimento_macros_Pointer.get((y + 1) * 8 - 5) + 1, Alimento_macros_Pointer.get((y + 1) * 8 - 4));
                        Alimenti_k_List.add(Temp);
                    }
                    if (i == 4) {
                        Temp = QRrawString.substring(Alimento_macros_Pointer.get((y + 1) * 8 - 4) + 1, Alimento_macros_Pointer.get((y + 1) * 8 - 3));
                        Alimenti_foodtype_List.add(Temp);
                    }
                    if (i == 5) {
                        Temp = QRrawString.substring(Alimento_macros_Pointer.get((y + 1) * 8 - 3) + 1, Alimento_macros_Pointer.get((y + 1) * 8 - 2));
                        Alimenti_quality_List.add(Temp);
                    }
                    if (i == 6) {
                        Temp = QRrawString.substring(Alimento_macros_Pointer.get((y + 1) * 8 - 2) + 1, Alimento_macros_Pointer.get((y + 1) * 8 - 1));
                        Alimenti_peso_List.add(Temp);
                    }
                }
            }


            // Index 6 is the length of the "ZdFrQr" header, so the meal name is everything from
            // there to the first '>': "Lunch" in the example.
            Nome_Pasto = QRrawString.substring(6,NomePasto_Pointer.get(0));
            // The value between the first and second '>', "1" in the example.
            Tipo_Pasto = QRrawString.substring(NomePasto_Pointer.get(0)+1,NomePasto_Pointer.get(1));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Qrcode_decode.this);
            // set title
            alertDialogBuilder.setTitle(getString(R.string.ConfermaPasto));

            // The food list is shown through ArrayList's string form, for example "[Egg, Bread]".
            alertDialogBuilder
                    .setMessage(getString(R.string.QrCodeDecodeAlertDialog1)+ "\n\n" + getString(R.string.NomePasto)+": " + Nome_Pasto + "\n" + getString(R.string.AlimentiTrovati) + ": " + Alimenti_n_List)
                    .setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {



                            // Runs once per decoded food, in code order, so ids and weights are
                            // appended in the same order as the foods.
                            for(int j=0;j<Alimenti_n_List.size();j++){

                                String Temp = Alimenti_n_List.get(j);

                                // The apostrophe is swapped for '%' only in the lookup key. The
                                // comparison and the insert below still use the name as decoded.
                                if(Temp.contains("'")) {
                                    Temp = Temp.replaceAll("'", "%");
                                }

                                // Only the first six result lists are read: ids, names, p, c, f
                                // and k, with row 0 of each being the candidate match.
                                ArrayList<ArrayList<String>> AllFoods = mydb.getAllFoodssfiltered(Temp,0,0,999,999);

                                List_food_id = AllFoods.get(0);
                                ArrayList<String> Alimenti_n_List_tmp =AllFoods.get(1);
                                ArrayList<String> Alimenti_p_List_tmp =AllFoods.get(2);
                                ArrayList<String> Alimenti_c_List_tmp =AllFoods.get(3);
                                ArrayList<String> Alimenti_f_List_tmp =AllFoods.get(4);
                                ArrayList<String> Alimenti_k_List_tmp =AllFoods.get(5);

                                // With no results the food is always inserted as new, in the else
                                // branch.
                                if (List_food_id.size() != 0) {

                                    String Temp_List_food_id = List_food_id.get(0);
                                    String Temp_Alimenti_n_List_tmp = Alimenti_n_List_tmp.get(0);
                                    String Temp_Alimenti_p_List_tmp = Alimenti_p_List_tmp.get(0);
                                    String Temp_Alimenti_c_List_tmp = Alimenti_c_List_tmp.get(0);
                                    String Temp_Alimenti_f_List_tmp = Alimenti_f_List_tmp.get(0);
                                    String Temp_Alimenti_k_List_tmp = Alimenti_k_List_tmp.get(0);

                                    // Only the first row is compared, and only on name, p and c.
                                    // If all three match exactly, its id is reused even when f, k,
                                    // type or quality differ.
                                    if(!(Temp_Alimenti_n_List_tmp.equals(Alimenti_n_List.get(j)) &&
                                            Temp_Alimenti_p_List_tmp.equals(Alimenti_p_List.get(j)) &&
                                            Temp_Alimenti_c_List_tmp.equals(Alimenti_c_List.get(j)))){

                                        //insert food
                                        long id = mydb.insertFood_id(Alimenti_n_List.get(j), Alimenti_p_List.get(j), Alimenti_c_List.get(j), Alimenti_f_List.get(j), Alimenti_k_List.get(j), Alimenti_foodtype_List.get(j), Alimenti_quality_List.get(j), "98", "0", "50", "");
                                        // insertFood_id returns the new row's id, which is
                                        // recorded in place of a matched one.
                                        TempCibiSel=TempCibiSel+","+id;

                                    }else{
                                        TempCibiSel=TempCibiSel+","+List_food_id.get(0);
                                    }
                                    // The weight is appended in both branches so that the id list
                                    // and the weight list keep the same length and order.
                                    TempPesiSel=TempPesiSel+","+Alimenti_peso_List.get(j);

                                }else{
                                    //insert food
                                    long id = mydb.insertFood_id(Alimenti_n_List.get(j), Alimenti_p_List.get(j), Alimenti_c_List.get(j), Alimenti_f_List.get(j), Alimenti_k_List.get(j), Alimenti_foodtype_List.get(j), Alimenti_quality_List.get(j), "98", "0", "50", "");
                                    TempCibiSel=TempCibiSel+","+id;
                                    TempPesiSel=TempPesiSel+","+Alimenti_peso_List.get(j);
                                }



                            }



                            // Saved before CoreActivity starts, so the next screen can read both
                            // keys.
                            SaveTempCibiPesiSel(TempCibiSel,TempPesiSel);
                            Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            Bundle bundle = new Bundle();
                            // Passed under the key "idDinner" with these fixed values; this is the
                            // only extra that differs from the "No" and error paths.
                            int[] arr = {-1,2};
                            bundle.putIntArray("idDinner", arr);

                            intent.putExtras(bundle);
                            startActivity(intent);

                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        // Declining leaves the database and preferences untouched and just returns
                        // to CoreActivity.
                        public void onClick(DialogInterface dialog,int id) {
                            Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);

                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }else{

            QR_Error();

        }

    }

    /**
     * Shows the error toast and starts CoreActivity with cleared top and no history. The caller
     * must return right after, as onCreate does, since parsing state is left as it was.
     */
    private void QR_Error() {

        Toast.makeText(Qrcode_decode.this,R.string.QRcodeError, Toast.LENGTH_LONG).show();

        Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Overwrites both keys on each call. commit writes synchronously, so the values are stored
     * before the activity launch that follows.
     */
    private void SaveTempCibiPesiSel(String TempCibiSel,String TempPesiSel){

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("TempCibiSel", TempCibiSel);
        editor.putString("TempPesiSel", TempPesiSel);

        editor.commit();
    }
}
