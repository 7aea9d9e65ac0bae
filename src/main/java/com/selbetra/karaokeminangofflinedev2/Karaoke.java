/*
 * Plays a bundled karaoke song from the app's assets, shows its lyrics, and can record the
 * microphone to external storage while the song plays. onCreate reads the song list from a CSV
 * asset, picks the entry given by the intent's "id" extra and starts it. updateSeekProgress then polls every
 * second to move the seek bar and to notice when the song ends. Recording starts in startRecording and
 * ends in stopRecording, which either shows an interstitial (whose close calls startReview) or calls
 * startReview directly. startReview replays music and recording side by side and opens a dialog
 * to tune vocal offset and volumes before the take is saved or deleted. The three players, the
 * handler, isRecording, recordingPath, songIndex and lagu are shared by all these paths.
 */
package com.selbetra.karaokeminangofflinedev2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selbetra.karaokeminangofflinedev2.model.Lagu;
import com.selbetra.karaokeminangofflinedev2.model.Rekaman;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Karaoke extends AppCompatActivity {
    Preferences preferences;
    DatabaseHelper databaseHelper;
    ImageView img;
    TextView songTitle, lyrics;
    SeekBar seekBar;

    Lagu lagu;
    String recordingPath = null;
    /**
     * Length of the current song in milliseconds, read by playMusic after prepare; the seek bar
     * math divides by it.
     */
    int duration;
    /**
     * Number of song rows read from the CSV, header excluded; prev and next wrap around using it.
     */
    int songCount;
    /**
     * Slider values in the range 1 to 100, starting at 90; they persist across review dialogs
     * within this activity and are turned into gains by setPlayerVolume.
     */
    int musicVolume = 90, voiceVolume = 90;
    /**
     * Offset steps for the recording, taken as the dialog slider's progress minus 10, so progress
     * 10 means no shift.
     */
    int vocalSpeed = 0;

    /**
     * Mirrors the play button icon: true while the pause icon shows; togglePlayback uses it to choose
     * between pausing and resuming.
     */
    boolean isPlaying = true;
    /**
     * Starts true so the first playMusic skips reset; afterwards it stays false so every later
     * song resets the player, since MediaPlayer only accepts a new data source in its idle state.
     */
    boolean firstPlay = true;
    boolean flag = false;
    /**
     * True from the moment startRecording starts the recorder until stopRecording or the cancel dialog
     * stops it; back, prev and next ask for confirmation while it is set.
     */
    boolean isRecording = false;
    /**
     * Top of the scale used by the logarithmic volume curve in setPlayerVolume.
     */
    public static final int MAX_VOLUME = 100;

    int checkk = 0;
    /**
     * Position of the current song in lagus, taken from the intent extra and moved by prev and
     * next.
     */
    int songIndex;

    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * mediaPlayer plays the song live; mediaPlayer1 replays the music track and mediaPlayer2 the
     * recorded voice during review, so review playback never touches the live player's state.
     */
    MediaPlayer mediaPlayer, mediaPlayer1, mediaPlayer2;
    MediaRecorder mediaRecorder;
    /**
     * Single handler for both one-second polling loops, so clearing it in stopAndGoHome stops
     * both.
     */
    Handler handler = new Handler();
    List<Lagu> lagus;
    AnimationDrawable animationDrawable;
    Button backButton, previousButton, playButton, nextButton;
    Button recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.karaoke);

        // Memanggil database helper
        databaseHelper = new DatabaseHelper(this);
        // Memanggil preferences
        preferences = new Preferences(this);
        // Load Ads
        admobBannerAds();

        // deklarasi imageview
        img = findViewById(R.id.imgbg);

        // inisialisasi Interstitial Ads
        interstitialAd = new InterstitialAd(this);
        // set admob interstial id, ambil dari
        // preferences
        interstitialAd.setAdUnitId(preferences.getInterstialadmobid());
        // Buat permintaan iklan ke admob dari
        // setting default
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts here so the interstitial may be ready when a recording ends; stopRecording
        // only shows it if it has finished loading.
        interstitialAd.loadAd(adRequest);

        // inisialisasi array lagu
        lagus = new ArrayList<>();
        // inisialisasi mediaplayer
        mediaPlayer = new MediaPlayer();
        // Created once and reused; each review prepares them with new data sources.
        mediaPlayer1 = new MediaPlayer();
        mediaPlayer2 = new MediaPlayer();

        // deklarasi seekbar
        seekBar = findViewById(R.id.seekBar);
        // set seekbar max default ke 99
        seekBar.setMax(99);

        // deklarasi button
        //back
        backButton = findViewById(R.id.back);
        //previous
        previousButton = findViewById(R.id.previous_song);
        // play
        playButton = findViewById(R.id.play);
        //next
        nextButton = findViewById(R.id.next_song);
        //button rekaman
        recordButton = findViewById(R.id.recorder);

        // deklarasi textview
        songTitle = findViewById(R.id.lagu);
        // deklarasi textview
        lyrics = findViewById(R.id.lirik);
        // set scroll textview
        lyrics.setMovementMethod(new ScrollingMovementMethod());

        // panggil method yang di perlukan
        // dan memanggil extra dari intent
        songIndex = getSelectedId();
        // getSelectedId must run first because caridata picks the song by songIndex; loading also
        // starts playback through startSelectedSong.
        loadSongList();
        klikListener();
        setSeekBarListener();
        // Attaches the interstitial listener whose close event starts review playback.
        setInterstitialListener();

        //animasi background
        animationDrawable = (AnimationDrawable) img.getDrawable();
        // The cast throws ClassCastException unless the background image's drawable is an
        // AnimationDrawable.
        animationDrawable.start();
    }

    /**
     * Builds a standard banner ad in code, adds it to the layoutadView container, loads it with a
     * default request and attaches a listener whose callbacks are all empty.
     */
    public void admobBannerAds() {
        LinearLayout linearLayout = findViewById(R.id.layoutadView);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        adView = new AdView(Karaoke.this);
        adView.setLayoutParams(lp);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(preferences.getAdmobBannerId());
        linearLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new BannerAdListener(this));
    }

    /**
     * Local time as text in the form year-month-day hour:minute:second, stored as the recording's
     * tanggal.
     */
    public String getDateNow() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    /**
     * The seek bar is moved by touch, not by its change listener, so programmatic updates from
     * updateSeekProgress never trigger a seek.
     */
    private void setSeekBarListener() {
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Seeking is ignored while recording so the take stays aligned with the song's
                // start. Example: duration 245678 ms gives 2456 ms per step after integer
                // division, so progress 50 seeks to 122800 ms.
                if(!isRecording)
                    mediaPlayer.seekTo((duration / 100) * seekBar.getProgress());
                // Returning false lets the SeekBar still process the touch and move its thumb.
                return false;
            }
        });
    }

    // Baca data dari file csv
    private void loadSongList() {
        // Any failure while reading the list or starting the first song is only printed; lagu
        // stays unset if it happens before the song is chosen.
        try {
            caridata(getApplicationContext(), "data.csv");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
// Baca data dari file csv
    private void caridata(Context context, String filename) throws Throwable {

        // The first row is a header and is skipped through firstLine.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
        String line;
        Boolean firstLine = true;

        while ((line = bufferedReader.readLine()) != null) {
            if (firstLine) {
                firstLine = false;
                continue;
            }
            // With a limit of 5 the fifth field keeps any remaining commas, e.g. "a,b,c,d,e,f"
            // gives tokens[4] = "e,f"; a row with fewer than four commas throws
            // ArrayIndexOutOfBoundsException, which loadSongList catches.
            String[] tokens = line.split(",", 5);

            //read data
            lagus.add(new Lagu(tokens[0], tokens[1],
                    tokens[2], tokens[3],
                    tokens[4]));
        }

        bufferedReader.close();
        songCount = lagus.size();
        // songIndex must lie between 0 and songCount - 1, otherwise get throws and the song never
        // starts.
        lagu = lagus.get(songIndex);
        // Starts the chosen song and fills the title and lyrics views.
        startSelectedSong();
    }

    // Implementasi iklan interstial
    private void setInterstitialListener() {
        // Only onAdClosed does work; the other callbacks just log.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
                // When the interstitial shown at the end of a recording closes, review playback
                // starts here instead of in stopRecording.
                startReview();
            }
        });
    }

    /**
     * Shows the interstitial only when it has finished loading; otherwise nothing happens.
     */
    private void showInterstitial(){
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    // Method memutar musik dari assets
    public void playMusic(String fileName) {
        // reset mediaplayer jika mediaplayer sudah pernah dipakai
        if (!firstPlay) mediaPlayer.reset();
        // Assets are opened through a file descriptor, so the player needs the offset and length
        // of the song inside the package as well as the descriptor. After prepare the song starts,
        // duration is read for the seek math, updateSeekProgress starts the one-second polling, and with
        // auto-record enabled in preferences a recording begins immediately unless one is already
        // running. Pending polls are dropped first so only one poll chain follows the song.
        try {
            // Buka file dari assets
            AssetFileDescriptor descriptor = getApplicationContext().getAssets().openFd(fileName);
            // persiapan sumber data dan set data
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // tutup
            descriptor.close();
            // bersiap
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // The exception text is shown to the user as a long toast.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        //mulai memutar
        mediaPlayer.start();
        // tandai agar mediaplayer di-reset saat lagu berikutnya
        firstPlay = false;
        //ambil durasi musik
        duration = mediaPlayer.getDuration();
        //call method lagi
        handler.removeCallbacksAndMessages(null);
        updateSeekProgress();

        // jika auto rekam menyala cek perizinan dan mulai rekam otomatis
        if(preferences.getAutoRekam() && !isRecording)
            startRecording();
    }

    //ambil ekstra id dari intent
    private int getSelectedId() {
        // Falls back to 0, the first CSV row, when the intent carries no "id" extra.
        return getIntent().getIntExtra("id", 0);
    }

    // baca file lirik dari assets dan tampilkan sebagai text
    private void startSelectedSong() throws Throwable {
        // set nama ke text view
        //play music
        playMusic(lagu.getPath());
        // playMusic has already started the song at this point; the title is shown as band, a dash
        // and song name.
        songTitle.setText(lagu.getBand() + " - " + lagu.getLagu());

        // set lirik karaoke
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;

        // Lyrics are read from the lirik folder in assets, using the file name stored for the
        // song.
        try {
            // Buka file dari assets
            // perlu folder baru di assets
            bufferedReader = new BufferedReader(new InputStreamReader(getAssets()
                    .open("lirik/" + lagu.getLirik())));

            String string;
            // looping lirik
            while ((string = bufferedReader.readLine()) != null) {
                // readLine strips line terminators, so a newline is added back to keep the
                // original line breaks.
                stringBuilder.append(string).append('\n');
            }
        } catch (IOException e) {
            // On failure the view gets whatever was read before the error, possibly nothing.
            Toast.makeText(getApplicationContext(), "Error reading file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            // Runs in finally so every song change, even a failed one, resets the lyrics scroll to
            // the top.
            lyrics.scrollTo(0, 0);
            lyrics.setText(stringBuilder);
        }
    }

    /**
     * Leaves the screen: stops whichever players are still running, drops all pending poll
     * runnables (a null token removes every callback and message of the handler), opens
     * HomeAplikasi and finishes this activity.
     */
    private void stopAndGoHome() {
        // memberhentikan mediaplayer jika masih main
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (mediaPlayer1.isPlaying()) {
            mediaPlayer1.stop();
        }

        if (mediaPlayer2.isPlaying()) {
            mediaPlayer2.stop();
        }

        // menghentikan runable/handler
        handler.removeCallbacksAndMessages(null);
        //intent ke halaman utama/home aplikasi
        Intent intent = new Intent(getApplicationContext(), HomeAplikasi.class);
        startActivity(intent);
        Karaoke.this.finish();
    }

    // implementasi button listener
    public void klikListener() {
        // Back button: while recording it asks for confirmation, otherwise it leaves at once.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // jika rekaman tidak berhenti
                // muncul alert
                // selain itu langsung
                // balik ke halaman utama
                if (isRecording) {
                    alertCancelRecord("back");
                } else {
                    stopAndGoHome();
                }
            }
        });

        // Previous song, with the same confirmation rule as back.
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // jika rekaman tidak berhenti
                // muncul alert
                // selain itu langsung
                // lagu sebelumnya

                if (isRecording) {
                    alertCancelRecord("prev");
                } else {
                    try {
                        playPrevious();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        });

        // updateSeekProgress is called after toggling because the poll stops reposting itself once the player
        // is paused, so resuming has to restart it.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                togglePlayback();
                updateSeekProgress();
            }
        });

        // Next song, with the same confirmation rule as back.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isRecording) {
                    alertCancelRecord("next");
                } else {
                    try {
                        playNext();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        });

        // Toggles recording: stops and reviews a running take, otherwise checks permissions and
        // starts one.
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(isRecording){
                    stopRecording();
                }else{
                    startRecording();
                }
            }
        });
    }

    // Implementasi alert dialog
    public void alertCancelRecord(final String statuslagu) {
        // statuslagu is one of "back", "next" or "prev" and picks where to go after Yes. Yes stops
        // and releases the recorder, restores the record button icon, navigates, then deletes the
        // cancelled take's file (prev and next may already have started a new take under a new
        // recordingPath); No only closes the dialog and recording continues.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info!!");
        builder.setCancelable(false);
        builder.setMessage("Hapus rekaman ?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isRecording = false;
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                        mediaRecorder.release();
                        startimg();
                        final String cancelledPath = recordingPath;

                        // Cek jika statuslagu back maka
                        // balik ke halaman utama
                        // selain itu balik ke lagu sebelumnya
                        // dan lagu berikutnya
                        if (statuslagu.equals("back")) {
                            stopAndGoHome();
                        } else if (statuslagu.equals("next")) {
                            try {
                                playNext();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        } else if (statuslagu.equals("prev")) {
                            try {
                                playPrevious();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                        deleteRecording(cancelledPath);
                        Toast.makeText(getApplicationContext(), "Rekaman Disimpan", Toast.LENGTH_LONG).show();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // tutup alert dialog
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * With both permissions granted it makes sure the folder exists and builds a path such as
     * folder/1234Judul.3gp from Unix seconds plus the song name, then configures and starts the
     * recorder. The song is rewound so the take begins with the music.
     */
    private void startRecording() {
        // Jika izin disetujui
        // Bikin file record
        // persiapan rekam dan
        // play musik
        // Jika izin tidak disetujui
        // Minta izin
        if (checkPermission()) {
            createFolder();
            recordingPath =
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/"
                            + Utils.getFolder(Karaoke.this)
                            + "/"
                            + String.valueOf(System.currentTimeMillis()/1000)+lagu.getLagu()+".3gp";
            MediaRecorderReady();

            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                // The flag and the record_start icon switch only once the recorder has started.
                isRecording = true;
                stopimg();
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Without permission it only asks; onRequestPermissionsResult does not start
            // recording, so the user must tap record again.
            requestPermission();
        }
    }

    /**
     * Ends a take and starts the review flow.
     */
    private void stopRecording() {
        // berhentikan proses rekam
        // set rekaman jadi false
        // set tombol rekam jadi start
        // jika musik masih main ber henti kan
        // jika iklan udah loding tampilin iklan
        // jika enggak mainin media play yang kedua

        isRecording = false;
        // After release the recorder cannot be reused, which is why MediaRecorderReady builds a
        // new one for every take.
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        startimg();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        // Either the interstitial is shown and its close starts review, or review starts right
        // away; never both.
        if (interstitialAd.isLoaded()) {
            showInterstitial();
        }else {
            startReview();
        }
    }

    // media player dua buat mutar musik dan rekaman
    // yang suaranya UDAH DI ATUR
    // kecepan dan volume musik
    private void startReview() {
        // ini buat nyetel
        // mediaplayer yang kedua
        // musik dan rekaman sama diatas
        try {
            // The recording file and the song asset are prepared on separate players so they can
            // be balanced independently.
            mediaPlayer2.setDataSource(recordingPath);
            mediaPlayer2.prepare();


            AssetFileDescriptor descriptor = getApplicationContext().getAssets().openFd(lagu.getPath());
            mediaPlayer1.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer1.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Unprepared players cannot start, so the take is not reviewed.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        // Both are started back to back so voice and music begin together; the offset slider later
        // shifts the voice player relative to the music player.
        mediaPlayer2.start();
        mediaPlayer1.start();
        // Starts the poll that stops the music once the recording has finished.
        pollReviewEnd();
        Toast.makeText(Karaoke.this, "Memutar Rekaman", Toast.LENGTH_LONG).show();
        showReviewDialog();
    }

    /**
     * Each call either schedules itself again through ReviewEndRunnable after 1000 ms or, once the
     * recording stops, stops mediaPlayer1, so the music ends within about a second after the
     * voice.
     */
    private void pollReviewEnd(){
        // Cek jika mediaplayer 2 masih main
        // call method ini lagi
        // selain itu berhentikan media player satu
        if(mediaPlayer2.isPlaying()){
            handler.postDelayed(new ReviewEndRunnable(this), 1000);
        }else{
            mediaPlayer1.stop();
        }
    }

    /**
     * Runnable that re-enters pollReviewEnd on the activity it was given.
     */
    class ReviewEndRunnable implements Runnable {
        final Karaoke karaoke;

        ReviewEndRunnable(Karaoke karaoke) {

            this.karaoke = karaoke;
        }

        @Override
        public void run() {
            karaoke.pollReviewEnd();
        }
    }

    /**
     * Runnable that re-enters updateSeekProgress on the activity it was given.
     */
    class ProgressRunnable implements Runnable {

        final Karaoke karaoke;

        ProgressRunnable(Karaoke karaoke) {
            this.karaoke = karaoke;
        }

        @Override
        public void run() {
            karaoke.updateSeekProgress();
        }
    }

    /**
     * Shows the record_start drawable on the record button while recording; setBackground exists
     * only from API 16, so older versions use setBackgroundDrawable.
     */
    private void stopimg() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        Drawable d = getResources().getDrawable(R.drawable.record_start);
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            recordButton.setBackgroundDrawable(d);
        } else {
            recordButton.setBackground(d);
        }
    }

    /**
     * Shows the record_stop drawable when not recording, with the same API split as stopimg.
     */
    private void startimg() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        Drawable d = getResources().getDrawable(R.drawable.record_stop);
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            recordButton.setBackgroundDrawable(d);
        } else {
            recordButton.setBackground(d);
        }
    }

    /**
     * Creates the recordings folder and any missing parents under the external storage root before
     * the recorder writes there.
     */
    private void createFolder() {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Utils.getFolder(Karaoke.this));

        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    // logaritma v= 1 - log(100-x)/log(100)
    private void setPlayerVolume(int volume, MediaPlayer player) {
        // Maps a slider value x to gain 1 - ln(100 - x) / ln(100). Example: x = 90 gives ln10 /
        // ln100 = 0.5, so gain 0.5; x = 99 gives ln1 = 0, so gain 1.0; x = 1 gives about 0.0022.
        // The same gain is applied to left and right.
        float log1=(float)(Math.log(MAX_VOLUME-volume)/Math.log(MAX_VOLUME));
        float gain=1-log1;
        player.setVolume(gain,gain);
    }

    /**
     * Builds the take's record from the song and the path, then shows a dialog that plays with the
     * sliders while both review players run; nothing reaches the database unless Simpan is
     * pressed.
     */
    private void showReviewDialog() {
        final Rekaman rekaman = new Rekaman();
        rekaman.setId("");
        rekaman.setBand(lagu.getBand());
        rekaman.setLagu(lagu.getLagu());
        rekaman.setPathRekaman(recordingPath);
        rekaman.setPathMusik(lagu.getPath());
        rekaman.setTanggal(getDateNow());

        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getResources().getString(R.string.hasil_rekaman));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_record_finish);

        final TextView title = dialog.findViewById(R.id.lagu);
        final TextView offsetValue = dialog.findViewById(R.id.valuekecepatansuara);
        final TextView musicVolumeValue = dialog.findViewById(R.id.valuevolumemusik);
        final TextView voiceVolumeValue = dialog.findViewById(R.id.valuevolumesuara);

        final SeekBar offsetBar = dialog.findViewById(R.id.kecepatansuara);
        final SeekBar musicVolumeBar = dialog.findViewById(R.id.volumemusik);
        final SeekBar voiceVolumeBar = dialog.findViewById(R.id.volumesuara);

        // Progress is volume minus 1 because the listeners map progress + 1 back, e.g. 90 shows as
        // progress 89.
        musicVolumeBar.setProgress(musicVolume-1);
        voiceVolumeBar.setProgress(voiceVolume-1);

        title.setText(songTitle.getText());

        offsetBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // Moves the voice to the music's current position plus the offset times the value
                // Utils.getSpeedSuara returns, in milliseconds; progress 12 gives offset +2, so the
                // voice jumps two such units ahead.
                vocalSpeed = offsetBar.getProgress() - 10;
                offsetValue.setText(String.valueOf(vocalSpeed));
                mediaPlayer2.seekTo(mediaPlayer1.getCurrentPosition() + vocalSpeed * Utils.getSpeedSuara(getApplicationContext()));
                return false;
            }
        });

        // Applies the stored volumes at once, so replay starts at the last chosen levels before
        // any slider is touched.
        setPlayerVolume(musicVolume, mediaPlayer1);
        musicVolumeValue.setText(String.valueOf(musicVolume));
        musicVolumeBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                musicVolume = musicVolumeBar.getProgress() + 1;
                musicVolumeValue.setText(String.valueOf(musicVolume));
                setPlayerVolume(musicVolume, mediaPlayer1);
                return false;
            }
        });

        setPlayerVolume(voiceVolume, mediaPlayer2);
        voiceVolumeValue.setText(String.valueOf(voiceVolume));
        voiceVolumeBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                voiceVolume = voiceVolumeBar.getProgress() + 1;
                voiceVolumeValue.setText(String.valueOf(voiceVolume));
                setPlayerVolume(voiceVolume, mediaPlayer2);
                return false;
            }
        });

        final Button saveButton = dialog.findViewById(R.id.simpan);
        final Button deleteButton = dialog.findViewById(R.id.delete);

        // Delete closes the dialog, removes the file when permissions allow and leaves the screen;
        // no database row is written.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                deleteRecording(recordingPath);
                stopAndGoHome();
            }
        });

        // Save copies the final offset and volumes into the record as strings, writes it between
        // open and closeDB, then leaves the screen.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                rekaman.setKecepatanVokal(String.valueOf(vocalSpeed));
                rekaman.setVolMusik(String.valueOf(musicVolume));
                rekaman.setVolSuara(String.valueOf(voiceVolume));
                databaseHelper.open();
                databaseHelper.insertRekaman(rekaman);
                databaseHelper.closeDB();
                stopAndGoHome();
            }
        });
        dialog.show();
    }

        /**
         * Deletes the file only when both permissions are granted; otherwise it requests them and
         * the file remains.
         */
        private void deleteRecording(String recordingPath) {
        if(checkPermission()) {
            File file = new File(recordingPath);
            if (file.exists())
                file.delete();
        }else{
            requestPermission();
        }
    }

    private void updateSeekProgress() {
        // Progress is the played share as a percent, e.g. 61000 ms of 244000 ms gives 0.25 * 100 =
        // 25.
        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / duration) * 100));
        // Jika mediaPlayer masih main, call ini lagi
        // selain itu cek ulang lagu masih rekaman tau enggak
        // jika iya, hentikan rekaman
        if (mediaPlayer.isPlaying()) {
            // Reposts every second only while the song plays; on pause or at the end the play icon
            // comes back, and a running take is ended, which starts review.
            handler.postDelayed(new ProgressRunnable(this), 1000);
        } else {
            showPlayIcon();
            if(isRecording)
                stopRecording();
        }
    }

    private void playPrevious() throws Throwable {
        // Wraps from the first song to the last, e.g. with 12 songs index 0 becomes 11.
        if (songIndex == 0) {
            songIndex = songCount - 1;
            lagu = lagus.get(songIndex);
            startSelectedSong();
            // startSelectedSong has already started the new song; stop and playMusic then restart it from
            // the beginning.
            mediaPlayer.stop();
            playMusic(lagu.getPath());
        } else {
            songIndex--;
            lagu = lagus.get(songIndex);
            startSelectedSong();
            mediaPlayer.stop();
            playMusic(lagu.getPath());
        }
        // A song is now playing, so the pause icon and isPlaying are set.
        showPauseIcon();
    }

    private void playNext() throws Throwable {
        // Wraps from the last song to the first, e.g. with 12 songs index 11 becomes 0.
        if (songIndex == songCount - 1) {
            songIndex = 0;
            lagu = lagus.get(songIndex);
            startSelectedSong();
            mediaPlayer.stop();
            playMusic(lagu.getPath());
        } else {
            songIndex++;
            lagu = lagus.get(songIndex);
            startSelectedSong();
            mediaPlayer.stop();
            playMusic(lagu.getPath());
        }
        showPauseIcon();
    }

    /**
     * Puts the play button in its playing state: pause icon shown and isPlaying true.
     */
    private void showPauseIcon(){
        int currentapiVersion = Build.VERSION.SDK_INT;
        Drawable d = getResources().getDrawable(android.R.drawable.ic_media_pause);
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN)
            playButton.setBackgroundDrawable(d);
        else
            playButton.setBackground(d);
        isPlaying = true;
    }

    /**
     * Play button priority: a running take is ended first, otherwise a playing song pauses and a
     * paused one resumes.
     */
    private void togglePlayback(){
        if (isRecording) {
            stopRecording();
        } else if (isPlaying) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    /**
     * Resumes from the paused position and switches to the pause icon.
     */
    private void resumePlayback(){
        // Ganti icon jadi pause
        showPauseIcon();
        mediaPlayer.start();
    }

    /**
     * Puts the play button in its paused state: play icon shown and isPlaying false.
     */
    private void showPlayIcon(){
        // Ganti icon jadi play
        int currentapiVersion = Build.VERSION.SDK_INT;
        Drawable d = getResources().getDrawable(android.R.drawable.ic_media_play);
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN)
            playButton.setBackgroundDrawable(d);
        else
            playButton.setBackground(d);
        isPlaying = false;
    }

    /**
     * Pauses the live song and shows the play icon.
     */
    private void pausePlayback(){
        showPlayIcon();
        mediaPlayer.pause();
    }

    /**
     * MediaRecorder needs source, format, encoder and output set in this order before prepare;
     * recordingPath must already be built, which startRecording does first. AMR narrowband in a 3GPP
     * container matches the .3gp name.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(recordingPath);
    }

    /**
     * Asks for storage and microphone together under RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(Karaoke.this, new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results follow the request order: index 0 is storage, index 1 is microphone.
        switch (requestCode) {
            case RequestPermissionCode:
                // The same toast appears whether or not both were granted; nothing else happens
                // here.
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(Karaoke.this, "Ok", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Karaoke.this, "Ok", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Both are required: storage to create and delete recordings, microphone to record.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The system back key follows the same rules as the back button.
     */
    @Override
    public void onBackPressed() {
        if (isRecording) {
            alertCancelRecord("back");
        } else {
            stopAndGoHome();
        }
    }

    /**
     * The banner is paused before the activity pauses and resumed after it resumes, following the
     * lifecycle.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Releases the banner and the three players, and drops pending polls, when the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        mediaPlayer1.release();
        mediaPlayer2.release();
        super.onDestroy();
    }
    /**
     * Request code shared by requestPermission and the case in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;

    /**
     * Banner ad listener: every event is received and ignored.
     */
    class BannerAdListener extends AdListener {

        final Karaoke karaoke;

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad(int i) {

        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {
        }

        BannerAdListener(Karaoke karaoke) {
            this.karaoke = karaoke;
        }
    }
}
