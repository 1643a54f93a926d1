/*
 * Robolectric tests of a meditation session, from Start through to FinishedTimer. Every sound the
 * media player opens is recorded in played and lasts 5 s. AsyncTask work is queued in downloads
 * instead of running, so each test decides when, and whether, a download runs. The tests check the
 * countdown text, pausing, dimming, stopping, leaving the screen and a bell that cannot be opened.
 * They also check that a track is downloaded from a loopback server once and is then played from
 * the device.
 */
package land.meditation.meditator;

import static land.meditation.meditator.Screens.follow;
import static land.meditation.meditator.Screens.idle;
import static land.meditation.meditator.Screens.pick;
import static land.meditation.meditator.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import land.meditation.meditator.helpers.SQLHelper;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * Holds the data sources in the order the player opened them; later assertions index into it
	 * by position.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();
	/**
	 * Holds AsyncTask bodies back until a test runs one by hand.
	 */
	private final List<Runnable> downloads = new ArrayList<Runnable>();

	@Before
	public void hostMediaAndBackgroundWork() {
		// The host's part: every sound lasts 5 s, and background work waits for the test
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		// Each task's runnable goes into the list, so execute() returns without doing the work.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
	}

	private static void pass(Duration time) {
		// Moves the paused main-looper clock forward, running every timer callback due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private static DataSource raw(int id) {
		// A raw resource is addressed by package and numeric id, the same form in which the player
		// records it.
		return DataSource.toDataSource("android.resource://land.meditation.meditator/" + id);
	}

	private static Intent minuteWithTheBell() {
		// A one-minute silent session with the bell, started directly without the Meditate screen.
		return new Intent(Screens.app(), TimerActivity.class)
				.putExtra("intmilliseconds", 60000)
				.putExtra("extra", "Normal Bell")
				.putExtra("meditationtype", "silentmeditation");
	}

	@Test
	public void silentMeditationRingsTheBellAndIsRecorded() {
		MainActivity main = Screens.launch(null);
		pick(main, R.id.spinnerextra, "Normal Bell");
		main.findViewById(R.id.buttonstart).performClick();

		TimerActivity timer = follow(main, TimerActivity.class);
		// Silent Meditation's 15 minutes already shows 14:59 on the first tick, and the bell is
		// expected to play at the start.
		assertEquals("14:59", text(timer, R.id.fullscreen_content));
		assertEquals(raw(R.raw.bell1), played.get(0));
		pass(Duration.ofMinutes(5));
		// Five minutes later 15:00 − 1 s − 5:00 gives 09:59.
		assertEquals("09:59", text(timer, R.id.fullscreen_content));

		pass(Duration.ofMinutes(10));
		// At the end the bell is expected to sound again, and the timer is expected to close
		// itself and start FinishedTimer.
		assertEquals(raw(R.raw.bell1), played.get(1));
		FinishedTimer finished = follow(timer, FinishedTimer.class);
		assertTrue(timer.isFinishing());
		assertEquals("silentmeditation", finished.getIntent().getStringExtra("meditationtype"));
		// 900000 is the session's 15 minutes in milliseconds (15 × 60 × 1000).
		assertArrayEquals(new int[] {0, 900000, 1, 1, 15}, new SQLHelper(finished).getStats());
	}

	@Test
	public void timerPausesResumesDimsAndStops() {
		TimerActivity timer = Screens.start(TimerActivity.class, minuteWithTheBell());
		pass(Duration.ofSeconds(10));
		// The display reads 60 s minus the first tick and 10 s more, so 00:49.
		assertEquals("00:49", text(timer, R.id.fullscreen_content));

		timer.findViewById(R.id.buttonpause).performClick();
		pass(Duration.ofSeconds(30));
		// While paused the display is expected to hold; after resuming for 10 s it should read
		// 00:39.
		assertEquals("00:49", text(timer, R.id.fullscreen_content));
		timer.findViewById(R.id.buttonpause).performClick();
		pass(Duration.ofSeconds(10));
		assertEquals("00:39", text(timer, R.id.fullscreen_content));

		timer.findViewById(R.id.dimlight).performClick();
		// Dimming is expected to set the window brightness to 0, and a second click to set it back
		// to 1.
		assertEquals(0f, timer.getWindow().getAttributes().screenBrightness, 0f);
		timer.findViewById(R.id.dimlight).performClick();
		assertEquals(1f, timer.getWindow().getAttributes().screenBrightness, 0f);

		timer.findViewById(R.id.buttonstop).performClick();
		assertTrue(timer.isFinishing());
		pass(Duration.ofMinutes(1));
		// A minute after Stop no FinishedTimer has been started, so the countdown is expected to
		// end with the screen.
		assertNull(shadowOf(timer).getNextStartedActivity());
	}

	@Test
	public void bellThatCannotBeOpenedLeavesASilentSession() {
		// With no media info for any source, opening the bell is expected to fail, yet pausing and
		// the countdown must still reach FinishedTimer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		TimerActivity timer = Screens.start(TimerActivity.class, minuteWithTheBell());
		timer.findViewById(R.id.buttonpause).performClick();
		timer.findViewById(R.id.buttonpause).performClick();
		pass(Duration.ofMinutes(1));
		follow(timer, FinishedTimer.class);
	}

	@Test
	public void leavingTheTimerEndsTheSession() {
		ActivityController<TimerActivity> timer = Robolectric.buildActivity(TimerActivity.class,
				minuteWithTheBell()).setup();
		// Leaving the screen through pause, stop and destroy is expected to cancel the countdown
		// and release the wake lock.
		timer.pause().stop().destroy();
		pass(Duration.ofMinutes(2));
		assertNull(shadowOf(timer.get()).getNextStartedActivity());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	// Start on Low Alpha, then its download run by the app's own task from a loopback port
	private MainActivity downloadLowAlphaFrom(int port) {
		MainActivity main = Screens.launch(null);
		pick(main, R.id.spinnermeditationtype, "Pure Binaural Meditation");
		pick(main, R.id.spinnerextra, "Low Alpha");
		main.findViewById(R.id.buttonstart).performClick();
		// Start queues one download aimed at the track's real address; it is dropped unrun, and a
		// second task is run against the loopback port instead.
		assertEquals(1, downloads.size()); // from the track's own address, not fetched here
		downloads.clear();

		MeditateFragment fragment = (MeditateFragment) Screens.shown(main);
		// DownloadMusicfromInternet is an inner class, so it is created through the fragment
		// instance.
		fragment.new DownloadMusicfromInternet().execute(
				"http://localhost:" + port + "/low-alpha-10min.mp3");
		// Runs the queued background part, then idles so its result step runs on the main thread.
		downloads.remove(0).run();
		idle();
		return main;
	}

	@Test
	public void trackIsDownloadedOnceAndThenPlayedFromTheDevice() throws Exception {
		// Any bytes will do, since the player is a shadow and only the file's contents are
		// compared.
		byte[] track = "low alpha".getBytes();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, track.length);
			exchange.getResponseBody().write(track);
			exchange.close();
		});
		server.start();
		try {
			MainActivity main = downloadLowAlphaFrom(server.getAddress().getPort());
			File saved = new File(main.getExternalFilesDir(null), "low-alpha-10min.mp3");
			// The file is expected to be saved under the URL's last path segment in the external
			// files folder.
			assertArrayEquals(track, Files.readAllBytes(saved.toPath()));
			assertEquals(TimerActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());

			main.findViewById(R.id.buttonstart).performClick();
			// With the file present, Start is expected to queue no download and to play the saved
			// path.
			assertTrue(downloads.isEmpty());
			follow(main, TimerActivity.class);
			assertEquals(DataSource.toDataSource(saved.getPath()), played.get(played.size() - 1));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedDownloadStartsNoSessionAndLeavesNoFile() throws Exception {
		int closedPort;
		// Opening and closing a socket leaves a port with nothing listening on it, so connecting
		// there is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// A length of 0 means a chunked body; throwing after some bytes breaks the transfer
			// off partway.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("low alpha".getBytes());
			exchange.getResponseBody().flush();
			throw new IOException("the transfer breaks off");
		});
		server.start();
		try {
			// Both failures, a refused connection and a broken-off transfer, are expected to leave
			// no partial file, start no session and leave no dialog showing.
			for (int port : new int[] {closedPort, server.getAddress().getPort()}) {
				MainActivity main = downloadLowAlphaFrom(port);
				assertFalse(new File(main.getExternalFilesDir(null), "low-alpha-10min.mp3").exists());
				assertNull(shadowOf(main).getNextStartedActivity());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			server.stop(0);
		}
	}
}
