/*
 * Drives the Karaoke activity under Robolectric with shadow media players and recorders. The tests
 * cover song choice from the intent, play and pause, wrapping previous and next, seeking,
 * permission-gated recording and auto-record. They also cover the review dialog after a take, with
 * its offset and volume sliders, the save and discard paths, and release on destroy. Time moves
 * only when a test calls idle on the main looper, so polls, completions and dialog callbacks run
 * only then. pending counts the queued progress runnables, to show that one poll survives song
 * changes and none survives destroy.
 */
package com.selbetra.karaokeminangofflinedev2;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KaraokeTest {
    @Before
    public void media() {
        // Every data source reports a length of 10000 ms and no preparation delay, so songs are
        // ready at once and 5000 ms is the halfway point.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private Karaoke launch(Integer id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Karaoke.class);
        // Without the extra, the activity is expected to open the first song.
        if (id != null) intent.putExtra("id", id);
        // setup runs create, start and resume, so playback has already begun when the activity is
        // returned.
        return Robolectric.buildActivity(Karaoke.class, intent).setup().get();
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
    }

    private String title(Karaoke karaoke) {
        return ((TextView) karaoke.findViewById(R.id.lagu)).getText().toString();
    }

    static void idle(long millis) {
        // Advances the main looper clock by millis and runs every message due in that span;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records on a started song, with a file standing where the recorder writes. */
    private Karaoke recording() throws Exception {
        grant();
        Karaoke karaoke = launch(null);
        karaoke.findViewById(R.id.recorder).performClick();
        // The click fills recordingPath; creating the file there lets later checks see whether it
        // was deleted or kept.
        assertTrue(new File(karaoke.recordingPath).createNewFile());
        return karaoke;
    }

    /** Runnables of the given class waiting on the main looper. */
    static int pending(Class<? extends Runnable> runnable) {
        int count = 0;
        // Walks the main queue's linked messages through the private mMessages and next fields,
        // counting those whose callback is an instance of the given class.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            if (runnable.isInstance(message.getCallback())) count++;
        }
        return count;
    }

    private static int icon(android.view.View button) {
        // Returns the resource id the view's background drawable was created from, which tells the
        // play, pause and record icons apart.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    private List<Rekaman> saved(Karaoke karaoke) {
        // A separate helper on the same database reads what the activity saved.
        DatabaseHelper databaseHelper = new DatabaseHelper(karaoke);
        databaseHelper.open();
        return databaseHelper.getRekamanList();
    }

    private void assertWentHome(Karaoke karaoke) {
        // Leaving must both start HomeAplikasi and finish this activity.
        assertEquals(HomeAplikasi.class.getName(),
                shadowOf(karaoke).getNextStartedActivity().getComponent().getClassName());
        assertTrue(karaoke.isFinishing());
    }

    @Test
    public void playsTheSongNamedByTheIntent() {
        Karaoke karaoke = launch(1);
        assertEquals("Grup Dua - Lagu Kedua", title(karaoke));
        assertEquals("Lirik percobaan satu\nLirik percobaan dua\n",
                ((TextView) karaoke.findViewById(R.id.lirik)).getText().toString());
        assertTrue(karaoke.mediaPlayer.isPlaying());
        // Half of the 10 s song has played, so the poll should show 50, the percentage played.
        idle(5000);
        assertEquals(50, karaoke.seekBar.getProgress());

        // A launch with no id falls back to the first row.
        assertEquals("Grup Satu - Lagu Pertama", title(launch(null)));
    }

    @Test
    public void playButtonPausesAndResumes() {
        Karaoke karaoke = launch(0);
        karaoke.findViewById(R.id.play).performClick();
        assertFalse(karaoke.mediaPlayer.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon(karaoke.playButton));
        karaoke.findViewById(R.id.play).performClick();
        assertTrue(karaoke.mediaPlayer.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, icon(karaoke.playButton));
    }

    @Test
    public void previousAndNextWrapAround() {
        Karaoke karaoke = launch(0);
        // From index 0, previous wraps to the last of the three songs, and next from the last
        // wraps back to index 0.
        karaoke.findViewById(R.id.previous_song).performClick();
        assertEquals("Grup Tiga - Lagu Ketiga", title(karaoke));
        assertTrue(karaoke.mediaPlayer.isPlaying());
        karaoke.findViewById(R.id.next_song).performClick();
        assertEquals("Grup Satu - Lagu Pertama", title(karaoke));
        karaoke.findViewById(R.id.next_song).performClick();
        assertEquals("Grup Dua - Lagu Kedua", title(karaoke));
    }

    @Test
    public void touchingTheSeekBarSeeksExceptWhileRecording() throws Exception {
        Karaoke karaoke = recording();
        // The progress is set first because the seek is expected on the touch's up event, not on
        // the progress change itself.
        karaoke.seekBar.setProgress(50);
        touch(karaoke.seekBar);
        // While recording, the touch must not seek, so the player stays short of 5000 ms.
        assertTrue(karaoke.mediaPlayer.getCurrentPosition() < 5000);

        karaoke = launch(0);
        karaoke.seekBar.setProgress(50);
        touch(karaoke.seekBar);
        // When not recording, 50 percent of 10000 ms seeks to exactly 5000.
        assertEquals(5000, karaoke.mediaPlayer.getCurrentPosition());
    }

    static void touch(android.view.View view) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at (0,0) is sent; idle(0) then runs any work that event posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(0);
    }

    @Test
    public void recordButtonWithoutPermissionsOnlyAsks() {
        Karaoke karaoke = launch(0);
        karaoke.findViewById(R.id.recorder).performClick();
        // Both permissions go in one request, storage first and then audio.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO},
                shadowOf(karaoke).getLastRequestedPermission().requestedPermissions);
        assertFalse(karaoke.isRecording);
    }

    @Test
    public void recordButtonRecordsIntoTheFolderFromTheSongsStart() {
        grant();
        Karaoke karaoke = launch(0);
        // Letting the song play for 3 s first shows that recording restarts it from 0.
        idle(3000);
        karaoke.findViewById(R.id.recorder).performClick();
        idle(0);

        // The recordings folder sits under external storage and must exist once recording starts.
        File folder = new File(Environment.getExternalStorageDirectory(), "Karaoke Minang");
        assertTrue(folder.isDirectory());
        // The file name is a run of digits followed by the song title and .3gp; the path is also
        // the failure message if the match fails.
        assertTrue(karaoke.recordingPath, karaoke.recordingPath.matches(
                folder.getAbsolutePath() + "/\\d+Lagu Pertama\\.3gp"));
        ShadowMediaRecorder recorder = shadowOf(karaoke.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(karaoke.recordingPath, recorder.getOutputPath());
        assertEquals(0, karaoke.mediaPlayer.getCurrentPosition());
        assertEquals(R.drawable.record_start, icon(karaoke.recordButton));
    }

    /** Counts the recorders that the activity prepares. */
    public static class CountingKaraoke extends Karaoke {
        /**
         * Number of times MediaRecorderReady ran on this activity.
         */
        int recorders;

        @Override
        public void MediaRecorderReady() {
            recorders++;
            super.MediaRecorderReady();
        }
    }

    @Test
    public void autoRecordStartsWithEverySong() throws Exception {
        grant();
        // Stored before launch, so the first song already records during setup.
        new Preferences(RuntimeEnvironment.getApplication()).setAutorekam(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountingKaraoke.class).putExtra("id", 2);
        CountingKaraoke karaoke = Robolectric.buildActivity(CountingKaraoke.class, intent).setup().get();
        assertTrue(karaoke.isRecording);
        String cancelled = karaoke.recordingPath;
        // id 2 is the third row, Lagu Ketiga.
        assertTrue(cancelled.endsWith("Lagu Ketiga.3gp"));
        assertTrue(new File(cancelled).createNewFile());

        // Cancelling the take through next deletes it and records the next song once.
        karaoke.findViewById(R.id.next_song).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(new File(cancelled).exists());
        assertTrue(karaoke.isRecording);
        assertTrue(karaoke.recordingPath.endsWith("Lagu Pertama.3gp"));
        // One recorder for the first song and one for the next; a third would mean the next song
        // was started twice.
        assertEquals(2, karaoke.recorders);
        // Exactly one progress poll is queued, so switching songs did not leave a second poll
        // running.
        assertEquals(1, pending(Karaoke.ProgressRunnable.class));
    }

    @Test
    public void endingATakeReviewsItAndSimpanSavesIt() throws Exception {
        Karaoke karaoke = recording();
        // The second click ends the take: the icon returns to record_stop, the recorder is
        // released and both review players start.
        karaoke.findViewById(R.id.recorder).performClick();

        assertEquals(R.drawable.record_stop, icon(karaoke.recordButton));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(karaoke.mediaRecorder).getState());
        assertTrue(karaoke.mediaPlayer1.isPlaying());
        assertTrue(karaoke.mediaPlayer2.isPlaying());
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals("Grup Satu - Lagu Pertama",
                ((TextView) review.findViewById(R.id.lagu)).getText().toString());
        // simpan stores the take and then leaves for home.
        review.findViewById(R.id.simpan).performClick();

        List<Rekaman> saved = saved(karaoke);
        assertEquals(1, saved.size());
        Rekaman rekaman = saved.get(0);
        assertEquals("Grup Satu", rekaman.getBand());
        assertEquals("Lagu Pertama", rekaman.getLagu());
        assertEquals(karaoke.recordingPath, rekaman.getPathRekaman());
        // The music path is the song's audio asset name, while the voice path is the recorded
        // file.
        assertEquals("lagu1.wav", rekaman.getPathMusik());
        // Untouched sliders save offset 0 and both volumes at 90.
        assertEquals("0", rekaman.getKecepatanVokal());
        assertEquals("90", rekaman.getVolMusik());
        assertEquals("90", rekaman.getVolSuara());
        assertTrue(rekaman.getTanggal().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertWentHome(karaoke);
    }

    @Test
    public void reviewSlidersSetOffsetAndVolumes() throws Exception {
        Karaoke karaoke = recording();
        karaoke.findViewById(R.id.play).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        android.widget.SeekBar offset = review.findViewById(R.id.kecepatansuara);
        android.widget.SeekBar music = review.findViewById(R.id.volumemusik);
        // The offset slider starts at 10, which is stored as 0 steps; setting it to 12 is
        // therefore stored as 2.
        assertEquals(10, offset.getProgress());
        offset.setProgress(12);
        // A music slider value of 49 is stored as 50, one more than the slider.
        music.setProgress(49);
        touch(offset);
        touch(music);

        // Two steps of 100 ms each put mediaPlayer2 200 ms ahead of mediaPlayer1, within 20 ms.
        assertEquals(200, karaoke.mediaPlayer2.getCurrentPosition() - karaoke.mediaPlayer1.getCurrentPosition(), 20);
        // Volume 50 maps to 1 - ln 50 / ln 100, about 0.15, on mediaPlayer1.
        assertEquals(1 - Math.log(50) / Math.log(100), shadowOf(karaoke.mediaPlayer1).getLeftVolume(), 1e-6);
        review.findViewById(R.id.simpan).performClick();
        Rekaman rekaman = saved(karaoke).get(0);
        assertEquals("2", rekaman.getKecepatanVokal());
        assertEquals("50", rekaman.getVolMusik());
    }

    @Test
    public void theSongsEndEndsTheTakeAndDeleteDiscardsIt() throws Exception {
        Karaoke karaoke = recording();
        // 11 s runs past the 10 s length, so the song's completion is expected to end the take and
        // open the review.
        idle(11000);
        assertFalse(karaoke.isRecording);

        // delete in the review removes the file, stores nothing and goes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertFalse(new File(karaoke.recordingPath).exists());
        assertTrue(saved(karaoke).isEmpty());
        assertWentHome(karaoke);
    }

    @Test
    public void aTakeThatCannotBeOpenedIsNotReviewed() throws Exception {
        Karaoke karaoke = recording();
        // Opening the recorded file now throws, so the stop click must toast the exception text,
        // play nothing and show no review.
        ShadowMediaPlayer.addException(DataSource.toDataSource(karaoke.recordingPath), new IOException("kosong"));
        karaoke.findViewById(R.id.recorder).performClick();
        assertFalse(karaoke.isRecording);
        assertEquals("java.io.IOException: kosong", ShadowToast.getTextOfLatestToast());
        assertFalse(karaoke.mediaPlayer1.isPlaying());
        // Robolectric clears dialogs between tests, so null here means that no dialog was shown in
        // this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingWhileRecordingAsksToDeleteTheTake() throws Exception {
        Karaoke karaoke = recording();
        karaoke.findViewById(R.id.next_song).performClick();
        // Pressing next while recording asks before discarding the take; the negative answer keeps
        // both the take and the current song.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hapus rekaman ?",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(karaoke.isRecording);
        assertEquals("Grup Satu - Lagu Pertama", title(karaoke));

        // System back asks the same question; the positive answer stops and releases the recorder,
        // deletes the file and goes home.
        karaoke.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(karaoke.isRecording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(karaoke.mediaRecorder).getState());
        assertFalse(new File(karaoke.recordingPath).exists());
        assertWentHome(karaoke);
    }

    @Test
    public void backWhenNotRecordingStopsAndGoesHome() {
        Karaoke karaoke = launch(0);
        karaoke.findViewById(R.id.back).performClick();
        assertFalse(karaoke.mediaPlayer.isPlaying());
        assertWentHome(karaoke);
    }

    @Test
    public void destroyReleasesThePlayersAndDropsThePoll() {
        ActivityController<Karaoke> controller = Robolectric.buildActivity(Karaoke.class).setup();
        Karaoke karaoke = controller.get();
        controller.destroy();
        // After destroy no progress poll may remain queued, and all three players must be
        // released, which their END state shows.
        assertEquals(0, pending(Karaoke.ProgressRunnable.class));
        for (MediaPlayer player : new MediaPlayer[]{karaoke.mediaPlayer, karaoke.mediaPlayer1, karaoke.mediaPlayer2}) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }
}
