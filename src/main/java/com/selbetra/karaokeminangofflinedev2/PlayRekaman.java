/*
 * Plays a saved vocal recording from its file path alongside its backing track from the app
 * assets, using two MediaPlayer instances kept in step. On create it loads every recording newest
 * first, picks the entry at the list index given by the intent extra "id", derives a vocal offset
 * and starts both players. A Handler polls the vocal player each second to move the seek bar, and
 * pauses the music once the vocal stops. Previous and next wrap around the list; back stops
 * playback and finishes, and onDestroy releases both players.
 */
package com.selbetra.karaokeminangofflinedev2;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selbetra.karaokeminangofflinedev2.model.Rekaman;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for playing recorded audio. MediaPlayer is used to play the audio file (vocal automatically as well as background music), while the app will
 * essentially play two songs simultaneously based on selected song - one is the audio recorded and the other
 * is the background music itself.
 *
 */
public class PlayRekaman extends AppCompatActivity {

	Rekaman currentRekaman;
	List<Rekaman> rekamanList;
	private DatabaseHelper databaseHelper;
	private AdView adView;
	Preferences preferences;
	/**
	 * Maximum volume
	 */
	public static final int MAX_VOLUME = 100;
	/**
	 * Runs ProgressRunnable on the main thread. It is cleared in playMusic, stopAndFinish and
	 * onDestroy so that no stale poll touches the players.
	 */
	private final Handler handler = new Handler();

	/**
	 * Media player used to play the recorded audio.
	 */
	MediaPlayer vocalPlayer;

	/**
	 * Media player used to play the background music.
	 */
	MediaPlayer musicPlayer;

	SeekBar seekBar;
	/**
	 * The vocal player's length in milliseconds, set after prepare in playMusic. It maps seek bar
	 * progress to a playback position.
	 */
	private int duration;
	Button backButton;
	Button previousButton;
	Button playButton;
	Button nextButton;
	TextView songTitle;
	/**
	 * True while the play button shows the pause icon; set by showPauseIcon and showPlayIcon.
	 */
	boolean showingPause = true;
	/**
	 * Fresh players are already idle. Only later calls need reset, which returns a player to the
	 * idle state that setDataSource requires.
	 */
	boolean firstPlay = true;

	/**
	 * Keeps track of vocal offset.
	 */
	int vocalOffset = 0;

	/**
	 * A position in the newest-first list, not a database id.
	 */
	int currentIndex;
	int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_rekaman);
		preferences = new Preferences(this);
		databaseHelper = new DatabaseHelper(this);
		admobBannerAds();
		rekamanList = new ArrayList<Rekaman>();
		musicPlayer = new MediaPlayer();
		vocalPlayer = new MediaPlayer();
		seekBar = findViewById(R.id.seekBar);
		// Progress runs from 0 to 99, and each step is duration / 100 milliseconds. With a 180000
		// ms vocal, progress 50 seeks to 90000 ms.
		seekBar.setMax(99);

		backButton = findViewById(R.id.back);
		previousButton = findViewById(R.id.previous_song);
		playButton = findViewById(R.id.play);
		nextButton = findViewById(R.id.next_song);
		songTitle = findViewById(R.id.lagu);

		// Read before loadSelectedRekaman, which indexes the list with it.
		currentIndex = getSelectedId();
		loadSelectedRekaman();
		klikListener();
		setSeekBarListener();
	}

	public  void admobBannerAds() {
		LinearLayout layout = findViewById(R.id.layoutadView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		adView = new AdView(this);
		adView.setLayoutParams(params);
		adView.setAdSize(AdSize.BANNER);

		adView.setAdUnitId(preferences.getAdmobBannerId());
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void setSeekBarListener(){
		seekBar.setOnTouchListener(new SeekBarTouchListener(this));
	}

	private void seekWithOffset()
	{
		// A zero offset also takes this branch; adding zero leaves both players at the same
		// position.
		if (vocalOffset > 0 || vocalOffset == 0) {
			seekVocalLater();
		}
		else {
			seekMusicLater();
		}
	}

	private void seekBoth()
	{
		// duration / 100 is integer division, done first. A 12345 ms track gives 123 ms per step,
		// so progress 50 seeks to 6150 ms.
		int msec = duration / 100 * seekBar.getProgress();
		musicPlayer.seekTo(msec);
		vocalPlayer.seekTo(msec);
	}

	private void seekVocalLater()
	{
		// With duration 200000, progress 50 and offset 300, the music goes to 100000 ms and the
		// vocal to 100300 ms.
		int msec = duration / 100 * seekBar.getProgress();
		musicPlayer.seekTo(msec);
		vocalPlayer.seekTo(msec + vocalOffset);
	}

	private void seekMusicLater()
	{
		// Reached only for a negative offset. With offset -300, the music goes to msec + 300 while
		// the vocal stays at msec.
		int msec = duration / 100 * seekBar.getProgress();
		musicPlayer.seekTo(msec - vocalOffset);
		vocalPlayer.seekTo(msec);
	}

	/**
	 * Reloads the full list every time. currentIndex must be below the list size or get throws
	 * IndexOutOfBoundsException.
	 */
	private void loadSelectedRekaman(){
		databaseHelper.open();
		rekamanList = databaseHelper.getRekamanList();
		databaseHelper.closeDB();

		totalCount = rekamanList.size();

		currentRekaman = rekamanList.get(currentIndex);
		startSelectedSong();
	}

	/**
	 * Resets both players, loads the asset track and the vocal file, prepares both synchronously
	 * and starts them. After that it applies the offset and volumes and starts the progress poll.
	 * On an IOException it shows the error and returns before anything starts.
	 */
	public void playMusic(String musicPath) {
		if(!firstPlay){
			musicPlayer.reset();
			vocalPlayer.reset();
		}
		firstPlay = false;
		// Create and start media player.
		try {
			AssetManager assetManager = getApplicationContext().getAssets();
			// Assets are opened through a file descriptor with a start offset and length, because
			// each asset occupies only part of that descriptor.
			AssetFileDescriptor descriptor = assetManager.openFd(musicPath);

			musicPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			vocalPlayer.setDataSource(currentRekaman.getPathRekaman());
			musicPlayer.prepare();
			vocalPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
			// Unprepared players cannot start.
			return;
		}
		vocalPlayer.start();
		musicPlayer.start();

		if(preferences.getSpeedVoice()){
			applyVocalOffset();
		}

		// Volumes are stored as text; a value that is not an integer makes parseInt throw
		// NumberFormatException.
		setPlayerVolume(Integer.parseInt(currentRekaman.getVolMusik()), musicPlayer);
		setPlayerVolume(Integer.parseInt(currentRekaman.getVolSuara()), vocalPlayer);

		// Taken from the vocal player, so the seek bar follows the recording's length.
		duration = vocalPlayer.getDuration();
		// Pending polls of the previous start are dropped so only one poll chain runs.
		handler.removeCallbacksAndMessages(null);
		updateSeekProgress();
	}

	/**
	 * Jumps one player forward from the vocal's current position. A zero offset falls to the else
	 * branch and simply seeks the music to the vocal's position.
	 */
	private void applyVocalOffset(){
		if( vocalOffset > 0 ) {
			vocalPlayer.seekTo(vocalPlayer.getCurrentPosition() + vocalOffset);
		}
		else {
			musicPlayer.seekTo(vocalPlayer.getCurrentPosition() - vocalOffset);
		}
	}

	private int getSelectedId(){
		// Falls back to index 0, the newest recording, when the extra is missing.
		return getIntent().getIntExtra("id", 0);
	}


	/**
	 * Runs on every touch event, before the SeekBar's own handling, using the progress value
	 * current at that moment. Returning false lets the bar still move.
	 */
	class SeekBarTouchListener implements View.OnTouchListener {
		final PlayRekaman playRekaman;
		SeekBarTouchListener(PlayRekaman playRekaman) {
			this.playRekaman = playRekaman;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(playRekaman.preferences.getSpeedVoice()){
				playRekaman.seekWithOffset();
			}
			else {
				playRekaman.seekBoth();
			}
			return false;
		}
	}

	private void startSelectedSong(){
		// The stored kecepatanVokal is multiplied by Utils.getSpeedSuara. The sign of the result
		// decides which player is moved ahead.
		vocalOffset = Integer.parseInt(currentRekaman.getKecepatanVokal()) * Utils.getSpeedSuara(this);
		playMusic(currentRekaman.getPathMusik());
		songTitle.setText(currentRekaman.getBand() + " - " + currentRekaman.getLagu());
	}

	private void stopAndFinish() {
		// Stopping only players that are playing; the removed callbacks keep any pending poll from
		// running after finish.
		if (musicPlayer.isPlaying()) {
			musicPlayer.stop();
		}

		if (vocalPlayer.isPlaying()) {
			vocalPlayer.stop();
		}
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	/**
	 * Assigns click listeners for the control buttons.
	 */
	public void klikListener(){
		backButton.setOnClickListener(new BackClickListener(this));
		previousButton.setOnClickListener(new PreviousClickListener(this));
		playButton.setOnClickListener(new PlayPauseClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
	}

	/**
	 * Sets the volume of the media player to the given value.
	 *
	 * @param volume The value to set the volume to.
	 * @param player The media player to set volume for.
	 */
	private void setPlayerVolume(int volume, MediaPlayer player) {
		// Logarithmic curve: inputs 0 to 99 map to gains 0 to 1. For example, 90 gives 1 -
		// ln10/ln100 = 0.5, and 50 gives about 0.15.
		float newVolume = (float) (1 - (Math.log(MAX_VOLUME - volume) / Math.log(MAX_VOLUME)));
		player.setVolume(newVolume, newVolume);
	}

	class ProgressRunnable implements Runnable {
		final PlayRekaman playRekaman;
		ProgressRunnable(final PlayRekaman playRekaman) {
			this.playRekaman = playRekaman;
		}

		@Override
		public void run() {
			playRekaman.updateSeekProgress();
		}
	}

	private void updateSeekProgress()
	{
		// The float cast keeps the ratio from truncating to 0. A position of 45000 ms out of
		// 180000 ms gives progress 25. The poll reposts itself every 1000 ms while the vocal
		// plays; once the vocal stops, the music is paused, the play icon appears and the chain
		// ends.
		seekBar.setProgress((int) (((float) vocalPlayer.getCurrentPosition() / duration) * 100));
		if (vocalPlayer.isPlaying()) {
			handler.postDelayed(new ProgressRunnable(this), 1000);
		}
		else {
			musicPlayer.pause(); // sinkron pause music player
			showPlayIcon();
		}
	}

	class PlayPauseClickListener implements View.OnClickListener {
		final PlayRekaman playRekaman;
		PlayPauseClickListener(PlayRekaman playRekaman) {
			this.playRekaman = playRekaman;
		}

		@Override
		public void onClick(View v) {
			playRekaman.togglePlayback();
			// After a resume, this starts the poll chain again. After a pause, it takes the
			// stopped branch immediately.
			playRekaman.updateSeekProgress();
		}
	}

	class PreviousClickListener implements View.OnClickListener {
		final PlayRekaman playRekaman;
		PreviousClickListener(PlayRekaman playRekaman) {
			this.playRekaman = playRekaman;
		}

		@Override
		public void onClick(View v) {
			playRekaman.playPrevious();
		}
	}

	/**
	 * Index 0 wraps to the last entry, using totalCount from the last load. startSelectedSong
	 * already starts playback; the stop and second playMusic then reset both players and start the
	 * same song again.
	 */
	private void playPrevious() {
		if (currentIndex == 0) {
			currentIndex = totalCount - 1;
			currentRekaman = rekamanList.get(currentIndex);
			startSelectedSong();
			vocalPlayer.stop();
			musicPlayer.stop();
			playMusic(currentRekaman.getPathMusik());
		} else {
			currentIndex--;
			currentRekaman = rekamanList.get(currentIndex);
			startSelectedSong();
			vocalPlayer.stop();
			musicPlayer.stop();
			playMusic(currentRekaman.getPathMusik());
		}
		showPauseIcon();
	}

	class NextClickListener implements View.OnClickListener {
		final PlayRekaman playRekaman;
		NextClickListener(PlayRekaman playRekaman) {
			this.playRekaman = playRekaman;
		}

		@Override
		public void onClick(View v) {
			playRekaman.playNext();
		}
	}

	private void playNext() {
		// The last index wraps to 0; with totalCount 3, index 2 moves to 0.
		if (currentIndex == totalCount - 1) {
			currentIndex = 0;
			currentRekaman = rekamanList.get(currentIndex);
			startSelectedSong();
			vocalPlayer.stop();
			musicPlayer.stop();
			playMusic(currentRekaman.getPathMusik());
		} else {
			currentIndex++;
			currentRekaman = rekamanList.get(currentIndex);
			startSelectedSong();
			vocalPlayer.stop();
			musicPlayer.stop();
			playMusic(currentRekaman.getPathMusik());
		}
		showPauseIcon();
	}

	@SuppressWarnings("deprecation")
	private void showPauseIcon(){
		final int sdk = Build.VERSION.SDK_INT;
		final Drawable drawablePause = getResources().getDrawable(android.R.drawable.ic_media_pause);
		// setBackground exists only from Jelly Bean, so older releases use the deprecated
		// setBackgroundDrawable.
		if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
			playButton.setBackgroundDrawable(drawablePause);
		}
		else {
			playButton.setBackground(drawablePause);
		}
		showingPause = true;
	}

	private void togglePlayback(){
		// Only the vocal player's state decides between pausing and resuming.
		if (vocalPlayer.isPlaying()) {
			pausePlayback();
		}
		else {
			resumePlayback();
		}
	}

	private void resumePlayback(){
		showPauseIcon();
		vocalPlayer.start();
		musicPlayer.start();
		// The music is realigned to the vocal's current position, less the vocal offset when the
		// speed-voice setting applies it, so the two tracks keep their alignment.
		musicPlayer.seekTo(vocalPlayer.getCurrentPosition() - (preferences.getSpeedVoice() ? vocalOffset : 0));
	}

	@SuppressWarnings("deprecation")
	private void showPlayIcon(){
		final int sdk = Build.VERSION.SDK_INT;
		final Drawable drawablePlay = getResources().getDrawable(android.R.drawable.ic_media_play);
		if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
			playButton.setBackgroundDrawable(drawablePlay);
		}
		else {
			playButton.setBackground(drawablePlay);
		}
		showingPause = false;
	}

	private void pausePlayback(){
		showPlayIcon();

		musicPlayer.pause();
		vocalPlayer.pause();
	}

	class BackClickListener implements View.OnClickListener{
		final PlayRekaman playRekaman;
		BackClickListener(PlayRekaman playRekaman) {
			this.playRekaman = playRekaman;
		}
		@Override
		public void onClick(View v) {
			playRekaman.stopAndFinish();
		}
	}

	@Override
	public void onBackPressed(){
		stopAndFinish();
	}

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
		if (adView!=null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Callbacks are removed before release so that no queued poll touches a released player.
		handler.removeCallbacksAndMessages(null);
		musicPlayer.release();
		vocalPlayer.release();
		super.onDestroy();
	}
}
