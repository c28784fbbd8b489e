/*
 * Covers the QR-code exchange of meals. Qrcode_gen encodes the current meal, whose food ids and
 * weights are held in the TempCibiSel and TempPesiSel prefs, into a QR image and can save it as a
 * JPEG under Pictures/Zone. Qrcode_file and Qrcode_photo get the code's text from a picked image
 * or from the scanner activity and pass it to Qrcode_decode. Qrcode_decode reuses or inserts the
 * foods, rewrites the current meal and hands over to CoreActivity. Native graphics mode gives the
 * bitmaps real pixels, so ZXing can decode what the screens drew. Each flow builds an activity,
 * answers the intent it started and checks the next one it starts.
 */
package com.obtatec.dieta_zona;

import static com.obtatec.dieta_zona.Installa.dialogo;
import static com.obtatec.dieta_zona.Installa.messaggio;
import static com.obtatec.dieta_zona.Installa.premi;
import static com.obtatec.dieta_zona.Installa.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeTest {

    private int uova, pane;

    @Before
    public void install() {
        Installa.homePage(Locale.ITALY);
        // These three prefs are set to 1 before any screen reads them.
        Installa.prefs().edit().putInt("SecondAlert", 1).putInt("SecondInstruction", 1)
                .putInt("ThirdInstruction", 1).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Protein is passed as text with a decimal comma and comes back the same way in the
        // payload.
        uova = food("Qzuova sode", "12,5", "1", "10", "150", "1");
        pane = food("Qzpane nero", "8", "45", "2", "240", "7");
    }

    static int food(String name, String p, String c, String g, String kcal, String type) {
        return (int) new DBHelper(Installa.context()).insertFood_id(name, p, c, g, kcal, type, "1", "1", "0", "50", "");
    }

    /**
     * Layout as the tests use it: a fixed header, the meal name, then > and the meal type chosen
     * in the dialog, here 2. Each food follows as #-separated name, protein, carbo, fat, kcal and
     * the value food() passes as type, then a 1 and the weight, ending with <. The weights 60 and
     * 30 are the ones stored by meal().
     */
    private static final String PASTO = "ZdFrQrColazione qz>2><"
            + "Qzuova sode#12,5#1#10#150#1#1#60#<Qzpane nero#8#45#2#240#7#1#30#<";

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Qrcode_file, its picker answered with this image file. */
    private static Qrcode_file pick(File image) {
        Qrcode_file file = start(Qrcode_file.class, new Intent(Installa.context(), Qrcode_file.class));
        // The screen must ask for any image through ACTION_GET_CONTENT; the test answers with a
        // file URI as if the user had picked it.
        Intent pick = shadowOf(file).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(file).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return file;
    }

    /** Qrcode_photo, the scanner (a camera device) answering with what it returns. */
    private static Qrcode_photo scan(int result, Intent data) {
        Qrcode_photo photo = start(Qrcode_photo.class, new Intent(Installa.context(), Qrcode_photo.class));
        // The scan must go to the barcode scanner's capture activity; the test feeds back the
        // given result code and data.
        Intent scan = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(photo).receiveResult(scan, result, data);
        return photo;
    }

    private static Qrcode_decode decode(String payload) {
        return start(Qrcode_decode.class, new Intent(Installa.context(), Qrcode_decode.class)
                .putExtra("QRrawString", payload));
    }

    static Intent next(Activity a, Class<?> expected) {
        // Fails with a NullPointerException if nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** CoreActivity's options, then its QR dialog. */
    private static AlertDialog qrDialog(CoreActivity a) {
        View qr = a.findViewById(R.id.QrCodeMenuFb);
        // The QR button only becomes visible after the options button opens the meal menu, so
        // options are clicked only while it is hidden.
        if (qr.getVisibility() != View.VISIBLE) a.findViewById(R.id.BtnOptionMeal).performClick();
        qr.performClick();
        return dialogo();
    }

    /** Qrcode_gen for the current meal: name and meal type (-1: left as offered) in its dialog. */
    private static Qrcode_gen generate(String name, int type) {
        CoreActivity a = start(CoreActivity.class, new Intent(Installa.context(), CoreActivity.class));
        // The QR dialog's positive button starts the generator for the meal currently held in the
        // prefs.
        press(qrDialog(a), DialogInterface.BUTTON_POSITIVE);
        Qrcode_gen gen = start(Qrcode_gen.class, next(a, Qrcode_gen.class));
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(name);
        if (type >= 0) {
            ListView types = d.getListView();
            // The meal type is the index of the item clicked in the dialog's list.
            types.performItemClick(types.getChildAt(type), type, type);
        }
        press(d, DialogInterface.BUTTON_POSITIVE);
        return gen;
    }

    /** Qrcode_gen's save button (onClick SaveQRcode, no id). */
    private static void salva(Qrcode_gen gen) {
        // The save button has no id, so it is taken as the last child of the image's parent, and
        // its label is checked to catch a changed layout.
        ViewGroup col = (ViewGroup) gen.findViewById(R.id.qrcode_bmp).getParent();
        Button save = (Button) col.getChildAt(col.getChildCount() - 1);
        assertEquals(gen.getString(R.string.QR_Salva), save.getText().toString());
        save.performClick();
        Installa.idle();
    }

    private static String read(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing finds the code in the ARGB pixels; decode throws when no code is found, which
        // fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    private static File qrJpg(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Zone/" + name + "_QR.jpg");
    }

    private static void meal(String ids, String weights) {
        Installa.prefs().edit().putString("TempCibiSel", ids).putString("TempPesiSel", weights).commit();
    }

    @Test
    public void generatorShowsTheCurrentMealAsQrCodeAndSavesItAsJpeg() throws Exception {
        // Both lists start with a comma, one entry per food in the same order.
        meal("," + uova + "," + pane, ",60,30");
        Qrcode_gen gen = generate("Colazione qz", 2);
        ImageView img = gen.findViewById(R.id.qrcode_bmp);
        assertEquals(PASTO, read(((BitmapDrawable) img.getDrawable()).getBitmap()));

        salva(gen);
        File jpg = qrJpg("Colazione qz");
        assertTrue(jpg.exists());
        assertEquals(PASTO, read(BitmapFactory.decodeStream(new FileInputStream(jpg))));
        // The positive button of the dialog shown after saving returns to CoreActivity.
        premi(DialogInterface.BUTTON_POSITIVE);
        next(gen, CoreActivity.class);
    }

    @Test
    public void fileReaderDecodesAPickedQrImageAndRejectsAnImageWithoutCodeOrAFileThatIsNoImage() throws Exception {
        meal("," + uova + "," + pane, ",60,30");
        Qrcode_gen gen = generate("Colazione qz", 2);
        salva(gen);

        Qrcode_file file = pick(qrJpg("Colazione qz"));
        // The picked JPEG decodes back to the same text, which reaches Qrcode_decode unchanged as
        // QRrawString.
        assertEquals(PASTO, next(file, Qrcode_decode.class).getStringExtra("QRrawString"));

        File white = new File(Installa.context().getCacheDir(), "bianco.png");
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A plain white image holds no code, so reading it fails with the damaged-file toast and a
        // return to HomePage.
        b.eraseColor(0xffffffff);
        try (FileOutputStream out = new FileOutputStream(white)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file = pick(white);
        assertEquals(file.getString(R.string.QrFileDamaged), ShadowToast.getTextOfLatestToast());
        next(file, HomePage.class);

        File testo = new File(Installa.context().getCacheDir(), "pasto.txt");
        try (FileOutputStream out = new FileOutputStream(testo)) {
            out.write(PASTO.getBytes());
        }
        // A text file holding the payload is not an image, so it gets the same toast and return to
        // HomePage.
        file = pick(testo);
        assertEquals(file.getString(R.string.QrFileDamaged), ShadowToast.getTextOfLatestToast());
        next(file, HomePage.class);
    }

    @Test
    public void photoReaderHandsTheScannedTextToTheDecoderOrShowsCancelled() {
        Qrcode_photo photo = scan(Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", PASTO).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals(PASTO, next(photo, Qrcode_decode.class).getStringExtra("QRrawString"));

        photo = scan(Activity.RESULT_CANCELED, null);
        // A cancelled scan only shows a toast and goes back to CoreActivity.
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        next(photo, CoreActivity.class);
    }

    @Test
    public void decoderReusesStoredFoodsInsertsTheOthersAndRejectsAPayloadWithoutHeaderOrMarkers() {
        int cibi = Installa.count("select count(*) from foods");
        // Dropping the first character breaks the header, so the payload is rejected with an error
        // toast.
        Qrcode_decode dec = decode(PASTO.substring(1));
        assertEquals(dec.getString(R.string.QRcodeError), ShadowToast.getTextOfLatestToast());
        next(dec, CoreActivity.class);
        // Removing the second food's fields leaves its name without the # markers, which is
        // rejected in the same way.
        dec = decode(PASTO.replace("#8#45#2#240#7#1#30#", ""));
        assertEquals(dec.getString(R.string.QRcodeError), ShadowToast.getTextOfLatestToast());
        next(dec, CoreActivity.class);

        new DBHelper(Installa.context()).deleteFood(pane);
        // With pane deleted, confirming the decode reuses uova's stored row and inserts pane
        // again, so the food count equals the count taken before the deletion.
        dec = decode(PASTO);
        premi(DialogInterface.BUTTON_POSITIVE);

        assertEquals(cibi, Installa.count("select count(*) from foods"));
        int nuovo = Installa.count("select max(id) from foods where name='Qzpane nero' and protein='8'"
                + " and carbo='45' and fat='2' and kcal='240' and pdcaas='7'");
        assertEquals("," + uova + "," + nuovo, Installa.prefs().getString("TempCibiSel", ""));
        assertEquals(",60,30", Installa.prefs().getString("TempPesiSel", ""));
        Intent toCore = next(dec, CoreActivity.class);
        // -1 takes the place of a stored meal id, and 2 is the meal type from the payload.
        assertArrayEquals(new int[]{-1, 2}, toCore.getIntArrayExtra("idDinner"));

        ListView sel = start(CoreActivity.class, toCore).findViewById(R.id.listView2);
        assertEquals(2, sel.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // The rebuilt meal lists its foods in payload order.
            assertEquals(i == 0 ? "Qzuova sode" : "Qzpane nero", ((TextView) sel.getAdapter()
                    .getView(i, null, sel).findViewById(R.id.textViewName)).getText().toString());
        }
    }

    @Test
    public void generatorCleansAndCutsTheMealNameAndGoesBackToCoreWithoutAName() throws Exception {
        meal("," + pane, ",30");
        // 15 characters of text plus 90 x's makes 105 characters, containing #, < and >.
        String lungo = "Pane #1 <nero> " + "x".repeat(90);
        Qrcode_gen gen = generate(lungo, -1);
        assertEquals(lungo, ((TextView) gen.findViewById(R.id.TextQrGenName)).getText().toString());
        // In the code, #, < and > become _ and the name is cut to 90 characters, 15 + 75, while
        // the screen still shows the name as typed.
        String nome = "Pane _1 _nero_ " + "x".repeat(75);
        ImageView img = gen.findViewById(R.id.qrcode_bmp);
        // Type -1 leaves the dialog's offered type, which appears as 0 after the name.
        assertEquals("ZdFrQr" + nome + ">0><Qzpane nero#8#45#2#240#7#1#30#<",
                read(((BitmapDrawable) img.getDrawable()).getBitmap()));
        salva(gen);
        // The JPEG is named after the cleaned name.
        assertTrue(qrJpg(nome).exists());

        // An empty name is refused with a toast and a return to CoreActivity.
        gen = generate("", 0);
        assertEquals(gen.getString(R.string.InserireNomePasto), ShadowToast.getTextOfLatestToast());
        next(gen, CoreActivity.class);
    }

    @Test
    public void decoderInsertsAFoodWhoseStoredValuesDifferAndNoChangesNothing() {
        int cibi = Installa.count("select count(*) from foods");
        Qrcode_decode dec = decode(PASTO);
        // The negative button leaves the foods table and the current meal untouched.
        premi(DialogInterface.BUTTON_NEGATIVE);
        next(dec, CoreActivity.class);
        assertEquals(cibi, Installa.count("select count(*) from foods"));
        assertEquals("", Installa.prefs().getString("TempCibiSel", ""));

        // A stored food with the same name but different values, 13 instead of 12,5 protein, is
        // not reused: a new row is inserted and the meal points at it.
        dec = decode("ZdFrQrUova>1><Qzuova sode#13#1#10#150#1#1#60#<");
        premi(DialogInterface.BUTTON_POSITIVE);
        assertEquals(cibi + 1, Installa.count("select count(*) from foods"));
        assertEquals("," + Installa.count("select max(id) from foods where protein='13'"), Installa.prefs().getString("TempCibiSel", ""));
        next(dec, CoreActivity.class);
    }

    @Test
    public void coreQrDialogRefusesAnEmptyMealAndOffersProForReadingInFree() {
        CoreActivity a = start(CoreActivity.class, new Intent(Installa.context(), CoreActivity.class));
        // With no foods in the current meal, generation is refused and nothing starts.
        press(qrDialog(a), DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.FoodListEmptyError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        for (int leggi : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            // Both reading options, from a file and from the camera, only offer the pro version in
            // the free app.
            press(qrDialog(a), leggi);
            assertEquals(a.getString(R.string.Ver_pro_richiesta), messaggio(dialogo()));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
