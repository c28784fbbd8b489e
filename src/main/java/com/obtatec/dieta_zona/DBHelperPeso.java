/*
 * Stores peso measurements in one SQLite table whose value columns all hold text, and returns them
 * as cursors by id, as a row count, or as parallel lists for a chart. Each method opens the
 * database through SQLiteOpenHelper when it is called. The three list readers walk the whole table
 * with the same unordered select. So getAllPeso, getAllPesoIMPERIAL and getAllidPeso return rows
 * in matching positions as long as the table does not change between calls. Month values come back
 * one higher than stored, and the imperial reader turns kilogram text into pound text through
 * kToLbs.
 */
package com.obtatec.dieta_zona;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelperPeso extends SQLiteOpenHelper{

	private HashMap hp;
	public static final String DATABASE_NAME = "misurazioni.db";
	public static final String PESO_TABLE_NAME = "peso";
	public static final String PESO_COLUMN_ID = "idpeso";
	public static final String PESO_COLUMN_GIORNO ="giorno";
	public static final String PESO_COLUMN_MESE ="mese";
	public static final String PESO_COLUMN_ANNO ="anno";
	public static final String PESO_COLUMN_PESO ="peso";
	public static final String PESO_COLUMN_MMAGRA ="mmagra";
	public static final String PESO_COLUMN_MGRASSA ="mgrassa";
    public static final String PESO_COLUMN_NAPESO ="na";
		
	public DBHelperPeso(Context context) {
		// Schema version 1; raising it runs onUpgrade, which drops the table and every stored
		// measurement before recreating it.
		super(context,DATABASE_NAME,null,1);
	}

	@Override
	public void onCreate(SQLiteDatabase db){

		// All value columns are text, so numeric use elsewhere depends on parsing these strings;
		// idpeso as integer primary key is filled by SQLite when an insert leaves it out.
		db.execSQL("create table peso " +
		"(idpeso integer primary key, giorno text, mese text, anno text, peso text, mmagra text,mgrassa text, na text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){

		db.execSQL("DROP TABLE IF EXISTS peso");
		onCreate(db);
	}
	public boolean insertPeso (String giorno, String mese, String anno,String peso, String mmagra,String mgrassa, String na){
		// creo un nuovo record nel database table "peso"
		SQLiteDatabase db=this.getWritableDatabase();
		// idpeso is not put, so SQLite assigns the next row id; that id is not returned, and
		// callers reach the new row only through the list readers.
		ContentValues contentValues=new ContentValues();
		contentValues.put("giorno",giorno);
		contentValues.put("mese",mese);
		contentValues.put("anno",anno);
		contentValues.put("peso",peso);
		contentValues.put("mmagra",mmagra);
		contentValues.put("mgrassa",mgrassa);
		contentValues.put("na",na);

		db.insert("peso", null, contentValues);

		return true;
	}
	public Cursor getDataPeso(int id){ // legge il database dato un id
	SQLiteDatabase db=this.getReadableDatabase();
	// The cursor starts before the first row; the caller must move it and close it.
	Cursor res=db.rawQuery("select * from peso where idpeso="+id+"",null);
	return res;
}
	public int numberOfRowsPeso(){
	SQLiteDatabase db=this.getReadableDatabase();
	int numRows=(int)DatabaseUtils.queryNumEntries(db,PESO_TABLE_NAME);
	return numRows;
}
	public boolean updatePeso(Integer id, String giorno, String mese, String anno ,String peso, String mmagra, String mgrassa, String na){
	SQLiteDatabase db=this.getWritableDatabase();
	ContentValues contentValues=new ContentValues();
	contentValues.put("giorno",giorno);
	contentValues.put("mese",mese);
	contentValues.put("anno",anno);
	contentValues.put("peso",peso);
	contentValues.put("mmagra",mmagra);
	contentValues.put("mgrassa",mgrassa);
	contentValues.put("na",na);
	// Matches the row by idpeso passed as a bound argument; an id with no row updates nothing.
	db.update("peso",contentValues,"idpeso = ? ",new String[] {Integer.toString(id)});
	return true;
    }

	public Integer deletePeso (Integer id)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		// Returns the number of rows removed, 0 when no row has that id.
		return db.delete("peso","idpeso = ? ",new String[] {Integer.toString(id)});
	}

	public ArrayList<ArrayList<String>> getAllPeso()
	{
		ArrayList<String> array_date = new ArrayList<String>();
		ArrayList<String> array_peso = new ArrayList<String>();
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor res=db.rawQuery("select * from peso",null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and two empty lists come back.
		res.moveToFirst();
		while(res.isAfterLast()==false){
			// Adds one to the stored month, so a stored "0" reads as "1"; a non-numeric month
			// throws NumberFormatException out of this method.
			int mese =Integer.parseInt(res.getString(res.getColumnIndex(PESO_COLUMN_MESE)))+1;
			// Day, month and year are joined by single spaces, the shape DiarioPeso parses with
			// its "dd MM yyyy" pattern.
			array_date.add(res.getString(res.getColumnIndex(PESO_COLUMN_GIORNO)) +" "+ Integer.toString(mese) +" "+ res.getString(res.getColumnIndex(PESO_COLUMN_ANNO)));
			array_peso.add(res.getString(res.getColumnIndex(PESO_COLUMN_PESO)));
			res.moveToNext();
		}
		res.close();
		// Index 0 holds the date strings and index 1 the peso strings, with position i in both
		// lists describing the same row.
		ArrayList<ArrayList<String>> arrays=new ArrayList<>();
		arrays.add(array_date);
		arrays.add(array_peso);
		return arrays;
	}

	public ArrayList<ArrayList<String>> getAllPesoIMPERIAL()
	{
		ArrayList<String> array_date = new ArrayList<String>();
		ArrayList<String> array_peso = new ArrayList<String>();
		String pesostr;
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor res=db.rawQuery("select * from peso",null);
		res.moveToFirst();
		while(res.isAfterLast()==false){
			int mese =Integer.parseInt(res.getString(res.getColumnIndex(PESO_COLUMN_MESE)))+1;
			array_date.add(res.getString(res.getColumnIndex(PESO_COLUMN_GIORNO)) +" "+ Integer.toString(mese) +" "+ res.getString(res.getColumnIndex(PESO_COLUMN_ANNO)));
			pesostr= res.getString(res.getColumnIndex(PESO_COLUMN_PESO));
			// The stored peso must parse as a float; the result is pound text that may carry a
			// locale decimal comma.
			array_peso.add(kToLbs(Float.parseFloat(pesostr)));
			res.moveToNext();
		}
		res.close();
		ArrayList<ArrayList<String>> arrays=new ArrayList<>();
		arrays.add(array_date);
		arrays.add(array_peso);
		return arrays;
	}
	public ArrayList<String> getAllidPeso()
	{
		ArrayList<String> array_id = new ArrayList<String>();

		SQLiteDatabase db=this.getReadableDatabase();
		Cursor res=db.rawQuery("select * from peso",null);
		res.moveToFirst();
		while(res.isAfterLast()==false){
			// Returns ids as strings in the same table order as the other readers, so a chart
			// position can be turned back into a row id.
			array_id.add(res.getString(res.getColumnIndex(PESO_COLUMN_ID)));
			res.moveToNext();
		}
		res.close();
		return array_id;
	}


    public  String kToLbs(float inPeso) {
        String outPesoStringa;
        float outPeso;
        // Divides kilograms by 0.45359237 kg per pound: 80 kg gives 176.37.
        outPeso = (float) (inPeso/ 0.45359237);
        // Formats with one decimal in the default locale, so 176.37 becomes "176.4", or "176,4"
        // where the comma is the separator.
        outPesoStringa = String.format("%.1f", outPeso);
        return outPesoStringa;
    }

}
