// Stand-in for the Getui increment module's download-record table: the stand-in keeps no records, so there is
// nothing to delete.
package com.igexin.increment.dao;

import android.database.sqlite.SQLiteOpenHelper;

public class DownloadRecordDao {

    public DownloadRecordDao(SQLiteOpenHelper basicDataHelper) {
    }

    public void deleteRecord(int downloadId) {
    }
}
