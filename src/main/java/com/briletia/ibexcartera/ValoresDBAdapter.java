package com.briletia.ibexcartera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One portfolio's database. The file is named exactly as given ("Valores", "Valores1", ...), so
 * Menu's backup can copy it by that name. It holds the portfolio's lots (Cartera), the watch list
 * (Seguidos) and the dividends received (Dividendos). mc is 1 for a Spanish value and 0 for a
 * foreign one; rows added without it count as Spanish.
 */
public class ValoresDBAdapter extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	public ValoresDBAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Cartera (simbolo TEXT, nombre TEXT, preciocompra REAL, titulos INTEGER, mc INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE Seguidos (simbolo TEXT, nombre TEXT, mc INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE Dividendos (simbolo TEXT, nombre TEXT, dividendo REAL, titulos INTEGER, mc INTEGER DEFAULT 1)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
