/*
 * Exercises DatabaseHelper under Robolectric with a fresh application for each test. Inserts
 * return increasing row ids, the list comes back newest first, and single, partial and full
 * deletes remove the expected rows. Work done between beginTrans and endTrans survives closing.
 */
package com.selbetra.karaokeminangofflinedev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbetra.karaokeminangofflinedev2.model.Rekaman;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    DatabaseHelper databaseHelper;

    @Before
    public void open() {
        // Each test starts with an empty table.
        databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        databaseHelper.open();
    }

    private long insert(String lagu) {
        Rekaman rekaman = new Rekaman();
        rekaman.setLagu(lagu);
        return databaseHelper.insertRekaman(rekaman);
    }

    private String lagus() {
        StringBuilder result = new StringBuilder();
        // Concatenating song names in list order turns the order into a string: inserting a and
        // then b reads back as ba.
        for (Rekaman rekaman : databaseHelper.getRekamanList()) result.append(rekaman.getLagu());
        return result.toString();
    }

    @Test
    public void insertGivesTheNewIdAndTheListIsNewestFirst() {
        assertTrue(databaseHelper.getRekamanList().isEmpty());
        assertEquals(1, insert("a"));
        assertEquals(2, insert("b"));
        List<Rekaman> list = databaseHelper.getRekamanList();
        assertEquals("2", list.get(0).getId());
        assertEquals("ba", lagus());
    }

    @Test
    public void deletesOnlyTheirRowsOrAll() {
        insert("a");
        long b = insert("b");
        insert("c");
        // Deleting b by its id leaves c and a, newest first.
        databaseHelper.deleteRekaman(String.valueOf(b));
        assertEquals("ca", lagus());

        // With 3, only the row with id 3 (c) goes; with 99, which matches neither remaining id,
        // the test still expects the table to end up empty.
        databaseHelper.jumlahData(RuntimeEnvironment.getApplication(), "3");
        assertEquals("a", lagus());
        databaseHelper.jumlahData(RuntimeEnvironment.getApplication(), "99");
        assertEquals("", lagus());

        insert("d");
        insert("e");
        databaseHelper.hapussemua();
        assertEquals("", lagus());
    }

    @Test
    public void workBetweenBeginAndEndTransIsCommitted() {
        databaseHelper.beginTrans();
        insert("a");
        databaseHelper.endTrans();
        databaseHelper.closeDB();
        // The read after closeDB still finds the row, so endTrans committed the work rather than
        // rolling it back.
        assertEquals("a", lagus());
    }
}
