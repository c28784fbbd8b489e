/*
 * Lets the user pick an image, reads a barcode from it with ZXing and hands the decoded text to
 * Qrcode_decode. onCreate starts the system picker at once, and onActivityResult loads the chosen
 * picture as a Bitmap and passes it to scanQRImage. The result decides whether Qrcode_decode or
 * HomePage is started next, and this activity then finishes.
 */
package com.obtatec.dieta_zona;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;

public class Qrcode_file extends AppCompatActivity {
    /**
     * Request code that ties the picker's result back to this activity in onActivityResult.
     */
    private static final int PICK_QR_IMAGE = 0;
    InputStream inputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_file);

        // Opens the system picker for any image; the result arrives in onActivityResult with
        // request code PICK_QR_IMAGE.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, PICK_QR_IMAGE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or another request code does nothing here, and the activity stays open.
        if (requestCode == PICK_QR_IMAGE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            try {
            // The picker returns a content URI, which is read through the content resolver rather
            // than as a file path.
            inputStream = getApplicationContext().getContentResolver().openInputStream(data.getData());
            // decodeStream returns null for content that is not an image; that counts as a
            // picture without a code.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

                // A null bitmap skips scanning, so scanQRImage is never called with null, and the
                // result falls to the damaged-file branch.
                String rawResult = bitmap == null ? null : scanQRImage(bitmap);
                
                if (rawResult != null) {

                    // The text goes under "QRrawString", the key Qrcode_decode reads, without any
                    // checks here; validation happens there.
                    Bundle bundle = new Bundle();
                    bundle.putString("QRrawString", rawResult);
                    Intent intent1 = new Intent(getApplicationContext(),Qrcode_decode.class);
                    intent1.putExtras(bundle);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent1);
                    finish();

                }else{

                    // No readable code, or not an image at all, sends the user to HomePage rather
                    // than back to the picker.
                    Toast.makeText(this,R.string.QrFileDamaged, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), HomePage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                }

            } catch (IOException e) {
                // Opening or closing the stream failed, so the activity finishes after the toast
                // without starting another screen.
                e.printStackTrace();
                Toast.makeText(this,R.string.QrFileDamaged, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Returns the decoded text, or null when nothing could be decoded.
     */
    public static String scanQRImage(Bitmap bMap) {
        String contents = null;

        // One int per pixel, so a 1000 by 1000 picture needs 1,000,000 ints (about 4 MB).
        int[] intArray = new int[bMap.getWidth()*bMap.getHeight()];
        //copy pixel data from the Bitmap into the 'intArray' array
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        RGBLuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        // MultiFormatReader tries every format it supports, not just QR, so other barcodes also
        // yield text that Qrcode_decode later has to reject.
        Reader reader = new MultiFormatReader();
        try {
            contents = reader.decode(bitmap).getText();
        } catch (Exception e) {
            // decode throws NotFoundException when no code is found. Every exception is logged and
            // turned into a null result.
            Log.e("QrTest", "Error decoding barcode", e);
        }
        return contents;
    }
}
