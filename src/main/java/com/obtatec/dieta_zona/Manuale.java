package com.obtatec.dieta_zona;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Guida dell'app per le lingue diverse dall'italiano: mostra il testo della guida.
 */
public class Manuale extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates activity_manuale; the screen keeps no other state.
        setContentView(R.layout.activity_manuale);
    }
}
