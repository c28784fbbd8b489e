package com.obtatec.dieta_zona;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class Impostazioni extends AppCompatActivity {
	private static final int REQUEST_WRITE_STORAGE = 112;
	
	SharedPreferences preferences;
	
	EditText ET_Custom_mB_P, ET_Custom_mB_C, ET_Custom_mB_G;
	float Custom_mB_P, Custom_mB_C, Custom_mB_G;
	
	//dichiarazioni per import export
	DBHelper mydb;
	String Dieta_db_Import_Pathname, Misurazioni_db_Import_Pathname;
	String Final_imported_fiel_path = null;
	public static final String AUTHORITY  =  "com.obtatec.dieta_zona.provider";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impostazioni);

		final SwitchCompat switch_pdcaas =  (SwitchCompat)findViewById(R.id.switch_pdcaas);
		final SwitchCompat switch1 =  (SwitchCompat)findViewById(R.id.switchUnit);
		final SwitchCompat switch2 =  (SwitchCompat)findViewById(R.id.switchUnit2);
		final SwitchCompat switchSearchType =  (SwitchCompat)findViewById(R.id.switchRicercaMultipla);
     	final SwitchCompat switch_blocchi_pasti =  (SwitchCompat)findViewById(R.id.switchBlocchiPasti);
     	final SwitchCompat SwitchProteineVegetali =(SwitchCompat)findViewById(R.id.switchProteineVegetali);		
     	ET_Custom_mB_P = (EditText) findViewById(R.id.ET_Custom_mB_P);
		ET_Custom_mB_C = (EditText) findViewById(R.id.ET_Custom_mB_C);
		ET_Custom_mB_G = (EditText) findViewById(R.id.ET_Custom_mB_G);
     	
		//Recupero riferimento ai pulsanti	
		Button mButtonCustomPCG_Reset = (Button) findViewById(R.id.BTN_PCG_Reset);
		Button mButtonCustomPCG_Save  = (Button) findViewById(R.id.BTN_PCG_Save);
		 
		
		//nella versione BETA rendo visibile il pulsante di login
			if (Constants.type== Constants.Type.BETA){
					Button btnCallBCB  = (Button) findViewById(R.id.BtnLoginBar);
					btnCallBCB.setVisibility(Button.VISIBLE);
			}
    	
     	//ottengo le preferenze e l'associo al mio oggetto
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		int PDCASS_pref		 	= preferences.getInt("PDCASS", 1);
		int UNIT_pref		 	= preferences.getInt("UNIT", 0);
		int UNIT2_pref	 		= preferences.getInt("UNIT2", 0);
		int SearchType_pref	 	= preferences.getInt("SearchType", 0);
		int Blocchi_pr 		 	= preferences.getInt("BlocchiPasti", 1);
		int VegProt_pr       	= preferences.getInt("VEGPROT", 1);
		Custom_mB_P 		 	= preferences.getFloat("Custom_mB_P", 7.0f);
		Custom_mB_C 		 	= preferences.getFloat("Custom_mB_C", 9.0f);
		Custom_mB_G 		 	= preferences.getFloat("Custom_mB_G", 3.0f);
		
		//se controllo è FREE disabilito il campo di inserimento dei mB di P-C-G e i pulsanti SAVE e RESET
		if (Constants.type== Constants.Type.FREE){
				ET_Custom_mB_P.setEnabled(false); 
				ET_Custom_mB_C.setEnabled(false);
				ET_Custom_mB_G.setEnabled(false);
				mButtonCustomPCG_Reset.setVisibility(View.GONE);
				mButtonCustomPCG_Save.setVisibility(View.GONE);
		}
		
		//setto lo switch del PDCASS
		 if (PDCASS_pref== 1) switch_pdcaas.setChecked(true);
		 else switch_pdcaas.setChecked(false);
		
		 //setto lo switch dei VEG prot
		 if (VegProt_pr== 1) SwitchProteineVegetali.setChecked(true);
		 else SwitchProteineVegetali.setChecked(false);
		 
		//setto lo switch UNIT
		 if (UNIT_pref== 1) switch1.setChecked(true);
		 else switch1.setChecked(false);
	
		//setto lo switch UNIT2
		 if (UNIT2_pref== 1) switch2.setChecked(true);
		 else switch2.setChecked(false);    
		 
		//setto lo switch della ricerca multipla
		 if (SearchType_pref== 1) switchSearchType.setChecked(true);
		 else switchSearchType.setChecked(false);
		 
		//setto lo switch  utilizzo blocchi pasti
		 if (Blocchi_pr== 1) switch_blocchi_pasti.setChecked(true);
		 else switch_blocchi_pasti.setChecked(false);
		 
		//setto il valore per il  Custom_mB_P
		 ET_Custom_mB_P.setText(Float.toString(Custom_mB_P));
		 
		//setto il valore per il  Custom_mB_C
		 ET_Custom_mB_C.setText(Float.toString(Custom_mB_C));
		 
		//setto il valore per il  Custom_mB_G
		 ET_Custom_mB_G.setText(Float.toString(Custom_mB_G));
		 
		final ScrollView SV = (ScrollView) findViewById(R.id.SVImpostazioni);
		SV.fullScroll(View.FOCUS_UP);
		SV.scrollTo(0, SV.getBottom());
		
		//per evitare che la tastiera si apra in automatico
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		
		/* C O M P O N E N T S   L I S T E N E R S */	
		//switch PDCASS
		switch_pdcaas.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@SuppressLint("CommitPrefEdits")
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			 
			if (isChecked){
				  Toast.makeText(Impostazioni.this, R.string.PDCAASon, Toast.LENGTH_LONG).show();
				  final SharedPreferences.Editor editor_pdcaas_on = preferences.edit();
				  editor_pdcaas_on.putInt("PDCASS", 1);
	        	  editor_pdcaas_on.commit();
				  }
			else {Toast.makeText(Impostazioni.this, R.string.PDCAASoff, Toast.LENGTH_LONG).show();
			      final SharedPreferences.Editor editor_pdcaas_off = preferences.edit();
			      editor_pdcaas_off.putInt("PDCASS", 0);
	        	  editor_pdcaas_off.commit();
			}	
		}});
	
		
		//switch Proteine vegetali
			SwitchProteineVegetali.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@SuppressLint("CommitPrefEdits")
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				
					
				 if (Constants.type==Constants.Type.FREE){
					 PagaStronzoImpostazioni();
					 SwitchProteineVegetali.setChecked(Boolean.TRUE);
					} else {
						 
					if (isChecked){
							Toast.makeText(Impostazioni.this, R.string.VegProtON, Toast.LENGTH_LONG).show();
							final SharedPreferences.Editor editor_veg_prot_on = preferences.edit();
							editor_veg_prot_on.putInt("VEGPROT", 1);
			        		editor_veg_prot_on.commit();
							} else {
							Toast.makeText(Impostazioni.this, R.string.VegProtOFF, Toast.LENGTH_SHORT).show();
							final SharedPreferences.Editor editor_veg_prot_off = preferences.edit();
							editor_veg_prot_off.putInt("VEGPROT", 0);
			        		editor_veg_prot_off.commit();
						 	}
					}
			 	// fine if controllo PRO
				}});
			
		
		
		//switch1
		switch1.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@SuppressLint("CommitPrefEdits")
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			 
			if (isChecked){
				  final SharedPreferences.Editor editor_unit_lib = preferences.edit();
				  Toast.makeText(Impostazioni.this, R.string.Unitlib, Toast.LENGTH_SHORT).show();
				  editor_unit_lib.putInt("UNIT", 1);
				  editor_unit_lib.commit();
				  }
			else {
				  final SharedPreferences.Editor editor_unit_kg = preferences.edit();
				  Toast.makeText(Impostazioni.this, R.string.Unitkg, Toast.LENGTH_SHORT).show();
				  editor_unit_kg.putInt("UNIT", 0);
				  editor_unit_kg.commit();}	
		}});
		
		//switch2
		switch2.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@SuppressLint("CommitPrefEdits")
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			 
			if (isChecked){
				  final SharedPreferences.Editor editor_unit_lib = preferences.edit();
				  Toast.makeText(Impostazioni.this, R.string.Unitlib, Toast.LENGTH_SHORT).show();
				  editor_unit_lib.putInt("UNIT2", 1);
				  editor_unit_lib.commit();
				  }
			else {
				  final SharedPreferences.Editor editor_unit_kg = preferences.edit();
				  Toast.makeText(Impostazioni.this, R.string.Unitkg, Toast.LENGTH_SHORT).show();
				  editor_unit_kg.putInt("UNIT2", 0);
				  editor_unit_kg.commit();}	
		}});
		
		
		//switch ricerca multipla
		switchSearchType.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@SuppressLint("CommitPrefEdits")
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			 
			if (isChecked){
				  final SharedPreferences.Editor editor_ricerca_on = preferences.edit();
				  Toast.makeText(Impostazioni.this, R.string.RicercaMultiplaON, Toast.LENGTH_SHORT).show();
				  editor_ricerca_on.putInt("SearchType", 1);
				  editor_ricerca_on.commit();
				  }
			else {
				  final SharedPreferences.Editor editor_ricerca_off = preferences.edit();
				  Toast.makeText(Impostazioni.this, R.string.RicercaMultiplaOFF, Toast.LENGTH_SHORT).show();
				  editor_ricerca_off.putInt("SearchType", 0);
				  editor_ricerca_off.commit();}	
		}});
		
		//switch utilizza blocchi pasti
			switch_blocchi_pasti.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@SuppressLint("CommitPrefEdits")
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				 
				if (isChecked){
					  final SharedPreferences.Editor editor_blocchi = preferences.edit();
					  editor_blocchi.putInt("BlocchiPasti", 1);
					  editor_blocchi.commit();

					  }
				else {

						final SharedPreferences.Editor editor_blocchi = preferences.edit();
					  editor_blocchi.putInt("BlocchiPasti", 0);
					  editor_blocchi.commit();

				}
				
	
		}});	
		
		
		/*	I M P O R T   E X P O R T   D A T A B A S E  */
		/********************************************************************************************************/
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		String action = intent.getAction();
		Uri data = intent.getData();
		
		Boolean Database_open = false;
		Boolean file_exist = false;
		Boolean success = false;
		Boolean database_identified = false;

		String error_msg = "";
		String info_file = "";
		String database_type = null ;


		if (Intent.ACTION_VIEW.equals(action) ) {
				
				if (Constants.type==Constants.Type.FREE) PagaStronzoImpostazioni();
				
				if (Constants.type==Constants.Type.PRO){		
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {				
										boolean hasPermission = (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);				
										if (!hasPermission) {
														    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
								
										    				}
							 			}
					
					Log.d("Dev", "URI = " + data);
					
					
					Uri uri  =   getIntent().getData();
					String tempFileName =  getCacheDir().getPath()  + "/db_import.db";
					InputStream attachment = null;
					
					if(uri !=  null ) {
								    try {
								    	attachment = getContentResolver().openInputStream(uri);
								    	
								    		if( attachment == null  ){
								    			Log.e("GMAIL ATTACHMENT",  "Mail attachment failed to resolve");
								    			error_msg = "File: failed to resolve uri CODE01";
								    			Database_open = false;
								    			success = false;
								    		}  else {
								    			FileOutputStream tmp = new  FileOutputStream(tempFileName);
								    			byte[] buffer = new  byte[1024];
								    			int bytesRead;
								    				while ((bytesRead = attachment.read(buffer)) >  0)
								    				tmp.write(buffer, 0, bytesRead);
								    				
								    				tmp.close();
													attachment.close();
													Database_open= true;
								    				success=true;
								    				}
								    	
									    } catch (FileNotFoundException e) {
																			Database_open= false;
																			success = false;
																			e.printStackTrace();
																			error_msg = "File: failed to resolve uri CODE02";
																		  }
								    		catch (IOException e) {
								    							Database_open = false;
								    							success = false;
								    							e.printStackTrace();
								    							error_msg = "File: failed to resolve uri CODE03";
								    							}
					  }//fine if url !=null
					
					
					if(success){
						String uri_type = "Content uri";
						if ((data != null ) && ("content".equals(data.getScheme())))
								{
											
								//metodo content resolver
								Final_imported_fiel_path = tempFileName  ;
								  
								  if (isValidSQLite(tempFileName))
									  Database_open=true;
								   else Database_open=false;
								}  else {
										//metodo standard	
										Final_imported_fiel_path = tempFileName;
										  
										  if (isValidSQLite(tempFileName))
											  Database_open=true;
										   else Database_open=false;
										
										  uri_type = "Standard uri";
										}
						
										if (Database_open){   
												             file_exist = new File(Final_imported_fiel_path).exists();
												             if(file_exist){
												            	 
												            	 database_type=Identify_database(Final_imported_fiel_path);
												            	 if (database_type!=null) database_identified=true;
												             				}
										}
						
										info_file = "Content Resolver: OK \nURI type:" + uri_type;
										if (Database_open) info_file=info_file + "\n Database Valid" +  "\n File path: "+ Final_imported_fiel_path ;
												else info_file=info_file + "\n Database Not Valid";
						
					} else info_file = "Content Resolver: FAILED \n + Content Resolver Error: "  + error_msg;
							
										final	 String    finalMessage_info_file = info_file;
								
												
															//Implemento l'alerter dialog
															AlertDialog.Builder builder = new AlertDialog.Builder(this);
															builder.setTitle(getString(R.string.ImportDB));
									
															if (database_identified){
																		builder.setMessage(getString(R.string.il_database) + " " + database_type + getString(R.string.db_pronto_per_import));
																		final String final_database_type=database_type;
																		
																		//Pusante YES
																		builder.setPositiveButton(getString(R.string.si), 
																								  new DialogInterface.OnClickListener()
																		{	//onClick
																			@Override
																			public void onClick(DialogInterface dialog,	int which)
																					{
																				
																				Dieta_db_Import_Pathname = Final_imported_fiel_path;
																				Misurazioni_db_Import_Pathname = Final_imported_fiel_path;
															 
																				if (final_database_type.equals("dieta"))
																					{Log.d("Dev","lancio ImportDatabaseFileTask dove Final_imported_fiel_path è:" + Final_imported_fiel_path);
																				 		new ImportDatabaseFileTask().execute("");
																					}
																				
																				if (final_database_type.equals("misurazioni"))
																				{Log.d("Dev","lancio ImportDatabaseFileTaskMisurazioni dove Final_imported_fiel_path è:" + Final_imported_fiel_path);
																			 		new ImportDatabaseFileTaskMisurazioni().execute("");
																				}
																				
																				// fine azione import a seconda del tipo
																				} //fine OnClic positive button
																		
																		}  //fine setPositiveButton
																		);
									
																			//Pulsante NO
											
																		builder.setNegativeButton(getString(R.string.no), 
																								  new DialogInterface.OnClickListener()
																		{	//onClick
																			@Override
																			public void onClick(DialogInterface dialog,	int which){dialog.cancel();    }}  ) ;
											
															} else {
																		builder.setMessage(R.string.db_sel_non_valido);
																		
																		//pulsante esci
																		builder.setNegativeButton(getString(R.string.Esci), 
																								  new DialogInterface.OnClickListener()
																		{	//onClick
																			@Override
																			public void onClick(DialogInterface dialog,	int which){	dialog.cancel();}}  ) ;
																	}
				
				
															//pulsante info
															builder.setNeutralButton("INFO", new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int id) {
																					Toast.makeText(getApplicationContext(), finalMessage_info_file, Toast.LENGTH_LONG).show();
																					dialog.cancel();
															}});
									
															AlertDialog alert = builder.create();
															alert.show();
							
					}//Fine if pro version	=== using external uri
		}//fine if ACTION_VIEW
		/**********************************************************************************************************/			
}


	/* Paga Stronzo */
	public void PagaStronzoImpostazioni(){
						
						
						//Implemento l'alerter dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.Versione_pro));
						builder.setMessage(getString(R.string.Ver_pro_richiesta));
						
						//Pusante YES
						builder.setPositiveButton(getString(R.string.si), 
												  new DialogInterface.OnClickListener()
						{	//onClick
							@Override
							public void onClick(DialogInterface dialog,	int which)
							{
								
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("market://details?id=com.obtatec.dieta_zona_pro"));
								startActivity(i);
							}
					
							}  //fine setPositiveButton 
												
												);
			
			//Pulsante NO
			
									builder.setNegativeButton(getString(R.string.no), 
											  new DialogInterface.OnClickListener(){@Override public void onClick(DialogInterface dialog,	int which){	dialog.cancel(); } } ) ;
			
			AlertDialog alert = builder.create();
			alert.show();
			
}



//=======================================================================================================
//ESPORTA DB IN SD			
//=======================================================================================================
	
	// Query per il backup del database
		public void bkpDB(View v)
			{	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {				
				boolean hasPermission = (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);				
				if (!hasPermission) {
								    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
				    				}			}
				
				File file_dieta ;
				boolean DBDietaPresent=false;
				boolean DBMisurazioniPresent=false;
				
				String info ="";
				
				//Controllo se esiste il file del database
				try {
					file_dieta = new File(this.getApplicationInfo().dataDir + "/databases/dieta.db");
					DBDietaPresent = file_dieta.exists();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "ERROR CODE 001",	Toast.LENGTH_LONG).show();
				}
				
				if (Constants.type== Constants.Type.PRO)
					
					//Controllo se esiste il file misurazioni
					try {
						File file_misurazioni = new File(this.getApplicationInfo().dataDir + "/databases/misurazioni.db");
						DBMisurazioniPresent = file_misurazioni.exists();
					} catch (Exception e) {}
				
				if (DBDietaPresent)  info = "Dieta.db..." + getString(R.string.Disponibile) +" - " + this.getApplicationInfo().dataDir;
				else  info = "Dieta.db..." + getString(R.string.Non_disponibile);
				
				if (Constants.type== Constants.Type.PRO)
				{
					if (DBMisurazioniPresent)  info = info + "\nMisurazioni.db..."+ getString(R.string.Disponibile);
					else info = info + "\nMisurazioni.db..."+ getString(R.string.Non_disponibile);
				}
				
				
											//Implemento l'alerter dialog
											AlertDialog.Builder builder = new AlertDialog.Builder(this);
											
											builder.setTitle(getString(R.string.SalvaDatabase));
											builder.setMessage(getString(R.string.ConfermiSalvareSD)+ "\n\n" + info);
											
											final boolean finalDBDietaPresent = DBDietaPresent;
											final boolean finalDBMisurazioniPresent = DBMisurazioniPresent;
											
											//Pusante YES
											builder.setPositiveButton(getString(R.string.salva_nel_telefono), 
													                  new DialogInterface.OnClickListener()
											{	//onClick
												@Override
												public void onClick(DialogInterface dialog,	int which)
														{	
															if (finalDBDietaPresent) new ExportDatabaseFileTask().execute("");
															if (finalDBMisurazioniPresent) new ExportDatabaseFileTaskMisurazioni().execute("");
														}
												  
												}  //fine setPositiveButton 									
												);
											
											
											
											//Pulsante CANCEL
											builder.setNegativeButton(getString(R.string.Esci), 
																	  new DialogInterface.OnClickListener()
											{	//onClick
												@Override
												public void onClick(DialogInterface dialog, int which){	dialog.cancel(); }
											}  ) ;

											
											//pulsante INVIA
											builder.setNeutralButton(getString(R.string.INVIA), new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																dialog.cancel();
															boolean misurazioniPresent=false;
															if (Constants.type == Constants.Type.PRO) {

																// Controllo se esiste il file misurazioni
																try {
																	File file_misurazioni = new File(getApplicationInfo().dataDir + "/databases/misurazioni.db");
																	misurazioniPresent = file_misurazioni.exists();
																} catch (Exception e) {}
															}
									
															if (misurazioniPresent) {

										//chiedo quale database inviare
										AlertDialog.Builder MsgBKP =new AlertDialog.Builder(Impostazioni.this);
										MsgBKP.setTitle(R.string.Selezione_database);
										MsgBKP.setMessage(R.string.Selezione_database_instruzioni);
										
										
										//Pulsante 1 OK
										MsgBKP.setPositiveButton(getString(R.string.db_dieta_filename),new DialogInterface.OnClickListener()
										{  	@Override
											public void onClick(DialogInterface dialog,int which ){
											new ExportDatabaseFileTaskAndSendViaEmail().execute("");
											dialog.cancel();
										}});
										
										
										//Pulsante 2 OK
										MsgBKP.setNegativeButton(getString(R.string.db_misurazioni_filename),new DialogInterface.OnClickListener()
										{  	@Override
											public void onClick(DialogInterface dialog,	int which) {
										
											new ExportMisurazioniFileTaskAndSendViaEmail().execute("");	
											dialog.cancel();
										}});
										
										
										//Pulsante Abort
										MsgBKP.setNeutralButton(getString(R.string.Esci),new DialogInterface.OnClickListener()
										{  	@Override
											public void onClick(DialogInterface dialog,	int which) { dialog.cancel();}});
										
										//Presento la AlertDialog2
										MsgBKP.show();
										}
														
										
									
															else {			
													     
													         new ExportDatabaseFileTaskAndSendViaEmail().execute("");
																	
													//fine else su dialogbox
																	}
															
														
															}});
								
											AlertDialog alert = builder.create();			
											alert.show();
	
	   		}//bkpDB	
	
	
//=======================================================================================================
//CARICA DB 			
//=======================================================================================================
	
	public void loadDB_BTN(View v)
		{	
		if (Constants.type== Constants.Type.FREE) PagaStronzoImpostazioni();
		
		if (Constants.type== Constants.Type.PRO)
		{
		
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {				                                              
							boolean hasPermission = (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);					
							if (!hasPermission) {
											     ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
			    							    }	
					}
					
					//percorsi dei database da importare
					Dieta_db_Import_Pathname      = Environment.getExternalStorageDirectory() + "/ZoneDiet/ImportExportFolder/dieta.db";			     		
					final boolean finalDBDietaPresent = new File(Dieta_db_Import_Pathname).exists();
					
					Misurazioni_db_Import_Pathname =  Environment.getExternalStorageDirectory() + "/ZoneDiet/ImportExportFolder/misurazioni.db";
					final boolean finalDBMisurazioniPresent = new File(Misurazioni_db_Import_Pathname).exists();
					
					String info = getString(R.string.Cartella_Ricerca_file) +":\n" + Environment.getExternalStorageDirectory() + "/ZoneDiet/ImportExportFolder/\n\n";
					
					if (finalDBDietaPresent)  info = info + "Dieta.db..." + getString(R.string.Disponibile);
					else info = info + "Dieta.db..." +  getString(R.string.Non_disponibile);
					
					if (finalDBMisurazioniPresent)  info = info + "\nMisurazioni.db..."+ getString(R.string.Disponibile);
					else info = info + "\nMisurazioni.db..."+  getString(R.string.Non_disponibile);
				
					
					
					//Implemento l'alerter dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.CaricaDatabase));
					builder.setMessage(getString(R.string.ConfermiDiVolerCaricareDB) + "\n\n" + info);
					
					//Pusante YES
					builder.setPositiveButton(getString(R.string.si), 
										  new DialogInterface.OnClickListener()
							{	//onClick
								@Override
								public void onClick(DialogInterface dialog,	int which)
										{	
											// Importo il database se presente
											if (finalDBDietaPresent) new ImportDatabaseFileTask().execute("");
											if (finalDBMisurazioniPresent) new ImportDatabaseFileTaskMisurazioni().execute("");
										}
								  
							}  //fine setPositiveButton 
												
												);
			
			//Pulsante NO
			
									builder.setNegativeButton(getString(R.string.no), 
											  new DialogInterface.OnClickListener(){@Override public void onClick(DialogInterface dialog,	int which){	dialog.cancel(); } } ) ;
			
			AlertDialog alert = builder.create();
			alert.show();
			
		}
	}//loadDB_BTN	
					

		 
//=======================================================================================================
//AZIONI SU SHARED PREFERENCES
//=======================================================================================================
	//tasto RESET per PCG
	public void ResetCustomPCG(View v)
	{	
		ResetPCGDefault();
	}

	private void ResetPCGDefault() {
		final SharedPreferences.Editor editor = preferences.edit();
		//resetto le variabili ai default
		  editor.putFloat("Custom_mB_P", 7f);
		  editor.putFloat("Custom_mB_C", 9f);
		  editor.putFloat("Custom_mB_G", 3f);
		  editor.commit();

		  ET_Custom_mB_P.setText(Float.toString(7));
		  ET_Custom_mB_C.setText(Float.toString(9));
		  ET_Custom_mB_G.setText(Float.toString(3));
	}
	
	
	//tasto SAVE per PCG
		public void SaveCustomPCG(View v)
		{
				if (Constants.type== Constants.Type.FREE) 
				{
					PagaStronzoImpostazioni();
					ResetPCGDefault();
				}	else  {
					
					final SharedPreferences.Editor editor = preferences.edit();

					//controllare se i campi P C e G sono tutti valorizzati correttamente
					String dummy_s_P = ET_Custom_mB_P.getText().toString();
					String dummy_s_C = ET_Custom_mB_C.getText().toString();
					String dummy_s_G = ET_Custom_mB_G.getText().toString();

					if (dummy_s_P.matches("") || dummy_s_C.matches("") || dummy_s_G.matches("")) {
						Toast.makeText(this, R.string.DatiInseritiIncompleti, Toast.LENGTH_SHORT).show();
						ResetPCGDefault();
						return;
					}

					//se ho inserito dei numeri generici con più di un decimale arrotondo a 1 decimale
					float Custom_mB_P_Check, Custom_mB_C_Check, Custom_mB_G_Check;
					try {
						Custom_mB_P_Check = Math.round(Float.parseFloat(ET_Custom_mB_P.getText().toString()) * 10) / 10.0f;
						Custom_mB_C_Check = Math.round(Float.parseFloat(ET_Custom_mB_C.getText().toString()) * 10) / 10.0f;
						Custom_mB_G_Check = Math.round(Float.parseFloat(ET_Custom_mB_G.getText().toString()) * 10) / 10.0f;
					} catch (NumberFormatException e) {
						Toast.makeText(this, R.string.DatiInseritiIncompleti, Toast.LENGTH_SHORT).show();
						ResetPCGDefault();
						return;
					}

					//controllare se i campi P C e G sono tutti compresi tra 0 (escluso) e 20 (incluso)
					if (Custom_mB_P_Check > 20 || Custom_mB_C_Check > 20 || Custom_mB_G_Check > 20
							||  Custom_mB_P_Check <= 0
							||  Custom_mB_C_Check <= 0
							||  Custom_mB_G_Check <= 0)
					{
						Toast.makeText(this, "Out of Range", Toast.LENGTH_SHORT).show();
						ResetPCGDefault();
					}	else  {
							  //resetto le variabili ai i valori inseriti
							  editor.putFloat("Custom_mB_P", Custom_mB_P_Check );
							  editor.putFloat("Custom_mB_C", Custom_mB_C_Check );
							  editor.putFloat("Custom_mB_G", Custom_mB_G_Check );
				
							  editor.commit();
							  Toast.makeText(this, R.string.ConfigurazioneSalvataCorrettamente, Toast.LENGTH_SHORT).show();
						}
				}
		}
		

	@Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
													        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
													        switch (requestCode) {
													                case REQUEST_WRITE_STORAGE: {
													                                                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
													                                                																	
													                                                																	} else {
													                                                																			Toast.makeText(this, R.string.AutorizzazioniSD, Toast.LENGTH_LONG).show();
													                                                																	   }
													                                                break;
													                											 }
													                                                
													                                                 default:
													                                                break;
													        }
	}//fine overrride onrequest permission results
		

	
//=======================================================================================================
	//Verifiche se il database è SQLite						   
//=======================================================================================================
	public boolean isValidSQLite(String tempFileName){
		boolean result = false;
				File inputFile = new File(tempFileName);
					if (inputFile.exists() && inputFile.canRead()) {
					try {
					  FileReader fr = new FileReader(inputFile);
					  char[] buffer = new char[16];
					  fr.read(buffer, 0, 16);
					  String dbHeader = String.valueOf(buffer);
					  fr.close();
					  result = dbHeader.equals("SQLite format 3\u0000");
				
						} catch (Exception e) {
												e.printStackTrace();
												result = false;
					   							} 
						}
						return result;
	}
	
	
	//verifica che tipo di database ho
	public String Identify_database ( String tempFileName){

		SQLiteDatabase  mydatabase = null;
		String  database_type = null ;
		/*import database dieta*/
		try 
			{
				mydatabase = SQLiteDatabase.openDatabase(tempFileName, null,SQLiteDatabase.OPEN_READONLY);
				Cursor cursor = mydatabase.rawQuery("select * from foods",null);
				cursor.moveToFirst();
				cursor.close();
				database_type ="dieta";
				try {mydatabase.close();} catch (SQLiteException e) {}
			} 	catch (SQLiteException e)  {if (mydatabase != null && mydatabase.isOpen()) mydatabase.close();}
		
		
		
		/*import database misurazioni*/
		try 
						{
							mydatabase = SQLiteDatabase.openDatabase(tempFileName, null,SQLiteDatabase.OPEN_READONLY);
							Cursor cursor = mydatabase.rawQuery("select * from peso",null);
							cursor.moveToFirst();
							cursor.close();
							database_type ="misurazioni";
							try {mydatabase.close();} catch (SQLiteException e) {}
						} 	catch (SQLiteException e)  {if (mydatabase != null && mydatabase.isOpen()) mydatabase.close();}
						
		return database_type;
	
	}//fine 	Identify_database
	

	
	
	
	
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//import database dieta
	private class ImportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {

	        @Override
	        protected void onPreExecute() {
	        }

	        @Override
	        protected Boolean doInBackground(final String... args) {
	        		       	 
	           File dbFile = new File(Dieta_db_Import_Pathname);
	           File DummyFile = new File(dbFile.getParent() + "/dieta.db");                   
	           dbFile.renameTo(DummyFile) ;
	          
	          File exportDir = new File( Impostazioni.this.getApplicationInfo().dataDir + "/databases/");
	           if (!exportDir.exists()) {   exportDir.mkdirs();	 }
	        
	           File file = new File(exportDir, DummyFile.getName());
	           
	           try {
	           		file.createNewFile();
	           		this.copyFile(DummyFile, file);
	        
	           		return true;
	           			} catch (IOException e) {Log.e("mypck", e.getMessage(), e);
	           									return false; }
	        }

	        @Override
	        protected void onPostExecute(final Boolean success) {
		            
	        	if (success) {
		                Toast.makeText(getApplicationContext(), R.string.DBimportOK, Toast.LENGTH_LONG).show();
		           		Toast.makeText(getApplicationContext(),R.string.DBok, Toast.LENGTH_LONG).show();
		            	 }
	        	
	        	else {
		            	Toast.makeText(getApplicationContext(), R.string.DBimportError, Toast.LENGTH_LONG).show();
		            }
	        }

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
	
	//Esporto database dieta
    private class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(final String... args) {

           File dbFile = new File(Impostazioni.this.getApplicationInfo().dataDir + "/databases/dieta.db");
          		       
           File exportDir = new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/ImportExportFolder/", "");
           
           
           if (!exportDir.exists()) {
              exportDir.mkdirs();}
       
           File file = new File(exportDir, dbFile.getName());

           try {
                file.createNewFile();
                this.copyFile(dbFile, file);

                		return true;
           		} catch (IOException e) {
                Log.e("mypck", e.getMessage(), e);
                				return false; }
        
        }//fine doinbackground

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                Toast.makeText(getApplicationContext(), R.string.DBok, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.DBerror, Toast.LENGTH_LONG).show();
            }
        
        }

        void copyFile(File src, File dst) throws IOException {
            FileChannel inChannel = new FileInputStream(src).getChannel();
            FileChannel outChannel = new FileOutputStream(dst).getChannel();
            try {
                    inChannel.transferTo(0, inChannel.size(), outChannel);
            	} finally {
            				if (inChannel != null ) 	inChannel.close();
            				if (outChannel != null)  	outChannel.close();
				}
		}
        
	}
	
//=======================================================================================================
	//metodi per misurazioni
	private class	ExportDatabaseFileTaskMisurazioni extends AsyncTask<String, Void, Boolean> 
							{
							 @Override				
							 protected void onPreExecute() {}
		
							 @Override
							 protected Boolean doInBackground(final String... args) 
							 {
								 File dbFile = new File(Impostazioni.this.getApplicationInfo().dataDir + "/databases/misurazioni.db");
		        		       
								 File exportDir = new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/ImportExportFolder/", "");
		           if (!exportDir.exists()) {
		              exportDir.mkdirs(); 
		        	   }
		       
		           File file = new File(exportDir, dbFile.getName());

		           try {
		                file.createNewFile();
		                this.copyFile(dbFile, file);
		                return true;
		           } catch (IOException e) {
		                Log.e("mypck", e.getMessage(), e);
		                return false;
		           }
		        
		        }// fine doinbackground

		        @Override
		        protected void onPostExecute(final Boolean success) {
		            if (success) {
		                Toast.makeText(getApplicationContext(), R.string.DBok2, Toast.LENGTH_LONG).show();
		            } else {
		                Toast.makeText(getApplicationContext(), R.string.DBerror2, Toast.LENGTH_LONG).show();
		            }
		        
		        }//fine onpostexecute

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
		         }//fine copy file misurazioni
		        
	}//fine exportdatabasefiletaskmisurazioni
	
		@SuppressLint("StaticFieldLeak")
	  private class ImportDatabaseFileTaskMisurazioni extends AsyncTask<String, Void, Boolean> {
	
	        @Override
	        protected void onPreExecute() {
	        }
	
	        @Override
	        protected Boolean doInBackground(final String... args) {
	                
	           //Utilizzo la variabile globale per l'importazione
	        	
	           File dbFile = new File(Misurazioni_db_Import_Pathname);
	           
	           File DummyFile = new File(dbFile.getParent() + "/misurazioni.db");
	           
	           dbFile.renameTo(DummyFile) ;
	        		           
	           File exportDir = new File(Impostazioni.this.getApplicationInfo().dataDir + "/databases/");
	           if (!exportDir.exists()) {
	              exportDir.mkdirs();
	        	   }
	       
	           File file = new File(exportDir, DummyFile.getName());
	
	           try {
	                file.createNewFile();
	                this.copyFile(DummyFile, file);
	                return true;
	           } catch (IOException e) {
	                Log.e("mypck", e.getMessage(), e);
	                return false;
	           }
	        }//fine import database
	
	        @Override
	        protected void onPostExecute(final Boolean success) {
	            if (success) {
	                Toast.makeText(getApplicationContext(), R.string.DBimportOK2, Toast.LENGTH_LONG).show();
		            } else {
		                Toast.makeText(getApplicationContext(), R.string.DBimportError2, Toast.LENGTH_LONG).show();
		            }
	        }
	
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
	  
	  //=============================================================================================================
	  //metodo per esportare DB tramite email
	  //================================================================================================================
	  
	  private class ExportDatabaseFileTaskAndSendViaEmail extends AsyncTask<String, Void, Boolean> {

	        @Override
	        protected void onPreExecute() {
	        	
	        }

	        @Override
	        protected Boolean doInBackground(final String... args) {

	           File dbFile = new File(Impostazioni.this.getApplicationInfo().dataDir + "/databases/dieta.db");
	           File exportDir = new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/TempDBmail/", "");
	           if (!exportDir.exists()) {
	              exportDir.mkdirs();
	              }
	       
	           File file = new File(exportDir, dbFile.getName());

	           try {
	                file.createNewFile();
	                this.copyFile(dbFile, file);

	                		return true;
	           		} catch (IOException e) {
	                Log.e("mypck", e.getMessage(), e);
	                				return false; }
	        
	        }//fine doinbackground

	        //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	        @Override
	        protected void onPostExecute(final Boolean success) {
		        	if (!success) {
		        		Toast.makeText(getApplicationContext(), R.string.DBerror, Toast.LENGTH_LONG).show();
		        		return;
		        	}
		            
		        	//richiamo il chooser
		        	// Launch Intent

		        	   String version_name = "";
		           	   PackageInfo pinfo = null;

		        	   try {
		        		    pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		        		    } catch (NameNotFoundException e) {
		        			  									e.printStackTrace();
		        			  								  }
		        	   version_name = pinfo.versionName;

		        	   File fileLocation = new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/TempDBmail/dieta.db");
		        	   Uri path = FileProvider.getUriForFile(Impostazioni.this, AUTHORITY, fileLocation);   
		        	   
		        	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
		        	    	emailIntent.setType("vnd.android.cursor.dir/email");
		        	    
		        	    emailIntent.putExtra(Intent.EXTRA_STREAM, path);
		        	 	emailIntent.putExtra(Intent.EXTRA_TEXT ,  getString(R.string.CiaoInstruzioniInvioDatabase));
		        	 	emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        	 	
		        	 	if (Constants.type==Constants.Type.FREE) emailIntent.putExtra(Intent.EXTRA_SUBJECT, "DATABASE Free App "+ version_name + " " + Build.DEVICE +" " + Build.MODEL);
		        	 	else emailIntent.putExtra(Intent.EXTRA_SUBJECT, "DATABASE Pro App "+ version_name + " " + Build.DEVICE +" " + Build.MODEL);

		        	 	try {
		        		 		//lancio il sistema di invio messaggi
		        	 			startActivity(Intent.createChooser(emailIntent, getString(R.string.INVIA)));
		        	 			} catch (ActivityNotFoundException e) {
		        	 												   Toast.makeText(Impostazioni.this, R.string.NoClient, Toast.LENGTH_SHORT).show();
		        	 												  }
		        }
	
	        //+++++++++++++++++++++++++++++++++++++++
	        void copyFile(File src, File dst) throws IOException {
	            FileChannel inChannel = new FileInputStream(src).getChannel();
	            FileChannel outChannel = new FileOutputStream(dst).getChannel();
	            try {
	                    inChannel.transferTo(0, inChannel.size(), outChannel);
	            	} finally {
	            				if (inChannel != null ) 	inChannel.close();
	            				if (outChannel != null)  	outChannel.close();
							}
			}//+++++++++++++++++++++++++++++++++++++++
	        
		}
	  
	  //=============================================================================================================
	  //metodo per esportare MISURAZIONI tramite email
	  //================================================================================================================
	  
	  private class ExportMisurazioniFileTaskAndSendViaEmail extends AsyncTask<String, Void, Boolean> {

	        @Override
	        protected void onPreExecute() {}

	        @Override
	        protected Boolean doInBackground(final String... args) {

	           File dbFile = new File(Impostazioni.this.getApplicationInfo().dataDir + "/databases/misurazioni.db");
	           File exportDir = new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/TempDBmail/", "");
	           if (!exportDir.exists()) {
	              exportDir.mkdirs();
	              }
	       
	           File file = new File(exportDir, dbFile.getName());

	           try {
	                file.createNewFile();
	                this.copyFile(dbFile, file);

	                		return true;
	           		} catch (IOException e) {
	                Log.e("mypck", e.getMessage(), e);
	                				return false; }
	        
	        }//fine doinbackground

	        //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	        @Override
	        protected void onPostExecute(final Boolean success) {
		        	if (!success) {
		        		Toast.makeText(getApplicationContext(), R.string.DBerror2, Toast.LENGTH_LONG).show();
		        		return;
		        	}

		        	//richiamo il chooser
		        	// Launch Intent

		        	   String version_name = "";
		        	   PackageInfo pinfo = null;

		        	   try {
		        		    pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		        		    } catch (NameNotFoundException e) {
		        			  									e.printStackTrace();
		        			  								  }
		        	   version_name = pinfo.versionName;

		        	   File fileLocation = new File(Environment.getExternalStorageDirectory() + "/ZoneDiet/TempDBmail/misurazioni.db");
		        	   Uri path = FileProvider.getUriForFile(Impostazioni.this, AUTHORITY, fileLocation);  
		        	   	        	  
		        	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
		        	    	emailIntent.setType("vnd.android.cursor.dir/email");
		        	    
		        	    emailIntent.putExtra(Intent.EXTRA_STREAM, path);
						emailIntent.putExtra(Intent.EXTRA_TEXT ,  getString(R.string.CiaoInstruzioniInvioDatabase));
						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        	    
		        	 	if (Constants.type==Constants.Type.FREE) emailIntent.putExtra(Intent.EXTRA_SUBJECT, "DATABASE Free App "+ version_name + " " + Build.DEVICE +" " + Build.MODEL);
		        	 	else emailIntent.putExtra(Intent.EXTRA_SUBJECT, "DATABASE Pro App "+ version_name + " " + Build.DEVICE +" " + Build.MODEL);

		        	 	try {
		        		 		//lancio il sistema di invio messaggi
		        	 			startActivity(Intent.createChooser(emailIntent, getString(R.string.INVIA)));
		        	 			} catch (ActivityNotFoundException e) {
		        	 												   Toast.makeText(Impostazioni.this, R.string.NoClient, Toast.LENGTH_SHORT).show();
		        	 												  }
		        }
	
	        //+++++++++++++++++++++++++++++++++++++++
	        void copyFile(File src, File dst) throws IOException {
	            FileChannel inChannel = new FileInputStream(src).getChannel();
	            FileChannel outChannel = new FileOutputStream(dst).getChannel();
	            try {
	                    inChannel.transferTo(0, inChannel.size(), outChannel);
	            	} finally {
	            				if (inChannel != null ) 	inChannel.close();
	            				if (outChannel != null)  	outChannel.close();
							}
			}//+++++++++++++++++++++++++++++++++++++++
	        
		}
		
	  
	
}//fine impostazioni
