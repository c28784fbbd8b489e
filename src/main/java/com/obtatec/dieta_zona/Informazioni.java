/*
 * Shows an information screen whose image buttons use Italian, Spanish or English images depending
 * on the device language, and whose methods open email, the store, a browser, a video, the manual
 * or the settings. The mail button runs SendEmail. For Italian users who have not yet seen it,
 * SendEmail first offers a FAQ page. Otherwise it asks whether to attach the app database, and a
 * yes starts ExportDatabaseFileTaskAndSendViaEmail. That task copies the database to external
 * storage on a background thread, then shares it through a FileProvider content URI. The Lingua
 * field is set in onCreate and read by the later methods, so onCreate must run first.
 */
package com.obtatec.dieta_zona;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class Informazioni extends AppCompatActivity {

    /**
     * This must match the provider authority declared in the manifest.
     */
    public static final String AUTHORITY = "com.obtatec.dieta_zona.provider";
    /**
     * Language code of the default locale, such as "it" or "es". It is null until onCreate runs,
     * and SendEmail, Manuale and the export task all compare or print it.
     */
    String Lingua;
    /**
     * Request code passed with the storage permission request made in SendEmail.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informazioni);
        View probuy = findViewById(R.id.Probuy_VideoGuide);

        ImageButton buttonInviaMail = (ImageButton) findViewById(R.id.InviaMail);
        ImageButton buttonCompraPro = (ImageButton) findViewById(R.id.CompraPro);
        ImageButton buttonVideo = (ImageButton) findViewById(R.id.VideoGuida);
        ImageButton buttonDietaZona = (ImageButton) findViewById(R.id.DietaZona2);
        ImageButton buttonVersione = (ImageButton) findViewById(R.id.VersioneApp);
        ImageButton buttonImpostazioni = (ImageButton) findViewById(R.id.Impostazioni);

        // getLanguage returns only the language part, so Italian in any region (it_IT or it_CH)
        // yields "it" and takes the first branch.
        Lingua = Locale.getDefault().getLanguage();

        if (Lingua.equals("it")) {
            buttonInviaMail.setImageResource(R.drawable.inviamail4);
            buttonCompraPro.setImageResource(R.drawable.comprapro4);
            buttonVideo.setImageResource(R.drawable.videoguida4);
            buttonDietaZona.setImageResource(R.drawable.manuale4);
            buttonVersione.setImageResource(R.drawable.versione4);
            buttonImpostazioni.setImageResource(R.drawable.impostazioni4);
        } else if (Lingua.equals("es")) {
            buttonInviaMail.setImageResource(R.drawable.inviamail4_es);
            buttonCompraPro.setImageResource(R.drawable.comprapro4_es);
            buttonVideo.setImageResource(R.drawable.videoguida4_es);
            buttonDietaZona.setImageResource(R.drawable.manuale4_es);
            buttonVersione.setImageResource(R.drawable.versione4_es);
            buttonImpostazioni.setImageResource(R.drawable.impostazioni4_es);
        } else {
            // Any language other than Italian or Spanish gets the English-suffixed images.
            buttonInviaMail.setImageResource(R.drawable.inviamail4_en);
            buttonCompraPro.setImageResource(R.drawable.comprapro4_en);
            buttonVideo.setImageResource(R.drawable.videoguida4_en);
            buttonDietaZona.setImageResource(R.drawable.manuale4_en);
            buttonVersione.setImageResource(R.drawable.versione4_en);
            buttonImpostazioni.setImageResource(R.drawable.impostazioni4_en);
        }

        //rendo le voci Pro o Free
        if (Constants.type != Constants.Type.FREE) {
            // Reached for every build type except FREE, so only the free build shows this purchase
            // and video-guide group.
            probuy.setVisibility(View.GONE);
        }


        buttonInviaMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every tap goes through SendEmail, which may show the one-time FAQ prompt before
                // the mail dialog.
                SendEmail();

            }
        });

    }


    /**
     * Shows one of two dialogs. If the FAQ flag still holds its default 1 and the language is
     * Italian, it sets the flag to 0 and offers the FAQ page. Otherwise it requests storage
     * permission if needed and asks whether to attach the database. For example, the first tap by
     * an Italian user shows the FAQ prompt and every later tap shows the mail dialog; choosing
     * Esci re-enters SendEmail, which then takes the mail branch.
     */
    public void SendEmail() {



        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor mEditor = mSharedPreferences.edit();

        // getInt returns 1 when the key is missing, so a fresh install counts as not yet shown.
        // Non-Italian users go straight to the mail dialog and leave the flag untouched.
        if (mSharedPreferences.getInt("FAQ", 1) == 1 && Lingua.equals("it")) {


            mEditor.putInt("FAQ", 0);
            // commit writes synchronously, so the SendEmail call from the negative button already
            // reads 0 and cannot show the FAQ prompt again.
            mEditor.commit();
            AlertDialog.Builder MessageFAQ = new AlertDialog.Builder(this);
            MessageFAQ.setTitle("FAQ");
            MessageFAQ.setMessage("Le risposte alle domande più comuni le puoi trovare sul nostro sito internet. Vuoi vederle?");
            MessageFAQ.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    Uri uri = Uri.parse("https://www.dietapp.example/dieta-zona/faq/");
                    browserIntent.setData(uri);
                    startActivity(browserIntent);
                    dialog.dismiss();
                }
            });
            MessageFAQ.setNegativeButton(getString(R.string.Esci), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SendEmail();
                }
            });
            MessageFAQ.show();

        } else {
            //permesso per il db inviato per email
            int permission_storage = 0;
            // Below API 23 the value stays 0, which equals PERMISSION_GRANTED, so no runtime
            // request is made on those versions.
            if (Build.VERSION.SDK_INT >= 23) {
                permission_storage = ContextCompat.checkSelfPermission(Informazioni.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permission_storage != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions returns immediately, and the mail dialog below is shown
                // without waiting for the user's answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }

            AlertDialog.Builder MessageMAIL = new AlertDialog.Builder(this);
            MessageMAIL.setTitle("Mail");
            MessageMAIL.setMessage(R.string.HaiUnProblemaAllegaDb);
            MessageMAIL.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Copying and sending happen in the AsyncTask. The empty-string argument only
                    // satisfies execute; doInBackground does not read it.
                    new ExportDatabaseFileTaskAndSendViaEmail().execute("");
                    dialog.dismiss();
                }
            });
            MessageMAIL.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //invia email senza il db allegato
                    String versionName = null;
                    PackageInfo packageinfo = null;
                    try {
                        packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    versionName = packageinfo.versionName;

                    String to = "info@dietapp.example";
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that declare they handle
                    // email messages.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    // The subject records edition, language, version name, Build.DEVICE and
                    // Build.MODEL separated by spaces. An English free build, for example, gets
                    // "Free App Info en " followed by the version and device fields.
                    if (Constants.type == Constants.Type.FREE) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Free App Info " + Lingua + " " + versionName + " " + Build.DEVICE + " " + Build.MODEL);
                    } else {
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Pro App Info " + Lingua + " " + versionName + " " + Build.DEVICE + " " + Build.MODEL);
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.Ciao));
                    try {
                        // The chooser lets the user pick a mail app. If no app can handle the
                        // intent, the NoClient toast is shown instead.
                        startActivity(Intent.createChooser(intent, "Mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(Informazioni.this, R.string.NoClient, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            MessageMAIL.show();

        }
    }

    //*******************************************************************************************************************************
    //							CODICI PER IL VOTA QUESTA APP
    //*******************************************************************************************************************************


    public void Vota(View view) {

        // Opens the store listing of either the free or the pro package, chosen by the build type.
        final Intent starVote = new Intent(Intent.ACTION_VIEW);

        if (Constants.type == Constants.Type.FREE) {
            starVote.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona"));
            startActivity(starVote);
        } else {
            starVote.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"));
            startActivity(starVote);
        }
    }

    //*******************************************************************************************************************************
    //							DIETA IN ZONA
    //*******************************************************************************************************************************



    public void Manuale(View view) {

        // Italian users get the web guide in a browser; every other language opens the in-app
        // Manuale activity.
        if (Lingua.equals("it")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://www.dietapp.example/dieta-zona/guida-zona/");
            browserIntent.setData(uri);
            startActivity(browserIntent);
        } else {
            final Intent Man = new Intent(getApplicationContext(), Manuale.class);
            startActivity(Man);
        }
    }


    //*******************************************************************************************************************************
    //							PREFERENCE
    //*******************************************************************************************************************************
    //AVVIA L'ACTIVITY PREFERENCE
    public void Impostazioni(View view) {
        final Intent pref = new Intent(getApplicationContext(), Impostazioni.class);
        startActivity(pref);
    }


    //*******************************************************************************************************************************
    //							CODICI PER LA VERSIONE DELL'APP
    //*******************************************************************************************************************************
    //AVVIA IL MESSAGGIO CON VERSION


    public void Versione(View view) {

        // Reads the installed version name from PackageManager and shows it in a cancelable
        // dialog. Its neutral button opens the privacy policy page in a browser.
        String versionName = null;
        PackageInfo packageinfo = null;
        try {
            packageinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packageinfo.versionName;


        AlertDialog.Builder dialogbuilderVersion = new AlertDialog.Builder(this);


        dialogbuilderVersion.setTitle("INFO APP:");
        dialogbuilderVersion.setMessage(versionName)
                .setIcon(R.drawable.versione4)
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }

                })
                .setNeutralButton("Privacy Policy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent browserIntent = new Intent();
                        browserIntent.setAction(Intent.ACTION_VIEW);
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri uri = Uri.parse("https://www.dietapp.example/dieta-zona/zone-diet-privacy-policy/");
                        browserIntent.setData(uri);
                        startActivity(browserIntent);
                        dialog.dismiss();
                    }
                }).show();
    }


    //*******************************************************************************************************************************
    //							CODICI PER VERSIONE PRO: SERVE SOLO PER LA VERSIONE FREE
    //*******************************************************************************************************************************
    public void CompraPro(View view) {

        // Offers the pro edition. The positive button opens the pro package's store listing, and
        // the negative button only closes the dialog.
        AlertDialog.Builder MessageVerPro = new AlertDialog.Builder(this);
        MessageVerPro.setTitle(getString(R.string.Versione_pro));
        MessageVerPro.setMessage(getString(R.string.Ver_pro_info));
        MessageVerPro.setPositiveButton(getString(R.string.VediPro), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"));
                 startActivity(intent);
            }
        });
        MessageVerPro.setNegativeButton(getString(R.string.Esci), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        MessageVerPro.show();
    }

    //*******************************************************************************************************************************
    //							CODICI PER VIDEO GUIDA - SOLO PER LA VERSIONE FREE
    //*******************************************************************************************************************************


    public void VideoGuida(View view) {
        final Intent videoGuida = new Intent(Intent.ACTION_VIEW);
        // The link comes from a string resource, so each locale can supply its own video address.
        String videoLink = (getString(R.string.YoutubeVideoLink));
        videoGuida.setData(Uri.parse(videoLink));
        startActivity(videoGuida);
    }

    /**
     * Copies the app database to a shared external folder off the main thread. The Boolean from
     * doInBackground tells onPostExecute either to build the email with the copy attached or to
     * show the DBerror toast.
     */
    private class ExportDatabaseFileTaskAndSendViaEmail extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            //copia il Database in una directory visibile all'utente
            File fileDb = new File(getApplicationInfo().dataDir + "/databases/dieta.db");
            // Destination folder under the external storage root. mkdirs creates the nested
            // folders on first use; if the folder is missing, createNewFile or the copy throws
            // IOException and the task returns false.
            File destinazione = new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/TempDBmail/", "");
            Log.d("ExportDb", "1");
            if (!destinazione.exists()) {
                destinazione.mkdirs();
            }

            // The copy keeps the source name, dieta.db. onPostExecute rebuilds this same path on
            // its own, so a change to the folder or the name must be made in both places.
            File nuovoFile = new File(destinazione, fileDb.getName());

            try {
                // If the copy throws, the method returns false and onPostExecute sends no mail.
                nuovoFile.createNewFile();
                // createNewFile returns false without error when the file already exists. The copy
                // then replaces the previous export, because FileOutputStream truncates the file
                // before writing.
                copyFile(fileDb, nuovoFile);
                return true;

            } catch (IOException e) {
                //Error copying database
                Log.e("mypck", e.getMessage(), e);
                return false;
            }

        }

        /**
         * Runs on the main thread after doInBackground, so it can show toasts and start the
         * chooser.
         */
        protected void onPostExecute(final Boolean success) {
            if (!success) {
                Toast.makeText(Informazioni.this, R.string.DBerror, Toast.LENGTH_LONG).show();
                return;
            }

            String versionName = null;
            PackageInfo packageinfo = null;
            try {
                packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionName = packageinfo.versionName;

            // Must name the file that doInBackground wrote; the path is rebuilt here rather than
            // passed from doInBackground.
            File nuovoPercorso = new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/TempDBmail/dieta.db");

            // getUriForFile needs AUTHORITY to match the manifest provider, and the file must lie
            // under a path that provider exposes, otherwise it throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(Informazioni.this, AUTHORITY, nuovoPercorso);


            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("vnd.android.cursor.dir/email");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@dietapp.example"});
            // The attachment is sent as a content URI, and the read grant flag below lets the
            // receiving mail app open it.
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.CiaoProblemaAppMailConDB));
            //consentire l'accesso FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Constants.type == Constants.Type.FREE) {
                intent.putExtra(Intent.EXTRA_SUBJECT, "Free App Info " + Lingua + " " + versionName + " " + Build.DEVICE + " " + Build.MODEL);
            } else {
                intent.putExtra(Intent.EXTRA_SUBJECT, "Pro App Info " + Lingua + " " + versionName + " " + Build.DEVICE + " " + Build.MODEL);
            }
            try {
                startActivity(Intent.createChooser(intent, "Mail..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(Informazioni.this, R.string.NoClient, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Copies src to dst with one transferTo call covering the source's full size. Both
         * channels are closed in finally, even when the transfer throws.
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

}
