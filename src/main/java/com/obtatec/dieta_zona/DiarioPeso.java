/*
 * Shows the saved peso history as a line chart and lets the user open or delete a single
 * measurement. onCreate reads the unit preference, labels the axis and calls Write_List.
 * Write_List rebuilds the helper and loads dates and peso values, metric or converted to pounds,
 * into chart points whose x value counts days from a fixed reference date. A tapped point's day is
 * mapped back to a list index, and DettaglioPeso turns that index into a row id through
 * getAllidPeso, keeps it in idpeso and shows a detail dialog. That dialog's delete button opens
 * DialogDelMisurazione, which removes that id and redraws the chart.
 */
package com.obtatec.dieta_zona;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DiarioPeso extends AppCompatActivity {
    private ListView obj;
    DBHelperPeso mydb;
    LineChart chart;
    TextView IstruzioniGrafico;
    TextView MeasuramentsUnits;
    SharedPreferences preferences;
	/**
	 * 0 means metric and any other value imperial; it is read once in onCreate and not re-read
	 * while the activity lives.
	 */
	int storedUNITstate;
    /**
     * Raw na column of the measurement last opened in DettaglioPeso, a semicolon-separated string.
     */
    String MisureComplete="";
    List<Entry> entries = new ArrayList<Entry>();
    /**
     * Day offsets of the chart points, filled in step with entries and in the order the database
     * readers return rows, so a tapped x value can be turned back into a row position.
     */
    List<Integer> entriesInteger = new ArrayList<Integer>();
    int indexValoreSelezionatoGrafico=0;
    /**
     * Row id of the measurement shown in the detail dialog; the delete confirmation reads it, so
     * DettaglioPeso must run before DialogDelMisurazione.
     */
    int idpeso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_diario_peso);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A missing preference defaults to 0, metric.
		storedUNITstate = preferences.getInt("UNIT", 0);
        //------- Mi prendo il riferimento del grafico------
        chart = (LineChart)findViewById(R.id.chart);
        IstruzioniGrafico = (TextView)findViewById(R.id.IstruzioniGrafico);
        MeasuramentsUnits=(TextView)findViewById(R.id.ChartMeasuramentsUnits);
        if(storedUNITstate==0)
        {
            MeasuramentsUnits.setText("[Kg]");
        }
        else
        {
            // Unità in Imperial
            MeasuramentsUnits.setText("[Lbs]");
        }
        // Must run before any tap, because it creates mydb and fills entriesInteger, which the
        // listener and DettaglioPeso use.
        Write_List();


        // assign event handler
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {

                for(int ii=0;ii<entriesInteger.size();ii++){

                    // Chart x values are whole day counts, so truncating the highlight x to int
                    // finds the point; if two measurements share a day, the break keeps the first
                    // one.
                    if(entriesInteger.get(ii)== (int)h.getX())
                    {
                        indexValoreSelezionatoGrafico=ii ;

                        DettaglioPeso(indexValoreSelezionatoGrafico);
                        break;
                    }

                }



            }

            @Override
            public void onNothingSelected() {

            }
        });

        }
    public void DettaglioPeso(int index) {

        int idMisura=0;
        String giorno ="";
        String mese_ ="";
        String anno ="";
        String peso ="";
        String mmagra ="";
        String mgrassa ="";

        // Relies on getAllidPeso listing rows in the same order as the reader that built the
        // chart, so the index picks the tapped record; an index past the list end throws.
        idMisura = Integer.parseInt(mydb.getAllidPeso().get(index));
        idpeso=idMisura;
        Cursor rs = mydb.getDataPeso(idMisura);
        rs.moveToFirst();

        giorno = rs.getString(rs.getColumnIndex(DBHelperPeso.PESO_COLUMN_GIORNO));
        mese_ = rs.getString(rs.getColumnIndex(DBHelperPeso.PESO_COLUMN_MESE));
        // Adds one to the stored month for display, matching the dates used on the chart.
        mese_=Integer.toString(Integer.parseInt(mese_)+1);
        anno = rs.getString(rs.getColumnIndex(DBHelperPeso.PESO_COLUMN_ANNO));
        peso = rs.getString(rs.getColumnIndex(DBHelperPeso.PESO_COLUMN_PESO));
        mmagra = rs.getString(rs.getColumnIndex(DBHelperPeso.PESO_COLUMN_MMAGRA));
        mgrassa = rs.getString(rs.getColumnIndex(DBHelperPeso.PESO_COLUMN_MGRASSA));
        // When this string splits into one piece, only the peso and mass figures are shown;
        // otherwise index 0 picks the maschio or femmina layout and indexes 2, 3 and 4 hold values
        // stored in centimetres.
        MisureComplete=rs.getString(rs.getColumnIndex(DBHelperPeso.PESO_COLUMN_NAPESO));

        if(!rs.isClosed()){
            rs.close();
        }
        float pesofloat =Float.parseFloat(peso);
        float mgrassafloat = Float.parseFloat(mgrassa);
        float mmagrafloat = Float.parseFloat(mmagra);
        // mgrassa percent of peso in kg, rounded to one decimal: 22.5% of 70 kg is 15.75, times 10
        // is 157.5, Math.round gives 158, divided by 10 gives 15.8.
        float mgrassakgfloat=(float) Math.round((mgrassafloat*pesofloat/100)*10)/10;


        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // An empty na value or one without semicolons splits into a single element and takes the
        // short message.
        String MisureCompleteSplit[] = MisureComplete.split(";");

        if(storedUNITstate==0){
            //UNIT IN METRIC

            if(MisureCompleteSplit.length==1) {
                // Metric dialogs write the date as day/month/year.
                builder.setTitle(getString(R.string.Misurazione) + giorno+ "/" + mese_ + "/" + anno);
                builder.setMessage(getString(R.string.Peso) + ": " + peso + " Kg\n" +
                        getString(R.string.MassaGrassa) + ": " + mgrassa + " % / " + mgrassakgfloat + " Kg\n" +
                        getString(R.string.MassaMagra) + ": " + mmagra + " Kg");
            }
            else  {
                //---------------FAT CALCULATOR----------------------------------//
                int sesso=0;
                try {
                    // A flag that fails to parse leaves sesso at 0, so the record is shown as
                    // male.
                    sesso = Integer.parseInt(MisureCompleteSplit[0]);
                } catch (Exception e) {
                    //HO BISOGNO DI GESTIRE L'ERRORE SE VUOTO
                }
                // A flag of 0 shows indexes 2 and 3 only; any other number adds index 4 with the
                // CirconferenzaFianchi label.
                if (sesso==0) {
                    builder.setTitle(getString(R.string.Misurazione) + giorno + "/" + mese_ + "/" + anno);
                    builder.setMessage(getString(R.string.Peso) + ": " + peso + " Kg\n" +
                            getString(R.string.MassaGrassa) + ": " + mgrassa + " % / " + mgrassakgfloat + " Kg\n" +
                            getString(R.string.MassaMagra) + ": " + mmagra + " Kg\n" +
                            getString(R.string.CirconferenzaVita) + ": " + MisureCompleteSplit[2] + " cm\n" +
                            getString(R.string.CirconferenzaCollo) + ": " + MisureCompleteSplit[3] + " cm\n" +
                            getString(R.string.Sesso) + ": " + getString(R.string.maschio));

                } else {
                    builder.setTitle(getString(R.string.Misurazione) + giorno + "/" + mese_ + "/" + anno);
                    builder.setMessage(getString(R.string.Peso) + ": " + peso + " Kg\n" +
                            getString(R.string.MassaGrassa) + ": " + mgrassa + " % / " + mgrassakgfloat + " Kg\n" +
                            getString(R.string.MassaMagra) + ": " + mmagra + " Kg\n" +
                            getString(R.string.CirconferenzaVita) + ": " + MisureCompleteSplit[2] + " cm\n" +
                            getString(R.string.CirconferenzaFianchi) + ": " + MisureCompleteSplit[4] + " cm\n" +
                            getString(R.string.CirconferenzaCollo) + ": " + MisureCompleteSplit[3] + " cm\n" +
                            getString(R.string.Sesso) + ": " + getString(R.string.femmina));
                }
            }
        }
        else
        {
        // UNIT IN IMPERIAL


            if(MisureCompleteSplit.length==1) {
                // Imperial dialogs write the date as month/day/year.
                builder.setTitle(getString(R.string.Misurazione) + mese_ + "/" + giorno + "/" + anno);
                // Peso, mmagra and the rounded fat mass are converted from kg, while the mgrassa
                // percentage stays as stored.
                builder.setMessage(getString(R.string.Peso) + ": " + kToLbs(pesofloat) + " Lbs\n" +
                        getString(R.string.MassaGrassa) + ": " + mgrassa + " % / " + kToLbs(mgrassakgfloat) + " Lbs\n" +
                        getString(R.string.MassaMagra) + ": " + kToLbs(mmagrafloat) + " Lbs");
            }
            else  {
                //---------------FAT CALCULATOR----------------------------------//
                int sesso=0;
                try {
                    // Same fallback as the metric branch: a flag that fails to parse leaves sesso
                    // at 0.
                    sesso = Integer.parseInt(MisureCompleteSplit[0]);
                } catch (Exception e) {
                    //HO BISOGNO DI GESTIRE L'ERRORE SE VUOTO
                }
                if (sesso==0) {
                    // Centimetre text is parsed here for CmToInch; a value that is not a float
                    // throws NumberFormatException and no dialog appears.
                    float mVITA =Float.parseFloat(MisureCompleteSplit[2]);
                    float mCOLLO =Float.parseFloat(MisureCompleteSplit[3]);
                    builder.setTitle(getString(R.string.Misurazione) + mese_ + "/" + giorno + "/" + anno);
                    builder.setMessage(getString(R.string.Peso) + ": " + kToLbs(pesofloat) + " Lbs\n" +
                            getString(R.string.MassaGrassa) + ": " + mgrassa + " % / " + kToLbs(mgrassakgfloat) + " Lbs\n" +
                            getString(R.string.MassaMagra) + ": " + kToLbs(mmagrafloat) + " Lbs\n" +
                            getString(R.string.CirconferenzaVita) + ": " + CmToInch(mVITA) + " in\n" +
                            getString(R.string.CirconferenzaCollo) + ": " + CmToInch(mCOLLO) + " in\n" +
                            getString(R.string.Sesso) + ": " + getString(R.string.maschio));

                } else {
                    float mVITA =Float.parseFloat(MisureCompleteSplit[2]);
                    // Only this branch reads index 4, so a record with fewer than five pieces
                    // fails here with ArrayIndexOutOfBoundsException.
                    float mFIANCHI =Float.parseFloat(MisureCompleteSplit[4]);
                    float mCOLLO =Float.parseFloat(MisureCompleteSplit[3]);
                    builder.setTitle(getString(R.string.Misurazione) + mese_ + "/" + giorno + "/" + anno);
                    builder.setMessage(getString(R.string.Peso) + ": " + kToLbs(pesofloat) + " Lbs\n" +
                            getString(R.string.MassaGrassa) + ": " + mgrassa + " % / " + kToLbs(mgrassakgfloat) + " Lbs\n" +
                            getString(R.string.MassaMagra) + ": " + kToLbs(mmagrafloat) + " Lbs\n" +
                            getString(R.string.CirconferenzaVita) + ": " + CmToInch(mVITA) + " in\n" +
                            getString(R.string.CirconferenzaFianchi) + ": " + CmToInch(mFIANCHI) + " in\n" +
                            getString(R.string.CirconferenzaCollo) + ": " + CmToInch(mCOLLO) + " in\n" +
                            getString(R.string.Sesso) + ": " + getString(R.string.femmina));
                }
            }

        }

            builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface,int i){
         /*Metodo per uscire dal Dialog*/
                dialogInterface.cancel();
            }
        });

        // Cancels this dialog before opening the confirmation, so only one dialog is on screen at
        // a time.
        builder.setNeutralButton(getString(R.string.Elimina),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface,int i){
         /*Metodo per uscire dal Dialog*/
                dialogInterface.cancel();
                DialogDelMisurazione();
            }
        });
        builder.show();
    }
    private void DialogDelMisurazione()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Eliminare2));
        builder.setMessage(getString(R.string.VuoiEliminareMisurazione));
        builder.setPositiveButton(getString(R.string.si),new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick (DialogInterface dialogInterface,int i){
        /*Metodo per uscire dal Dialog*/
                try {
                    // Deletes the row chosen in DettaglioPeso, then reloads so the chart and the
                    // index-to-id mapping match the smaller table.
                    mydb.deletePeso(idpeso);
                    Write_List();
                }
                catch (Exception e){Toast.makeText(DiarioPeso.this, "Delete Measure Error 01!",Toast.LENGTH_LONG).show();}
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton("No",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialogInterface,int i){
        /*Metodo per uscire dal Dialog*/
                dialogInterface.cancel();
            }
        });
        builder.show();

    }
    private void Write_List()
    {
        // Creates a new helper on every call; DettaglioPeso and the delete handler use whichever
        // helper was created last.
        mydb=new DBHelperPeso(this);
        ArrayList<ArrayList<String>> arrays = null;
        try {
            if (storedUNITstate==0){
                arrays = mydb.getAllPeso();
            }
            else
                {
                arrays = mydb.getAllPesoIMPERIAL();
                }
        }
        catch (Exception e){ Toast.makeText(this, "Write List Error 01!\nTry to Re-install App!",Toast.LENGTH_LONG).show();}
        // A failed read leaves arrays null after the toast, and the chart keeps whatever it showed
        // before.
        if(arrays==null) {
            return;
        }
        // With no rows the chart is hidden and the empty-diary message replaces the instructions.
        if(arrays.get(0).size()==0) {
            Toast.makeText(this, R.string.No_Misure_Diario,Toast.LENGTH_LONG).show();
            IstruzioniGrafico.setText(R.string.No_Misure_Diario);
            chart.setVisibility(View.GONE);
        }
else
        {

            chart.setVisibility(View.VISIBLE);
            IstruzioniGrafico.setText(R.string.IstruzioniGrafico);
            // Fresh lists keep a reload after a delete from holding points of removed rows.
            entries = new ArrayList<Entry>();
            entriesInteger= new ArrayList<Integer>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy"); //Dichiaro il formato secondo il quale voglio la data
            // Reading both dates in UTC keeps daylight-saving shifts out of the day count.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            for(int i=0;i<arrays.get(0).size();i++){
                String dataMisura = arrays.get(0).get(i);
                try {
                    // Day zero of the x axis: a measurement ten days later gets x = 10, and
                    // earlier ones get negative values.
                    Date date1 = dateFormat.parse("31 12 2015"); //data da cui parto a fare il conteggio giorni
                    Date date2 = dateFormat.parse(dataMisura); //è la data da confrontare
                    // Both dates are read in UTC, so the millisecond difference is whole days.
                    long diff = date2.getTime() - date1.getTime();
                    // kToLbs may format with a decimal comma in some locales, so commas become
                    // points before parsing; metric text passes through unchanged.
                    float valore= Float.parseFloat(arrays.get(1).get(i).replaceAll(",","."));
                    // TimeUnit.DAYS.convert truncates toward zero, giving whole days that the tap
                    // listener compares as ints.
                    entries.add(new Entry(TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS), valore));
                    entriesInteger.add((int) TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS));

                } catch (ParseException e1) {
                    // A date that fails to parse adds nothing to either list, so that point is
                    // skipped.
                    e1.printStackTrace();
                }
            }

            LineDataSet dataSet = new LineDataSet(entries, "Label");
            LineData lineData = new LineData(dataSet);
            chart.setData(lineData);
            chart.invalidate();// refresh
            chart.getLegend().setEnabled(false);
            chart.setDescription(null);
            chart.getLineData().setValueTextSize(8f);
            chart.setDrawBorders(true);
            dataSet.setMode(LineDataSet.Mode.LINEAR);
            dataSet.setDrawCircles(true);
            dataSet.setDrawFilled(true);
            dataSet.setCubicIntensity(0.07f);
            //------------------------------ASSEX------------------------------------//
            chart.getAxisRight().setEnabled(false);
            // The formatter receives the day offsets used as entry x values and labels the axis
            // from them.
            chart.getXAxis().setValueFormatter(new DayAxisValueFormatter(chart));
            dataSet.setDrawIcons(false);
            dataSet.setColor(Color.BLACK);
            dataSet.setCircleColor(Color.BLACK);
            dataSet.setLineWidth(1f);
            dataSet.setCircleRadius(4f);
            dataSet.setDrawCircleHole(false);
            dataSet.setValueTextSize(9f);
            dataSet.setDrawValues(false);
            dataSet.setDrawFilled(true);
            dataSet.setFormLineWidth(1f);
            dataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            dataSet.setFormSize(15.f);
            // Fill drawables need API level 18; older devices get a flat black fill instead.
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_red);
                dataSet.setFillDrawable(drawable);
            } else {
                dataSet.setFillColor(Color.BLACK);
            }



        }



    }


    public  String kToLbs(float inPeso) {
        String outPesoStringa;
        float outPeso;
        // Same conversion as DBHelperPeso.kToLbs: 15.8 kg divided by 0.45359237 gives 34.83,
        // formatted "34.8" in the default locale.
        outPeso = (float) (inPeso/ 0.45359237);
        outPesoStringa = String.format("%.1f", outPeso);
        return outPesoStringa;
    }
    public  String CmToInch(float inCm) {
        String outInchStringa;
        float outInch;
        // Multiplies by 0.393701 inches per centimetre: 90 cm gives 35.43, formatted "35.4" in the
        // default locale.
        outInch = (float) (inCm * 0.393701);
        outInchStringa = String.format("%.1f", outInch);
        return outInchStringa;
    }


}
