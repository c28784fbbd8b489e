/*
 * Shows and edits a daily plan of six counters (colazione, spuntino1, pranzo, spuntino2, cena,
 * spuntino3), each from 0 to 5, drawn as rows of five buttons, and compares their sum with a
 * target count read from the default SharedPreferences. onCreate binds the views, loads the target
 * and the six counters from preferences, and falls back to a row of the raw CSV resource when
 * colazione and pranzo are both 0. Every button tap sets Premuto, runs the matching toggle for its
 * row and then repaints through AggiornaLED. The save and load handlers write and read the same
 * six preference keys that onCreate reads, so a saved plan comes back on the next launch.
 */
package com.obtatec.dieta_zona;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Every handler takes a View parameter, the signature Android needs for a method named in a
 * layout's onClick attribute. Each handler changes the fields and then calls AggiornaLED, so the
 * screen always redraws from the fields.
 */
public class SchemaBlocchi extends AppCompatActivity {

    /**
     * The first digit picks the counter (1 colazione, 2 spuntino1, 3 pranzo, 4 spuntino2, 5 cena,
     * 6 spuntino3). The second digit is the position 1 to 5 that the button stands for, and the
     * value its handler writes into Premuto.
     */
    Button LED11, LED12, LED13, LED14, LED15,
            LED21, LED22, LED23, LED24, LED25,
            LED31, LED32, LED33, LED34, LED35,
            LED41, LED42, LED43, LED44, LED45,
            LED51, LED52, LED53, LED54, LED55,
            LED61, LED62, LED63, LED64, LED65;
    /**
     * Labels that AggiornaLED rewrites on every repaint with the target and with the planned
     * total.
     */
    TextView BlocchiRichiesti, BlocchiPianificati;
    /**
     * Strip whose background AggiornaLED sets to one color when the planned total equals Blocchi
     * and to another color otherwise.
     */
    View PianificazioneBar;

    //Variabili usate nella configurazione dei blocchi
    int Blocchi = 11;
    /**
     * Position of the button just tapped. Each LED handler writes it immediately before calling
     * its toggle, which reads it, so its value between taps carries no meaning.
     */
    int Premuto = 1;

    /**
     * Each counter is expected to stay between 0 and 5. AggiornaLED sums the six and compares them
     * with Blocchi, and these starting 3s are always replaced by the preference reads in onCreate.
     */
    int colazione = 3;
    int spuntino1 = 3;
    int pranzo = 3;
    int spuntino2 = 3;
    int cena = 3;
    int spuntino3 = 3;

    /**
     * Assigned in onCreate and then used by CaricaBlocchi and SalvaBlocchi, so those handlers
     * depend on onCreate having run first.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; otherwise the lookups find no
        // views.
        setContentView(R.layout.activity_schema_blocchi);

        // Every one of the thirty buttons must be bound before the first AggiornaLED call, which
        // colors all of them.
        LED11 = (Button) findViewById(R.id.LED11);
        LED12 = (Button) findViewById(R.id.LED12);
        LED13 = (Button) findViewById(R.id.LED13);
        LED14 = (Button) findViewById(R.id.LED14);
        LED15 = (Button) findViewById(R.id.LED15);
        LED21 = (Button) findViewById(R.id.LED21);
        LED22 = (Button) findViewById(R.id.LED22);
        LED23 = (Button) findViewById(R.id.LED23);
        LED24 = (Button) findViewById(R.id.LED24);
        LED25 = (Button) findViewById(R.id.LED25);
        LED31 = (Button) findViewById(R.id.LED31);
        LED32 = (Button) findViewById(R.id.LED32);
        LED33 = (Button) findViewById(R.id.LED33);
        LED34 = (Button) findViewById(R.id.LED34);
        LED35 = (Button) findViewById(R.id.LED35);
        LED41 = (Button) findViewById(R.id.LED41);
        LED42 = (Button) findViewById(R.id.LED42);
        LED43 = (Button) findViewById(R.id.LED43);
        LED44 = (Button) findViewById(R.id.LED44);
        LED45 = (Button) findViewById(R.id.LED45);
        LED51 = (Button) findViewById(R.id.LED51);
        LED52 = (Button) findViewById(R.id.LED52);
        LED53 = (Button) findViewById(R.id.LED53);
        LED54 = (Button) findViewById(R.id.LED54);
        LED55 = (Button) findViewById(R.id.LED55);
        LED61 = (Button) findViewById(R.id.LED61);
        LED62 = (Button) findViewById(R.id.LED62);
        LED63 = (Button) findViewById(R.id.LED63);
        LED64 = (Button) findViewById(R.id.LED64);
        LED65 = (Button) findViewById(R.id.LED65);
        BlocchiRichiesti = findViewById(R.id.textViewBlocchiRichiesti);
        BlocchiPianificati = findViewById(R.id.textViewBlocchiPianificati);
        PianificazioneBar = findViewById(R.id.PianificazioneBar);

        ImageButton Reset = findViewById(R.id.ResetBlocchi);
        ImageButton Carica = findViewById(R.id.CaricaBlocchi);
        ImageButton Salva = findViewById(R.id.SalvaBlocchi);
        ImageButton Informazioni = findViewById(R.id.InformazioniSchema);

        // ISO language code of the default locale, for example "it" for Italian or "en" for
        // English, used only to pick localized icon drawables.
        String currentLanguage = Locale.getDefault().getLanguage();

        // The reset icon is the same in all three branches; only the load, save and info icons
        // change with the language.
        if (currentLanguage.equals("it")) {
            Reset.setImageResource(R.drawable.reset4);
            Carica.setImageResource(R.drawable.carica4);
            Salva.setImageResource(R.drawable.salva4);
            Informazioni.setImageResource(R.drawable.informazioni4);
        } else if (currentLanguage.equals("es")) {
            Reset.setImageResource(R.drawable.reset4);
            Carica.setImageResource(R.drawable.carica4_es);
            Salva.setImageResource(R.drawable.salva4_es);
            Informazioni.setImageResource(R.drawable.informazioni4_es);
        } else {
            Reset.setImageResource(R.drawable.reset4);
            Carica.setImageResource(R.drawable.carica4_en);
            Salva.setImageResource(R.drawable.salva4_en);
            Informazioni.setImageResource(R.drawable.informazioni4_en);
        }

        //Prendo i valori da usare nella pagina corrente come preferenze
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The target defaults to 0 when the "Fabbisogno" key was never written. The same value
        // also picks the CSV row in DefaultSchema, where 0 gives row index -11.
        Blocchi = preferences.getInt("Fabbisogno", 0);
        //Quanti blocchi ha bisogno di consumare l'atleta

        colazione = preferences.getInt("MyColazione", 0);
        // These keys match the ones SalvaBlocchi writes and CaricaBlocchi reads, so renaming one
        // key means renaming it in all three places.
        spuntino1 = preferences.getInt("MySpuntino1", 0);
        spuntino2 = preferences.getInt("MySpuntino2", 0);
        spuntino3 = preferences.getInt("MySpuntino3", 0);
        pranzo = preferences.getInt("MyPranzo", 0);
        cena = preferences.getInt("MyCena", 0);

        // Paints the stored values first; DefaultSchema below may then overwrite the counters and
        // paint again.
        AggiornaLED();

        // Only colazione and pranzo are tested. A stored plan where both are 0 is therefore
        // replaced by the default row even if other counters are nonzero, while CaricaBlocchi
        // checks all six.
        if ((colazione == 0) && (pranzo == 0))
            DefaultSchema();
    }

    /**
     * Fills the six counters from the raw CSV row chosen by the target Blocchi and repaints. Used
     * at startup when no usable plan is stored, and by the reset button.
     */
    private void DefaultSchema() {
        // CoreActivity.convertStreamToString is given the raw resource stream, and the text it
        // returns is split into rows on the next line.
        final String csv = CoreActivity.convertStreamToString(this.getResources().openRawResource(R.raw.schema_blocchi));
        // The regex splits on both "\n" and "\r\n" line endings, so the row count does not depend
        // on how the file was saved.
        String[] rows = csv.split("\\r?\\n");
        // Row 0 holds the plan for a target of 11. For example, Blocchi 14 gives rowIndex 3, the
        // fourth line, and any target below 11 gives a negative index.
        int rowIndex = Blocchi - 11;
        // An index outside the rows, a missing cell or a non-numeric cell throws, and the catch
        // swallows it. Counters assigned before the failure keep their new values, and the later
        // ones keep their old values.
        try {
            String row = rows[rowIndex];
            // Cells are split on ";". Cell 0 is never read, and cells 1 to 6 are in meal order:
            // colazione, spuntino1, pranzo, spuntino2, cena, spuntino3. This is not the order the
            // preference keys are read in onCreate.
            String[] cells = row.split(";");
            colazione = Integer.parseInt(cells[1]);
            spuntino1 = Integer.parseInt(cells[2]);
            pranzo = Integer.parseInt(cells[3]);
            spuntino2 = Integer.parseInt(cells[4]);
            cena = Integer.parseInt(cells[5]);
            spuntino3 = Integer.parseInt(cells[6]);
        } catch (Exception ignored) {
        }

        // Runs even when parsing failed, so the bar and the labels always reflect whatever the
        // counters now hold.
        AggiornaLED();
    }

    /**
     * Toggle rule shared by all six rows. Tapping below the current value lowers it to the tapped
     * position, tapping above raises it, and tapping the highest lit position turns that one off.
     * For example, with colazione at 3, LED12 gives 2, LED13 gives 2, and LED15 gives 5.
     */
    private void AccendiSpegniColazione() {
        if (colazione > Premuto) {
            colazione = Premuto;
        } else {
            // The last branch below always matches when it is reached, since neither greater nor
            // equal leaves only less than.
            if (colazione == Premuto) {
                // Tapping position 1 while the value is 1 gives 0, which is the only way a row
                // gets back to 0 by tapping.
                colazione = Premuto - 1;
            } else if (colazione < Premuto) {
                colazione = Premuto;
            }
        }
    }
    /**
     * Each of these five handlers fixes Premuto to its column and then applies the toggle to
     * colazione. The order matters, because the toggle reads Premuto.
     */
    public void LED11(View view) {
        Premuto = 1;
        AccendiSpegniColazione();
        AggiornaLED();
    }

    public void LED12(View view) {
        Premuto = 2;
        AccendiSpegniColazione();
        AggiornaLED();
    }

    public void LED13(View view) {
        Premuto = 3;
        AccendiSpegniColazione();
        AggiornaLED();
    }

    public void LED14(View view) {
        Premuto = 4;
        AccendiSpegniColazione();
        AggiornaLED();
    }

    public void LED15(View view) {
        Premuto = 5;
        AccendiSpegniColazione();
        AggiornaLED();
    }

    /**
     * Same toggle rule as AccendiSpegniColazione, applied to spuntino1.
     */
    private void AccendiSpegniSpuntino1() {
        if (spuntino1 > Premuto) {
            spuntino1 = Premuto;
        } else {
            if (spuntino1 == Premuto) {
                spuntino1 = Premuto - 1;
            } else if (spuntino1 < Premuto) {
                spuntino1 = Premuto;
            }
        }
    }
    /**
     * Column handlers for the spuntino1 row; same pattern as LED11 to LED15.
     */
    public void LED21(View view) {
        Premuto = 1;
        AccendiSpegniSpuntino1();
        AggiornaLED();
    }

    public void LED22(View view) {
        Premuto = 2;
        AccendiSpegniSpuntino1();
        AggiornaLED();
    }

    public void LED23(View view) {
        Premuto = 3;
        AccendiSpegniSpuntino1();
        AggiornaLED();
    }

    public void LED24(View view) {
        Premuto = 4;
        AccendiSpegniSpuntino1();
        AggiornaLED();
    }

    public void LED25(View view) {
        Premuto = 5;
        AccendiSpegniSpuntino1();
        AggiornaLED();
    }

    /**
     * Same toggle rule, applied to pranzo.
     */
    private void AccendiSpegniPranzo() {
        if (pranzo > Premuto) {
            pranzo = Premuto;
        } else {
            if (pranzo == Premuto) {
                pranzo = Premuto - 1;
            } else if (pranzo < Premuto) {
                pranzo = Premuto;
            }
        }
    }
    /**
     * Column handlers for the pranzo row.
     */
    public void LED31(View view) {
        Premuto = 1;
        AccendiSpegniPranzo();
        AggiornaLED();
    }

    public void LED32(View view) {
        Premuto = 2;
        AccendiSpegniPranzo();
        AggiornaLED();
    }

    public void LED33(View view) {
        Premuto = 3;
        AccendiSpegniPranzo();
        AggiornaLED();
    }

    public void LED34(View view) {
        Premuto = 4;
        AccendiSpegniPranzo();
        AggiornaLED();
    }

    public void LED35(View view) {
        Premuto = 5;
        AccendiSpegniPranzo();
        AggiornaLED();
    }

    /**
     * Same toggle rule, applied to spuntino2.
     */
    private void AccendiSpegniSpuntino2() {
        if (spuntino2 > Premuto) {
            spuntino2 = Premuto;
        } else {
            if (spuntino2 == Premuto) {
                spuntino2 = Premuto - 1;
            } else if (spuntino2 < Premuto) {
                spuntino2 = Premuto;
            }
        }
    }
    /**
     * Column handlers for the spuntino2 row.
     */
    public void LED41(View view) {
        Premuto = 1;
        AccendiSpegniSpuntino2();
        AggiornaLED();
    }

    public void LED42(View view) {
        Premuto = 2;
        AccendiSpegniSpuntino2();
        AggiornaLED();
    }

    public void LED43(View view) {
        Premuto = 3;
        AccendiSpegniSpuntino2();
        AggiornaLED();
    }

    public void LED44(View view) {
        Premuto = 4;
        AccendiSpegniSpuntino2();
        AggiornaLED();
    }

    public void LED45(View view) {
        Premuto = 5;
        AccendiSpegniSpuntino2();
        AggiornaLED();
    }

    /**
     * Same toggle rule, applied to cena.
     */
    private void AccendiSpegniCena() {
        if (cena > Premuto) {
            cena = Premuto;
        } else {
            if (cena == Premuto) {
                cena = Premuto - 1;
            } else if (cena < Premuto) {
                cena = Premuto;
            }
        }
    }
    /**
     * Column handlers for the cena row.
     */
    public void LED51(View view) {
        Premuto = 1;
        AccendiSpegniCena();
        AggiornaLED();
    }

    public void LED52(View view) {
        Premuto = 2;
        AccendiSpegniCena();
        AggiornaLED();
    }

    public void LED53(View view) {
        Premuto = 3;
        AccendiSpegniCena();
        AggiornaLED();
    }

    public void LED54(View view) {
        Premuto = 4;
        AccendiSpegniCena();
        AggiornaLED();
    }

    public void LED55(View view) {
        Premuto = 5;
        AccendiSpegniCena();
        AggiornaLED();
    }

    /**
     * Same toggle rule, applied to spuntino3.
     */
    private void AccendiSpegniSpuntino3() {
        if (spuntino3 > Premuto) {
            spuntino3 = Premuto;
        } else {
            if (spuntino3 == Premuto) {
                spuntino3 = Premuto - 1;
            } else if (spuntino3 < Premuto) {
                spuntino3 = Premuto;
            }
        }
    }
    /**
     * Column handlers for the spuntino3 row.
     */
    public void LED61(View view) {
        Premuto = 1;
        AccendiSpegniSpuntino3();
        AggiornaLED();
    }

    public void LED62(View view) {
        Premuto = 2;
        AccendiSpegniSpuntino3();
        AggiornaLED();
    }

    public void LED63(View view) {
        Premuto = 3;
        AccendiSpegniSpuntino3();
        AggiornaLED();
    }

    public void LED64(View view) {
        Premuto = 4;
        AccendiSpegniSpuntino3();
        AggiornaLED();
    }

    public void LED65(View view) {
        Premuto = 5;
        AccendiSpegniSpuntino3();
        AggiornaLED();
    }

    /**
     * Restores the CSV plan for the current target on screen only. Nothing is written to
     * preferences until SalvaBlocchi runs.
     */
    public void ResetBlocchi(View view) {
        DefaultSchema();
    }

    /**
     * Replaces the on-screen plan with the six stored counters, unless all of them read 0. In that
     * case the current plan stays and a toast reports that no configuration is saved.
     */
    public void CaricaBlocchi(View view) {

        int ColazioneMemorizzata;
        int Spuntino1Memorizzato;
        int Spuntino2Memorizzato;
        int Spuntino3Memorizzato;
        int PranzoMemorizzato;
        int CenaMemorizzata;

        ColazioneMemorizzata = preferences.getInt("MyColazione", 0);
        Spuntino1Memorizzato = preferences.getInt("MySpuntino1", 0);
        Spuntino2Memorizzato = preferences.getInt("MySpuntino2", 0);
        Spuntino3Memorizzato = preferences.getInt("MySpuntino3", 0);
        PranzoMemorizzato = preferences.getInt("MyPranzo", 0);
        CenaMemorizzata = preferences.getInt("MyCena", 0);

        // A stored plan is treated as absent only when all six values are 0. The non-short-circuit
        // & between booleans gives the same result as &&, since every operand is a plain
        // comparison.
        if ((ColazioneMemorizzata == 0) && (PranzoMemorizzato == 0) && (CenaMemorizzata == 0) && (Spuntino1Memorizzato == 0) & (Spuntino2Memorizzato == 0) & (Spuntino3Memorizzato == 0))
            Toast.makeText(getApplicationContext(), R.string.No_Saved_Config, Toast.LENGTH_SHORT).show();
        else {
            // The counters are read again from preferences rather than copied from the locals
            // above, and they end up with the same values.
            colazione = preferences.getInt("MyColazione", 0);
            spuntino1 = preferences.getInt("MySpuntino1", 0);
            spuntino2 = preferences.getInt("MySpuntino2", 0);
            spuntino3 = preferences.getInt("MySpuntino3", 0);
            pranzo = preferences.getInt("MyPranzo", 0);
            cena = preferences.getInt("MyCena", 0);
            // Repaints only in this branch; when the toast is shown the screen is left as it was.
            AggiornaLED();
        }
    }

    /**
     * Stores the six counters under the keys that onCreate and CaricaBlocchi read. The target
     * "Fabbisogno" is not written here.
     */
    public void SalvaBlocchi(View view) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("MyColazione", colazione);
            editor.putInt("MySpuntino1", spuntino1);
            editor.putInt("MySpuntino2", spuntino2);
            editor.putInt("MySpuntino3", spuntino3);
            editor.putInt("MyPranzo", pranzo);
            editor.putInt("MyCena", cena);
            // commit writes synchronously on the calling thread. Its boolean result is not read,
            // so the toast below appears whenever no exception is thrown.
            editor.commit();
            Toast.makeText(SchemaBlocchi.this, R.string.ConfigurazioneSalvataCorrettamente, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The suppression covers the lint warning about building setText strings by concatenation, as
     * done for both labels.
     */
    @SuppressLint("SetTextI18n")
    private void AggiornaLED() {
        // The localized prefix is followed directly by the number, with no separator added here.
        BlocchiRichiesti.setText(getString(R.string.blocchi_richiesti) + Blocchi);
        // Planned total, for example 3+1+1+1+3+2 = 11 for the counters colazione 3, spuntino1 1,
        // spuntino2 1, spuntino3 1, pranzo 3 and cena 2.
        int BlocchiPianificatiInt = colazione + spuntino1 + spuntino2 + spuntino3 + pranzo + cena;
        BlocchiPianificati.setText(getString(R.string.blocchi_pianificati) + BlocchiPianificatiInt);

        // Exact equality is required: a total one above or one below the target both get the
        // mismatch color.
        if (BlocchiPianificatiInt != Blocchi)
            PianificazioneBar.setBackgroundColor(Color.parseColor("#FFB70000"));
        else
            PianificazioneBar.setBackgroundColor(Color.parseColor("#00b712"));

        //Colazione
        switch (colazione) {
            case 0:
                //Torno indietro a 0 punti
                LED11.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED12.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED13.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED14.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED15.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 1:
                //Va a 1 punto
                LED11.setBackgroundColor(Color.parseColor("#00c853"));
                LED12.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED13.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED14.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED15.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 2:
                //Va a 2 punti
                LED11.setBackgroundColor(Color.parseColor("#00c853"));
                LED12.setBackgroundColor(Color.parseColor("#00c853"));
                LED13.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED14.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED15.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 3:
                //Va a 3 punti
                LED11.setBackgroundColor(Color.parseColor("#00c853"));
                LED12.setBackgroundColor(Color.parseColor("#00c853"));
                LED13.setBackgroundColor(Color.parseColor("#00c853"));
                LED14.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED15.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 4:
                //Va a 4 punti
                LED11.setBackgroundColor(Color.parseColor("#00c853"));
                LED12.setBackgroundColor(Color.parseColor("#00c853"));
                LED13.setBackgroundColor(Color.parseColor("#00c853"));
                LED14.setBackgroundColor(Color.parseColor("#00c853"));
                LED15.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 5:
                //Va a 5 punti
                LED11.setBackgroundColor(Color.parseColor("#00c853"));
                LED12.setBackgroundColor(Color.parseColor("#00c853"));
                LED13.setBackgroundColor(Color.parseColor("#00c853"));
                LED14.setBackgroundColor(Color.parseColor("#00c853"));
                LED15.setBackgroundColor(Color.parseColor("#00c853"));
                break;
            default:
                break;
        }

        //Spuntino1
        switch (spuntino1) {
            case 0:
                //Torno indietro a 0 punti
                LED21.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED22.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED23.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED24.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED25.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 1:
                //Va a 1 punto
                LED21.setBackgroundColor(Color.parseColor("#00c853"));
                LED22.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED23.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED24.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED25.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 2:
                //Va a 2 punti
                LED21.setBackgroundColor(Color.parseColor("#00c853"));
                LED22.setBackgroundColor(Color.parseColor("#00c853"));
                LED23.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED24.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED25.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 3:
                //Va a 3 punti
                LED21.setBackgroundColor(Color.parseColor("#00c853"));
                LED22.setBackgroundColor(Color.parseColor("#00c853"));
                LED23.setBackgroundColor(Color.parseColor("#00c853"));
                LED24.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED25.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 4:
                //Va a 4 punti
                LED21.setBackgroundColor(Color.parseColor("#00c853"));
                LED22.setBackgroundColor(Color.parseColor("#00c853"));
                LED23.setBackgroundColor(Color.parseColor("#00c853"));
                LED24.setBackgroundColor(Color.parseColor("#00c853"));
                LED25.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 5:
                //Va a 5 punti
                LED21.setBackgroundColor(Color.parseColor("#00c853"));
                LED22.setBackgroundColor(Color.parseColor("#00c853"));
                LED23.setBackgroundColor(Color.parseColor("#00c853"));
                LED24.setBackgroundColor(Color.parseColor("#00c853"));
                LED25.setBackgroundColor(Color.parseColor("#00c853"));
                break;
            default:
                break;
        }

        //Pranzo
        switch (pranzo) {
            case 0:
                //Torno indietro a 0 punti
                LED31.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED32.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED33.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED34.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED35.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 1:
                //Va a 1 punto
                LED31.setBackgroundColor(Color.parseColor("#00c853"));
                LED32.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED33.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED34.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED35.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 2:
                //Va a 2 punti
                LED31.setBackgroundColor(Color.parseColor("#00c853"));
                LED32.setBackgroundColor(Color.parseColor("#00c853"));
                LED33.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED34.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED35.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 3:
                //Va a 3 punti
                LED31.setBackgroundColor(Color.parseColor("#00c853"));
                LED32.setBackgroundColor(Color.parseColor("#00c853"));
                LED33.setBackgroundColor(Color.parseColor("#00c853"));
                LED34.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED35.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 4:
                //Va a 4 punti
                LED31.setBackgroundColor(Color.parseColor("#00c853"));
                LED32.setBackgroundColor(Color.parseColor("#00c853"));
                LED33.setBackgroundColor(Color.parseColor("#00c853"));
                LED34.setBackgroundColor(Color.parseColor("#00c853"));
                LED35.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 5:
                //Va a 5 punti
                LED31.setBackgroundColor(Color.parseColor("#00c853"));
                LED32.setBackgroundColor(Color.parseColor("#00c853"));
                LED33.setBackgroundColor(Color.parseColor("#00c853"));
                LED34.setBackgroundColor(Color.parseColor("#00c853"));
                LED35.setBackgroundColor(Color.parseColor("#00c853"));
                break;
            default:
                break;
        }

        //Spuntino2
        switch (spuntino2) {
            case 0:
                //Torno indietro a 0 punti
                LED41.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED42.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED43.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED44.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED45.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 1:
                //Va a 1 punto
                LED41.setBackgroundColor(Color.parseColor("#00c853"));
                LED42.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED43.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED44.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED45.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 2:
                //Va a 2 punti
                LED41.setBackgroundColor(Color.parseColor("#00c853"));
                LED42.setBackgroundColor(Color.parseColor("#00c853"));
                LED43.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED44.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED45.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 3:
                //Va a 3 punti
                LED41.setBackgroundColor(Color.parseColor("#00c853"));
                LED42.setBackgroundColor(Color.parseColor("#00c853"));
                LED43.setBackgroundColor(Color.parseColor("#00c853"));
                LED44.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED45.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 4:
                //Va a 4 punti
                LED41.setBackgroundColor(Color.parseColor("#00c853"));
                LED42.setBackgroundColor(Color.parseColor("#00c853"));
                LED43.setBackgroundColor(Color.parseColor("#00c853"));
                LED44.setBackgroundColor(Color.parseColor("#00c853"));
                LED45.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 5:
                //Va a 5 punti
                LED41.setBackgroundColor(Color.parseColor("#00c853"));
                LED42.setBackgroundColor(Color.parseColor("#00c853"));
                LED43.setBackgroundColor(Color.parseColor("#00c853"));
                LED44.setBackgroundColor(Color.parseColor("#00c853"));
                LED45.setBackgroundColor(Color.parseColor("#00c853"));
                break;
            default:
                break;
        }

        //Cena
        switch (cena) {
            case 0:
                //Torno indietro a 0 punti
                LED51.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED52.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED53.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED54.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED55.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 1:
                //Va a 1 punto
                LED51.setBackgroundColor(Color.parseColor("#00c853"));
                LED52.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED53.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED54.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED55.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 2:
                //Va a 2 punti
                LED51.setBackgroundColor(Color.parseColor("#00c853"));
                LED52.setBackgroundColor(Color.parseColor("#00c853"));
                LED53.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED54.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED55.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 3:
                //Va a 3 punti
                LED51.setBackgroundColor(Color.parseColor("#00c853"));
                LED52.setBackgroundColor(Color.parseColor("#00c853"));
                LED53.setBackgroundColor(Color.parseColor("#00c853"));
                LED54.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED55.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 4:
                //Va a 4 punti
                LED51.setBackgroundColor(Color.parseColor("#00c853"));
                LED52.setBackgroundColor(Color.parseColor("#00c853"));
                LED53.setBackgroundColor(Color.parseColor("#00c853"));
                LED54.setBackgroundColor(Color.parseColor("#00c853"));
                LED55.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 5:
                //Va a 5 punti
                LED51.setBackgroundColor(Color.parseColor("#00c853"));
                LED52.setBackgroundColor(Color.parseColor("#00c853"));
                LED53.setBackgroundColor(Color.parseColor("#00c853"));
                LED54.setBackgroundColor(Color.parseColor("#00c853"));
                LED55.setBackgroundColor(Color.parseColor("#00c853"));
                break;
            default:
                break;
        }

        //Spuntino3
        switch (spuntino3) {
            case 0:
                //Torno indietro a 0 punti
                LED61.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED62.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED63.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED64.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED65.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 1:
                //Va a 1 punto
                LED61.setBackgroundColor(Color.parseColor("#00c853"));
                LED62.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED63.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED64.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED65.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 2:
                //Va a 2 punti
                LED61.setBackgroundColor(Color.parseColor("#00c853"));
                LED62.setBackgroundColor(Color.parseColor("#00c853"));
                LED63.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED64.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED65.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 3:
                //Va a 3 punti
                LED61.setBackgroundColor(Color.parseColor("#00c853"));
                LED62.setBackgroundColor(Color.parseColor("#00c853"));
                LED63.setBackgroundColor(Color.parseColor("#00c853"));
                LED64.setBackgroundColor(Color.parseColor("#bdbdbd"));
                LED65.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 4:
                //Va a 4 punti
                LED61.setBackgroundColor(Color.parseColor("#00c853"));
                LED62.setBackgroundColor(Color.parseColor("#00c853"));
                LED63.setBackgroundColor(Color.parseColor("#00c853"));
                LED64.setBackgroundColor(Color.parseColor("#00c853"));
                LED65.setBackgroundColor(Color.parseColor("#bdbdbd"));
                break;
            case 5:
                //Va a 5 punti
                LED61.setBackgroundColor(Color.parseColor("#00c853"));
                LED62.setBackgroundColor(Color.parseColor("#00c853"));
                LED63.setBackgroundColor(Color.parseColor("#00c853"));
                LED64.setBackgroundColor(Color.parseColor("#00c853"));
                LED65.setBackgroundColor(Color.parseColor("#00c853"));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the help text from R.string.Man_Schema_Blocchi in a dialog that can be dismissed with
     * back or by tapping outside it. It does not read or change the plan.
     */
    public void InformazioniSchema(View view) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(SchemaBlocchi.this);
        alert.setTitle("Info");
        // The icon is the Italian informazioni4 drawable whatever the locale, unlike the button
        // icons chosen in onCreate. The title "Info" and the "OK" label are literal strings, not
        // resources.
        alert.setMessage(getString(R.string.Man_Schema_Blocchi)).setIcon(R.drawable.informazioni4).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel dismisses the dialog; nothing else happens on OK.
                dialog.cancel();
            }
        }).show();
    }
}
