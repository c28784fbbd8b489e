/*
 * Home menu activity that, on first launch, fills the food database from a raw CSV resource picked
 * by the device language and adds sample meals. After that it shows a warning dialog that must be
 * accepted before anything else runs. On later launches it shows a what's-new dialog once per
 * VersionNumb. When the stored database version differs from dbver, it copies the database file to
 * external storage and then refreshes the food rows from the CSV. All this state lives in
 * SharedPreferences keys that the dialogs and tasks write and that onCreate reads. The remaining
 * methods open other screens, and in FREE builds they also run a banner ad and point to the Pro
 * app.
 */
package com.obtatec.dieta_zona;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obtatec.dieta_zona.Constants.Type;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

import static com.obtatec.dieta_zona.Constants.type;

/**
 * La HomePage gestisce il menu ed esegue controlli iniziali quali l'installazione del db e di eventuali aggiornamenti in modo da non dover passare ogni volta per queste operazioni ma solo quando necessario
 */

public class HomePage extends AppCompatActivity {

    /**
     * Default shared preferences that hold the install flag (storedInt), the accepted warning
     * (FirstAlert), the installed database version (dbverinst), the last version whose news was
     * seen (PrimEsecNewVer) and the failed-backup counter.
     */
    SharedPreferences preferences;
    /**
     * dbver is compared with dbverinst to decide whether to back up and update. VersionNumb is
     * compared with PrimEsecNewVer to show the news once. ArchiviazioneNonAccettata counts failed
     * backups, and no export is started once it reaches 8.
     */
    int dbver, VersionNumb, ArchiviazioneNonAccettata;
    /**
     * Language code of the default locale, read once in onCreate. Menu images, news text, install
     * data, update data and the guide dialog all branch on "it", on "es", or fall back to English.
     */
    String Lingua;
    /**
     * Written by UpdateFoodsDatabaseTask on its background thread and read only in its
     * onPostExecute toast, after the loop has ended.
     */
    int cibiaggiornati = 0, cibinontrovati = 0;
    InterstitialAd mInterstitialAd;
    /**
     * Stays null outside FREE builds, which is why the lifecycle methods check for null before
     * forwarding to it.
     */
    AdView mAdView = null;
    /**
     * Shared by the install and update tasks; each onPreExecute replaces it, and
     * dismissProgressDialog closes whichever dialog is current.
     */
    ProgressDialog pd;
    /**
     * Created in onCreate before any task is started, so the background tasks can always use it.
     */
    private DBHelper mydb;
    /**
     * Request code that onRequestPermissionsResult matches to know that the storage request came
     * from onCreate.
     */
    private static final int REQUEST_WRITE_STORAGE = 112
            ;

    /**
     * Sets up the menu and the ads, then runs one of two startup paths. If storedInt is 0, the
     * database is installed. Otherwise the news dialog and the backup-then-update chain are run,
     * but only once the warning has been accepted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        // Only FREE shows the bottom bar; PRO and BETA hide it. For any other type the layout
        // default is kept.
        View BottomBar = findViewById(R.id.bottom_bar);
        View AdHomePage = findViewById(R.id.HomePageAdView);
        if (type == Type.FREE) {
            BottomBar.setVisibility(View.VISIBLE);
        }
        if (type == Type.PRO) {
            BottomBar.setVisibility(View.GONE);
        }
        if (type == Type.BETA) {
            BottomBar.setVisibility(View.GONE);
        }

        // Stored into PrimEsecNewVer when the news is dismissed or an install completes. Raising
        // it makes the news dialog appear once more on existing installs.
        VersionNumb = 77;
        dbver = 3;

        // Language only, without country: it_IT and it_CH both give "it", so they take the same
        // branch below.
        Lingua = Locale.getDefault().getLanguage();

        ImageButton CalcoloZona = (ImageButton) findViewById(R.id.CalcoloZona);
        ImageButton PastiSalvati = (ImageButton) findViewById(R.id.PastiSalvati);
        ImageButton AggiungiAlimento = (ImageButton) findViewById(R.id.AggiungiAlimento);
        ImageButton Informazioni = (ImageButton) findViewById(R.id.Informazioni);
        ImageButton Fabbisogno = (ImageButton) findViewById(R.id.Fabbisogno);
        ImageButton MenuPlanner = (ImageButton) findViewById(R.id.MenuPlanner);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String newsstring;

        // Each branch swaps in localized menu images and the news text shown later. Every language
        // other than Italian or Spanish gets the English set.
        if (Lingua.equals("it")) {
            dbver = 3;
            CalcoloZona.setImageResource(R.drawable.calcolozona4);
            PastiSalvati.setImageResource(R.drawable.pasti4);
            AggiungiAlimento.setImageResource(R.drawable.aggiungialimento5);
            Informazioni.setImageResource(R.drawable.informazioni4);
            Fabbisogno.setImageResource(R.drawable.fabbisogno4);
            MenuPlanner.setImageResource(R.drawable.menuplanner5);
            newsstring = "Novit\u00e0 versione 4.33\n- Nuova interfaccia di selezione alimento con funzioni di categorizzazione automatica e peso-blocchi automatica. Funzioni attivabili anche nella versione FREE.";


        } else if (Lingua.equals("es")) {
            dbver = 3;
            CalcoloZona.setImageResource(R.drawable.calcolozona4_es);
            PastiSalvati.setImageResource(R.drawable.pasti4_es);
            AggiungiAlimento.setImageResource(R.drawable.aggiungialimento5_es);
            Informazioni.setImageResource(R.drawable.informazioni4_es);
            Fabbisogno.setImageResource(R.drawable.fabbisogno4_es);
            MenuPlanner.setImageResource(R.drawable.menuplanner5_es);

            newsstring = "Los cambios en la nueva versi\u00f3n 4.33\n- Nueva interfaz de selecci\u00f3n de alimentos con categorizaci\u00f3n autom\u00e1tica y funciones autom\u00e1ticas de bloqueo de peso. Funciones que tambi\u00e9n se pueden activar en la versi\u00f3n GRATUITA.";

        } else {
            dbver = 3;
            CalcoloZona.setImageResource(R.drawable.calcolozona4_en);
            PastiSalvati.setImageResource(R.drawable.pasti4_en);
            AggiungiAlimento.setImageResource(R.drawable.aggiungialimento5_en);
            Informazioni.setImageResource(R.drawable.informazioni4_en);
            Fabbisogno.setImageResource(R.drawable.fabbisogno4_en);
            MenuPlanner.setImageResource(R.drawable.menuplanner5);
            newsstring = "News in the Version 4.33\n- New food selection interface with automatic Categorization and Automatic Weight-Blocking functions. Functions that can also be activated in the FREE version.";


        }

        // Read before the startup branches because both the export here and the one in the
        // permission callback check it.
        ArchiviazioneNonAccettata = preferences.getInt("ArchiviazioneNonAccettata", 0);

        // FREE builds load a banner. Until an ad arrives, the Pro-promotion button stays in its
        // place.
        if (type == Type.FREE) {

            mAdView = (AdView) findViewById(R.id.HomePageAdView);

            preferences.getInt("NumeroEsecuzioniCore", 0);
            // The three branches build identical requests, so any stored value from 0 to 2 loads
            // an ad. A value outside that range leaves the banner unloaded.
            int gender = preferences.getInt("Sesso", 2);

            if (gender == 0) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                mAdView.loadAd(adRequest);
            }

            if (gender == 1) {

                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                mAdView.loadAd(adRequest);
            }

            if (gender == 2) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                mAdView.loadAd(adRequest);
            }

            final Button AdVersionePro = findViewById(R.id.HomePageAdVersionePro);

            // Called on the main thread when a banner arrives; it trades the Pro button for the ad
            // view.
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {

                    AdVersionePro.setVisibility(View.GONE);
                    AdHomePage.setVisibility(View.VISIBLE);
                }
            });
        }
        // The defaults describe a fresh device: not installed, news marker 12 (not equal to
        // VersionNumb), database version 0 and warning not accepted.
        int storedInt = preferences.getInt("storedInt", 0);
        int NewVersionFirstExecution = preferences.getInt("PrimEsecNewVer", 12);
        int dbverinstallata = preferences.getInt("dbverinst", 0);
        int FirstAlert = preferences.getInt("FirstAlert", 0);

        mydb = new DBHelper(this);

        // Covers a database that is installed but whose warning was never accepted, for example
        // after the user pressed the refuse button. On a fresh install the warning comes from
        // InstallDatabaseTask.onPostExecute instead, so it is not shown twice.
        if (FirstAlert == 0 && storedInt == 1)
            Cosapevolezza();
        // db non ancora installato
        if (storedInt == 0) {
            // The install runs off the main thread. The news and version checks in the else branch
            // wait for a later launch, and by then the install has already recorded the current
            // versions.
            new InstallDatabaseTask().execute("");

        } else {


            // The dialog can be dismissed with Back, and that path does not record VersionNumb, so
            // the news returns on the next launch. Only OK marks it as seen.
            if (NewVersionFirstExecution != VersionNumb && FirstAlert == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(getString(R.string.News));

                builder.setMessage(newsstring).setIcon(R.drawable.informazioni4)
                        .setCancelable(true).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("PrimEsecNewVer", VersionNumb);
                                editor.commit();

                                dialog.cancel();
                            }
                        });
                builder.show();
            }

            // A version mismatch starts a backup. The food update is started only from the
            // backup's success path, so the database is never changed without a copy having been
            // written first.
            if (dbver != dbverinstallata && FirstAlert == 1) {

                // Below API 23 the manifest grant applies, so the permission check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                        // The request is asynchronous, so the export starts from
                        // onRequestPermissionsResult once the user has answered.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                        // Leaves onCreate here; the export, with the same counter check, is
                        // started later from the permission callback.
                        return;
                    }


                }
                // Once the counter reaches 8, no export starts, and so the update task is not
                // reached from this path either.
                if (ArchiviazioneNonAccettata < 8)
                    new ExportDatabaseFileTask().execute("");

            }


        }


    }

    /**
     * Starts the export for any answer to the storage request, whether granted or refused, as long
     * as fewer than 8 backups have failed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refused permission makes the export fail, which counts as a failed backup.
        if (requestCode == REQUEST_WRITE_STORAGE && ArchiviazioneNonAccettata < 8)
            new ExportDatabaseFileTask().execute("");
    }

    /**
     * Copies the app's dieta.db into a folder on external storage. Success shows a toast and
     * chains UpdateFoodsDatabaseTask, while failure increments and saves the failed-backup
     * counter.
     */
    private class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            File dbFile = new File(getApplicationInfo().dataDir + "/databases/dieta.db");

            // The folder is named after the previous version: with dbver 3 the copy goes to
            // ZD_bkp/dbVer_2/dieta.db. The result of mkdirs is not checked, so a folder that
            // cannot be created surfaces as an IOException in the next step.
            File exportDir = new File(Environment.getExternalStorageDirectory() + "/ZD_bkp/dbVer_" + Integer.toString(dbver - 1) + "/", "");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            File file = new File(exportDir, dbFile.getName());

            try {
                // Returns false when the file already exists. The copy still proceeds, because
                // opening a FileOutputStream truncates the old backup.
                file.createNewFile();
                copyFile(dbFile, file);
                return true;
            } catch (IOException e) {
                // Any IOException, including a missing permission or a missing source file, ends
                // up here and is reported as a failed backup.
                Log.e("mypck", e.getMessage(), e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the main thread, so the next task can be started from here.
            if (success) {
                Toast.makeText(getApplicationContext(), R.string.DBok, Toast.LENGTH_LONG).show();
                new UpdateFoodsDatabaseTask().execute("");
            } else {
                Toast.makeText(getApplicationContext(), R.string.UPD_BCK_Non_eseguito, Toast.LENGTH_LONG).show();
                // The counter is saved so the limit holds across launches. After the eighth
                // failure, onCreate and the permission callback stop exporting.
                ArchiviazioneNonAccettata++;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("ArchiviazioneNonAccettata", ArchiviazioneNonAccettata);
                editor.commit();

            }
        }

        /**
         * Transfers the whole source channel into the destination in one transferTo call. The
         * finally block closes both channels even when the transfer throws.
         */
        void copyFile(File src, File dst) throws IOException {
            FileChannel inChannel = new FileInputStream(src).getChannel();
            FileChannel outChannel = new FileOutputStream(dst).getChannel();
            try {
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        }

    }

    /**
     * Opens CoreActivity. The View argument is not used, and the handlers down to Informazioni
     * follow the same pattern for their own screens.
     */
    public void CalcoloZona(View view) {
        startActivity(new Intent(getApplicationContext(), CoreActivity.class));
    }

    public void AddFood(View view) {

        startActivity(new Intent(getApplicationContext(), AddFood.class));
    }

    public void PastiSalvati(View view) {
        startActivity(new Intent(getApplicationContext(), SavedDinnerList.class));
    }

    public void Fabbisogno(View view) {
        startActivity(new Intent(getApplicationContext(), Fabbisogno.class));


    }

    public void Informazioni(View view) {
        startActivity(new Intent(getApplicationContext(), Informazioni.class));
    }

    /**
     * FREE users get a dialog that offers the Pro app's store page. Every other build type opens
     * the planner directly.
     */
    public void MenuPlanner(View view) {
        if (type == Type.FREE) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.Versione_pro));

            builder.setMessage(getString(R.string.Ver_pro_richiesta));

            builder.setPositiveButton(getString(R.string.si),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                String proappstring = "market://details?id=com.obtatec.dieta_zona_pro";
                                i.setData(Uri.parse(proappstring));
                                startActivity(i);
                            } catch (Exception e) {
                            }
                        }
                    });

            builder.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
            builder.show();
        } else
            startActivity(new Intent(getApplicationContext(), MenuPlanner.class));

    }

    /**
     * Shows a warning that cannot be cancelled. Accepting saves FirstAlert 1, which enables the
     * news and backup checks on later launches, and then shows ConosciZona. Refusing finishes the
     * activity, leaving FirstAlert at 0 so the warning comes back next time.
     */
    private void Cosapevolezza() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Avvertenze0));
        builder.setMessage(R.string.avvertenze1).setIcon(R.drawable.warning)
                .setCancelable(false).setPositiveButton(getString(R.string.consapevole),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("FirstAlert", 1);
                        editor.commit();

                        dialog.cancel();
                        ConosciZona();
                    }
                }).setNeutralButton(getString(R.string.NonAccetto),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Shown right after the warning is accepted. FREE builds offer a guide, opening a web page for
     * Italian and the Manuale activity for other languages. PRO builds show migration
     * instructions, and any other type shows nothing.
     */
    public void ConosciZona() {

        if (type == Type.FREE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.ConosciLaDieta));
            builder.setIcon(R.drawable.warning);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.SeElaPrimaVolta));
            builder.setPositiveButton(getString(R.string.LeggiGuida),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Lingua.equals("it")) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://www.guidadieta.example/dieta-zona/guida-zona/"));
                                startActivity(i);
                            } else {

                                try {
                                    Intent i = new Intent(getApplicationContext(), Manuale.class);
                                    startActivity(i);
                                } catch (Exception e) {
                                }

                            }
                        }
                    });

            builder.setNeutralButton(getString(R.string.NoGrazie),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
            builder.show();
        }
        if (type == Type.PRO) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Migrazione2));
            builder.setIcon(R.drawable.warning);
            builder.setMessage(getString(R.string.MigrazioniIstruzioni));
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
            builder.show();

        }

    }


    /**
     * Opens the Pro promotion dialog; its positive button sends the user to the Pro package's
     * store page.
     */
    public void VersionePro(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.Versione_Pro));

        builder.setMessage(getString(R.string.Ver_pro_info));

        builder.setPositiveButton(getString(R.string.Vedi_app_pro),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        String proappstring = "market://details?id=com.obtatec.dieta_zona_pro";
                        i.setData(Uri.parse(proappstring));
                        startActivity(i);

                    }
                });

        builder.setNegativeButton(getString(R.string.Esci),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        builder.show();

    }

    /**
     * Shows a progress dialog, and in the background loads the language's CSV into the food table,
     * adds sample meals and sets storedInt. onPostExecute then records the current versions and
     * starts the warning chain.
     */
    private class InstallDatabaseTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(HomePage.this);
            pd.setMessage(getString(R.string.Installazione_in_corso));
            pd.show();
        }


        @Override
        protected Boolean doInBackground(final String... args) {
            // An install queued behind one that has already completed (the app left and opened
            // again while it ran) finds storedInt set and inserts nothing twice.
            if (preferences.getInt("storedInt", 0) == 1) return true;

            try {
                // Starts with the English CSV and UNIT 0 defaults. Each later check that matches
                // overrides the earlier ones, for example: en_US switches UNIT and UNIT2 to 1;
                // it_IT skips both English checks and then picks lista_alimenti with
                // DatabaseLanguage 1.
                String csv = CoreActivity.convertStreamToString(getResources().openRawResource(R.raw.lista_alimenti_eng));
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putInt("UNIT", 0);
                editor1.putInt("UNIT2", 0);
                editor1.putInt("SearchType", 1);
                editor1.putInt("DatabaseLanguage", 0);
                editor1.commit();

                if (Locale.getDefault().toString().equals("en_GB")) {
                    csv = CoreActivity.convertStreamToString(getResources().openRawResource(R.raw.lista_alimenti_eng));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("UNIT", 1);
                    editor.putInt("UNIT2", 1);
                    editor.putInt("SearchType", 1);
                    editor.putInt("DatabaseLanguage", 0);
                    editor.commit();
                }

                if (Locale.getDefault().toString().equals("en_US")) {
                    csv = CoreActivity.convertStreamToString(getResources().openRawResource(R.raw.lista_alimenti_eng));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("UNIT", 1);
                    editor.putInt("UNIT2", 1);
                    editor.putInt("SearchType", 1);
                    editor.putInt("DatabaseLanguage", 0);
                    editor.commit();
                }

                if (Lingua.equals("it")) {
                    csv = CoreActivity.convertStreamToString(getResources().openRawResource(R.raw.lista_alimenti));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("UNIT", 0);
                    editor.putInt("UNIT2", 0);
                    editor.putInt("SearchType", 1);
                    editor.putInt("DatabaseLanguage", 1);
                    editor.commit();
                }

                if (Lingua.equals("es")) {
                    csv = CoreActivity.convertStreamToString(getResources().openRawResource(R.raw.lista_alimenti_esp));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("UNIT", 0);
                    editor.putInt("UNIT2", 0);
                    editor.putInt("SearchType", 1);
                    editor.putInt("DatabaseLanguage", 2);
                    editor.commit();
                }

                // Splits on LF or CRLF. Each line needs at least nine ';' fields; a shorter line
                // throws, and the catch below then returns false.
                String[] lines = csv.split("\\r?\\n");
                for (String line : lines) {
                    String[] cibo = line.split(";");
                    // CSV fields are passed in a reordered sequence with two constant trailing
                    // values. Field 0 is later compared with the row's name and field 7 with its
                    // versione, so UpdateFoodsDatabaseTask depends on these two positions.
                    mydb.insertFood(cibo[0], cibo[3], cibo[5], cibo[4], cibo[2], cibo[6], cibo[1], cibo[7], cibo[8], "50", "");
                }

                if (Lingua.equals("it")) {
                    // Each meal pairs a comma-separated list of food ids with a list of quantities
                    // of the same length; for example, five ids go with 110,200,80,20,10. The last
                    // argument puts the meal in group 0, 1 or 2. The ids depend on the line order
                    // of each language's CSV, which is why every language has its own list.
                    mydb.insertDinner("Tacchino,Pane,Frutta 4 Blocchi", "587,431,19,399,371", "110,200,80,20,10", "", "0");
                    mydb.insertDinner("Pasta al Tonno 3 Blocchi", "412,603,371,458,2", "40,70,8,50,5", "", "0");
                    mydb.insertDinner("Bresaola,Pane,Frutta 4 Blocchi", "54,504,406,492,399,335,371", "60,50,10,25,40,100,5", "", "0");
                    mydb.insertDinner("Prosciutto e Pane 3 Blocchi", "362,393,470", "35,50,55", "", "0");

                    mydb.insertDinner("Avena,Ricotta 1 Blocco", "227,492", "10,51", "", "1");
                    mydb.insertDinner("Zucchine,Caciotta 1 Blocco", "80,645", "20,600", "", "1");
                    mydb.insertDinner("Lenticchie,Albume 1 Blocco", "305,613", "80,40", "", "1");

                    mydb.insertDinner("Yogurt,Frutta,Bresaola 2 Blocchi", "639,54,432", "100,30,240", "", "2");
                    mydb.insertDinner("Uova,Frutta 2 Blocchi", "613,19,614", "90,220,30", "", "2");
                    mydb.insertDinner("Latte,Tofu,Frutta 2 Blocchi", "601,9,296", "100,130,160", "", "2");

                } else if (Lingua.equals("es")) {

                    mydb.insertDinner("Pollo,Alcachofas,Plátano 3 Bloques", "405,80,382,33,328", "75,250,250,60,7", "", "0");
                    mydb.insertDinner("Pavo,Pan,Plátano,Pera 4 Bloques", "179,384,19,353,328", "110,200,80,20,10", "", "0");
                    mydb.insertDinner("Pan,Jamón 3 Bloques", "421,347,319", "55,50,35", "", "0");

                    mydb.insertDinner("Pan,Salmón 1 Bloque", "448,353,328", "30,20,2", "", "1");
                    mydb.insertDinner("Lentejas,Huevo 1 Bloque", "265,536,328", "80,50,2", "", "1");
                    mydb.insertDinner("Leche de Soja,Melocotón 1 Bloque", "251,385", "190,110", "", "1");


                    mydb.insertDinner("Yogurt,Manzana 1 Bloque", "562,295", "220,10", "", "2");
                    mydb.insertDinner("Huevo,Naranjas 2 Bloques", "536,537,19", "90,30,220", "", "2");
                    mydb.insertDinner("Leche,Jamón,Pan 3 Bloques", "259,421,353,331", "50,80,45,30", "", "2");
                } else {
                    mydb.insertDinner("Turkey Breast,Bread,Apple 4 BLOCKS", "181,340,288,317", "110,40,130,10", "", "0");
                    mydb.insertDinner("Pasta,Tuna 3 BLOCKS", "353,529,317,395,2", "40,70,8,50,5", "", "0");
                    mydb.insertDinner("Bread,Ham 3 BLOCKS", "309,406,328", "30,55,55", "", "0");

                    mydb.insertDinner("Salmon,Bread 2 BLOCKS", "445,342,317", "50,30,4", "", "1");
                    mydb.insertDinner("Oat,Cheese 1 BLOCK", "571,196", "50,10", "", "1");
                    mydb.insertDinner("Lentils,Egg 1 BLOCK", "538,260", "40,80", "", "1");

                    mydb.insertDinner("Milk, Ham, Bread, Olives 3 BLOCKS", "340,255,320,406", "45,50,30,80", "", "2");
                    mydb.insertDinner("Egg,Yogurt,Strawberries 2 BLOCKS", "538,561,208", "100,124,70", "", "2");
                }

                // Written only after every insert has succeeded. If the task fails partway,
                // storedInt stays 0 and the install runs again on the next launch.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("storedInt", 1);
                editor.putString("LinguaInstallazione", Lingua);


                editor.commit();
            } catch (Exception e) {

                // The error is reported from onPostExecute, on the main thread.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // If the activity is finishing, the version keys are not written. The next launch then
            // finds dbverinst 0, which does not equal dbver, and goes through backup and update
            // once the warning is accepted.
            if (HomePage.this.isFinishing()) {
                return;
            }

            dismissProgressDialog();
            if (!success) {
                Toast.makeText(getApplicationContext(), R.string.ErroreInstallazione, Toast.LENGTH_LONG).show();
                return;
            }

            // Recording both versions here stops the next launch from showing the news or backing
            // up a database that has just been installed.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("PrimEsecNewVer", VersionNumb);
            editor.putInt("dbverinst", dbver);
            editor.commit();

            Toast.makeText(getApplicationContext(), R.string.IstallazioneOk, Toast.LENGTH_LONG).show();
            // Begins the first-run chain: warning, then the guide or migration dialog.
            Cosapevolezza();

        }

    }

    /**
     * Refreshes the food rows from the CSV of the current language, matching CSV line i to food id
     * i + 1. A row is overwritten only when its version differs, is neither 98 nor 99, and its
     * name equals the CSV field 0.
     */
    private class UpdateFoodsDatabaseTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(HomePage.this);
            pd.setMessage(getString(R.string.AggiornamentoAlimenti));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            // Picks the CSV by the current language, not by LinguaInstallazione. After a language
            // change, names do not match, and those rows are skipped without being counted.
            String csv = CoreActivity.convertStreamToString(getResources().openRawResource(R.raw.lista_alimenti_eng));

            if (Lingua.equals("it")) {
                csv = CoreActivity.convertStreamToString(getResources().openRawResource(R.raw.lista_alimenti));

            }

            if (Lingua.equals("es")) {
                csv = CoreActivity.convertStreamToString(getResources().openRawResource(R.raw.lista_alimenti_esp));

            }

            String[] lines = csv.split("\\r?\\n");
            // Both counters are reset for each run, so the toast reports only this pass.
            cibiaggiornati = 0;
            cibinontrovati = 0;
            for (int i = 0; i < lines.length; i++) {
                Cursor rs = null;
                try {


                    String[] cibo = lines[i].split(";");

                    // la riga i del csv corrisponde all'alimento con id i + 1
                    int foodId = i + 1;
                    // If an id has no row, moveToFirst fails and getString throws. Parse errors
                    // throw the same way, and both land in the catch as "not found". For example,
                    // a CSV with 700 lines against a table of 650 rows counts at least 50.
                    rs = mydb.getData(foodId);
                    rs.moveToFirst();
                    int currentfoodver = Integer.parseInt(rs.getString(rs.getColumnIndex("versione")));
                    int csvfoodver = Integer.parseInt(cibo[7]);

                    // Example: stored version 2, CSV version 3, same name, so the row is updated.
                    // A stored version of 99 is skipped whatever the CSV says.
                    if (currentfoodver != csvfoodver && currentfoodver != 98 && currentfoodver != 99 && cibo[0].equals(rs.getString(rs.getColumnIndex("name")))) {

                        mydb.updateFoods(foodId, cibo[0], cibo[3], cibo[5], cibo[4], cibo[2], cibo[6], cibo[1], cibo[7], cibo[8], "50", "");
                        cibiaggiornati = cibiaggiornati + 1;
                        Log.d("Dario", "csvfoodver " + cibo[7] + " " + rs.getString(rs.getColumnIndex("name")));

                    }

                    // Closes the cursor on the normal path; the catch closes it when an exception
                    // skips this step.
                    if (!rs.isClosed()) {
                        rs.close();
                    }

                } catch (Exception e) {
                    cibinontrovati = cibinontrovati + 1;
                    if (rs != null) {
                        rs.close();
                    }

                }
            }

            // Always reports success; per-row problems show up only in the two counters.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A finishing activity skips saving dbverinst, so the backup and update run again on
            // the next launch.
            if (HomePage.this.isFinishing()) {
                return;
            }
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), getString(R.string.AlimentiAggiornati) + ": " + cibiaggiornati + "\n" + getString(R.string.AlimentiNonTrovati) + ": " + cibinontrovati, Toast.LENGTH_SHORT).show();

            SharedPreferences.Editor editor = preferences.edit();

            // Saving dbver here makes the backup and update run once for each change of dbver.
            editor.putInt("dbverinst", dbver);

            editor.commit();

        }

    }

    /**
     * Checks for null because pd is assigned only when a task starts, and a dialog that is not
     * showing must not be dismissed.
     */
    private void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

    }

    /**
     * Forwards the lifecycle to the banner. Only FREE builds create mAdView; the null check also
     * covers those builds.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Resume the AdView.
        if (type == Type.FREE) {

            if (mAdView != null) {
                mAdView.resume();
            }
        }
    }

    /**
     * Pauses the banner before the superclass call, the reverse of the order used in onResume.
     */
    @Override
    public void onPause() {


        // Pause the AdView.
        if (type == Type.FREE) {
            if (mAdView != null) {
                mAdView.pause();
            }
        }

        super.onPause();
    }

    /**
     * Destroys the banner and closes any open progress dialog, so a task still running does not
     * leave a dialog attached to a destroyed window.
     */
    @Override
    public void onDestroy() {

        // Destroy the AdView.
        if (type == Type.FREE) {
            if (mAdView != null) {
                mAdView.destroy();
            }
        }
        dismissProgressDialog();

        super.onDestroy();
    }


}
