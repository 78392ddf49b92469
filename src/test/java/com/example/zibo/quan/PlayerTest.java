/*
 * Runs every case against both player activities, which take the stream URL from the "path" extra
 * and play it in the rtsp_player view. A channel switch must start the other player class with the
 * new URL and finish the current one. The tests cover landscape full-screen play, the remote keys
 * for pause, seek and volume, up and down switching through a JSON playlist on external storage,
 * the error dialogs, and what happens when playback completes. Each test writes the playlist
 * itself, and removePlaylist deletes it and any directories it created.
 */
package com.example.zibo.quan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** Both player classes, which hand channel switching to each other. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The player reads this file to find the next or previous channel; the test writes it and
	 * removes it after each test.
	 */
	private static final File PLAYLIST = new File("/mnt/sdcard/gongan/movielist.txt");
	/**
	 * The array order is the channel order: up moves to the next index and down to the previous
	 * one, and at either end the same URL is reopened.
	 */
	private static final String[] URLS = { "udp://@239.0.0.1:1000", "udp://@239.0.0.2:1000",
			"http://tv.example/3.m3u8" };

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> players() {
		// Each row is the player under test and the class expected to receive a switch; the second
		// row swaps them.
		return Arrays.asList(new Object[][] { { PlayerActivity.class, RstPlayerActivity.class },
				{ RstPlayerActivity.class, PlayerActivity.class } });
	}

	private final Class<? extends Activity> player;
	private final Class<? extends Activity> other;
	/**
	 * Highest directory this test had to create, so cleanup removes only directories the test
	 * made.
	 */
	private File createdDir;
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	private VideoView video;

	public PlayerTest(Class<? extends Activity> player, Class<? extends Activity> other) {
		this.player = player;
		this.other = other;
	}

	private void play(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), player).putExtra("path", path);
		// setup drives the activity through create, start and resume, so the player has begun
		// playing before the test looks at it.
		controller = Robolectric.buildActivity(player, intent).setup();
		activity = controller.get();
		video = (VideoView) activity.findViewById(R.id.rtsp_player);
	}

	private ShadowVideoView video() {
		return shadowOf(video);
	}

	private void key(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private void writePlaylist() throws Exception {
		File dir = PLAYLIST.getParentFile();
		if (!dir.exists()) {
			// The loop body is empty because its update does the work: it climbs to the highest
			// missing ancestor. If /mnt exists but /mnt/sdcard does not, createdDir ends at
			// /mnt/sdcard.
			for (createdDir = dir; !createdDir.getParentFile().exists(); createdDir = createdDir.getParentFile()) {
			}
			assertTrue(dir.mkdirs());
		}
		// Builds {"movelist":[{"url":"…","title":"频道1"},…]}, with titles numbered from 1 in the
		// same order as URLS.
		StringBuilder json = new StringBuilder("{\"movelist\":[");
		for (int i = 0; i < URLS.length; i++) {
			json.append(i > 0 ? "," : "").append("{\"url\":\"").append(URLS[i]).append("\",\"title\":\"频道")
					.append(i + 1).append("\"}");
		}
		FileOutputStream out = new FileOutputStream(PLAYLIST);
		out.write(json.append("]}").toString().getBytes("UTF-8"));
		out.close();
	}

	@After
	public void removePlaylist() {
		PLAYLIST.delete();
		if (createdDir != null) {
			// Deletes from the playlist's own directory upward through createdDir and stops at
			// createdDir's parent; a delete on a directory that is not empty fails without an
			// error.
			for (File dir = PLAYLIST.getParentFile(); !dir.equals(createdDir.getParentFile()); dir = dir.getParentFile()) {
				dir.delete();
			}
		}
	}

	/** Asserts that the key opened the entry in the other player class and closed this one. */
	private void assertOpened(String url) {
		// Pops the latest recorded start, so each call checks a fresh switch.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(other.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("path"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playsFullScreenAndFollowsTheRemote() {
		// The path carries a leading space and a trailing CRLF, yet the URI must equal URLS[0], so
		// the player trims the extra before playing it.
		play(" " + URLS[0] + "\r\n");
		assertEquals(URLS[0], video().getVideoURIString());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View image = activity.findViewById(R.id.videoimageview);
		// The placeholder image stays visible until the prepared callback hides it.
		assertEquals(View.VISIBLE, image.getVisibility());
		video().getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, image.getVisibility());

		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

		// With a 60000 ms duration, left steps back 10000: 25000 becomes 15000 and then 5000, and
		// a third left leaves 5000 rather than going below zero. Right steps forward 10000, so
		// 5000 becomes 15000, while from 55000 it stops at 59000, 1000 short of the end.
		video().setDuration(60000);
		video.seekTo(25000);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(15000, video.getCurrentPosition());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(5000, video.getCurrentPosition());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(15000, video.getCurrentPosition());
		video.seekTo(55000);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(59000, video.getCurrentPosition());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Each volume key moves the music stream by one step: 5 up gives 6, and two downs give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A full pause, stop, restart and resume cycle must keep the same VideoView, so returning
		// to the player does not rebuild its view.
		controller.pause().stop().restart().start().resume();
		assertSame(video, activity.findViewById(R.id.rtsp_player));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upAndDownSwitchChannels() throws Exception {
		play(URLS[1]);
		key(KeyEvent.KEYCODE_DPAD_UP);
		// With no playlist file, up has nothing to switch to and starts no activity.
		assertNull("no playlist file", shadowOf(activity).getNextStartedActivity());

		writePlaylist();
		// Each case is the starting URL, the key and the URL expected in the other player; the
		// last two show both ends of the list reopening the same channel.
		String[][] cases = { { URLS[1], "up", URLS[2] }, { URLS[1], "down", URLS[0] },
				{ URLS[2], "up", URLS[2] }, { URLS[0], "down", URLS[0] } };
		for (String[] c : cases) {
			play(c[0]);
			key(c[1].equals("up") ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
			assertOpened(c[2]);
		}

		// A URL missing from the playlist makes both keys do nothing.
		play("udp://@239.9.9.9:1000");
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertNull("URL not in the list", shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noSignalOtherErrorsAndCompletion() throws Exception {
		writePlaylist();
		play(URLS[0]);
		// onError must return true to mark the error handled; MEDIA_ERROR_MALFORMED brings up the
		// no-signal dialog, and its negative button switches to the next channel, URLS[1].
		assertTrue(video().getOnErrorListener()
				.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("此频道无信号！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work posted by the button click before the switch is checked.
		ShadowLooper.idleMainLooper();
		assertOpened(URLS[1]);

		play(URLS[0]);
		// Another error, MEDIA_ERROR_SYSTEM, gets a dialog whose positive button only closes the
		// player and starts nothing.
		video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SYSTEM);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		play(URLS[0]);
		// Playback is stopped first, so the START state checked below can only come from the error
		// handler setting the same URL again and restarting it.
		video.stopPlayback();
		video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals(URLS[0], video().getVideoURIString());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

		video().setDuration(60000);
		video().getOnPreparedListener().onPrepared(null);
		// Completion at 60000 of 60000 leaves the player stopped, while completion at 30000
		// restarts the same URL, so a stream that ends early is played again.
		video.seekTo(60000);
		video.stopPlayback();
		video().getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals("played to its end", ShadowVideoView.STOP, video().getCurrentVideoState());
		video.seekTo(30000);
		video().getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals(URLS[0], video().getVideoURIString());
		assertEquals("ended short", ShadowVideoView.START, video().getCurrentVideoState());
	}
}
