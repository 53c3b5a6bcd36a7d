/*
 * Operations a database helper provides: a handle getter, close, select variants that report
 * through a TableSelector, insert, update, delete, raw execution and row counts. Each operation
 * takes the table name and an open handle explicitly, and may throw SQLiteException.
 */
package com.cydara.tvbweekly.zone.sqlite.interfaces;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public interface SQLiteHelper
{
    public SQLiteDatabase getSQLiteDatabase();
    
    public void closeHelper() throws SQLiteException;
    
    /*
     * Select
     */
    public void selectAll(String table, SQLiteDatabase db, TableSelector selector) throws SQLiteException;
    /**
     * where names one column that is matched for equality against the first value.
     */
    public void selectWithArgs(String table, SQLiteDatabase db, TableSelector selector, String where, String[] values) throws SQLiteException;
    public void select(String table, SQLiteDatabase db, TableSelector selector, String sql, String[] values) throws SQLiteException;

    
    public long insert(String table, SQLiteDatabase db, ContentValues values) throws SQLiteException;
    
    public boolean update(String table, SQLiteDatabase db, ContentValues values, String where) throws SQLiteException;
    
    public boolean delete(String table, SQLiteDatabase db, String where , String[] whereArgs) throws SQLiteException;

    public void execute(String table, SQLiteDatabase db, String sql) throws SQLiteException;
    
    public int getCountAll(String table, SQLiteDatabase db) throws SQLiteException;
    /**
     * Runs sql and reads the integer in the named result column.
     */
    public int getCount(String table, SQLiteDatabase db, String sql, String column) throws SQLiteException;
}
