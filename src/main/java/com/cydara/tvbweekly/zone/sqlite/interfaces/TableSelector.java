/*
 * Callback that receives a select's cursor, or null on failure.
 */
package com.cydara.tvbweekly.zone.sqlite.interfaces;

import android.database.Cursor;

public interface TableSelector {
    
    public void onSelectedTable(Cursor cursor);
    
}
