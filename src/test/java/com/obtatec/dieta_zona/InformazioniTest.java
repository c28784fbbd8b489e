/*
 * Drives the Informazioni screen under Robolectric and checks where each of its buttons leads. The
 * mail button may show a FAQ step, then either a plain mail or a mail with the database attached,
 * which is copied to external storage and shared through a FileProvider content URI. Other tests
 * cover the link, version and settings buttons and the manual, which depends on the language. Each
 * test opens the screen through apri, which sets the default locale first, so the Italian and
 * English paths are chosen per test. Dialog buttons are pressed through Installa's helpers, which
 * idle the main looper so the listeners have run before the next assertion.
 */
package com.obtatec.dieta_zona;

import static com.obtatec.dieta_zona.Installa.dialogo;
import static com.obtatec.dieta_zona.Installa.messaggio;
import static com.obtatec.dieta_zona.Installa.premi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InformazioniTest {

    @Before
    public void inizio() throws Exception {
        // Runs before every test, so the database copy can be written to this test's own external
        // storage and FileProvider builds its content URIs against that storage.
        Installa.memoriaEsterna();
    }

    private static Informazioni apri(Locale lingua) {
        // The locale must be set before the activity is built, because the screen picks its
        // Italian or English behaviour at creation.
        Locale.setDefault(lingua);
        return Robolectric.buildActivity(Informazioni.class).setup().get();
    }

    private static String testo(int id) {
        return Installa.context().getString(id);
    }

    private static Intent avviata(Informazioni a) {
        // Takes the next intent from the shadow's queue of started activities, so consecutive
        // calls return successive launches and null when nothing more was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void inviaMailAfterTheItalianFaqSendsDietaDbThroughTheFileProvider() throws Exception {
        // Writing a food row and closing the helper makes dieta.db exist with content before the
        // screen copies it; the English test below creates no database and the copy fails there.
        DBHelper db = new DBHelper(Installa.context());
        db.insertFood("Tonno test", "25", "0", "1", "110", "1", "1", "1", "0", "0", "");
        db.close();
        Informazioni a = apri(Locale.ITALY);
        a.findViewById(R.id.InviaMail).performClick();
        assertEquals("FAQ", ((TextView) dialogo().findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        // Opening the FAQ dialog stores 0 under FAQ, so a later click skips straight to the attach
        // question, as the third test shows.
        assertEquals(0, Installa.prefs().getInt("FAQ", 1));

        // The negative button declines the FAQ page and leads to the question about attaching the
        // database; its positive button makes the copy.
        premi(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(testo(R.string.HaiUnProblemaAllegaDb), messaggio(dialogo()));
        premi(DialogInterface.BUTTON_POSITIVE);

        File copia = new File(Environment.getExternalStorageDirectory(), "ZoneDiet/TempDBmail/dieta.db");
        assertArrayEquals(Files.readAllBytes(a.getDatabasePath("dieta.db").toPath()),
                Files.readAllBytes(copia.toPath()));
        // The mail is wrapped in a chooser intent, so the real send intent is read from its
        // EXTRA_INTENT extra.
        Intent chooser = avviata(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@dietapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The tempdbmail path segment under the app's provider authority points at the TempDBmail
        // copy, and the read-permission flag lets the receiving mail app open it.
        assertEquals(Uri.parse("content://com.obtatec.dieta_zona.provider/tempdbmail/dieta.db"),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(testo(R.string.CiaoProblemaAppMailConDB), mail.getStringExtra(Intent.EXTRA_TEXT));
        // Only the prefix is fixed: a language code and the app version, followed by more text
        // that is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Free App Info it 4.33 "));
    }

    @Test
    public void aFailedCopyOfTheDatabaseShowsTheErrorAndSendsNoMail() {
        // With the English locale the first dialog's positive button already starts the database
        // copy; no database exists here, so the copy fails, an error toast appears and no mail is
        // started.
        Informazioni a = apri(Locale.UK);
        a.findViewById(R.id.InviaMail).performClick();
        premi(DialogInterface.BUTTON_POSITIVE);
        assertEquals(testo(R.string.DBerror), ShadowToast.getTextOfLatestToast());
        assertNull(avviata(a));
    }

    @Test
    public void inviaMailOffersTheFaqOnceThenSendsAPlainMail() {
        Informazioni a = apri(Locale.ITALY);
        a.findViewById(R.id.InviaMail).performClick();
        // On the FAQ dialog the positive button opens the FAQ web page instead of any mail.
        premi(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://www.dietapp.example/dieta-zona/faq/"), avviata(a).getData());

        a.findViewById(R.id.InviaMail).performClick();
        assertEquals(testo(R.string.HaiUnProblemaAllegaDb), messaggio(dialogo()));
        // Declining the attachment sends a plain mail: message/rfc822 type, greeting text and no
        // EXTRA_STREAM.
        premi(DialogInterface.BUTTON_NEGATIVE);
        Intent mail = avviata(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"info@dietapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(testo(R.string.Ciao), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Free App Info it 4.33 "));
        assertEquals(null, mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void buttonsOpenTheirLinksTheVersionAndTheSettings() {
        Informazioni a = apri(Locale.ITALY);
        assertEquals(View.VISIBLE, a.findViewById(R.id.Probuy_VideoGuide).getVisibility());

        a.findViewById(R.id.VideoGuida).performClick();
        assertEquals(Uri.parse(testo(R.string.YoutubeVideoLink)), avviata(a).getData());

        // The pro-version button first asks for confirmation, and only the positive button opens
        // the store page of the pro package.
        a.findViewById(R.id.CompraPro).performClick();
        assertEquals(testo(R.string.Ver_pro_info), messaggio(dialogo()));
        premi(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"), avviata(a).getData());

        a.findViewById(R.id.VersioneApp).performClick();
        assertEquals("4.33", messaggio(dialogo()));
        // The version dialog's neutral button opens the privacy-policy page.
        premi(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Uri.parse("https://www.dietapp.example/dieta-zona/zone-diet-privacy-policy/"),
                avviata(a).getData());

        a.findViewById(R.id.Impostazioni).performClick();
        assertEquals(Impostazioni.class.getName(), avviata(a).getComponent().getClassName());

        ArrayList<View> vota = new ArrayList<>();
        // The vote button is found by its content description rather than an id, and the first
        // match is clicked.
        a.getWindow().getDecorView().findViewsWithText(vota, testo(R.string.Info_Vota),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        vota.get(0).performClick();
        Intent voto = avviata(a);
        assertEquals(Intent.ACTION_VIEW, voto.getAction());
        assertEquals(Uri.parse("market://details?id=com.obtatec.dieta_zona"), voto.getData());
    }

    @Test
    public void manualeOpensTheWebGuideInItalianAndTheManualeScreenOtherwise() {
        Informazioni it = apri(Locale.ITALY);
        it.findViewById(R.id.DietaZona2).performClick();
        assertEquals(Uri.parse("https://www.dietapp.example/dieta-zona/guida-zona/"), avviata(it).getData());

        // With the English locale the same button starts the Manuale activity, which the test then
        // builds from that intent to check the manual text.
        Informazioni en = apri(Locale.UK);
        en.findViewById(R.id.DietaZona2).performClick();
        Intent manuale = avviata(en);
        assertEquals(Manuale.class.getName(), manuale.getComponent().getClassName());
        Manuale schermo = Robolectric.buildActivity(Manuale.class, manuale).setup().get();
        assertEquals(testo(R.string.ManualeTesto),
                ((TextView) schermo.findViewById(R.id.ManualeText)).getText().toString());
    }

    @Test
    public void homePageOpensInformazioni() {
        // HomePage after the first-run install; its Informazioni button must launch this screen.
        HomePage home = Installa.homePage(Locale.UK).get();
        home.findViewById(R.id.Informazioni).performClick();
        assertEquals(Informazioni.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
