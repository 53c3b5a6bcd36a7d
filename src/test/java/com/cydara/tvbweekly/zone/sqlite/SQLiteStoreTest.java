/*
 * Robolectric test of the SQLiteManager singleton against MagazineSQLiteHelper: insertZone keeps
 * one row per type, insertVideo appends a row on every call, and delete with no where clause
 * empties a table. The select helper gathers one column from the cursor that selectWithArgs hands
 * to its callback.
 */
package com.cydara.tvbweekly.zone.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.api.struct.Zone;
import com.cydara.tvbweekly.zone.sqlite.helper.MagazineSQLiteHelper;
import com.cydara.tvbweekly.zone.sqlite.manager.SQLiteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The offline store: one zone row per type, video rows per issue (selectWithArgs takes a column). */
@RunWith(RobolectricTestRunner.class)
public class SQLiteStoreTest {

    private final MagazineSQLiteHelper helper = new MagazineSQLiteHelper(RuntimeEnvironment.getApplication());
    private final SQLiteManager db = SQLiteManager.getInstance();

    /**
     * Returns one column's string values from the rows where the where column equals args; the
     * first read comes before any moveToNext, so reading starts wherever the cursor is handed
     * over, and an empty cursor gives an empty list.
     */
    private List<String> select(String table, String column, String where, String... args) {
        List<String> values = new ArrayList<>();
        db.selectWithArgs(table, helper, cursor -> {
            for (boolean row = cursor.getCount() > 0; row; row = cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndex(column)));
            }
            cursor.close();
        }, where, args);
        return values;
    }

    @Test
    public void zoneRowIsReplacedPerTypeAndVideosAppend() {
        Zone zone = new Zone();
        zone.setIssueNumber("20261210");
        zone.setRawDescription("[\"a\"]");
        zone.setTs(1797465600L);
        // A second insert with type "1" and a new issue number replaces the first row, so type "1"
        // keeps one row; type "2" gets a row of its own carrying the same ts.
        db.insertZone(helper, zone, "1");
        zone.setIssueNumber("20261217");
        db.insertZone(helper, zone, "1");
        db.insertZone(helper, zone, "2");
        assertEquals(List.of("20261217"), select(MagazineSQLiteHelper.ZONE_TABLE_NAME, MagazineSQLiteHelper.ISSUE_NUMBER, "type", "1"));
        assertEquals(List.of("1797465600"), select(MagazineSQLiteHelper.ZONE_TABLE_NAME, MagazineSQLiteHelper.TS, "type", "2"));

        Video video = new Video();
        video.setId("101");
        video.setHdVideo("hd.m3u8");
        // Inserting the same video twice for one issue stores two rows, since each call appends.
        db.insertVideo(helper, video, "20261215");
        db.insertVideo(helper, video, "20261215");
        assertEquals(List.of("hd.m3u8", "hd.m3u8"),
                select(MagazineSQLiteHelper.VIDEO_TABLE_NAME, MagazineSQLiteHelper.HD_VIDEO, "issue_number", "20261215"));

        // A null where clause and null args delete every row; delete returns true and the count
        // goes to 0.
        assertTrue(db.delete(MagazineSQLiteHelper.VIDEO_TABLE_NAME, helper, null, null));
        assertEquals(0, db.getCountAll(MagazineSQLiteHelper.VIDEO_TABLE_NAME, helper));
    }
}
