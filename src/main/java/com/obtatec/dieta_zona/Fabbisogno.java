/*
 * Estimates body-fat percentage and lean mass from weight and body circumferences, then turns lean
 * mass times an activity factor into a daily count of blocks. onCreate binds the views and picks
 * metric or imperial inputs from the stored "UNIT" preference. It also restores the last sex
 * choice, and in the PRO build it offers to refill the fields from the last saved measurements.
 * Calcolo validates the input, converts it to kg and cm, computes the fat percentage into mg and
 * passes control to WriteCalc. WriteCalc shows the results and stores "Fabbisogno" and the raw
 * field text in shared preferences. SalvaPeso records the values left by the last calculation, and
 * SchemaBlocchi opens only once a nonzero "Fabbisogno" has been stored.
 */
package com.obtatec.dieta_zona;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Locale;

public class Fabbisogno extends AppCompatActivity {

    /**
     * The plain fields hold kilograms or centimetres in metric mode and pounds or inches in
     * imperial mode; the *feet fields hold the feet part of imperial lengths.
     */
    EditText etaltezza, etaltezzafeet, etpeso, etvita, etvitafeet, etcollo, etcollofeet, etfianchi, etfianchifeet, getEtaltezzafeet;
    TextView MassaGrassa, MassaMagra, Fabbisogno, tvfianchi;
    /**
     * sesso is 0 or 1, taken from the sex spinner, and it selects both the formula and the minimum
     * block count; storedUNITstate equal to 1 selects imperial input.
     */
    int sesso = 0, storedUNITstate = 0;
    /**
     * Measurements after conversion in Calcolo, in kg and cm whatever units were typed; SalvaPeso
     * writes them to the database.
     */
    float altezza = 0, peso, vita = 0, collo  = 0, fianchi = 0;
    /**
     * mg is the body-fat percentage, mm the lean mass in kg and attfisica the activity multiplier
     * from the activity spinner, which is 0 until a selection is reported.
     */
    float mg, mm, attfisica;
    /**
     * Raw field text from the last accepted calculation, read back from shared preferences at
     * startup so the fields can be refilled.
     */
    String last_meas_peso = "", last_meas_altezza = "", last_meas_altezza_feet = "", last_meas_circonf = "", last_meas_collo = "", last_meas_fianchi = "";
    SharedPreferences preferences;
    private static String MisureComplete = "";
    DBHelperPeso mydb;
    Spinner SpinnerSesso;
    View Fabbisognobar;
    private ImageButton SalvaPeso, Diario;
    private Button CalcoloFabbisogno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabbisogno);

        Toast.makeText(this,R.string.Fabbisogno_toast_iniziale, Toast.LENGTH_SHORT).show();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // UNIT is only read here, so a change of units takes effect the next time this activity is
        // created.
        storedUNITstate = preferences.getInt("UNIT", 0);
        int storedSpinnerSex = preferences.getInt("last_SpinnerSesso", 0);

        SpinnerSesso = (Spinner)findViewById(R.id.spinner);
        final Spinner spinnerattfisica = (Spinner)findViewById(R.id.spinnerAttFisica);
        tvfianchi = (TextView)findViewById(R.id.textViewFianchi);
        MassaGrassa = (TextView)findViewById(R.id.MassaGrassa);
        MassaMagra = (TextView)findViewById(R.id.MassaMagra);
        Fabbisogno = (TextView)findViewById(R.id.Fabbisogno);
        Fabbisognobar = findViewById(R.id.FabbisognoBar);
        SalvaPeso = (ImageButton)findViewById(R.id.SalvaPeso);
        Diario = (ImageButton)findViewById(R.id.Diario);
        CalcoloFabbisogno = (Button)findViewById(R.id.CalcoloFabbisogno);
        ImageButton SchemaBlocchi = (ImageButton)findViewById(R.id.SchemaBlocchi);


        etpeso = (EditText)findViewById(R.id.editTextPeso);
        etaltezza = (EditText)findViewById(R.id.editTextAltezza);
        etaltezzafeet = (EditText)findViewById(R.id.editTextAltezzaFeet);
        etvita = (EditText)findViewById(R.id.editTextVita);
        etvitafeet = (EditText)findViewById(R.id.editTextVitaFeet);
        etcollo = (EditText)findViewById(R.id.editTexTCollo);
        etcollofeet = (EditText) findViewById(R.id.editTexTColloFeet);
        etfianchi = (EditText)findViewById(R.id.editTextFianchi);
        etfianchifeet = (EditText)findViewById(R.id.editTextFianchiFeet);

        // Results and the save button stay hidden until WriteCalc has produced a result, so saving
        // is offered only after a calculation.
        Fabbisognobar.setVisibility(View.GONE);
        MassaGrassa.setVisibility(View.GONE);
        MassaMagra.setVisibility(View.GONE);
        Fabbisogno.setVisibility(View.GONE);
        CalcoloFabbisogno.setVisibility(View.VISIBLE);
        SalvaPeso.setVisibility(View.GONE);


        //---CAMBIA IMMAGINE IN BASE ALLA LINGUA//
        String act_language = Locale.getDefault().getLanguage();
        // Picks the button images by language code; any language other than Italian or Spanish
        // gets the English images.
        if(act_language.equals("it"))
        {
            SalvaPeso.setImageResource(R.drawable.salva4);
            Diario.setImageResource(R.drawable.diario4);
            SchemaBlocchi.setImageResource(R.drawable.schemablocchi4);
        }
        else if(act_language.equals("es"))
        {
            SalvaPeso.setImageResource(R.drawable.salva4_es);
            Diario.setImageResource(R.drawable.diario4);
            SchemaBlocchi.setImageResource(R.drawable.schemablocchi4_es);
        }
        else
        {
            SalvaPeso.setImageResource(R.drawable.salva4_en);
            Diario.setImageResource(R.drawable.diario4_en);
            SchemaBlocchi.setImageResource(R.drawable.schemablocchi4_en);
        }


        //---CAMBIO CAMPI IN BASE ALL'UNITA' DI MISURA//
        if (storedUNITstate == 1)
        {
            // Imperial mode splits height into a visible feet field plus the inches field, while
            // waist, neck and hips take inches only and their feet fields stay hidden.
            etpeso.setHint("Lbs");
            etaltezza.setHint("in");
            etaltezzafeet.setVisibility(View.VISIBLE);
            etvita.setHint("in");
            etvitafeet.setVisibility(View.GONE);
            etcollo.setHint("in");
            etcollofeet.setVisibility(View.GONE);
            etfianchi.setHint("in");
            etfianchifeet.setVisibility(View.GONE);
        }
        else
        {
            // Metric mode hides every feet field and asks for centimetres.
            etaltezzafeet.setVisibility(View.GONE);
            etaltezza.setHint("cm");
            etvita.setHint("cm");
            etvitafeet.setVisibility(View.GONE);
            etcollo.setHint("cm");
            etcollofeet.setVisibility(View.GONE);
            etfianchi.setHint("cm");
            etfianchifeet.setVisibility(View.GONE);
        }

        //---CREA MENU DI SCELTA ATTIVITA' FISICA//
        ArrayAdapter<?> adapterAttFisica = ArrayAdapter.createFromResource(this, R.array.attivitafisica, R.layout.spinner_item);
        spinnerattfisica.setAdapter(adapterAttFisica);

        //---CREA MENU DI SCELTA SESSO//
        ArrayAdapter<?> adapterSpinnerSesso = ArrayAdapter.createFromResource(this, R.array.sesso, R.layout.spinner_item);
        SpinnerSesso.setAdapter(adapterSpinnerSesso);
        // Restores the sex chosen last time; sesso itself is set only when the listener below
        // reports a selection.
        SpinnerSesso.setSelection(storedSpinnerSex);

        //---RECUPERA ALTRE VARIABILI//
        last_meas_peso = preferences.getString("last_meas_peso", "");
        last_meas_altezza = preferences.getString("last_meas_altezza", "");
        last_meas_altezza_feet = preferences.getString("last_meas_altezza_feet", "");
        last_meas_circonf = preferences.getString("last_meas_circonf", "");
        last_meas_collo = preferences.getString("last_meas_collo", "");
        last_meas_fianchi = preferences.getString("last_meas_fianchi","");

        //---VERIFICA SE DEVE RICARICARE ULTIMA MISURA//
        if (Constants.type == Constants.Type.PRO) {
            // Only a PRO build with a stored weight from an earlier calculation asks whether to
            // refill the fields.
            if (!(last_meas_peso.equals(""))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Fabbisogno.this);
                builder.setTitle(R.string.Ricarico_q);
                builder.setMessage(R.string.Ricaricare_q);
                builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refills the fields with the raw text saved by WriteCalc, so it is in the
                        // units the user typed. Hips come back only when sesso is 1 at the moment
                        // of the tap, and the feet height field only in imperial mode.
                        if (storedUNITstate == 1) {
                            etpeso.setHint("");
                            etpeso.setText(last_meas_peso);
                            etaltezzafeet.setHint("");
                            etaltezzafeet.setText(last_meas_altezza_feet);
                            etaltezza.setHint("");
                            etaltezza.setText(last_meas_altezza);
                            etvita.setHint("");
                            etvita.setText(last_meas_circonf);
                            etcollo.setHint("");
                            etcollo.setText(last_meas_collo);
                            if (sesso == 1) {
                                etfianchi.setHint("");
                                etfianchi.setText(last_meas_fianchi);
                            }
                        } else {
                            etpeso.setHint("");
                            etpeso.setText(last_meas_peso);
                            etaltezza.setHint("");
                            etaltezza.setText(last_meas_altezza);
                            etvita.setHint("");
                            etvita.setText(last_meas_circonf);
                            etcollo.setHint("");
                            etcollo.setText(last_meas_collo);
                            if (sesso == 1) {
                                etfianchi.setHint("");
                                etfianchi.setText(last_meas_fianchi);
                            }
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining clears every stored measurement, so the question is not asked
                        // again until WriteCalc saves new values.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("last_meas_peso", "");
                        editor.putString("last_meas_altezza", "");
                        editor.putString("last_meas_altezza_feet", "");
                        editor.putString("last_meas_circonf", "");
                        editor.putString("last_meas_collo", "");
                        editor.putString("last_meas_fianchi", "");
                        editor.commit();
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }

        //---REGISTRA IL SESSO IN BASE ALLA SCELTA SPINNER//
        SpinnerSesso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 gives sesso 0 and hides the hips inputs, because only the sesso 1
                // formula uses hips; any other position counts as 1.
                if(position == 0)
                {
                    tvfianchi.setVisibility(View.GONE);
                    etfianchi.setVisibility(View.GONE);
                    etfianchifeet.setVisibility(View.GONE);
                    sesso = 0;
                }
                else
                {
                    tvfianchi.setVisibility(View.VISIBLE);
                    etfianchi.setVisibility(View.VISIBLE);
                    if(storedUNITstate == 1)
                    {
                        // In imperial mode hips take inches only, so the feet field stays hidden.
                        etfianchifeet.setVisibility(View.GONE);
                    }
                    sesso = 1 ;
                }
                // The position is stored so that onCreate can reselect it next time.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("last_SpinnerSesso", position);
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });


        //---REGISTRA LA ATTIVITA' FISICA IN BASE ALLA SCELTA SPINNER//
        spinnerattfisica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 6 map to the factors 1.1 to 2.3 in steps of 0.2, and any other
                // position leaves attfisica unchanged. WriteCalc multiplies lean mass by this
                // factor.
                if(position == 0) {attfisica = 1.1f;}
                if(position == 1) {attfisica = 1.3f;}
                if(position == 2) {attfisica = 1.5f;}
                if(position == 3) {attfisica = 1.7f;}
                if(position == 4) {attfisica = 1.9f;}
                if(position == 5) {attfisica = 2.1f;}
                if(position == 6) {attfisica = 2.3f;}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    ////---CALCOLA FABBISOGNO//
    public void Calcolo(View view)
    {

        ////---NASCONDI TASTIERA//
        View view_k = Fabbisogno.this.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, so the keyboard is hidden only when
        // one does.
        if (view_k != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view_k.getWindowToken(), 0);
        }
        //---SALVA SESSO TEMPORANEAMENTE//
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // The current sex is stored under "Sesso" before any validation, so it is written even
        // when the input is rejected.
        editor.putInt("Sesso", sesso);
        editor.commit();

        if (storedUNITstate == 1)
        {
            // In imperial mode only weight is required. Blank length fields are set to "0" so
            // parsing does not fail on empty text, and missing lengths then enter the formula as 0
            // cm.
            if (etpeso.getText().toString().matches("")) {
                Toast.makeText(this, R.string.DatiInseritiIncompleti, Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (etaltezza.getText().toString().matches("")) {
                    etaltezza.setText("0");
                }
                if (etvita.getText().toString().matches("")) {
                    etvita.setText("0");
                }
                if (etcollo.getText().toString().matches("")) {
                    etcollo.setText("0");
                }

                // The waist and neck feet fields are hidden in imperial mode, so they usually
                // become "0" here and those lengths come from inches alone.
                if (etaltezzafeet.getText().toString().matches("")) {
                    etaltezzafeet.setText("0");
                }
                if (etvitafeet.getText().toString().matches("")) {
                    etvitafeet.setText("0");
                }
                if (etcollofeet.getText().toString().matches("")) {
                    etcollofeet.setText("0");
                }

                peso = Float.parseFloat(String.valueOf(etpeso.getText()));
                // Converts pounds to kilograms; for example 176 lb becomes about 79.8 kg.
                peso = (float) (peso * 0.453592);
                // Feet and inches become centimetres; for example 5 ft 10 in gives 152.4 + 25.4 =
                // 177.8 cm.
                altezza = FeetInToCm(Float.parseFloat((String.valueOf(etaltezzafeet.getText()))), Float.parseFloat((String.valueOf(etaltezza.getText()))));
                vita = FeetInToCm(Float.parseFloat((String.valueOf(etvitafeet.getText()))), Float.parseFloat((String.valueOf(etvita.getText()))));
                collo = FeetInToCm(Float.parseFloat((String.valueOf(etcollofeet.getText()))), Float.parseFloat((String.valueOf(etcollo.getText()))));
                if (sesso == 0) {
                    // The sesso 0 formula uses waist minus neck, and height, all in cm. Example:
                    // waist 90, neck 40 and height 180 give a denominator of 1.0324 − 0.3241 +
                    // 0.3486 ≈ 1.0569, so mg ≈ 495 / 1.0569 − 450 ≈ 18.4.
                    mg = (float) (495 / (1.0324 - 0.19077 * Math.log10(vita - collo) + 0.15456 * Math.log10(altezza)) - 450);
                    WriteCalc();
                    return;
                }

                // Hips are read only for sesso 1; in this branch a blank hips field becomes 0,
                // whereas the metric branch rejects it.
                if (sesso == 1) {
                    if (etfianchifeet.getText().toString().matches("")) {
                        etfianchifeet.setText("0");
                    }
                    if (etfianchi.getText().toString().matches("")) {
                        etfianchi.setText("0");
                    }
                    fianchi = FeetInToCm(Float.parseFloat((String.valueOf(etfianchifeet.getText()))), Float.parseFloat((String.valueOf(etfianchi.getText()))));
                    // The sesso 1 formula adds hips to the waist before subtracting the neck and
                    // uses its own coefficients.
                    mg = (float) (495 / (1.29579 - 0.35004 * Math.log10(vita + fianchi - collo) + 0.221 * Math.log10(altezza)) - 450);
                    WriteCalc();
                    return;
                }
            }
        }
        else
        {
            // In metric mode weight, height, waist and neck must all be filled in, otherwise
            // nothing is computed.
            if (etpeso.getText().toString().matches("") || etaltezza.getText().toString().matches("") || etvita.getText().toString().matches("") || etcollo.getText().toString().matches("")) {
                Toast.makeText(this, R.string.DatiInseritiIncompleti, Toast.LENGTH_SHORT).show();
                return;
            } else {
                peso = Float.parseFloat((String.valueOf(etpeso.getText())));
                altezza = Float.parseFloat((String.valueOf(etaltezza.getText())));
                vita = Float.parseFloat((String.valueOf(etvita.getText())));
                collo = Float.parseFloat((String.valueOf(etcollo.getText())));
                if (sesso == 0) {
                    mg = (float) (495 / (1.0324 - 0.19077 * Math.log10(vita - collo) + 0.15456 * Math.log10(altezza)) - 450);
                    WriteCalc();
                    return;
                }
                if (sesso == 1) {
                    // A blank hips field is reported as incomplete input.
                    if (etfianchi.getText().toString().matches("")) {
                        Toast.makeText(this, R.string.DatiInseritiIncompleti, Toast.LENGTH_SHORT).show();
                    } else {
                        fianchi = Float.parseFloat((String.valueOf(etfianchi.getText())));
                        mg = (float) (495 / (1.29579 - 0.35004 * Math.log10(vita + fianchi - collo) + 0.221 * Math.log10(altezza)) - 450);
                        WriteCalc();
                        return;
                    }
                }

            }
        }
    }

    ////---SCRIVI RISULTATO CALCOLO//
    private void WriteCalc()
    {
        // A fat percentage of zero or less is clamped to 0, and the check below then rejects it as
        // incomplete data.
        if(mg <=0)
        {
            mg = 0;
        }
        // Fat mass in kg is rounded to one decimal by multiplying by 10, rounding and dividing by
        // 10; for example 80 kg at 18.364% gives 14.691, which becomes 14.7.
        float massagrassa = Math.round(peso*mg/100f*10)/10f;//In Kg
        // The percentage is rounded only after the fat mass has been computed from the unrounded
        // value.
        mg = Math.round(mg*10)/10f;
        // Lean mass is weight minus the rounded fat mass, for example 80 − 14.7 = 65.3.
        mm = peso - massagrassa;
        mm = Math.round(mm*10)/10f;
        // Blocks are lean mass times the activity factor divided by 7, rounded to a whole number;
        // for example 65.3 × 1.5 / 7 ≈ 13.99 gives 14.
        float blocchi = (mm*attfisica)/7f;
        blocchi = Math.round(blocchi);
        int fabbisogno = (int) Math.floor(blocchi);

        //---VERIFICA SE I DATI SONO SENESATORI//
        if(mg <= 0)
        {
            // Reached when mg was clamped to 0 above, meaning the formula gave zero or less.
            Toast.makeText(this, R.string.DatiInseritiIncompleti, Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
                // The minimum is 14 blocks for sesso 0 and 11 for sesso 1. For example, a factor
                // of 1.3 with 65.3 kg gives 12.1, which rounds to 12 and is raised to 14 with a
                // long toast.
                if ((sesso == 0) && (fabbisogno <14))
                {
                    Toast.makeText(this, R.string.fabbisognominimo14, Toast.LENGTH_LONG).show();
                    fabbisogno = 14;
                }
                if ((sesso == 1) && (fabbisogno <11))
                {
                    Toast.makeText(this, R.string.fabbisognominimo11, Toast.LENGTH_LONG).show();
                    fabbisogno = 11;
                }
                    MassaGrassa.setVisibility(View.VISIBLE);
                    MassaMagra.setVisibility(View.VISIBLE);
                    Fabbisogno.setVisibility(View.VISIBLE);
                    Fabbisognobar.setVisibility(View.VISIBLE);
                    SalvaPeso.setVisibility(View.VISIBLE);
                    // Metric mode shows kilograms directly. Otherwise both masses are converted
                    // back to pounds with one decimal by kToLbs, and the percentage needs no
                    // conversion.
                    if (storedUNITstate == 0)
                    {
                        MassaGrassa.setText(getString(R.string.MassaGrassa) + ": " + Float.toString(mg) + "% / " + Float.toString(massagrassa) + "Kg");
                        MassaMagra.setText(getString(R.string.MassaMagra) + ": " + Float.toString(mm) + "Kg");//Kg
                        Fabbisogno.setText(getString(R.string.FabbBlocchiGiorno) + Integer.toString(fabbisogno));
                    }
                    else
                    {
                        MassaGrassa.setText(getString(R.string.MassaGrassa) + ": " + Float.toString(mg) + "% / " + kToLbs(massagrassa) + " [Lbs]");
                        MassaMagra.setText(getString(R.string.MassaMagra) + ": " + (kToLbs(mm)) + " [Lbs]");//Lbs
                        Fabbisogno.setText(getString(R.string.FabbBlocchiGiorno) + Integer.toString(fabbisogno));
                    }

                SharedPreferences.Editor editor = preferences.edit();
                // SchemaBlocchi reads this value and opens its screen only when it is nonzero.
                editor.putInt("Fabbisogno", fabbisogno);
                if (storedUNITstate == 1)
                {
                    // The raw field text, not the converted values, is stored so that onCreate can
                    // refill the fields in the same units. Hips are written only for sesso 1, and
                    // otherwise the previous hips value is kept.
                    editor.putString("last_meas_peso", String.valueOf(etpeso.getText()));
                    editor.putString("last_meas_altezza", String.valueOf(etaltezza.getText()));
                    editor.putString("last_meas_altezza_feet", String.valueOf(etaltezzafeet.getText()));
                    editor.putString("last_meas_circonf", String.valueOf(etvita.getText()));
                    editor.putString("last_meas_collo", String.valueOf(etcollo.getText()));
                    if(sesso == 1)
                    {
                        editor.putString("last_meas_fianchi", String.valueOf(etfianchi.getText()));
                    }
                } else {
                    // Metric mode leaves last_meas_altezza_feet untouched.
                    editor.putString("last_meas_peso", String.valueOf(etpeso.getText()));
                    editor.putString("last_meas_altezza", String.valueOf(etaltezza.getText()));
                    editor.putString("last_meas_circonf", String.valueOf(etvita.getText()));
                    editor.putString("last_meas_collo", String.valueOf(etcollo.getText()));
                    if(sesso == 1)
                    {
                        editor.putString("last_meas_fianchi", String.valueOf(etfianchi.getText()));
                    }
                }
                editor.commit();
                final ScrollView sv = (ScrollView) findViewById(R.id.scrollViewFabb);
                // Scrolls to the bottom so the newly shown results are in view.
                sv.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }


    //---SALVA NEL DB IL PESO//
    public void SalvaPeso(View view)
    {
        // The FREE build only offers to open the store listing of the PRO package and saves
        // nothing.
        if (Constants.type == Constants.Type.FREE)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(Fabbisogno.this);
            builder.setTitle(getString(R.string.Versione_pro));
            builder.setMessage(getString(R.string.Ver_pro_richiesta));
            builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //---APRE GOOGLE PLAY//
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"));
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        if (Constants.type == Constants.Type.PRO)
        {
            // Only WriteCalc shows this button again, so each further save needs a new
            // calculation.
            SalvaPeso.setVisibility(View.GONE);//Altrimenti con doppio tap premuto due volte
            Calendar cal = Calendar.getInstance();
            int DATA_Day = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so January is stored as "0".
            int DATA_MesePIco = cal.get(Calendar.MONTH);
            int DATA_Anno = cal.get(Calendar.YEAR);

            mydb = new DBHelperPeso(this);
            // Saves the values from the last Calcolo: weight and lean mass in kg and the fat
            // percentage. Sex, height, waist, neck and hips are packed into one
            // semicolon-terminated string such as "0;180.0;90.0;40.0;0.0;".
            mydb.insertPeso(Integer.toString(DATA_Day),
                    Integer.toString(DATA_MesePIco),
                    Integer.toString(DATA_Anno),
                    Float.toString(peso),// In KG
                    Float.toString(mm),// In KG
                    Float.toString(mg),// In Percentuale
                    Integer.toString(sesso) + ";" +
                            Float.toString(altezza) + ";" +
                            Float.toString(vita) + ";" +
                            Float.toString(collo) + ";" +
                            Float.toString(fianchi) + ";");
        }
    }


    ////---VISUALIAZZA INFO PRO SCELTA//
    public void Diario(View view)
    {
        // The FREE build offers the PRO store listing, while the PRO build opens the DiarioPeso
        // screen.
        if (Constants.type == Constants.Type.FREE)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(Fabbisogno.this);
            builder.setTitle(getString(R.string.Versione_pro));
            builder.setMessage(getString(R.string.Ver_pro_richiesta));
            builder.setPositiveButton(getString(R.string.VediPro), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //---APRE GOOGLE PLAY//
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"));
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.Esci), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        if (Constants.type == Constants.Type.PRO)
        {
            Intent intent = new Intent(getApplicationContext(), DiarioPeso.class);
            startActivity(intent);
        }
    }

    ////---AVVIA SCHEMA//
    public void SchemaBlocchi(View view)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The block count stored by WriteCalc acts as a gate: 0, the default when none has been
        // saved, shows an error toast instead of opening the schedule.
        int storedFabbisogno = preferences.getInt("Fabbisogno", 0);
        if (storedFabbisogno != 0)
        {
            Intent intent = new Intent(getApplicationContext(), SchemaBlocchi.class);
            startActivity(intent);
        }
        else
        {
            Toast.makeText(getApplicationContext(),R.string.Pianificazione_Errore, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fabbisogno, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Adds 30.48 cm per foot and 2.54 cm per inch; both boxed arguments are unboxed for the
     * arithmetic, so neither may be null.
     */
    public  Float FeetInToCm (Float feet, Float inch)
    {
        //---Qui algoritmo di conversione//
        return new Float((feet*30.48)+(inch*2.54));
    }

    /**
     * Converts centimetres to inches with one decimal, for example 177.8 gives "70.0". The default
     * locale formats it, so the decimal separator may be a comma.
     */
    public String CmToInch(float cm)
    {
        //---Qui algoritmo di conversione//
        return String.format("%.1f", (float) (0.393701*cm));
    }


    /**
     * Converts kilograms to pounds with one decimal and a locale-dependent separator, for example
     * 65.3 kg gives 143.96, shown as "144.0".
     */
    public  String kToLbs(float in)
    {
        //---Qui algoritmo di conversione//
        return String.format("%.1f", (float) (in/0.45359237));
    }

    /**
     * Formats a mass as pounds and ounces, "lbs:oz", with two-decimal ounces, or as ounces alone
     * under one pound; for example 1 kg is 2.2046 lb and gives "2:3.27".
     */
    public  String kToLbs2(float in)
    {
        //---Qui algoritmo di conversione//
        float InLbs = (float) (in / 0.45359237);

        float FloorLbs = (float)Math.floor(InLbs);

        int IntLbs = Math.round(FloorLbs);
        // The fractional part of a pound times 16 gives the ounces.
        String Ounces = String.format("%.2f", ((InLbs-FloorLbs)*16f));
        String result = Integer.toString(IntLbs);

        if(IntLbs != 0)
            {result=result+":"+Ounces;}
        else
            {result = Ounces;}

        return  result;
    }
}
