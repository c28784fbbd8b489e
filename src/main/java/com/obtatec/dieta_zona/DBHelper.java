/*
 * Keeps an SQLite database of foods, saved dinners and a day/week menu, and turns a list of food
 * ids with quantities into totals of protein, carbohydrate, fat and energy. SQLiteOpenHelper
 * creates the three tables the first time the file is opened and calls onUpgrade when an older
 * schema version is found. Reads either return a Cursor that the caller must close, or copy rows
 * into parallel ArrayLists where index i of every list belongs to the same row. getZoneResults
 * builds on getAllComponetsFoods, which fetches the requested foods in the order of the given ids.
 * Every nutrient column is stored as text and parsed when numbers are needed.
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

/**
 * One helper instance serves all three tables; each method asks SQLiteOpenHelper for a readable or
 * writable database, which opens the file and runs onCreate or onUpgrade on first use.
 */
public class DBHelper extends SQLiteOpenHelper {

	private HashMap hp;
	/**
	 * Cursor reads go through these column constants, while inserts, updates and SQL strings spell
	 * the same names as literals, so renaming a column means changing both.
	 */
	public static final String DATABASE_NAME = "dieta.db";
	public static final String FOODS_TABLE_NAME = "foods";
	public static final String FOODS_COLUMN_ID = "id";
	public static final String FOODS_COLUMN_NAME = "name";
	public static final String FOODS_COLUMN_PROTEIN = "protein";
    public static final String FOODS_COLUMN_CARBO = "carbo";
    public static final String FOODS_COLUMN_FAT = "fat";
    public static final String FOODS_COLUMN_kcal = "kcal";
    public static final String FOODS_COLUMN_PDCAAS = "pdcaas";
    public static final String FOODS_COLUMN_FAVOREVOLE = "favorevole";
    public static final String FOODS_COLUMN_VERSIONE = "versione";
    public static final String FOODS_COLUMN_NA1 = "na1";
    public static final String FOODS_COLUMN_BARCODE = "barcode";
    public static final String FOODS_COLUMN_PORZIONE = "porzione";
    

    /**
     * Names for the dinner table, which stores a saved meal as a name plus a food list and a
     * quantity list held as text.
     */
    public static final String DINNER_TABLEMS_NAME = "dinner";
    public static final String DINNER_COLUMN_IDDINN = "iddinn";
    public static final String DINNER_COLUMN_NAMEDINN = "namedinn";
    public static final String DINNER_COLUMN_FOODLIST = "foodlist";
    public static final String DINNERS_COLUMN_QNTLIST = "qntlist";
    public static final String DINNER_COLUMN_DATA= "data";
    public static final String DINNER_COLUMN_NA= "na";
	

    /**
     * Names for the menu table, where a row is looked up by its day and week text and carries the
     * menu list for that slot.
     */
    public static final String MENU_TABLE_NAME = "menu";
    public static final String MENU_COLUMN_IDMENU = "idmenu";    
    public static final String MENU_COLUMN_MENULIST = "menulist";
    public static final String MENU_COLUMN_NA= "na";
    public static final String MENU_COLUMN_DAY = "day";
    public static final String MENU_COLUMN_WEEK= "week";    
    
    
    public DBHelper(Context context)
    {
        // Version 3 is the current schema: a new file goes through onCreate, while a file stored
        // with a lower version goes through onUpgrade instead.
        super(context, DATABASE_NAME , null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All nutrient values are text columns, so numbers written with a comma, such as "10,5",
        // are kept as typed and converted later.
        db.execSQL(
        		"create table foods " +
                "(id integer primary key, name text, protein text, carbo text,fat text, kcal text,pdcaas text, favorevole text, versione txt, na1 txt, barcode text, porzione text)"
        
        );
        db.execSQL(
                "create table dinner " +
                "(iddinn integer primary key, namedinn text, foodlist text, qntlist text,data text, na text)"
            );
        db.execSQL(
                "create table menu " +
                "(idmenu integer primary key, day text, week text,menulist text, na text)"
            );
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only runs its steps when moving to a higher version; a lower or equal new version leaves
        // the schema as it is.
        if (newVersion > oldVersion) {
            // Files older than version 2 lack the barcode and porzione columns; existing foods get
            // 0 and 50 as their values for them.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE foods ADD COLUMN barcode TEXT DEFAULT 0");
                db.execSQL("ALTER TABLE foods ADD COLUMN porzione TEXT DEFAULT 50");
            }

            // Runs for every upgrade, whatever the old version, and needs the menu table to be
            // absent, because CREATE TABLE without IF NOT EXISTS fails when the table is already
            // there.
            db.execSQL(
                    "create table menu " +
                            "(idmenu integer primary key, day text, week text,menulist text, na text)"
            );
        }
    	
    	
    }

    /* FOODS Table*/
    
    public boolean insertFood  (String name, String protein, String carbo,String fat, String kcal, String pdcaas, String favorevole, String versione, String na1, String porzione, String barcode)
    {
        // Writes a single foods row; the row id or the -1 that SQLiteDatabase.insert gives on
        // failure is dropped, so the result is true either way.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("protein", protein);
        contentValues.put("carbo", carbo);
        contentValues.put("fat", fat);
        contentValues.put("kcal", kcal);
        contentValues.put("pdcaas", pdcaas);
        contentValues.put("favorevole", favorevole);
        contentValues.put("versione", versione);
        contentValues.put("na1", na1);
        contentValues.put("porzione", porzione);
        contentValues.put("barcode", barcode);

        db.insert("foods", null, contentValues);
        return true;
    }
    
    /**
     * Same insert as insertFood, but returns the new row id from insert, or -1 when the row could
     * not be written, so the caller can refer to the new food.
     */
    public long insertFood_id  (String name, String protein, String carbo,String fat, String kcal, String pdcaas, String favorevole, String versione, String na1, String porzione, String barcode)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("protein", protein);
        contentValues.put("carbo", carbo);
        contentValues.put("fat", fat);
        contentValues.put("kcal", kcal);
        contentValues.put("pdcaas", pdcaas);
        contentValues.put("favorevole", favorevole);
        contentValues.put("versione", versione);
        contentValues.put("na1", na1);
        contentValues.put("porzione", porzione);
        contentValues.put("barcode", barcode);

        return db.insert("foods", null, contentValues);
    }
    
    /* DINNER Table*/
    public boolean insertDinner  (String namedinn, String foodlist, String qntlist,String data, String na)
    {
        // The id column is left out, so SQLite assigns the next integer primary key as iddinn.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("namedinn", namedinn);
        contentValues.put("foodlist", foodlist);
        contentValues.put("qntlist", qntlist);
        contentValues.put("data", data);
        contentValues.put("na", na);
        db.insert("dinner", null, contentValues);
        return true;
    }

    /**
     * Returns an unpositioned cursor over the foods row with this id, empty when the id is absent;
     * the caller moves it and closes it.
     */
    public Cursor getData(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from foods where id="+id+"", null );
        return res;
    }
	
	public Cursor getDataDinner(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from dinner where iddinn="+id+"", null );
        return res;
    }
	
    /**
     * Takes the last row returned by an unordered select over the whole dinner table; on an empty
     * table moveToLast finds no row and the getInt read throws.
     */
    public Integer getLastIdDinner(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from dinner", null );
        res.moveToLast();
        Integer id=res.getInt(res.getColumnIndex(DINNER_COLUMN_IDDINN));
        res.close();
        return id;
    }
    
    /**
     * Same lookup as getLastIdDinner but reads namedinn; an empty dinner table makes the read
     * throw as well.
     */
    public String getLastNameDinner(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from dinner", null );
        res.moveToLast();
        String name=res.getString(res.getColumnIndex(DINNER_COLUMN_NAMEDINN));
        res.close();
        return name;
    }
    
    /**
     * LIKE compares the day and week text without case for ASCII letters, and any % or _ inside
     * them acts as a wildcard. With no matching row, moveToFirst fails and the getInt read throws.
     */
    public Integer getIdFromDayWeek(String day, String week){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from menu where day like ? AND week like ?", new String[] { String.valueOf(day), String.valueOf(week) } );
        res.moveToFirst();
        Integer id=res.getInt(res.getColumnIndex(MENU_COLUMN_IDMENU));
        res.close();
        db.close();
        return id;
    }

    /**
     * Returns the cursor already on its first matching row, if any; the caller checks getCount and
     * closes the cursor.
     */
    public Cursor getCursorFromDayWeek(String day, String week){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from menu where day like ? AND week like ?", new String[] { String.valueOf(day), String.valueOf(week) } );
        res.moveToFirst();
        db.close();
        return res;
    }

    /**
     * Returns the menulist of the first menu row matching day and week, or the text "NA" when none
     * matches, so callers get a value without a cursor.
     */
    public String getMenu(String day, String week){
        Cursor res=getCursorFromDayWeek(day,week);
        String menu;
        if (res.getCount()>0) {
            menu=res.getString(res.getColumnIndex(MENU_COLUMN_MENULIST));
        }else {
            menu="NA";
        }
        res.close();
        return menu;
    }

    public boolean insertMenu  (String day, String week, String menulist)
    {
        // The na column is not set here, so a new menu row holds null in it.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("day", day);
        contentValues.put("week", week);
        contentValues.put("menulist", menulist);
        db.insert("menu", null, contentValues);
        db.close();
        return true;
    }
    
    public boolean updateMenu (Integer id, String day, String week, String menulist)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("day", day);
        contentValues.put("week", week);
        contentValues.put("menulist", menulist);
        // Rewrites day, week and menulist of the row with this idmenu; an id that matches no row
        // changes nothing, and the result is still true.
        db.update("menu", contentValues, "idmenu = ? ", new String[] { Integer.toString(id) } );
        return true;
    }
        
    /**
     * Despite the name, returns a cursor over whole foods rows whose barcode matches the value
     * with LIKE, so % or _ in the value widen the match; the caller must close it.
     */
    public Cursor getIdFromBarcode(String value){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from foods where barcode like ?", new String[] { String.valueOf(value) } );
        return res;
    }
    
    /**
     * queryNumEntries counts rows as a long, which is cast down to int.
     */
    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, FOODS_TABLE_NAME);
        return numRows;
    }
    
    public int numberOfRowsDinner(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, DINNER_TABLEMS_NAME);
        return numRows;
    }
    
    /**
     * Overwrites every data column of the food with this id, so callers must pass all current
     * values, including ones they do not mean to change.
     */
    public boolean updateFoods (Integer id, String name, String protein, String carbo,String fat, String kcal, String pdcaas, String favorevole, String versione, String na1, String porzione, String barcode)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("protein", protein);
        contentValues.put("carbo", carbo);
        contentValues.put("fat", fat);
        contentValues.put("kcal", kcal);
        contentValues.put("pdcaas", pdcaas);
        contentValues.put("favorevole", favorevole);
        contentValues.put("versione", versione);
        contentValues.put("na1", na1);
        contentValues.put("porzione", porzione);

        contentValues.put("barcode", barcode);
        db.update("foods", contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        return true;
    }
    
    /**
     * Changes only the versione text of one food and leaves its nutrient values untouched.
     */
    public boolean updateFoodsVer (Integer id, String versione)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();        
        contentValues.put("versione", versione);
        db.update("foods", contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        return true;
    }
    
    
    /**
     * Writes only namedinn; the row's foodlist, qntlist, data and na keep their stored values
     * whatever is passed for them.
     */
    public boolean updateDinner (Integer id, String namedinn, String foodlist, String qntlist,String data, String na)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("namedinn", namedinn);
        db.update("dinner", contentValues, "iddinn = ? ", new String[] { Integer.toString(id) } );
        return true;
    }    
    /**
     * Writes only foodlist and qntlist, leaving the dinner's name, data and na as they were.
     */
    public boolean updateDinner2 (Integer id, String namedinn, String foodlist, String qntlist,String data, String na)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("foodlist", foodlist);
        contentValues.put("qntlist", qntlist);
        db.update("dinner", contentValues, "iddinn = ? ", new String[] { Integer.toString(id) } );
        return true;
    }

    /**
     * Returns how many rows were deleted: 1 for an existing id, 0 when the id is not in the table.
     */
    public Integer deleteFood (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("foods", 
        "id = ? ", 
            new String[] { Integer.toString(id) });
    }
    
    public Integer deleteDinner (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("dinner", 
        "iddinn = ? ", 
            new String[] { Integer.toString(id) });
    }

    /**
     * Builds eight parallel lists in the fixed order id, name, protein, carbo, fat, kcal, pdcaas,
     * favorevole, read back by position in getZoneResults. Each list has one entry per requested
     * id, in the same order, and a repeated id yields a repeated entry.
     */
    public ArrayList<ArrayList<String>> getAllComponetsFoods (ArrayList<Integer> id_array){
        ArrayList<String> id_list_s=new ArrayList<String>();
        ArrayList<String> name_list_s=new ArrayList<String>();
        ArrayList<String> protein_list_s=new ArrayList<String>();
        ArrayList<String> carbo_list_s=new ArrayList<String>();
        ArrayList<String> fat_list_s=new ArrayList<String>();
        ArrayList<String> kcal_list_s=new ArrayList<String>();
        ArrayList<String> pdcaas_list_s=new ArrayList<String>();
        ArrayList<String> favorevole_list_s=new ArrayList<String>();

        ArrayList<ArrayList<String>> temp_array=new ArrayList<ArrayList<String>>();
        SQLiteDatabase myDatabase = this.getReadableDatabase();
        Cursor res;
        // One query per id keeps results in the order of id_array, which a single IN query would
        // not.
        for(int i=0;i<id_array.size();i++){
            res =  myDatabase.rawQuery( "select * from foods where id="+ String.valueOf(id_array.get(i))+"", null );
            res.moveToFirst();
            // A missing id still adds "NA" to every list, so index i stays aligned with id_array
            // and with the caller's quantity list.
            if (res.getCount()>0){
                id_list_s.add(res.getString(res.getColumnIndex(FOODS_COLUMN_ID)));
                name_list_s.add(res.getString(res.getColumnIndex(FOODS_COLUMN_NAME)));
                protein_list_s.add(res.getString(res.getColumnIndex(FOODS_COLUMN_PROTEIN)));
                carbo_list_s.add(res.getString(res.getColumnIndex(FOODS_COLUMN_CARBO)));
                fat_list_s.add(res.getString(res.getColumnIndex(FOODS_COLUMN_FAT)));
                kcal_list_s.add(res.getString(res.getColumnIndex(FOODS_COLUMN_kcal)));
                pdcaas_list_s.add(res.getString(res.getColumnIndex(FOODS_COLUMN_PDCAAS)));
                favorevole_list_s.add(res.getString(res.getColumnIndex(FOODS_COLUMN_FAVOREVOLE)));
                res.close();
            }else{
                id_list_s.add("NA");
                name_list_s.add("NA");
                protein_list_s.add("NA");
                carbo_list_s.add("NA");
                fat_list_s.add("NA");
                kcal_list_s.add("NA");
                pdcaas_list_s.add("NA");
                favorevole_list_s.add("NA");
                res.close();
            }
        }
        // The database is closed after the loop, so the next helper call has to reopen it.
        myDatabase.close();
        temp_array.add(id_list_s);
        temp_array.add(name_list_s);
        temp_array.add(protein_list_s);
        temp_array.add(carbo_list_s);
        temp_array.add(fat_list_s);
        temp_array.add(kcal_list_s);
        temp_array.add(pdcaas_list_s);
        temp_array.add(favorevole_list_s);
        return temp_array;
    }

    /**
     * Returns seven floats: protein, carbohydrate and fat totals, those three totals divided by
     * metabFAC, carboMedFAC and proEssFAC, and the energy total. Values are read by position from
     * getAllComponetsFoods, and quantity must hold at least one entry per id. An empty id list
     * returns seven zeros.
     */
    public ArrayList<Float>getZoneResults (ArrayList<Integer> id_array, ArrayList<Integer> quantity, int vegan, int e4, float metabFAC, float carboMedFAC, float proEssFAC){
        String name, protein,carbo,fat,kcal,pdcaas;
        float prot,carb,fa,prot_perc, carb_perc, fa_perc, energy_kcal;
        prot=0f;
        carb=0f;
        fa=0f;
        prot_perc=0f;
        carb_perc=0f;
        fa_perc=0f;
        energy_kcal=0f;
        String name2 ="";
        FoodType2Pdcaas pdcaas_converter = new FoodType2Pdcaas();
        ArrayList<ArrayList<String>> temp_array=getAllComponetsFoods(id_array);
        ArrayList<String> name_list_s=temp_array.get(1);
        ArrayList<String> protein_list_s=temp_array.get(2);
        ArrayList<String> carbo_list_s=temp_array.get(3);
        ArrayList<String> fat_list_s=temp_array.get(4);
        ArrayList<String> kcal_list_s=temp_array.get(5);
        ArrayList<String> pdcaas_list_s=temp_array.get(6);

        for(int i=0;i<id_array.size();i++) {
            name=name_list_s.get(i);
            protein=protein_list_s.get(i);
            carbo=carbo_list_s.get(i);
            fat=fat_list_s.get(i);
            kcal=kcal_list_s.get(i);
            pdcaas=pdcaas_list_s.get(i);

            name2 = name2 + ", " + name;
            // food not found in the database: return sentinel values
            if (name.equals("NA") && protein.equals("NA")){
                ArrayList<Float> temp_final = new ArrayList<Float>();
                temp_final.add(0,9999f);
                temp_final.add(1,9999f);
                temp_final.add(2,9999f);
                temp_final.add(3,9999f);
                temp_final.add(4,9999f);
                temp_final.add(5,9999f);
                temp_final.add(6,9999f);
                return temp_final;
            }
                // Fields with text are parsed below, and a non-numeric protein, carbo, fat or kcal
                // throws NumberFormatException. A food with an empty field is left out.
                if(!"".equals(protein) && !"".equals(carbo) && !"".equals(fat) && !"".equals(kcal) && !"".equals(pdcaas)){
                    float protein_converted;
                    float pdcaas_float=1f;
                    int pdcaas_code=0;
                    // The pdcaas text is read as an integer code and turned into a protein factor
                    // by FoodType2Pdcaas; the factor stays 1 when the text is not an integer.
                    try{
                        pdcaas_code=Integer.parseInt(pdcaas);
                        pdcaas_float=pdcaas_converter.Conversion(pdcaas_code);
                    }catch(NumberFormatException e){
                        pdcaas_float = 1f;
                    }
                    // The comma is swapped for a dot so "12,5" parses as 12.5.
                    protein_converted=Float.parseFloat(protein.replace(',', '.'));

                    // With vegan and e4 both 1, every food's protein is scaled by its factor, for
                    // example 20 with a factor of 0.5 counts as 10. The combination vegan 0 with
                    // e4 1, or any value other than 0 or 1, matches no branch and keeps the raw
                    // protein.
                    if (vegan==1 && e4==1){
                        protein_converted=protein_converted*pdcaas_float;
                    }

                    if (vegan==1 && e4==0){
                        // A pdcaas code of 5 or more drops the food's protein to zero, except code
                        // 99, which keeps it. An unparsable pdcaas counts as code 0, with the
                        // factor of 1 set above.
                        if (pdcaas_code>=5 && pdcaas_code!=99){
                            protein_converted=0f;
                        }else {
                            protein_converted = protein_converted * pdcaas_float;
                        }
                    }

                    // Without vegan or e4, codes of 5 or more other than 99 zero the protein, and
                    // all other foods keep it unscaled.
                    if (vegan==0 && e4==0){
                        if (pdcaas_code>=5 && pdcaas_code!=99){
                            protein_converted=0f;
                        }
                    }
                    // Stored values are treated as amounts per 100 units of quantity: a quantity
                    // of 150 gives a factor of 1.5, so protein 20 adds 30 to the total.
                    float convert_to_gramsF = quantity.get(i)/100f;
                    prot=(protein_converted*convert_to_gramsF)+prot;
                    carb=(Float.parseFloat(carbo.replace(',', '.'))*convert_to_gramsF)+carb;
                    // The ratios are recomputed from the running totals after every food, so their
                    // final values reflect all foods added. For example, 30 g protein with
                    // metabFAC 100 ends as 0.3.
                    carb_perc=carb/carboMedFAC;
                    fa=(Float.parseFloat(fat.replace(',', '.'))*convert_to_gramsF)+fa;
                    fa_perc=fa/proEssFAC;
                    energy_kcal=(Float.parseFloat(kcal.replace(',', '.'))*convert_to_gramsF)+energy_kcal;
                    prot_perc=prot/metabFAC;
                }

        }
        ArrayList<Float> temp_final = new ArrayList<Float>();
        temp_final.add(0,prot);//prot_g
        temp_final.add(1,carb);//carb_g;
        temp_final.add(2,fa);//fat_g
        temp_final.add(3,prot_perc);//prot %
        temp_final.add(4,carb_perc);//carbo %
        temp_final.add(5,fa_perc);//fat %
        temp_final.add(6,energy_kcal);//kcal
        return temp_final;
    }

    /**
     * Copies id, name, protein, carbo and fat of every food into five parallel lists in table
     * order; for an empty table isAfterLast is true at once and the lists stay empty.
     */
    public ArrayList<ArrayList<String>> getAllFoods() {
        ArrayList<String> id_list=new ArrayList<String>();
        ArrayList<String> name_list=new ArrayList<String>();
        ArrayList<String> protein_list=new ArrayList<String>();
        ArrayList<String> carbo_list=new ArrayList<String>();
        ArrayList<String> fat_list=new ArrayList<String>();
        ArrayList<ArrayList<String>> temp_array=new ArrayList<ArrayList<String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from foods", null );
        res.moveToFirst();

        while(res.isAfterLast() == false){
            id_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_ID)));
            name_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_NAME)));
            protein_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_PROTEIN)));
            carbo_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_CARBO)));
            fat_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_FAT)));
            res.moveToNext();
        }
        res.close();

        temp_array.add(id_list);
        temp_array.add(name_list);
        temp_array.add(protein_list);
        temp_array.add(carbo_list);
        temp_array.add(fat_list);
        return temp_array;
    }

    /**
     * Picks one of eight queries from custom_filter, whole_word and carbo_start, then returns six
     * parallel lists: id, name, protein, carbo, fat and favorevole, ordered by lower-case name.
     */
    public ArrayList<ArrayList<String>> getAllFoodssfiltered(String query, int custom_filter, int whole_word, int carbo_start, int carbo_end) {
        ArrayList<String> id_list=new ArrayList<String>();
        ArrayList<String> name_list=new ArrayList<String>();
        ArrayList<String> protein_list=new ArrayList<String>();
        ArrayList<String> carbo_list=new ArrayList<String>();
        ArrayList<String> fat_list=new ArrayList<String>();
        ArrayList<String> fav_list=new ArrayList<String>();
        ArrayList<ArrayList<String>> temp_array=new ArrayList<ArrayList<String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res=null;

        // startArg matches names that begin with the query; middleArg matches a later word in the
        // name, one that follows a space.
        String startArg=query+"%";
        String middleArg="% "+query+"%";
        // Keeps foods whose carbohydrate share of protein plus carbohydrate lies in the range:
        // protein 20 and carbo 5 give 5/25*100 = 20, which passes for 10 to 30. When both are 0,
        // SQLite's division by zero yields NULL and BETWEEN drops the row. The two bounds are
        // written into the SQL as numbers.
        String percfilter="((cast(carbo as real)/((cast(protein as real) + cast(carbo as real)))*100) BETWEEN "  + carbo_start + " AND " + carbo_end + ")";
        String spazio="name like ? OR name like ?";
        String startfilters="name like ?";
        // A nonzero custom_filter limits results to foods whose versione text starts with 99.
        String startfiltersCustom="versione like '99%' AND name like ? ";
        String spazioCustom="versione like '99%' AND name like ?";
        //if custom_filter=0 -> all foods
        if(custom_filter==0){
            //if whole_word=0 -> search in word start
            if(whole_word==0 && carbo_start==999)
                res =  db.rawQuery( "select * from foods where "+startfilters+" ORDER BY LOWER(name)", new String[] { startArg } );
            //if whole_word=1 -> search in word middle
            if(whole_word==1 && carbo_start==999)
                res =  db.rawQuery( "select * from foods where "+spazio+" ORDER BY LOWER(name)", new String[] { startArg, middleArg } );
            // A carbo_start of 999 means no carbohydrate filter, and any other value turns the
            // percentage range on.
            if (whole_word==0 && carbo_start!=999)
                res =  db.rawQuery( "select * from foods where "+percfilter+" AND ("+startfilters+") ORDER BY LOWER(name)", new String[] { startArg } );
            if (whole_word==1 && carbo_start!=999)
                res =  db.rawQuery( "select * from foods where "+percfilter+" AND ("+spazio+") ORDER BY LOWER(name)", new String[] { startArg, middleArg } );
        }else{
            //if whole_word=0 -> custom, search in word start
            if(whole_word==0 && carbo_start==999)
                res =  db.rawQuery( "select * from foods where "+ startfiltersCustom+" ORDER BY LOWER(name)", new String[] { startArg } );
            //if whole_word=1 -> custom, search in word middle
            if(whole_word==1 && carbo_start==999)
                res =  db.rawQuery( "select * from foods where "+ startfiltersCustom+" OR "+spazioCustom+" ORDER BY LOWER(name)", new String[] { startArg, middleArg } );
            // Each branch needs whole_word to be 0 or 1; any other value leaves res null and
            // moveToFirst then throws.
            if (whole_word==0 && carbo_start!=999)
                res =  db.rawQuery( "select * from foods where "+ startfiltersCustom+" AND "+percfilter+" ORDER BY LOWER(name)", new String[] { startArg } );
            // The range filter is repeated inside both OR branches so it applies to start-of-name
            // and later-word matches alike.
            if (whole_word==1 && carbo_start!=999)
                res =  db.rawQuery( "select * from foods where ("+ startfiltersCustom+" AND "+percfilter+") OR ("+spazioCustom+" AND "+percfilter+") ORDER BY LOWER(name)", new String[] { startArg, middleArg } );
        }
        res.moveToFirst();

        while(res.isAfterLast() == false){
            id_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_ID)));
            name_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_NAME)));
            protein_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_PROTEIN)));
            carbo_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_CARBO)));
            fat_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_FAT)));
            fav_list.add(res.getString(res.getColumnIndex(FOODS_COLUMN_FAVOREVOLE)));
            res.moveToNext();
        }
        res.close();
        temp_array.add(id_list);
        temp_array.add(name_list);
        temp_array.add(protein_list);
        temp_array.add(carbo_list);
        temp_array.add(fat_list);
        temp_array.add(fav_list);
        return temp_array;
    }

    /**
     * Returns every dinner name in the order of an unordered select; getAllidDinner runs the same
     * select for the ids.
     */
    public ArrayList<String> getAllDinner() {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from dinner", null );
        res.moveToFirst();

        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex(DINNER_COLUMN_NAMEDINN)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
    
    /**
     * Ids are read with getString, so the integer keys come back as text.
     */
    public ArrayList<String> getAllidDinner() {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from dinner", null );
        res.moveToFirst();

        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex(DINNER_COLUMN_IDDINN)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * query filters the na column by prefix and query2 matches the start of namedinn or of a later
     * word in it; the result holds an id list and a name list in lower-case name order.
     */
    public ArrayList<ArrayList<String>> getFilteredDinner(String query, String query2) {
        ArrayList<String> name_list = new ArrayList<String>();
        ArrayList<String> id_list = new ArrayList<String>();
        ArrayList<ArrayList<String>> temp_array = new ArrayList<ArrayList<String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res=null;

        // AND binds tighter than OR, so this reads as (na starts with query AND namedinn starts
        // with query2) OR (na starts with query AND a later word of namedinn starts with query2).
        String startfilters="na like ? AND namedinn like ? OR na like ? AND namedinn like ?";
        // The four arguments fill the placeholders left to right: na prefix, name prefix, na
        // prefix again, then a word after a space in the name.
        res =  db.rawQuery( "select * from dinner where "+startfilters+" ORDER BY LOWER(namedinn)", new String[] { query+"%", query2+"%", query+"%", "% "+query2+"%" } );
        res.moveToFirst();

        while(res.isAfterLast() == false){
            id_list.add(res.getString(res.getColumnIndex(DINNER_COLUMN_IDDINN)));
            name_list.add(res.getString(res.getColumnIndex(DINNER_COLUMN_NAMEDINN)));
            res.moveToNext();
        }
        res.close();
        // The database is closed after copying, so the next call on this helper reopens it.
        db.close();
        temp_array.add(id_list);
        temp_array.add(name_list);
        return temp_array;
    }
    
}
