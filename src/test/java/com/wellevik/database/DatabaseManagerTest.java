/*
 * Checks the SDK's SQLite store through the DatabaseManager held by the controller singleton. Each
 * test initializes first. names() reads the Name column of a whole table to check the fixed lookup
 * rows, and tag() builds an unsaved Tag. The tests cover the rows seeded on first open, reads
 * after insert, a rolled-back transaction, reopening a file marked version 1 without the Tags
 * table, and reset().
 */
package com.wellevik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevik.SdkTestCase;
import com.wellevik.WelleVik;
import com.wellevik.WelleVikController;
import com.wellevik.models.database.Tag;

import gr.valnedor.fluentdb.sql.QueryBuilder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseManagerTest extends SdkTestCase {

    /**
     * Looked up on every call rather than cached, so a call after re-initializing in the upgrade
     * test reaches whatever manager the controller then holds.
     */
    private static DatabaseManager database() {
        return WelleVikController.getInstance().getDatabaseManager();
    }

    private static List<String> names(String table) {
        List<String> names = new ArrayList<>();
        // try-with-resources closes the cursor even if a read throws. Rows come back in the order
        // the query returns them, and the list comparisons below depend on that order.
        try (Cursor cursor = database().query(new QueryBuilder().from(table))) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow fails with IllegalArgumentException if the table has no
                // Name column, instead of reading column -1.
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
            }
        }
        return names;
    }

    private static Tag tag(String key, String value) {
        Tag tag = new Tag();
        tag.setKey(key);
        tag.setValue(value);
        return tag;
    }

    @Test
    public void firstOpenCreatesSchemaWithFixedRows() {
        initialize();
        assertEquals(Arrays.asList("CoreSdkLogs", "NetworkLogs", "LocationLogs"), names("SdkLogType"));
        assertEquals(Arrays.asList("Delivered", "Opened"), names("PushNotificationStatus"));
        assertEquals("Opened", database().getPushNotificationStatusDao().getOpenedStatus().getName());
        assertEquals(0, database().getTagsDao().getCount());
    }

    @Test
    public void rowsReadBackAndRolledBackTransactionLeavesNothing() {
        initialize();
        assertTrue(database().getTagsDao().insert(tag("color", "red")));
        assertEquals("red", database().getTagsDao().getByKey("color").getValue());

        database().beginTransaction();
        assertTrue(database().getTagsDao().insert(tag("size", "L")));
        assertTrue(database().getApplicationChannelsDao().replace(Arrays.asList("news", "sports")));
        database().rollbackTransaction();

        assertNull(database().getTagsDao().getByKey("size"));
        // A count of 1 shows that the color row, written before beginTransaction, survived the
        // rollback.
        assertEquals(1, database().getTagsDao().getCount());
        assertEquals(0, database().getApplicationChannelsDao().getCount());
    }

    @Test
    public void upgradeFromVersionOneAddsTags() throws Exception {
        // A version 1 database: the current schema without the Tags table.
        initialize();
        runStartedServices();
        WelleVik.uninitialize();
        // With the SDK uninitialized the file is opened directly. The Tags table is dropped and
        // the stored schema version set to 1, so the next initialize must add Tags again before
        // the insert below can succeed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath(DatabaseManager.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP TABLE " + Tag.TABLE_NAME);
        db.setVersion(1);
        db.close();

        initialize();
        assertTrue(database().getTagsDao().insert(tag("color", "red")));
        assertEquals("red", database().getTagsDao().getByKey("color").getValue());
    }

    @Test
    public void resetEmptiesDataTablesAndKeepsFixedRows() {
        initialize();
        database().getTagsDao().insert(tag("color", "red"));
        database().getApplicationChannelsDao().replace(Arrays.asList("news"));

        assertTrue(database().reset());
        assertEquals(0, database().getTagsDao().getCount());
        assertEquals(0, database().getApplicationChannelsDao().getCount());
        // 3 and 2 are the fixed rows seeded on first open, and reset leaves them in place.
        assertEquals(3, names("SdkLogType").size());
        assertEquals(2, names("PushNotificationStatus").size());
    }
}
