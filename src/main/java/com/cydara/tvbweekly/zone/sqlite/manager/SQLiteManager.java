/*
 * Singleton facade over an SQLiteHelper. Each call fetches a database handle from the helper,
 * delegates the operation, and turns an SQLiteException into a fallback value. Select failures
 * become onSelectedTable(null), insert failures become -1, update and delete failures become
 * false, and count failures become -1. insertZone and insertVideo map API structures into
 * ContentValues and write them to the magazine and video tables through these wrappers.
 */
package com.cydara.tvbweekly.zone.sqlite.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.api.struct.Zone;
import com.cydara.tvbweekly.zone.sqlite.helper.MagazineSQLiteHelper;
import com.cydara.tvbweekly.zone.sqlite.interfaces.SQLiteHelper;
import com.cydara.tvbweekly.zone.sqlite.interfaces.TableSelector;

public class SQLiteManager
{
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static SQLiteManager MANAGER = null;

    /*
     * Get Manager Instance
     */
    public static SQLiteManager getInstance()
    {
        if (null == MANAGER)
        {
            MANAGER = new SQLiteManager();
        }

        return MANAGER;
    }
    
    /*
     * Query all
     */
    public void selectAll(String table, SQLiteHelper helper, TableSelector selector)
    {
        // The handle is fetched before the try, so an exception while opening propagates to the
        // caller; only failures inside the helper's query become a null callback.
        SQLiteDatabase db = helper.getSQLiteDatabase();

        try
        {
            helper.selectAll(table, db, selector);
        }
        catch (SQLiteException e)
        {
            // The selector is told about the failure by a null cursor, so implementations must
            // handle null.
            selector.onSelectedTable(null);
            e.printStackTrace();
        }

    }

    /*
     * Query With Args
     */
    public void selectWithArgs(String table, SQLiteHelper helper, TableSelector selector, String where, String[] values)
    {
        SQLiteDatabase db = helper.getSQLiteDatabase();

        try
        {
            helper.selectWithArgs(table, db, selector, where, values);
        }
        catch (SQLiteException e)
        {
            selector.onSelectedTable(null);
            e.printStackTrace();
        }

    }

    /*
     * Query With Customized SQL String and values
     */
    public void select(String table, SQLiteHelper helper, TableSelector selector, String sql, String[] values)
    {
        SQLiteDatabase db = helper.getSQLiteDatabase();

        try
        {
            helper.select(table, db, selector, sql, values);
        }
        catch (SQLiteException e)
        {
            selector.onSelectedTable(null);
            e.printStackTrace();
        }

    }
    
    
    /*
     * Insert
     */
    public long insert(String table, SQLiteHelper helper, ContentValues values)
    {
        SQLiteDatabase db = helper.getSQLiteDatabase();
        try
        {
            return helper.insert(table, db, values);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            // Matches the -1 that insertWithOnConflict returns for an ignored row, so callers
            // cannot tell an error from a skipped insert.
            return -1;
        }
    }

    /*
     * Update
     */
    public boolean update(String table, SQLiteHelper helper, ContentValues values, String where)
    {
        SQLiteDatabase db = helper.getSQLiteDatabase();
        
        try
        {
            return helper.update(table, db, values, where);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            // An error reads the same as an update that matched no rows.
            return false;
        }
    }
    
    /*
     * Delete
     */
    public boolean delete(String table, SQLiteHelper helper , String where , String[] whereArgs)
    {
        SQLiteDatabase db = helper.getSQLiteDatabase();
        
        try
        {
            return helper.delete(table, db, where , whereArgs);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        // Reached only after an exception, since a successful delete returns inside the try.
        return false;
    }
    
    /*
     * Execute SQL
     */
    public void execute(String table, SQLiteHelper helper, String sql)
    {
        SQLiteDatabase db = helper.getSQLiteDatabase();
        
        try
        {
            // Errors are printed and swallowed; the caller gets no signal of failure.
            helper.execute(table, db, sql);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }
    
    /*
     * Get Record Count With Conditional SQL
     */
    public int getCountAll(String table, SQLiteHelper helper, String sql, String column)
    {
        int count = 0;
        // Unlike the overload below, a missing helper yields 0 here while a query error yields -1.
        if (null == helper)
        {
            return count;
        }
        
        try
        {
            SQLiteDatabase db = helper.getSQLiteDatabase();
            count = helper.getCount(table, db, sql, column);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            count = -1;
        }
        
        return count;
    }

    /*
     * Get All Record Count
     */
    public int getCountAll(String table, SQLiteHelper helper)
    {
        // -1 serves both for a missing helper and, by staying unchanged, for a failed count.
        int count = -1;
        if (null == helper)
        {
            return count;
        }
        
        try
        {
            SQLiteDatabase db = helper.getSQLiteDatabase();
            count = helper.getCountAll(table, db);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        
        return count;
    }
    
    /*
     * Close Database
     */
    public void close(SQLiteHelper helper)
    {
        // closeHelper may throw SQLiteException, which is not caught here.
        if(null!=helper) helper.closeHelper();
    }
    
    /**
     * Keeps one row per type: rows whose type column equals the given type are deleted before the
     * new issue row is inserted. For example, two calls with type "latest" leave only the second
     * issue under "latest". Any exception, including a null zone, is caught and logged.
     */
    public void insertZone(SQLiteHelper helper, Zone zone, String type) {
    
        try{
            ContentValues values = new ContentValues();
            values.put(MagazineSQLiteHelper.ID, zone.getId());
            values.put(MagazineSQLiteHelper.ISSUE_NUMBER, zone.getIssueNumber());
            values.put(MagazineSQLiteHelper.ISSUE_NAME, zone.getIssueName());
            values.put(MagazineSQLiteHelper.ISSUE_DESCRIPTION, zone.getRawDescription());
            values.put(MagazineSQLiteHelper.STATUS, zone.getStatus());
            values.put(MagazineSQLiteHelper.PAGE_NUM, zone.getNumberOfPage());
            values.put(MagazineSQLiteHelper.CREATE_DATE, zone.getCreateDate());
            values.put(MagazineSQLiteHelper.MODIFIED_DATE, zone.getModifiedDate());
            values.put(MagazineSQLiteHelper.PUBLISH_DATE, zone.getPublishDate());
            values.put(MagazineSQLiteHelper.TYPE, type);
            // The timestamp is stored as its string form to fit the text column.
            values.put(MagazineSQLiteHelper.TS, String.valueOf(zone.getTs()));
            


            if(null!=helper) {
                // Delete must come first; reversing the order would remove the row just inserted.
                delete(MagazineSQLiteHelper.ZONE_TABLE_NAME, helper, MagazineSQLiteHelper.TYPE + "= ?" , new String[]{type});
                insert(MagazineSQLiteHelper.ZONE_TABLE_NAME, helper, values);
            }
 
            // Runs even without a helper, in which case the logged count is the -1 from
            // getCountAll.
            Log.i("SQLiteManager", type + "==========insertZone===getCountAll======"+getCountAll(MagazineSQLiteHelper.ZONE_TABLE_NAME, helper));
    
        }catch(Exception e){
            Log.i("SQLiteManager", "==========insertZone error=========" + e.getMessage());
        }
    
    }

    
    /**
     * Appends one video row tagged with the given issue number, with no delete beforehand. Because
     * the table has no key, repeated calls for the same video store duplicate rows. Exceptions are
     * caught and only logged.
     */
    public void insertVideo(SQLiteHelper helper, Video video, String issue_number) {
    
        try{
            ContentValues values = new ContentValues();
            values.put(MagazineSQLiteHelper.ID, video.getId());
            values.put(MagazineSQLiteHelper.ISSUE_NUMBER, issue_number);
            values.put(MagazineSQLiteHelper.DURATION, video.getDuration());
            values.put(MagazineSQLiteHelper.TITLE, video.getTitle());
            values.put(MagazineSQLiteHelper.STATUS, video.getStatus());
            values.put(MagazineSQLiteHelper.SD_VIDEO, video.getSdVideo());
            values.put(MagazineSQLiteHelper.HD_VIDEO, video.getHdVideo());
            values.put(MagazineSQLiteHelper.CREATE_DATE, video.getCreateDate());
            values.put(MagazineSQLiteHelper.MODIFIED_DATE, video.getModifiedDate());
            values.put(MagazineSQLiteHelper.PUBLISH_DATE, video.getPublishDate());
    
            if(null!=helper) {
                // The insert's -1 result on failure is ignored, so a failed write shows only in
                // the printed stack trace and the logged count.
                SQLiteManager.getInstance().insert(MagazineSQLiteHelper.VIDEO_TABLE_NAME, helper, values);
                Log.i("SQLiteManager", "==========insertVideo===getCountAll======"+SQLiteManager.getInstance().getCountAll(MagazineSQLiteHelper.VIDEO_TABLE_NAME, helper));
            }

    
        }catch(Exception e){
            Log.i("SQLiteManager", "==========insertVideo error=========" + e.getMessage());
        }
    
    }

}
