/*
 * Stores karaoke recordings in one SQLite table and turns its rows into Rekaman objects and back.
 * open() keeps a database handle that insertRekaman and the transaction methods use. The read and
 * delete methods fetch their own handle from the helper, and closeDB closes the helper's database.
 * jumlahData uses the row count to decide between deleting one row and clearing the whole table.
 */
package com.selbetra.karaokeminangofflinedev2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbetra.karaokeminangofflinedev2.model.Rekaman;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DB_SCHEMA_VERSION = 1;
	static String DB_NAME = "belicode";
	static String TABLE_REKAMAN = "rekaman";
	/**
	 * These column names are shared by the CREATE TABLE statement, insertRekaman and
	 * getRekamanList, so a rename has to be made in all three places.
	 */
	static String COLUMN_REKAMAN_ID = "id",
			COLUMN_REKAMAN_BAND = "band",
			COLUMN_REKAMAN_LAGU = "lagu",
			COLUMN_REKAMAN_PATHREKAMAN = "pathrekaman",
			COLUMN_REKAMAN_PATHMUSIC = "pathmusik",
			COLUMN_REKAMAN_KECEPATAN = "kecepatanvokal",
			COLUMN_REKAMAN_VOLMUSIK = "volmusik",
			COLUMN_REKAMAN_VOLSUARA = "volsuara",
			COLUMN_REKAMAN_TANGGAL = "tanggal";
	/**
	 * Set only by open(). insertRekaman, beginTrans, endTrans and database() read it, so open()
	 * must run before them.
	 */
	private SQLiteDatabase sqLiteDatabase;
	public void open() {
		sqLiteDatabase = getWritableDatabase();
		sqLiteDatabase = getReadableDatabase();
	}

	public void beginTrans() {
		sqLiteDatabase.beginTransaction();
	}

	/**
	 * Marking the transaction successful before ending it makes endTransaction commit rather than
	 * roll back. Each call pairs with an earlier beginTrans.
	 */
	public void endTrans() {
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
	}

	public SQLiteDatabase database() {
		return sqLiteDatabase;
	}
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Every column except the autoincrement id is TEXT, so volumes and vocal speed are stored
		// as strings and callers must parse them.
		String table = "CREATE TABLE " +
				TABLE_REKAMAN +
				"(" +
				COLUMN_REKAMAN_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				COLUMN_REKAMAN_BAND + " TEXT," +
				COLUMN_REKAMAN_LAGU + " TEXT," +
				COLUMN_REKAMAN_PATHREKAMAN + " TEXT," +
				COLUMN_REKAMAN_PATHMUSIC + " TEXT," +
				COLUMN_REKAMAN_KECEPATAN + " TEXT," +
				COLUMN_REKAMAN_VOLMUSIK + " TEXT," +
				COLUMN_REKAMAN_VOLSUARA + " TEXT," +
				COLUMN_REKAMAN_TANGGAL + " TEXT)";

		sqLiteDatabase.execSQL(table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		onCreate(sqLiteDatabase);

	}

	/**
	 * The id is left out so SQLite assigns the next autoincrement value. insert returns the new
	 * row id, or -1 on failure.
	 */
	public long insertRekaman(Rekaman rekaman) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_REKAMAN_BAND, rekaman.getBand());
		contentValues.put(COLUMN_REKAMAN_LAGU ,rekaman.getLagu());
		contentValues.put(COLUMN_REKAMAN_PATHREKAMAN ,rekaman.getPathRekaman());
		contentValues.put(COLUMN_REKAMAN_PATHMUSIC ,rekaman.getPathMusik());
		contentValues.put(COLUMN_REKAMAN_KECEPATAN ,rekaman.getKecepatanVokal());
		contentValues.put(COLUMN_REKAMAN_VOLMUSIK ,rekaman.getVolMusik());
		contentValues.put(COLUMN_REKAMAN_VOLSUARA ,rekaman.getVolSuara());
		contentValues.put(COLUMN_REKAMAN_TANGGAL ,rekaman.getTanggal());
		// Inserting Row
		return sqLiteDatabase.insert(TABLE_REKAMAN, null, contentValues);
	}

	public List<Rekaman> getRekamanList() {
		List<Rekaman> result = new ArrayList<Rekaman>();

		SQLiteDatabase db = this.getReadableDatabase();
		// Rows come back newest first by id. Every column, id included, is read as a string. An
		// empty table gives an empty list because moveToFirst returns false.
		Cursor cursor = db.rawQuery("select * from " + TABLE_REKAMAN + " ORDER BY " + COLUMN_REKAMAN_ID + " DESC" , null);



		if (cursor.moveToFirst()) {
			do {
				Rekaman rekaman = new Rekaman();
				rekaman.setId(cursor.getString(cursor.getColumnIndex(COLUMN_REKAMAN_ID)));
				rekaman.setBand(cursor.getString(cursor.getColumnIndex(COLUMN_REKAMAN_BAND)));
				rekaman.setLagu(cursor.getString(cursor.getColumnIndex(COLUMN_REKAMAN_LAGU)));
				rekaman.setPathRekaman(cursor.getString(cursor.getColumnIndex(COLUMN_REKAMAN_PATHREKAMAN)));
				rekaman.setPathMusik(cursor.getString(cursor.getColumnIndex(COLUMN_REKAMAN_PATHMUSIC)));
				rekaman.setKecepatanVokal(cursor.getString(cursor.getColumnIndex(COLUMN_REKAMAN_KECEPATAN)));
				rekaman.setVolMusik(cursor.getString(cursor.getColumnIndex(COLUMN_REKAMAN_VOLMUSIK)));
				rekaman.setVolSuara(cursor.getString(cursor.getColumnIndex(COLUMN_REKAMAN_VOLSUARA)));
				rekaman.setTanggal(cursor.getString(cursor.getColumnIndex(COLUMN_REKAMAN_TANGGAL)));
				// Adding rekaman to list
				result.add(rekaman);
			} while (cursor.moveToNext());
		}
		cursor.close();


		return result;
	}
	public void deleteRekaman(String id) {

		SQLiteDatabase db = this.getWritableDatabase();
		// The id is bound as a parameter. An id with no matching row deletes nothing.
		db.delete(TABLE_REKAMAN, COLUMN_REKAMAN_ID + " = ?",
				new String[] { id });

	}
	public void hapussemua()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from "+TABLE_REKAMAN;
		// rawQuery only prepares the statement; moveToFirst steps the cursor, and that is what
		// runs the delete.
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		cursor.close();
	}
	/**
	 * With a count of 0 or 1 the whole table is cleared whatever id is given. For example, if one
	 * row with id 7 is left, a request for id 9 still empties the table. With 2 or more rows, only
	 * the matching row goes.
	 */
	public void jumlahData(Context context, String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT count(*) FROM " +TABLE_REKAMAN;
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int hasil = cursor.getInt(0);
		cursor.close();
		if (hasil<=1) {

			hapussemua();
		}
		else
		{
			deleteRekaman(id);

		}
	}


	public void closeDB() {
		// getReadableDatabase returns the helper's cached database, which is then closed if it is
		// open.
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null && db.isOpen())
			db.close();
	}
}
