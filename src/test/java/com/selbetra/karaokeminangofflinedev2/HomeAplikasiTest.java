/*
 * Drives HomeAplikasi under Robolectric. It checks that the test data.csv yields three list
 * titles, that a tap starts Karaoke with the tapped position as id, and that the auto-record
 * checkbox both shows and writes the stored preference.
 */
package com.selbetra.karaokeminangofflinedev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starting the app: `mvn test -Dtest=HomeAplikasiTest` launches the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAplikasiTest {
    @Test
    public void listsSongsAndOpensTheTappedOne() {
        HomeAplikasi home = Robolectric.setupActivity(HomeAplikasi.class);
        ListView songs = home.findViewById(R.id.daftarlagu);
        // The test assets hold three data rows after the header.
        assertEquals(3, songs.getAdapter().getCount());
        assertEquals("Grup Satu - Lagu Pertama", songs.getAdapter().getItem(0));

        shadowOf(songs).performItemClick(1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Karaoke.class.getName(), intent.getComponent().getClassName());
        // Position 1 is passed unchanged; -1 would mean the extra was missing.
        assertEquals(1, intent.getIntExtra("id", -1));
    }

    @Test
    public void checkboxShowsAndSetsAutoRecord() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        // The value is stored before the activity starts, so the box must show it checked; the
        // click then flips the box and writes false.
        preferences.setAutorekam(true);
        CheckBox autorekam = Robolectric.setupActivity(HomeAplikasi.class).findViewById(R.id.autorekam);
        assertTrue(autorekam.isChecked());
        autorekam.performClick();
        assertFalse(preferences.getAutoRekam());
    }
}
