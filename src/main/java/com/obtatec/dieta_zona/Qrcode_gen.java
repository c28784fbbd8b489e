package com.obtatec.dieta_zona;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Activity that builds a QR code for the selected foods and their weights, checks that it decodes
 * back, and lets the user save it as a JPEG under Pictures/Zone.
 */
public class Qrcode_gen extends AppCompatActivity {

    private DBHelper mydb ;
    ArrayList<Integer> ListaIdCibiSel;
    ArrayList<Integer> ListaPesiSel;

    private static final int REQUEST_WRITE_STORAGE = 112;

    String TempCibiSel = "";
    String TempPesiSel = "";

    int TipoPasto = 0;
    String Nome_Pasto = "";

    int retryQrGen = 0;       //se il QR Code generato non passato il controllo di scan correttezza

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {     //main
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_gen);

        //Dialog per assegnare il nome del pasto
        LayoutInflater li = LayoutInflater.from(Qrcode_gen.this);
        @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.dialog_save_dinner, null);

        final AlertDialog.Builder aDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(Qrcode_gen.this, R.style.AlertDialogTheme));

        final EditText userInput = promptsView.findViewById( R.id.editTextDialogUserInput );

        final CharSequence[] array = {getString(R.string.pranzo), getString(R.string.spuntino), getString(R.string.colazione)};

        aDialog.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int id)
                {
                    // An empty name goes back to CoreActivity without building a code and
                    // closes this activity.
                    if(userInput.getText().toString().matches("")) {
                        Toast.makeText(Qrcode_gen.this, R.string.InserireNomePasto, Toast.LENGTH_SHORT).show();
                        //se cliccato OK senza inserito Nome del Pasto, torno al CoreActivity
                        Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        //eseguito solo se presente un Nome del Pasto
                        Nome_Pasto = userInput.getText().toString();
                        // The name is cut to 90 characters, but the label below shows the full
                        // text the user typed.
                        if(Nome_Pasto.length() > 90)
                            Nome_Pasto = Nome_Pasto.substring(0, 90);
                        TextView tv = findViewById(R.id.TextQrGenName);
                        tv.setText(userInput.getText().toString());
                        Create_QR();    //funzione principale
                    }
                }
            })
                .setView(promptsView)
                .setSingleChoiceItems(array, 0, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The index matches the order of the array above: 0 pranzo, 1
                            // spuntino, 2 colazione. It stays 0 if the user makes no choice.
                            TipoPasto = which;
                        }
                    })
                .setNegativeButton(R.string.Cancella,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,int id)
                        {
                            dialog.cancel();
                            //Torno al CoreActivity senza generare alcun QR Code
                            Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

            aDialog.show();
    }




    private void Create_QR() {      //funzione principale();
        //Initialize all the Shared reference
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        TempCibiSel = preferences.getString("TempCibiSel", "");
        TempPesiSel = preferences.getString("TempPesiSel", "");
        mydb = new DBHelper(this);

        //Inizializzazione per i dati di input
        ListaIdCibiSel = new ArrayList<>();
        ListaPesiSel = new ArrayList<>();

        //Salvo i cibi e i pesi selezionati nelle rispettive liste, partendo dalla seconda posiz,
        //infatti nella prima c'e' dummy
        if (!TempCibiSel.equals("")) {

            //Rendo le stringhe di cibi e pessi divise da "," come array
            String[] temp_data = TempCibiSel.split(",");
            String[] temp_peso = TempPesiSel.split(",");

            // Starts at 1 to skip the dummy first entry. An entry whose id or weight fails to
            // parse is dropped silently with both its values, and a weights string shorter than
            // the ids string ends up in the same catch.
            for (int i = 1; i < temp_data.length; i++) {
                try{
                    int peso = Integer.parseInt(temp_peso[i]);
                    ListaIdCibiSel.add(Integer.parseInt(temp_data[i]));
                    ListaPesiSel.add(peso);
                }
                catch (Exception e ){}
            }

        // The lists at indices 1–7 are read as name, protein, carbs, fat, density, kcal and fiber,
        // and each is expected in the same order as ListaIdCibiSel.
        ArrayList<ArrayList<String>> ListaElementiCibi = mydb.getAllComponetsFoods(ListaIdCibiSel);

            //ArrayList per ciascun componente dell'ArrayList ListaElementiCibi
            ArrayList<String> ListaNomi = ListaElementiCibi.get(1);
            ArrayList<String> ListaProt = ListaElementiCibi.get(2);
            ArrayList<String> ListaCarb = ListaElementiCibi.get(3);
            ArrayList<String> ListaGras = ListaElementiCibi.get(4);
            ArrayList<String> ListaDens = ListaElementiCibi.get(5);
            ArrayList<String> ListaCalo = ListaElementiCibi.get(6);
            ArrayList<String> ListaFibe = ListaElementiCibi.get(7);

            //Elimino i caratteri interpretabili come Separatori
            Nome_Pasto = Nome_Pasto.replaceAll("#","_");
            Nome_Pasto = Nome_Pasto.replaceAll("<","_");
            Nome_Pasto = Nome_Pasto.replaceAll(">","_");

            /* generazione del QR code
            * Formato QR code:
            * "ZdFrQr" ident name intestazione
            * ">" TipoPasto TipoPasto indica il tipo di pasto (colazione, spuntini, pranzo)
            * "><" followed with the data and separated by #:
            *           name #protein #CHO #FAT #Density #Kcal #Fiber #weight #
            * each entry ends with <
            * */
            String stringa_QR = "ZdFrQr" + Nome_Pasto + ">" + TipoPasto + "><";
            for (int i = 0; i < ListaIdCibiSel.size(); i++) {
                // Weights come from ListaPesiSel at the same index i as names and values, so an
                // entry skipped by the parse catch above shifts no later weight.
                stringa_QR = stringa_QR  + ListaNomi.get(i) + "#" + ListaProt.get(i)+ "#" +
                        ListaCarb.get(i) + "#" + ListaGras.get(i)+ "#" +
                        ListaDens.get(i) + "#" + ListaCalo.get(i)+ "#" +
                        ListaFibe.get(i) + "#" + ListaPesiSel.get(i) + "#<";
            }

            //Creo il QR code
            MultiFormatWriter mfWriter = new MultiFormatWriter(); //Dimensione dell'img Qr: 650x650
            try {
                BitMatrix bit_matrix = mfWriter.encode(stringa_QR, BarcodeFormat.QR_CODE, 650, 650);

                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bit_matrix);
                ImageView imageView = findViewById(R.id.qrcode_bmp);
                imageView.setImageBitmap(bitmap);

                //READ TEST
                String text = scanQRImage(bitmap);
                if( text != null ) {
                    Toast.makeText(this, "Test OK! Code: " + retryQrGen, Toast.LENGTH_LONG).show();
                }
                else{
                    // Up to 4 retries, each adding a trailing space to the name so that a
                    // different code is built, then recursing. The counter is never reset, so
                    // retries are shared across the whole activity.
                    if( retryQrGen < 4){
                        retryQrGen++;
                        Nome_Pasto = Nome_Pasto + " ";  //modifico il contenuto per generare un QR diverso
                        Create_QR();
                    }
                    else{
                        Toast.makeText(this, "GENERATION ERROR!!! Retry > 4", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                    }
                }

            } catch (WriterException e) {
                e.printStackTrace();
            }

            //Controllo permessi
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
        }//!TempCibiSel.equals("")
    }

    @SuppressLint("SdCardPath")
    public void SaveQRcode(View v) {
        ImageView img = findViewById(R.id.qrcode_bmp);
        img.buildDrawingCache();
        Bitmap bm = img.getDrawingCache();
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        //Creo la directory
        File myDir = new File(path +"/Zone" );
        myDir.mkdirs();
        //Imposto il nome del piatto
        String name = Nome_Pasto.replace(File.separatorChar, '_') + "_QR.jpg";
        //Creo il file
        File file = new File(myDir, name);
        // A file with the same meal name is overwritten.
        if(file.exists())   //nel caso ci sia gia' un QR salvato corrispondente!
            file.delete();
        //Salvo l'immagine del QRcode come JPG
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }

            //Avviso all'utente di QR saved
            androidx.appcompat.app.AlertDialog.Builder saved = new androidx.appcompat.app.AlertDialog.Builder(this);
            saved.setTitle("QRcode");
            saved.setMessage(R.string.Qr_Saved_Album);
            saved.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(getApplicationContext(), CoreActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                }
            });
            saved.show();

        } catch (Exception e) {
            Toast.makeText(this, "Error! You must Allow the app to write the image", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        //forzo aggiornamento MediaScan per visualizzare la nuova img
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });

    }

    /**
     * Returns the decoded text, or null if no barcode of any supported format is found in the
     * bitmap.
     */
    public static String scanQRImage(Bitmap bMap) {
        // One ARGB int per pixel; a 650x650 image needs 422,500 entries.
        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
        // copy pixel data from the Bitmap into the 'intArray' array
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (Exception e) {
            Log.e("QrTest", "Error decoding barcode", e);
        }
        return null;
    }

}
