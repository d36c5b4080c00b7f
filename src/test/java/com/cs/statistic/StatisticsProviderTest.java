package com.cs.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The statistics provider that the application names at its start keeps the rows handed to it
 * and answers queries, updates and deletes on them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsProviderTest {

    @Test
    public void theProviderKeepsWhatIsInsertedAndAnswersQueries() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues record = new ContentValues();
        record.put("log_id", 19);
        record.put("fun_id", 101);
        record.put("data", "open||shelf");
        assertEquals(StaticDataContentProvider.statisticsUri, resolver.insert(StaticDataContentProvider.statisticsUri, record));

        ContentValues id = new ContentValues();
        id.put("key", "go_id");
        id.put("value", "first");
        resolver.insert(StaticDataContentProvider.keyValueUri, id);
        id.put("value", "second");
        resolver.insert(StaticDataContentProvider.keyValueUri, id);
        Cursor values = resolver.query(StaticDataContentProvider.keyValueUri, new String[] { "value" }, "key=?",
                new String[] { "go_id" }, null);
        assertEquals(1, values.getCount());
        values.moveToFirst();
        assertEquals("second", values.getString(0));

        ContentValues sent = new ContentValues();
        sent.put("data", "sent");
        assertEquals(1, resolver.update(StaticDataContentProvider.statisticsUri, sent, "fun_id=?", new String[] { "101" }));
        Cursor records = resolver.query(StaticDataContentProvider.statisticsUri, new String[] { "data" }, null, null, null);
        assertTrue(records.moveToFirst());
        assertEquals("sent", records.getString(0));
        assertEquals(1, resolver.delete(StaticDataContentProvider.statisticsUri, "fun_id=?", new String[] { "101" }));
        assertFalse(resolver.query(StaticDataContentProvider.statisticsUri, null, null, null, null).moveToFirst());
    }
}
