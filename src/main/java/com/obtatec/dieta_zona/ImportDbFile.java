/*
 * An activity whose onCreate only inflates the activity_import_db_file layout; no other behaviour
 * is defined here.
 */
package com.obtatec.dieta_zona;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ImportDbFile extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_db_file);
    }

}
