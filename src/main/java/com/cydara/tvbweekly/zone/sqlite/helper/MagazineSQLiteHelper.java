/*
 * Creates and upgrades a local SQLite database with two tables: magazine issues and their videos.
 * It also runs the table operations behind the SQLiteHelper interface. Callers first obtain a
 * handle from getSQLiteDatabase and pass it, with a table name, into each operation. Select
 * results are not returned but pushed to a TableSelector callback as a cursor already moved to its
 * first row. Count queries read a single aliased column from a COUNT(*) query. close and
 * closeHelper release both the helper's own connection and the handle cached by getSQLiteDatabase.
 */
package com.cydara.tvbweekly.zone.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cydara.tvbweekly.zone.sqlite.interfaces.SQLiteHelper;
import com.cydara.tvbweekly.zone.sqlite.interfaces.TableSelector;
import com.cydara.util.debug.LogUtil;

public class MagazineSQLiteHelper extends SQLiteOpenHelper implements SQLiteHelper
{
    public static final String TAG = "MagazineSQLiteHelper";
    
    public static final String ZONE_TABLE_NAME      = "magazine";
    public static final String VIDEO_TABLE_NAME     = "magazine_video";

    public static final String DATABASE_NAME        = "tvbzone.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database file, which
     * drops and recreates both tables, so every stored row is lost.
     */
    public static final int    DATABASE_VERSION     = 3;

    public static final String ID          = "id";
    public static final String ISSUE_NUMBER = "issue_number";
    public static final String ISSUE_NAME   = "issue_name";
    public static final String ISSUE_DESCRIPTION   = "issue_description";
    public static final String STATUS      = "status";
    public static final String PAGE_NUM    = "page_num";
    public static final String TYPE        = "type";
    
    public static final String TS           = "ts";

    public static final String DURATION     = "duration";
    public static final String TITLE        = "title";
    public static final String SD_VIDEO        = "sdVideo";
    public static final String HD_VIDEO        = "hdVideo";

    public static final String CREATE_DATE      = "create_date";
    public static final String MODIFIED_DATE    = "modified_date";
    public static final String PUBLISH_DATE     = "publish_date";

    public static final String DROP_TABLE_SQL   = "DROP TABLE IF EXISTS ";
    /**
     * Every column is VARCHAR and no primary key or unique constraint is declared, so nothing
     * stops duplicate ids; SQLite also does not enforce the declared lengths.
     */
    public static final String CREATE_ZONE_TABLE_SQL = "" +
            "CREATE TABLE " + ZONE_TABLE_NAME + " " +
            "("
            + ID + " VARCHAR(10),"
            + ISSUE_NUMBER + " VARCHAR(255),"
            + ISSUE_NAME + " VARCHAR(255),"
            + ISSUE_DESCRIPTION + " VARCHAR(255),"
            + STATUS + " VARCHAR(10),"
            + PAGE_NUM + " VARCHAR(10),"
            + CREATE_DATE + " VARCHAR(10),"
            + MODIFIED_DATE + " VARCHAR(10),"
            + PUBLISH_DATE + " VARCHAR(10),"
            + TYPE + " VARCHAR(10),"
            + TS + " VARCHAR(20)"
            + ");";

    public static final String CREATE_VIDEO_TABLE_SQL = "" +
            "CREATE TABLE " + VIDEO_TABLE_NAME + " " +
            "("
            + ID + " VARCHAR(10),"
            + ISSUE_NUMBER + " VARCHAR(255),"
            + DURATION + " VARCHAR(255),"
            + TITLE + " VARCHAR(255),"
            + SD_VIDEO + " VARCHAR(255),"
            + HD_VIDEO + " VARCHAR(10),"
            + STATUS + " VARCHAR(10),"
            + CREATE_DATE + " VARCHAR(10),"
            + MODIFIED_DATE + " VARCHAR(10),"
            + PUBLISH_DATE + " VARCHAR(10)"
            + ");";

    public static final String SELECT_ALL_SQL = "SELECT * FROM ";
    public static final String COUNT = "count";
    /**
     * Appending a table gives e.g. "SELECT COUNT(*) AS 'count' FROM magazine", whose single row
     * getCountAll reads back through the column named by COUNT.
     */
    public static final String COUNT_SQL = "SELECT COUNT(*) AS '" + COUNT + "' FROM ";
    /**
     * Last handle handed out by getSQLiteDatabase; close resets it to null.
     */
    private SQLiteDatabase mDatabase = null;
    
    public MagazineSQLiteHelper (Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public MagazineSQLiteHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public MagazineSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // A failing CREATE is only printed, so opening continues and the database may lack that
        // table until the next create or upgrade.
        try{
            Log.i("SQLiteManager", "==========onCreate db=========");
            db.execSQL(CREATE_ZONE_TABLE_SQL);
            db.execSQL(CREATE_VIDEO_TABLE_SQL);
        }catch(SQLiteException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            // Drops come before onCreate because the CREATE statements lack IF NOT EXISTS and
            // would fail on an existing table; the IF EXISTS prefix keeps a missing table from
            // throwing here.
            db.execSQL(DROP_TABLE_SQL + ZONE_TABLE_NAME);
            db.execSQL(DROP_TABLE_SQL + VIDEO_TABLE_NAME);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        
        // Runs even when a drop threw, since the catch above only prints the error.
        this.onCreate(db);
    }

    @Override
    public String getDatabaseName()
    {
        return super.getDatabaseName();
    }
    
    @Override
    public void close()
    {
        // super.close shuts the connection SQLiteOpenHelper caches; the cached field is then
        // closed only if still open and cleared so a later call fetches a fresh handle.
        super.close();
        if (null != mDatabase && mDatabase.isOpen())
        {
            mDatabase.close();
        }
        mDatabase = null;
    }
    
    @Override
    public SQLiteDatabase getSQLiteDatabase()
    {
        // Prefers a writable handle; if opening for writing throws, it falls back to a read-only
        // one, and writes through that handle will then fail with an SQLiteException.
        try
        {
            mDatabase = getWritableDatabase();
        }
        catch (SQLiteException e)
        {
            mDatabase = getReadableDatabase();
        }
        return mDatabase;
    }

    @Override
    public void selectAll(String table, SQLiteDatabase db, TableSelector selector) throws SQLiteException
    {
        select(table, db, selector, SELECT_ALL_SQL + table, null);
    }

    @Override
    public void selectWithArgs(String table, SQLiteDatabase db, TableSelector selector, String where, String[] values) throws SQLiteException
    {
        // The where argument is a single column name compared against one bound value, e.g. table
        // "magazine", where "type", values {"x"} gives "SELECT * FROM magazine WHERE type=?" with
        // "x" bound.
        select(table, db, selector, SELECT_ALL_SQL + table + " WHERE " + where + "=?", values);
    }
    
    @Override
    public void select(String table, SQLiteDatabase db, TableSelector selector, String sql , String[] values) throws SQLiteException
    {
        LogUtil.println("MagazineSQLiteHelper.select(): sqlString = " + sql);
        Cursor cursor = db.rawQuery(sql, values);
        
        // On an empty result moveToFirst returns false and leaves the cursor with no current row;
        // the selector receives the cursor either way, and this method does not close it.
        cursor.moveToFirst();
        selector.onSelectedTable(cursor);
    }

    @Override
    public long insert(String table, SQLiteDatabase db, ContentValues values) throws SQLiteException
    {
        // With CONFLICT_IGNORE a constraint violation returns -1 instead of throwing; otherwise
        // the result is the new row id.
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
    
    @Override
    public boolean update(String table, SQLiteDatabase db, ContentValues values, String where) throws SQLiteException
    {
         // No selection arguments are bound, so where must be a complete literal condition; true
         // only when at least one row changed.
         return (db.update(table, values, where, null)>0);
    }
    
    @Override
    public boolean delete(String table, SQLiteDatabase db, String where, String[] whereArgs) throws SQLiteException
    {
        Log.i("delete",where+"==========delete======"+whereArgs);
        // True when one or more rows matched; a null where deletes every row in the table.
        return (db.delete(table, where, whereArgs)>0);
    }

    
    @Override
    public void execute(String table, SQLiteDatabase db, String sql) throws SQLiteException
    {
        // The table argument is unused; the statement runs as given and cannot return rows.
        db.execSQL(sql);
    }

    @Override
    public int getCount(String table, SQLiteDatabase db, String sql , String column) throws SQLiteException
    {
        // Assumes the query yields at least one row containing the named column, as COUNT(*)
        // always does; the cursor is closed before returning.
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        
        int count = cursor.getInt(cursor.getColumnIndex(column));
        cursor.close();
        return count;
    }

    @Override
    public int getCountAll(String table, SQLiteDatabase db) throws SQLiteException
    {
        // Builds the aliased COUNT(*) query for the table and reads its "count" column.
        return getCount(table, db, COUNT_SQL + table, COUNT);
    }

	@Override
	public void closeHelper() {
		// Same effect as close, exposed through the SQLiteHelper interface.
		this.close();
	}
}
