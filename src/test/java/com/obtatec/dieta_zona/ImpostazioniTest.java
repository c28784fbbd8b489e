/*
 * Exercises the free build's settings screen. It covers the switches that write integer
 * preferences, the locked custom block sizes, and backing up and sending dieta.db through external
 * storage. It also covers the restore path, which offers the PRO version. Before each test,
 * external storage is prepared through Installa and the default locale is set to Italian. dietaDb
 * writes a known food so copies can be compared byte for byte. bottone finds a button by its
 * visible text, and this is how the backup and restore dialogs are opened.
 */
package com.obtatec.dieta_zona;

import static com.obtatec.dieta_zona.Installa.dialogo;
import static com.obtatec.dieta_zona.Installa.messaggio;
import static com.obtatec.dieta_zona.Installa.premi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ImpostazioniTest {

    @Before
    public void inizio() throws Exception {
        Installa.memoriaEsterna();
        Locale.setDefault(Locale.ITALY);
    }

    private static Impostazioni apri(Intent intent) {
        return Robolectric.buildActivity(Impostazioni.class, intent).setup().get();
    }

    private static String testo(int id) {
        return Installa.context().getString(id);
    }

    /** The app's dieta.db with one known food, closed so that the file holds it. */
    private static File dietaDb() {
        DBHelper db = new DBHelper(Installa.context());
        db.insertFood("Tonno test", "25", "0", "1", "110", "1", "1", "1", "0", "0", "");
        db.close();
        return Installa.context().getDatabasePath("dieta.db");
    }

    private static Button bottone(View v, String testo) {
        // Searches the view tree depth first and returns the first Button whose text equals testo,
        // or null if none does.
        if (v instanceof Button && testo.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = bottone(((ViewGroup) v).getChildAt(i), testo);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void switchesStoreTheirPrefsAndShowThemAgainOnTheNextOpening() {
        Impostazioni a = apri(new Intent());
        // ids, chiavi, toast and prima are parallel arrays: each switch, its preference key, the
        // toast its click shows (0 when none is checked) and whether it starts on.
        int[] ids = {R.id.switch_pdcaas, R.id.switchUnit, R.id.switchUnit2,
                R.id.switchRicercaMultipla, R.id.switchBlocchiPasti};
        String[] chiavi = {"PDCASS", "UNIT", "UNIT2", "SearchType", "BlocchiPasti"};
        int[] toast = {R.string.PDCAASoff, R.string.Unitlib, R.string.Unitlib,
                R.string.RicercaMultiplaON, 0};
        boolean[] prima = {true, false, false, false, true};
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat s = a.findViewById(ids[i]);
            // The key is the assertion message, so a failure names the switch.
            assertEquals(chiavi[i], prima[i], s.isChecked());
            s.performClick();
            // A click stores 0 when the switch was on and 1 when it was off. The default of -1
            // fails the check if nothing is stored.
            assertEquals(chiavi[i], prima[i] ? 0 : 1, Installa.prefs().getInt(chiavi[i], -1));
            if (toast[i] != 0) assertEquals(testo(toast[i]), ShadowToast.getTextOfLatestToast());
        }

        // VEGPROT is locked on in FREE: the PRO offer, the switch back on, nothing stored
        SwitchCompat veg = a.findViewById(R.id.switchProteineVegetali);
        veg.performClick();
        assertTrue(veg.isChecked());
        assertEquals(testo(R.string.Ver_pro_richiesta), messaggio(dialogo()));
        assertFalse(Installa.prefs().contains("VEGPROT"));

        // A fresh activity reads the stored values, so every switch now shows the opposite of its
        // first state.
        Impostazioni di_nuovo = apri(new Intent());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(chiavi[i], !prima[i], ((SwitchCompat) di_nuovo.findViewById(ids[i])).isChecked());
        }
        // With VEGPROT stored as 0, the next opening shows that switch off.
        Installa.prefs().edit().putInt("VEGPROT", 0).commit();
        assertFalse(((SwitchCompat) apri(new Intent()).findViewById(R.id.switchProteineVegetali)).isChecked());
    }

    @Test
    public void customBlockSizesAreShownLockedInFreeAndTheHandlersPutBack793() {
        // Stored sizes 5, 8 and 2.5 come back into the fields as float text: 5.0, 8.0 and 2.5.
        Installa.prefs().edit().putFloat("Custom_mB_P", 5f).putFloat("Custom_mB_C", 8f)
                .putFloat("Custom_mB_G", 2.5f).commit();
        Impostazioni a = apri(new Intent());
        EditText p = a.findViewById(R.id.ET_Custom_mB_P);
        EditText c = a.findViewById(R.id.ET_Custom_mB_C);
        EditText g = a.findViewById(R.id.ET_Custom_mB_G);
        assertEquals("5.0 8.0 2.5", p.getText() + " " + c.getText() + " " + g.getText());
        assertFalse(p.isEnabled() || c.isEnabled() || g.isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.BTN_PCG_Save).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.BTN_PCG_Reset).getVisibility());

        // The reset handler is called directly because its button is hidden. It puts 7, 9 and 3
        // back in both the fields and the preferences.
        a.ResetCustomPCG(a.findViewById(R.id.BTN_PCG_Reset));
        assertEquals("7.0 9.0 3.0", p.getText() + " " + c.getText() + " " + g.getText());
        assertEquals(7f, Installa.prefs().getFloat("Custom_mB_P", 0), 0);
        assertEquals(9f, Installa.prefs().getFloat("Custom_mB_C", 0), 0);
        assertEquals(3f, Installa.prefs().getFloat("Custom_mB_G", 0), 0);

        // FREE: saving offers the PRO version and puts the defaults back
        p.setText("12");
        // Both the changed value and the blank one must be discarded.
        g.setText("");
        a.SaveCustomPCG(a.findViewById(R.id.BTN_PCG_Save));
        assertEquals(testo(R.string.Ver_pro_richiesta), messaggio(dialogo()));
        assertEquals("7.0 9.0 3.0", p.getText() + " " + c.getText() + " " + g.getText());
        assertEquals(7f, Installa.prefs().getFloat("Custom_mB_P", 0), 0);
    }

    @Test
    public void backupSavesDietaDbInTheImportExportFolder() throws Exception {
        File dieta = dietaDb();
        // Opening and closing the measurement helper makes misurazioni.db exist, yet the backup
        // dialog must neither list it nor copy it.
        new DBHelperPeso(Installa.context()).getWritableDatabase().close();
        Impostazioni a = apri(new Intent());
        bottone(a.getWindow().getDecorView(), testo(R.string.SalvaDatabase)).performClick();
        Installa.idle();
        assertTrue(messaggio(dialogo()).contains("Dieta.db..." + testo(R.string.Disponibile)));
        assertFalse(messaggio(dialogo()).contains("Misurazioni.db"));

        // The positive button copies to ZoneDiet/ImportExportFolder on external storage, and the
        // copy must match the original byte for byte.
        premi(DialogInterface.BUTTON_POSITIVE);
        File cartella = new File(Environment.getExternalStorageDirectory(), "ZoneDiet/ImportExportFolder");
        assertArrayEquals(Files.readAllBytes(dieta.toPath()),
                Files.readAllBytes(new File(cartella, "dieta.db").toPath()));
        assertFalse(new File(cartella, "misurazioni.db").exists());
        assertEquals(testo(R.string.DBok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupAsksForStorageWithItsDenialToastAndSkipsAMissingDatabase() {
        // With the write permission denied, the button requests it. The test then passes the
        // denial back through onRequestPermissionsResult, as the system would.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Impostazioni a = apri(new Intent());
        bottone(a.getWindow().getDecorView(), testo(R.string.SalvaDatabase)).performClick();
        Installa.idle();
        ShadowActivity.PermissionsRequest richiesta = shadowOf(a).getLastRequestedPermission();
        assertEquals(112, richiesta.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, richiesta.requestedPermissions);
        a.onRequestPermissionsResult(112, richiesta.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(testo(R.string.AutorizzazioniSD), ShadowToast.getTextOfLatestToast());

        // dietaDb is not called here, so dieta.db is reported as not available and the positive
        // button copies nothing.
        assertTrue(messaggio(dialogo()).contains("Dieta.db..." + testo(R.string.Non_disponibile)));
        premi(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ZoneDiet/ImportExportFolder/dieta.db").exists());
        // The denial toast is the only toast, so skipping the missing file shows none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void sendCopiesDietaDbToTempDBmailAndSharesItThroughTheFileProvider() throws Exception {
        File dieta = dietaDb();
        Impostazioni a = apri(new Intent());
        bottone(a.getWindow().getDecorView(), testo(R.string.SalvaDatabase)).performClick();
        Installa.idle();
        // The neutral button sends instead of saving: it copies dieta.db to ZoneDiet/TempDBmail
        // and starts a chooser.
        premi(DialogInterface.BUTTON_NEUTRAL);

        File copia = new File(Environment.getExternalStorageDirectory(), "ZoneDiet/TempDBmail/dieta.db");
        assertArrayEquals(Files.readAllBytes(dieta.toPath()), Files.readAllBytes(copia.toPath()));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(testo(R.string.INVIA), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the ACTION_SEND intent that carries the subject, the read grant and
        // the file's content URI.
        Intent invio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invio.getAction());
        assertTrue(invio.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("DATABASE Free App 4.33 "));
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((invio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = invio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI goes through the app's file provider, whose tempdbmail path leads to the folder
        // the copy was written to.
        assertEquals("content://com.obtatec.dieta_zona.provider/tempdbmail/dieta.db", uri.toString());
    }

    @Test
    public void restoreAndOpeningADatabaseFileShowTheProOfferInFree() throws Exception {
        Impostazioni a = apri(new Intent());
        bottone(a.getWindow().getDecorView(), testo(R.string.CaricaDatabase)).performClick();
        Installa.idle();
        assertEquals(testo(R.string.Ver_pro_richiesta), messaggio(dialogo()));
        premi(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"),
                shadowOf(a).getNextStartedActivity().getData());

        Intent vista = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.example.mail/allegati/dieta.db"), "application/octet-stream");
        // The manifest routes viewing a file of this type to Impostazioni, so opening such an
        // attachment lands on this screen.
        assertEquals(Impostazioni.class.getName(),
                a.getPackageManager().resolveActivity(vista, 0).activityInfo.name);
        Impostazioni aperta = apri(vista);
        assertEquals(testo(R.string.Ver_pro_richiesta), messaggio(dialogo()));
        // In the free build, the opened file is not copied into the cache as db_import.db.
        assertFalse(new File(aperta.getCacheDir(), "db_import.db").exists());
    }

    @Test
    public void restoreChecksTellDietaFromMisurazioniAndRejectOtherFiles() throws Exception {
        Impostazioni a = apri(new Intent());
        String dieta = dietaDb().getPath();
        new DBHelperPeso(Installa.context()).getWritableDatabase().close();
        String misurazioni = Installa.context().getDatabasePath("misurazioni.db").getPath();
        File nota = new File(a.getCacheDir(), "note.db");
        // The rejection cases are a file that starts with text instead of a SQLite header, and a
        // real SQLite file holding only an unrelated table.
        Files.write(nota.toPath(), "SQLite format 2 e altro testo".getBytes("UTF-8"));
        File vuoto = new File(a.getCacheDir(), "vuoto.db");
        try (SQLiteDatabase altro = SQLiteDatabase.openOrCreateDatabase(vuoto, null)) {
            altro.execSQL("create table altro (id integer)");
        }

        // Both app databases pass the format check, while the text file and a missing path fail
        // it.
        assertTrue(a.isValidSQLite(dieta));
        assertTrue(a.isValidSQLite(misurazioni));
        assertFalse(a.isValidSQLite(nota.getPath()));
        assertFalse(a.isValidSQLite(new File(a.getCacheDir(), "manca.db").getPath()));
        assertEquals("dieta", a.Identify_database(dieta));
        assertEquals("misurazioni", a.Identify_database(misurazioni));
        // A valid SQLite file holding only the table altro is recognised as neither database.
        assertNull(a.Identify_database(vuoto.getPath()));
    }
}
