/*
 * Shows a form for one food's name, protein, carbohydrate, fat and kcal, its type and quality,
 * portion and favourite flag, and saves it through DBHelper as a new row or over an existing one.
 * onCreate wires the views and applies edition and language restrictions. When the launching
 * Intent carries extras, it enters edit mode and loads row Fsel into the form. Spinner listeners
 * and the serving-size text watcher keep AlimType, AlimQuality and scaleval current, and
 * setpreferiti toggles versionealimento. SaveFood validates the fields, rescales them to per 100 g
 * when scaleval isn't 100, writes the row and opens CoreActivity.
 */
package com.obtatec.dieta_zona;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class AddFood extends AppCompatActivity {

    /**
     * Database helper created in onCreate; used to read the row being edited and to insert or
     * update on save.
     */
    private DBHelper mydb ;
    Spinner SpinnAlimType,SpinnAlimQuality;
    
    EditText text_nome,text_prot,text_carb,text_fat,text_k,text_porzione,text_scaleval;
    TextView ProteinePer,CarboidratiPer,GrassiPer,KcalPer;
    
    ImageButton setpreferiti;
    /**
     * AlimType and AlimQuality hold the stored codes, not spinner positions. Fsel is the row id
     * being edited, set only when extras are present.
     */
    Integer AlimType, AlimQuality, Fsel;
    Button BtnServingSize;
View ServingSize;
    String  nome,
            P,
            C, 
            G,
            K;
    /**
     * modifica is 1 in edit mode and 0 for a new food. versionealimento is 99 for a favourite and
     * 98 otherwise. scaleval is the serving size in grams, with 100 meaning the values are already
     * per 100 g.
     */
    int modifica=0,versionealimento=99, scaleval=100;
    /**
     * A new food keeps barcode as the empty string. In edit mode it is read from the row.
     */
    String Lingua, barcode="", porzione="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food);

        // These defaults are the codes for type position 11 and quality position 0, so they agree
        // with the spinners before any selection event.
        AlimType=99;
        AlimQuality=1;
        mydb = new DBHelper(this);
        SpinnAlimType =(Spinner) findViewById(R.id.spinner);
        SpinnAlimQuality =(Spinner) findViewById(R.id.spinner2);
        SpinnAlimType.setAdapter(ArrayAdapter.createFromResource(this, R.array.tipoalimento,R.layout.spinner_item));
        SpinnAlimQuality.setAdapter(ArrayAdapter.createFromResource(this,R.array.qualitaalimento,R.layout.spinner_item));
        text_nome=(EditText) findViewById(R.id.editTextNome);
        text_prot=(EditText) findViewById(R.id.editTextP);
        text_carb=(EditText) findViewById(R.id.editTextC);
        text_fat=(EditText) findViewById(R.id.editTextF);
        text_k=(EditText) findViewById(R.id.editTexTK);
        text_porzione=(EditText) findViewById(R.id.editTexPorzione);
        text_scaleval=(EditText) findViewById(R.id.editTextScaleVal);
        ProteinePer=findViewById(R.id.textViewProteinePer);
        CarboidratiPer=findViewById(R.id.textViewCarboidratiPer);
        GrassiPer=findViewById(R.id.textViewGrassiPer);
        KcalPer=findViewById(R.id.textViewKcalPer);
        setpreferiti=(ImageButton) findViewById(R.id.SetPreferiti);
        // The labels start at 100 g; the scaleval text watcher rewrites them whenever the serving
        // size changes.
        ProteinePer.setText(getText(R.string.Proteineper100g) + " 100g");
        CarboidratiPer.setText(getText(R.string.Carboidratiper100g) + " 100g");
        GrassiPer.setText(getText(R.string.Grassiper100g) + " 100g");
        KcalPer.setText(getText(R.string.Kcalper100g) + " 100g");

        BtnServingSize=(Button)findViewById(R.id.EnableServingSize);
        ServingSize=findViewById(R.id.ServigSize);

        // In the FREE edition the favourite star and its note are hidden. The portion box can't
        // take focus, so tapping it only shows the PRO toast, and SaveFood then falls back to the
        // default portion of 50.
        if (Constants.type == Constants.Type.FREE) {
            setpreferiti.setVisibility(View.GONE);
            TextView WarnPref=(TextView)findViewById(R.id.textViewpreferiti);
            WarnPref.setVisibility(View.GONE);

            // Disable the porzione input box
            text_porzione.setFocusable(false);
            text_porzione.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AddFood.this, R.string.Feature_PRO_Toast, Toast.LENGTH_LONG).show();
                }
            });

        }

        // The barcode bar is shown only in the BETA edition.
        if (Constants.type == Constants.Type.BETA)
            findViewById(R.id.BarcodeBar).setVisibility(View.VISIBLE);

        
        // elimina la parte Serving Size per italiano e spagnolo
        Lingua = Locale.getDefault().getLanguage();
        if (Lingua.equals("it") || Lingua.equals("es"))
        {
            BtnServingSize.setVisibility(View.GONE);
            ServingSize.setVisibility(View.GONE);
        }




    // Any extras at all switch the screen into edit mode. The caller is expected to put the row id
    // under "Fsel".
    Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // getInt returns 0 when the key is absent.
            Fsel = extras.getInt("Fsel");
            modifica=1;

            //ritorna la riga dell'alimento con id uguale a Fsel
            Cursor rs = mydb.getData(Fsel);
            // The reads below take the first row of the cursor, so Fsel must match an existing
            // food.
            rs.moveToFirst();

            text_nome.setText(rs.getString(rs.getColumnIndex("name")));
            text_prot.setText(rs.getString(rs.getColumnIndex("protein")));
            text_carb.setText(rs.getString(rs.getColumnIndex("carbo")));
            text_fat.setText(rs.getString(rs.getColumnIndex("fat")));
            text_k.setText(rs.getString(rs.getColumnIndex("kcal")));
            barcode =rs.getString(rs.getColumnIndex("barcode"));
            text_porzione.setText(rs.getString(rs.getColumnIndex("porzione")));           
            
            
            // A missing or non-numeric version falls back to 99, which shows the food as a
            // favourite.
            try{
                versionealimento=Integer.parseInt(rs.getString(rs.getColumnIndex("versione")));
            }catch(Exception e) {
                versionealimento = 99;
            }
            
            try{
                String Tipoalimento =rs.getString(rs.getColumnIndex("pdcaas"));
                int valoreTipo=Integer.parseInt(Tipoalimento);
                
                // Type code 99 maps to spinner position 11, and other codes map to position
                // code-1. For example, a stored 3 selects position 2. Any read or parse failure
                // shows a toast and selects position 11.
                if (valoreTipo == 99)
                    SpinnAlimType.setSelection(11);
                else
                    SpinnAlimType.setSelection(valoreTipo-1);
                }catch(Exception e) {
                    Toast.makeText(this, "Tipo Alimento Non Trovato!", Toast.LENGTH_SHORT).show();
                    SpinnAlimType.setSelection(11);
            }
            try{
                String Qualita =rs.getString(rs.getColumnIndex("favorevole"));
                int valoreQualita=Integer.parseInt(Qualita);
                // Quality code n selects position n-1. On failure the first position is used.
                SpinnAlimQuality.setSelection(valoreQualita-1);
                }catch(Exception e) {
                    Toast.makeText(this, "Qualità Alimento Non Trovata!", Toast.LENGTH_SHORT).show();
                    SpinnAlimQuality.setSelection(0);
                }
            
            if(!rs.isClosed())  {
                rs.close();
            }

            // AddFood modifica barcode
            ImageButton SetBarcodeImg=(ImageButton) findViewById(R.id.SetBarcode);
            TextView SetBarcodeTxt=(TextView) findViewById(R.id.textViewBarcode);

            // A barcode of exactly "0" counts as none and shows the no-barcode icon. Otherwise the
            // code is shown next to the ok icon.
            if (barcode.matches("0"))
            {
                SetBarcodeImg.setImageResource(R.drawable.barcode_no);
            } else {
                SetBarcodeImg.setImageResource(R.drawable.barcode_ok);
                SetBarcodeTxt.setText(barcode);

            }

        }
        
        //setto il giusto simbolo per i preferiti
        if (versionealimento==99)
            setpreferiti.setImageResource(android.R.drawable.star_big_on);
        else
            setpreferiti.setImageResource(android.R.drawable.star_big_off);


        // Spinner TIPO
        SpinnAlimType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            
            // Inverse of the mapping used when loading a row: position 11 stores 99, and position
            // i stores i+1. For example, position 4 stores 5.
            if (i==11)
                AlimType=99;
            else
                AlimType=i + 1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Spinner QUALITA
        SpinnAlimQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Quality is stored one-based: position 0 stores 1.
                AlimQuality=i + 1;

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


    // Gestore testo
        text_scaleval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int valoreRead;

                try{
                    // Any parse failure (empty text, non-digits) or a value below 1 resets scaleval
                    // to 100, so a bad serving size falls back to storing the values unscaled.
                    valoreRead=Integer.parseInt(text_scaleval.getText().toString());
                    // scaleval takes the parsed number first. It is reset to 100 below if the
                    // number is under 1, so 0 or a negative value never reaches the division in
                    // SaveFood.
                    scaleval=valoreRead;
                    if (valoreRead < 1)
                    {
                        scaleval = 100;
                        ProteinePer.setText(getText(R.string.Proteineper100g) + " 100g");
                        CarboidratiPer.setText(getText(R.string.Carboidratiper100g) + " 100g");
                        GrassiPer.setText(getText(R.string.Grassiper100g) + " 100g");
                        KcalPer.setText(getText(R.string.Kcalper100g) + " 100g");

                    } else {
                        // A valid size relabels the fields. For example, typing 30 changes the
                        // labels to " 30g", telling the user to enter values per 30 g serving.
                        ProteinePer.setText(getText(R.string.Proteineper100g) + " " + Integer.toString(scaleval) + "g");
                        CarboidratiPer.setText(getText(R.string.Carboidratiper100g) + " " +  Integer.toString(scaleval) + "g");
                        GrassiPer.setText(getText(R.string.Grassiper100g) + " " +  Integer.toString(scaleval) + "g");
                        KcalPer.setText(getText(R.string.Kcalper100g) + " " +  Integer.toString(scaleval) + "g");
                    }

                }catch (Exception e) {
                    ProteinePer.setText(getText(R.string.Proteineper100g) + " 100g");
                    CarboidratiPer.setText(getText(R.string.Carboidratiper100g) + " 100g");
                    GrassiPer.setText(getText(R.string.Grassiper100g) + " 100g");
                    KcalPer.setText(getText(R.string.Kcalper100g) + " 100g");
                    scaleval = 100;
                }
            }
        });

    }

    /**
     * Save click handler. It stops with a toast at the first problem: an empty name, then any
     * empty macro field, then any value that doesn't parse as a number. If no problem is found, it
     * writes the row and starts CoreActivity.
     */
    public void SaveFood(View view) {
        float valoreRead_P, valoreRead_C, valoreRead_G, valoreRead_K;
        // Verifica il nome
        if((text_nome.getText().toString().matches("")))
        {
            Toast.makeText(this, R.string.Nome_alimento_mancante, Toast.LENGTH_LONG).show();
        } else {
            // Verifica macro
            if ((text_prot.getText().toString().matches(""))
                    || (text_carb.getText().toString().matches(""))
                    || (text_fat.getText().toString().matches(""))
                    || (text_k.getText().toString().matches("")))
            {
                Toast.makeText(this, R.string.Macro_mancante, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Commas become dots so that decimals typed with a comma, like "2,5", parse as
                    // 2.5. When scaleval is 100 these floats only validate the input, and the row
                    // gets the field text as typed.
                    valoreRead_P = Float.parseFloat(text_prot.getText().toString().replace(',', '.'));
                    valoreRead_C = Float.parseFloat(text_carb.getText().toString().replace(',', '.'));
                    valoreRead_G = Float.parseFloat(text_fat.getText().toString().replace(',', '.'));
                    valoreRead_K = Float.parseFloat(text_k.getText().toString().replace(',', '.'));
                    
                    // An empty portion is saved as "50". Otherwise the text is stored unchanged
                    // and not checked as a number.
                    if (text_porzione.getText().toString().matches(""))
                        porzione="50";
                    else
                        porzione=text_porzione.getText().toString();


                    // At 100 g the entered values need no conversion. Both branches pass "0" in
                    // the same argument slot and the same portion, barcode and favourite code.
                    if (scaleval == 100)
                    {
                        // Esegue la parte di REPLACE o INSERT
                        if (modifica == 1) {
                            // Alimento modificato
                            mydb.updateFoods(Fsel, text_nome.getText().toString(),
                                    text_prot.getText().toString(),
                                    text_carb.getText().toString(),
                                    text_fat.getText().toString(),
                                    text_k.getText().toString(),
                                    Integer.toString(AlimType), 
                                    Integer.toString(AlimQuality), 
                                    Integer.toString(versionealimento), "0", 
                                    porzione, barcode);
                           Toast.makeText(this, R.string.AlimModCorr, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getApplicationContext(), CoreActivity.class));

                        } else {
                            // Nuovo alimento
                            mydb.insertFood(text_nome.getText().toString(),
                                    text_prot.getText().toString(),
                                    text_carb.getText().toString(),
                                    text_fat.getText().toString(),
                                    text_k.getText().toString(),
                                    Integer.toString(AlimType),
                                    Integer.toString(AlimQuality),
                                    Integer.toString(versionealimento), "0", 
                                    porzione, barcode);
                            Toast.makeText(this, R.string.AlimInsCorr, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getApplicationContext(), CoreActivity.class));
                        }
                    } else {
                    // Esegue la parte di REPLACE o INSERT con SERVING SIZE
                        try {
                            // Each value is converted to per 100 g as value / scaleval * 100,
                            // rounded to one decimal through a Locale.US format so the separator
                            // is a dot that parseFloat accepts. For example, 12 g protein in a 30
                            // g serving gives 12/30*100 = 40.0, and 150 kcal gives 500.0.
                            float valoreServing_P = Float.parseFloat(text_prot.getText().toString().replace(',', '.'));
                            float valoreServing_C = Float.parseFloat(text_carb.getText().toString().replace(',', '.'));
                            float valoreServing_G = Float.parseFloat(text_fat.getText().toString().replace(',', '.'));
                            float valoreServing_K = Float.parseFloat(text_k.getText().toString().replace(',', '.'));

							// MATH
                            //pro
                            valoreRead_P =(Float.parseFloat(String.format(Locale.US, "%.1f", ((valoreServing_P) / scaleval)*100)));
                            // carb
                            valoreRead_C =(Float.parseFloat(String.format(Locale.US, "%.1f", ((valoreServing_C) / scaleval)*100)));
                            //fat
                            valoreRead_G =(Float.parseFloat(String.format(Locale.US, "%.1f", ((valoreServing_G) / scaleval)*100)));
                            //kcal
                            valoreRead_K =( Float.parseFloat(String.format(Locale.US, "%.1f", ((valoreServing_K) / scaleval)*100)));

							// Here the row receives the converted numbers as Float.toString text,
							// such as "40.0", not the text the user typed.
							if (modifica == 1) {
								// Alimento modificato
                                mydb.updateFoods(Fsel, text_nome.getText().toString(),
										Float.toString(valoreRead_P),
										Float.toString(valoreRead_C),
										Float.toString(valoreRead_G),
										Float.toString(valoreRead_K),
										Integer.toString(AlimType),
                                        Integer.toString(AlimQuality), 
                                        Integer.toString(versionealimento), "0", 
                                        porzione, barcode);
                               Toast.makeText(this, R.string.AlimModCorr, Toast.LENGTH_LONG).show();
								startActivity(new Intent(getApplicationContext(), CoreActivity.class));
                                
							} else {
								// Nuovo alimento
								mydb.insertFood(text_nome.getText().toString(),
										Float.toString(valoreRead_P),
										Float.toString(valoreRead_C),
										Float.toString(valoreRead_G),
										Float.toString(valoreRead_K),
										Integer.toString(AlimType),
                                        Integer.toString(AlimQuality), 
                                        Integer.toString(versionealimento), "0", 
                                        porzione, barcode);
                                Toast.makeText(this, R.string.AlimInsCorr, Toast.LENGTH_LONG).show();
								startActivity(new Intent(getApplicationContext(), CoreActivity.class));
							}

                        }catch (Exception e) {
                            // A failure while converting or saving leaves the form open with an
                            // error toast and does not start CoreActivity.
                            Toast.makeText(this, R.string.DatiInsNonCorretti, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // Reached when any of the four macro fields is not a number, for example "abc"
                    // or "1.2.3".
                    Toast.makeText(this, R.string.DatiInsNonCorretti, Toast.LENGTH_LONG).show();
                }
            }
                        
        }

    }

    /**
     * Flips the favourite state between 99 and 98 and swaps the star icon to match. The new value
     * is written to the database only when SaveFood runs.
     */
    public void setpreferiti(View view) {
        if (versionealimento==99)
        {
            setpreferiti.setImageResource(android.R.drawable.star_big_off);
            versionealimento=98;        
        } else {
            setpreferiti.setImageResource(android.R.drawable.star_big_on);
            versionealimento=99;        
        }   
    }

	/**
	 * Reveals the serving-size section in place of its button and scrolls to the top.
	 */
	public void EnableServingSize(View view) {
		BtnServingSize.setVisibility(View.GONE);
		ServingSize.setVisibility(View.VISIBLE);
	
		// Scroll back to the top
		ScrollView sview = (ScrollView) AddFood.this.findViewById(R.id.scrollViewAddFood);
		sview.scrollTo(0,0);
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_food, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
