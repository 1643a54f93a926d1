/*
 * Before each test, a loopback HTTP server is started and the meditator.register.url property is
 * pointed at it, so PostEmail's POST lands there. The server queues each request's method and body
 * in posted. The test expects the first launch to show the registration dialog and an invalid
 * address to bring a warning dialog. A valid address is expected to be posted and stored in the
 * "PREFERENCE" preferences, with no new dialog after recreation or a fresh start.
 */
package land.meditation.meditator;

import static land.meditation.meditator.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private HttpServer server;
	/**
	 * The handler runs on the server's thread while the test waits on its own thread, so a
	 * blocking queue passes the requests across; poll with a timeout waits for PostEmail's
	 * background thread.
	 */
	private final BlockingQueue<String> posted = new LinkedBlockingQueue<String>();

	@Before
	public void startRegistrationServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/register", exchange -> {
			posted.add(exchange.getRequestMethod() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 means the response has no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("meditator.register.url",
				"http://localhost:" + server.getAddress().getPort() + "/register");
	}

	@After
	public void stopRegistrationServer() {
		// Clearing the property makes later tests fall back to PostEmail's default address.
		System.clearProperty("meditator.register.url");
		server.stop(0);
	}

	@Test
	public void firstLaunchAsksUntilAValidAddressIsRegistered() throws Exception {
		// Unlike Screens.launch, this leaves "firstrun" unset, so the first-run dialog is
		// expected.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Quick Registration (Only E-mail)", shadowOf(dialog).getTitle().toString());

		submit(dialog, "not an address");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// An invalid address is expected to open a new dialog rather than reuse the first one.
		assertNotSame(dialog, again);
		assertEquals("Please Enter a Valid E-mail Address to Continue.",
				shadowOf(again).getMessage().toString());

		submit(again, "me@example.com");
		// The "@" arrives percent-encoded because PostEmail URL-encodes the value.
		assertEquals("POST email=me%40example.com", posted.poll(10, TimeUnit.SECONDS));
		assertEquals("me@example.com", Screens.app()
				.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("email", null));

		// Counts the dialogs shown so far, so any new dialog after recreation or a fresh start
		// would change the count.
		int shown = ShadowDialog.getShownDialogs().size();
		main.recreate(); // the Meditate screen is kept and its view made again
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		Screens.start(MainActivity.class, new Intent(Screens.app(), MainActivity.class));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	private static void submit(AlertDialog dialog, String address) {
		((EditText) shadowOf(dialog).getView()).setText(address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
