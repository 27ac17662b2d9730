/*
 * Caches text responses in a SQLite table keyed by a row id plus a serialized parameter map. Each
 * lookup or write copies the caller's map, adds the current locale and, when user data exists,
 * that data as a JSON string under "udata". ObjectSerializer turns the result into the data
 * column. getFromCache ignores age, hasCacheFor honours GlobalSettings.cacheTimeout, and
 * updateCache replaces an entry. The constructor opens the database and the other methods expect
 * myDataBase to be set.
 */
package com.minevel.Utilities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.minevel.Main.GlobalSettings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHelper extends SQLiteOpenHelper{

 private static String DB_PATH = "/data/data/"+GlobalSettings.packageName+"/databases/";

 private static String DB_NAME = "cache.sql";

 private static final int DATABASE_VERSION = 2;

 private SQLiteDatabase myDataBase; 

 public DataBaseHelper(Context context) {
	 
 	super(context, DB_NAME, null, DATABASE_VERSION);

 	// The table is created here rather than in onCreate, which is empty. Whether it is created
 	// depends on whether the file existed beforehand.
 	createDataBase();	

 }
 
 public synchronized void createDataBase() {

 	// This check must run before getWritableDatabase, which creates the file; a later check would
 	// always find the file.
 	boolean dbExist = checkDataBase();

 	try {

 		if (dbExist){

 			myDataBase = getWritableDatabase();
 			
 			UtilitiesClass.DebugLog("Open existing cache database");
 			
 		}	else {

        	myDataBase = getWritableDatabase();
        	
        	// Because the key is the pair (_id, data), the same id with different parameters is
        	// stored as separate rows.
        	myDataBase.execSQL("CREATE TABLE datacache (_id VARCHAR, data VARCHAR, content VARCHAR, date DATETIME, PRIMARY KEY(_id, data));");
 			
        	UtilitiesClass.DebugLog("Succesfully created cache database");
        }

 	 } catch (Exception e) {
         
 		UtilitiesClass.DebugLog("Error database: "+e.toString());
 	 
 	 }

 }

 private boolean checkDataBase(){
	 
	 SQLiteDatabase checkDB = null;

	 String myPath = DB_PATH + DB_NAME;
	 
	 File file = new File(myPath);

	 if (file.exists())
	 {
		 try {

			 // Opening and closing at once only proves the file opens as SQLite. checkDB stays
			 // null when the file is missing or the open throws.
			 checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			 checkDB.close();

		 } catch(SQLiteException e) {

			 UtilitiesClass.DebugLog("Database doesn't exist yet");

		 }
	 }

	 return checkDB != null ? true : false;
 }

 public synchronized void close() {

     if (myDataBase != null)
    	 myDataBase.close();
 		    
     // super.close releases the helper's own cached handle after ours is closed.
     super.close();

 }

 @Override
 public void onCreate(SQLiteDatabase db) {}
 
 @Override
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 
	 // On an upgrade from version 1, the table is dropped and recreated, so every cached row is
	 // lost.
	 if (oldVersion < 2)
	 {
	     db.execSQL("DROP TABLE datacache");
	     db.execSQL("CREATE TABLE datacache (_id VARCHAR, data VARCHAR, content VARCHAR, date DATETIME, PRIMARY KEY(_id, data));");
	 }

 }

 public void clearCache()
 {
		myDataBase.execSQL("DELETE FROM datacache");

 }
 
 public String getFromCache(String row, HashMap<String, Object> _data)
 {
	 HashMap<String, Object> data;

	 if (_data != null)
		 data = new HashMap<String, Object>(_data);
	 else
		 data = new HashMap<String, Object>();

	 // The locale is always added, so a null _data still gives a key, and a change of locale
	 // misses entries stored under the old one.
	 data.put("locale", GlobalSettings.locale);

	 if ((GlobalSettings.userManager != null) && (GlobalSettings.userManager.userData != null))
	 {
		 try {
			 JSONObject newObj = new JSONObject();
			 // If a JSONException occurs, udata is left out and the key holds only the locale and
			 // the caller's data.
			 for (Map.Entry<String, Object> entry : GlobalSettings.userManager.userData.entrySet())
				 newObj.put(entry.getKey(), entry.getValue());
			 data.put("udata", newObj.toString());
		 } catch (JSONException e)
		 {
		 }
	 }
	 
	 String queryData;
	 
	try {
		
		queryData = ObjectSerializer.serialize(data);
		
	} catch (IOException e) {

		// If serialization fails, the key becomes an empty string and matches only rows stored
		// after the same failure.
		queryData = new String();
		
	}

   	Cursor cursor = myDataBase.query("datacache", new String[] {"content"}, "_id=? AND data=?", new String[] { row, queryData }, null, null, null);

   	// Only the first row is read; the primary key allows at most one row per id and key.
   	if (cursor.moveToFirst())
   	{
		int idx = 0;

		try {

			idx = cursor.getColumnIndexOrThrow("content");
			String ret = cursor.getString(idx);

			cursor.close();
		 
		 	return ret;

		} catch (Exception e) {
		   	cursor.close();
		}
 
   	} else if ((cursor != null) && (!cursor.isClosed()))
		cursor.close();

   	return null;

 }

 public String hasCacheFor(String row, HashMap<String, Object> _data)
 {
	    HashMap<String, Object> data;
	 
	    if (_data != null)
 		   data = new HashMap<String, Object>(_data);
 	   else
 		   data = new HashMap<String, Object>();

 	   data.put("locale", GlobalSettings.locale);
	   
	   if ((GlobalSettings.userManager != null) && (GlobalSettings.userManager.userData != null))
	   {

		   try {
	
		       JSONObject newObj = new JSONObject();
	
		       for (Map.Entry<String, Object> entry : GlobalSettings.userManager.userData.entrySet()) {
		
		    	   	   newObj.put(entry.getKey(), entry.getValue());
		       
		       }
		    
		       data.put("udata", newObj.toString());
		 	   
		   } catch (JSONException e)
		   {
		   
		   }
	   }
	   
	   String queryData = new String();
	 
		try {
			
			queryData = ObjectSerializer.serialize(data);
			
		} catch (IOException e) {

		}

   	// With cacheTimeout 30, a row written 31 minutes ago fails the date test and null is returned.
   	// Both sides use datetime('now'), which is UTC.
   	Cursor cursor = myDataBase.query("datacache", new String[] {"content"}, "_id=? AND data=? AND date > datetime('now', '-"+GlobalSettings.cacheTimeout+" minutes')", new String[] { row, queryData }, null, null, null);

   	if (cursor.moveToFirst())
   	{
		int idx = 0;

		try {

			idx = cursor.getColumnIndexOrThrow("content");
			String ret = cursor.getString(idx);

			cursor.close();
		 
		 	return ret;

		} catch (Exception e) {
		   	cursor.close();
		}
 
   	} else if ((cursor != null) && (!cursor.isClosed()))
		cursor.close();

   	return null;
   	
 }

 public void updateCache(String id, HashMap<String, Object> _data, String content)
 {
	   HashMap<String, Object> data;
	 
	   if (_data != null)
		   data = new HashMap<String, Object>(_data);
	   else
		   data = new HashMap<String, Object>();
	   
	   data.put("locale", GlobalSettings.locale);
 
	   if ((GlobalSettings.userManager != null) && (GlobalSettings.userManager.userData != null))
	   {

		   try {
	
		       JSONObject newObj = new JSONObject();
	
		       for (Map.Entry<String, Object> entry : GlobalSettings.userManager.userData.entrySet()) {
		
		    	   	   newObj.put(entry.getKey(), entry.getValue());
		       
		       }
		    
		       data.put("udata", newObj.toString());
		 	   
		   } catch (JSONException e)
		   {
		   
		   }
	   }
	   
	 String queryData;
	 
		try {
			
			queryData = ObjectSerializer.serialize(data);
			
		} catch (IOException e) {

			queryData = new String();
			
		}
 
   	// Deleting first lets the insert replace an entry; otherwise the primary key would reject the
   	// insert.
   	myDataBase.delete("datacache", "_id=? AND data=?", new String[] {id, queryData });

   	SQLiteStatement insertStmt;
 	String INSERT = "insert into datacache (_id, data, content, date) VALUES (?, ?, ?, datetime('now'))";
 
 	insertStmt = myDataBase.compileStatement(INSERT);
 	insertStmt.bindString(1, id);
 	insertStmt.bindString(2, queryData);
 	insertStmt.bindString(3, content);

 	// A failed insert is only logged, and the caller gets no signal.
 	if (insertStmt.executeInsert() == -1)
 	{
 		UtilitiesClass.DebugLog("Cache error!");
 	}
 
 	insertStmt.close();
 	
 }
 
}
