/*
 * Seeds the database with two saved takes that have temporary voice files, then checks the
 * saved-takes list in HomeAplikasi and playback in PlayRekaman. Take A is stored with music volume
 * 50 and take B with 90, so offset and volume tell the two takes apart. PlayRekaman's id extra
 * acts as a position in the newest-first list: 0 opens B and 1 opens A. Timing checks advance the
 * main looper with idle and allow 20 ms of slack.
 */
package com.selbetra.karaokeminangofflinedev2;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.selbetra.karaokeminangofflinedev2.KaraokeTest.idle;
import static com.selbetra.karaokeminangofflinedev2.KaraokeTest.pending;
import static com.selbetra.karaokeminangofflinedev2.KaraokeTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetra.karaokeminangofflinedev2.model.Rekaman;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * The saved takes: RekamanGueFragment inside HomeAplikasi, and PlayRekaman.
 */
@RunWith(RobolectricTestRunner.class)
public class RekamanTest {
    File voiceA, voiceB;

    /** Take A (offset +2 steps) is saved before take B (offset -3 steps), so B is listed first. */
    @Before
    public void twoTakes() throws Exception {
        // Real temporary files, so deletion can be checked with exists.
        voiceA = File.createTempFile("suara", ".3gp");
        voiceB = File.createTempFile("suara", ".3gp");
        // The voices last 5 s, the songs 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
                dataSource.equals(DataSource.toDataSource(voiceA.getPath()))
                        || dataSource.equals(DataSource.toDataSource(voiceB.getPath())) ? 5000 : 10000, 0));
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        databaseHelper.open();
        databaseHelper.insertRekaman(take("Grup Satu", "Lagu Pertama", voiceA, "lagu1.wav", "2", "50"));
        databaseHelper.insertRekaman(take("Grup Dua", "Lagu Kedua", voiceB, "lagu2.wav", "-3", "90"));
        databaseHelper.closeDB();
    }

    private static Rekaman take(String band, String lagu, File voice, String musik, String kecepatan, String volume) {
        Rekaman rekaman = new Rekaman();
        rekaman.setBand(band);
        rekaman.setLagu(lagu);
        rekaman.setPathRekaman(voice.getPath());
        rekaman.setPathMusik(musik);
        rekaman.setKecepatanVokal(kecepatan);
        rekaman.setVolMusik(volume);
        // Both takes share a voice volume of 90; only the music volume and the offset differ.
        rekaman.setVolSuara("90");
        // A fixed stamp, so the list row's date can be compared exactly.
        rekaman.setTanggal("2026-12-18 10:00:00");
        return rekaman;
    }

    /**
     * Presses a button of the latest alert and then lets the work it posted run.
     */
    private static void choose(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    private PlayRekaman play(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRekaman.class).putExtra("id", id);
        return Robolectric.buildActivity(PlayRekaman.class, intent).setup().get();
    }

    private static String title(PlayRekaman playRekaman) {
        return ((TextView) playRekaman.findViewById(R.id.lagu)).getText().toString();
    }

    @Test
    public void theListShowsTakesNewestFirst() {
        ListView list = Robolectric.setupActivity(HomeAplikasi.class).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a new row; row 0 is B, the later insert.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lagu Kedua", ((TextView) row.findViewById(R.id.lagu)).getText().toString());
        assertEquals("Grup Dua", ((TextView) row.findViewById(R.id.band)).getText().toString());
        assertEquals("2026-12-18 10:00:00", ((TextView) row.findViewById(R.id.tanggal)).getText().toString());
    }

    @Test
    public void hapusRekamanDeletesTheRowAndWithPermissionsTheFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        ListView list = Robolectric.setupActivity(HomeAplikasi.class).findViewById(R.id.list);
        // Item 0 is take B; the positive button is the delete choice.
        shadowOf(list).performItemClick(0);
        choose(DialogInterface.BUTTON_POSITIVE);

        // The toast names the deleted take as song - band.
        assertEquals("Rekaman Lagu Kedua - Grup Dua Dihapus", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lagu Pertama", ((Rekaman) list.getAdapter().getItem(0)).getLagu());
        // With permissions granted, B's voice file is removed and A's file stays.
        assertFalse(voiceB.exists());
        assertTrue(voiceA.exists());
    }

    @Test
    public void hapusRekamanWithoutPermissionsAsksAndKeepsTheFile() {
        HomeAplikasi home = Robolectric.setupActivity(HomeAplikasi.class);
        ListView list = home.findViewById(R.id.list);
        // Item 1 is take A; without storage permission its row is still deleted, but the file
        // stays and storage permission is requested.
        shadowOf(list).performItemClick(1);
        choose(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Lagu Kedua", ((Rekaman) list.getAdapter().getItem(0)).getLagu());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(voiceA.exists());
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void putarRekamanOpensPlayRekamanOnThatTake() {
        HomeAplikasi home = Robolectric.setupActivity(HomeAplikasi.class);
        shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(1);
        // The negative button plays the take, with the list position 1 as the extra.
        choose(DialogInterface.BUTTON_NEGATIVE);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayRekaman.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("id", -1));
    }

    @Test
    public void playsTheVoiceOverItsSongAtTheStoredOffsetAndVolumes() {
        PlayRekaman playRekaman = play(1);
        // idle(0) lets the start-up work the activity posted run.
        idle(0);
        assertEquals("Grup Satu - Lagu Pertama", title(playRekaman));
        assertTrue(playRekaman.vocalPlayer.isPlaying());
        assertTrue(playRekaman.musicPlayer.isPlaying());
        // +2 steps: the voice runs 200 ms ahead of the music.
        assertEquals(200, playRekaman.vocalPlayer.getCurrentPosition() - playRekaman.musicPlayer.getCurrentPosition(), 20);
        // Music volume 50 gives about 0.15 and voice volume 90 gives exactly 0.5; both fit 1 -
        // ln(100 - v) / ln 100.
        assertEquals(1 - Math.log(50) / Math.log(100), shadowOf(playRekaman.musicPlayer).getLeftVolume(), 1e-6);
        assertEquals(1 - Math.log(10) / Math.log(100), shadowOf(playRekaman.vocalPlayer).getLeftVolume(), 1e-6);
        // Two seconds later the poll reports the voice's position as a share of its 5 s length.
        idle(2000);
        // Polled at 2 s, when the voice is at 2.2 s of its 5 s.
        assertEquals(44, playRekaman.seekBar.getProgress(), 1);
    }

    @Test
    public void controlsPauseWrapSeekAndStop() {
        PlayRekaman playRekaman = play(0);
        // One press pauses both players and clears the pause-icon flag; a second press resumes
        // both.
        playRekaman.findViewById(R.id.play).performClick();
        assertFalse(playRekaman.vocalPlayer.isPlaying());
        assertFalse(playRekaman.musicPlayer.isPlaying());
        assertFalse(playRekaman.showingPause);
        playRekaman.findViewById(R.id.play).performClick();
        idle(0);
        assertTrue(playRekaman.vocalPlayer.isPlaying());
        assertTrue(playRekaman.showingPause);
        // Resuming keeps take B's offset: the music stays 300 ms ahead.
        assertEquals(300, playRekaman.musicPlayer.getCurrentPosition() - playRekaman.vocalPlayer.getCurrentPosition(), 20);

        // With only two takes, previous from B wraps to A and next wraps back to B.
        playRekaman.findViewById(R.id.previous_song).performClick();
        assertEquals("Grup Satu - Lagu Pertama", title(playRekaman));
        playRekaman.findViewById(R.id.next_song).performClick();
        assertEquals("Grup Dua - Lagu Kedua", title(playRekaman));
        // Still exactly one poll queued after two switches.
        assertEquals(1, pending(PlayRekaman.ProgressRunnable.class));

        // -3 steps: the music is moved 300 ms ahead of the voice.
        playRekaman.seekBar.setProgress(40);
        touch(playRekaman.seekBar);
        // 40 percent of the 5 s voice is 2000 ms; the music is placed 300 ms later, at 2300.
        assertEquals(2000, playRekaman.vocalPlayer.getCurrentPosition(), 20);
        assertEquals(2300, playRekaman.musicPlayer.getCurrentPosition(), 20);

        // Four seconds from 2 s runs past the voice's 5 s end, so both players are expected to
        // have stopped with the play icon showing.
        idle(4000);
        assertFalse(playRekaman.vocalPlayer.isPlaying());
        assertFalse(playRekaman.musicPlayer.isPlaying());
        assertFalse(playRekaman.showingPause);

        // Play again, then the back button stops both players and finishes the activity.
        playRekaman.findViewById(R.id.play).performClick();
        playRekaman.findViewById(R.id.back).performClick();
        assertFalse(playRekaman.vocalPlayer.isPlaying());
        assertFalse(playRekaman.musicPlayer.isPlaying());
        assertTrue(playRekaman.isFinishing());
    }

    @Test
    public void withSpeedVoiceOffBothSeekTogetherAndSystemBackCloses() {
        // Writes the speedvoice flag straight into the setting preferences file, so the stored
        // offset is not applied.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putBoolean("speedvoice", false).commit();
        PlayRekaman playRekaman = play(1);
        playRekaman.seekBar.setProgress(20);
        touch(playRekaman.seekBar);
        // 20 percent of 5000 ms puts both players at 1000 ms with no offset between them.
        assertEquals(1000, playRekaman.vocalPlayer.getCurrentPosition(), 20);
        assertEquals(1000, playRekaman.musicPlayer.getCurrentPosition(), 20);

        // System back also stops playback and closes the activity.
        playRekaman.onBackPressed();
        assertFalse(playRekaman.vocalPlayer.isPlaying());
        assertTrue(playRekaman.isFinishing());
    }

    @Test
    public void aTakeWhoseVoiceCannotBeOpenedIsNotPlayed() {
        // The voice source throws when opened; a toast shows the exception and the music is never
        // started.
        ShadowMediaPlayer.addException(DataSource.toDataSource(voiceA.getPath()), new IOException("hilang"));
        PlayRekaman playRekaman = play(1);
        assertEquals("java.io.IOException: hilang", ShadowToast.getTextOfLatestToast());
        assertFalse(playRekaman.musicPlayer.isPlaying());
    }

    @Test
    public void destroyReleasesBothPlayersAndDropsThePoll() {
        ActivityController<PlayRekaman> controller = Robolectric.buildActivity(PlayRekaman.class).setup();
        controller.destroy();
        // After destroy no poll is queued, and both players are released.
        assertEquals(0, pending(PlayRekaman.ProgressRunnable.class));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(controller.get().vocalPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(controller.get().musicPlayer).getState());
    }
}
