/*
 * Starts a barcode scan as soon as the activity opens and sends its result on: a scan with no
 * contents goes back to CoreActivity, while scanned text is passed to Qrcode_decode as the
 * "QRrawString" extra. Both branches call finish(), so this activity does not stay open after the
 * scan.
 */
package com.obtatec.dieta_zona;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class Qrcode_photo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        //creo lo scanner qrcode
        IntentIntegrator integrator = new IntentIntegrator(this);
        // The scanner runs as a separate activity, and its outcome comes back through
        // onActivityResult below.
        integrator.initiateScan();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
        // Any result with null contents is handled as a cancel.
        if (result.getContents() == null) {
            Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            Intent UI = new Intent(getApplicationContext(), CoreActivity.class);
            startActivity(UI);
            finish();
        } else {
            Toast.makeText(this, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            // The receiving activity must read the text under this same key.
            bundle.putString("QRrawString", result.getContents());
            Intent UI = new Intent(getApplicationContext(), Qrcode_decode.class);
            UI.putExtras(bundle);
            UI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);   //This prevents having more activities stacked
            UI.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(UI);
            finish();
        }
    }
}
