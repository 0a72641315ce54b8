package ru.alberel.ToDoList;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    DBHelper(Context context) {
        super(context,"ToDoDB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // The statements share one transaction, so a failure partway leaves no partial schema;
        // endTransaction commits only once setTransactionSuccessful has been reached.
        db.beginTransaction();
        try {
            db.execSQL("create table oglavlenie (_id integer primary key autoincrement, glava text)");
            db.execSQL("create table settings (_id integer primary key autoincrement, param_name text, param_value text)");
            db.execSQL("insert into settings ('param_name','param_value') values ('fon','1'), ('font','1'), ('font_color','1'), ('font_size','25'), ('title','1')");
            db.execSQL("create table historyThemes (_id integer primary key autoincrement, glava text)");
            db.execSQL("create table historyData (_id integer primary key autoincrement, data text)");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.beginTransaction();
        try {
            // Assumes the older schema lacks both history tables, and touches no other table.
            db.execSQL("create table historyThemes (_id integer primary key autoincrement, glava text)");
            db.execSQL("create table historyData (_id integer primary key autoincrement, data text)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
