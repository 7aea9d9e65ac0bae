package com.selbetra.karaokeminangofflinedev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selbetra.karaokeminangofflinedev2.model.Rekaman;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starting the app: `mvn test -Dtest=HomeAplikasiTest` launches the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAplikasiTest {
    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void listsSongsAndOpensTheTappedOne() {
        HomeAplikasi home = Robolectric.setupActivity(HomeAplikasi.class);
        ListView songs = home.findViewById(R.id.daftarlagu);
        assertEquals(3, songs.getAdapter().getCount());
        assertEquals("Grup Satu - Lagu Pertama", songs.getAdapter().getItem(0));

        shadowOf(songs).performItemClick(1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Karaoke.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("id", -1));
    }

    @Test
    public void showsSavedTakesAndSetsAutoRecord() {
        Rekaman rekaman = new Rekaman();
        rekaman.setBand("Grup Dua");
        rekaman.setLagu("Lagu Kedua");
        DatabaseHelper databaseHelper = new DatabaseHelper(Robolectric.buildActivity(HomeAplikasi.class).get());
        databaseHelper.open();
        databaseHelper.insertRekaman(rekaman);
        databaseHelper.closeDB();

        HomeAplikasi home = Robolectric.setupActivity(HomeAplikasi.class);
        ListView takes = home.findViewById(R.id.list);
        assertEquals("Lagu Kedua", ((Rekaman) takes.getAdapter().getItem(0)).getLagu());

        ((CheckBox) home.findViewById(R.id.autorekam)).performClick();
        assertTrue(new Preferences(home).getAutoRekam());
    }
}
