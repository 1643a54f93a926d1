/*
 * Robolectric tests of buying a paid track. IabHelper.setCompletePurchases decides whether the
 * billing flow completes, and purchases are read back through SharedPreference. The tests check
 * that a locked track starts no session until it is bought, and that a bought track starts
 * TimerActivity once its file is on the device. They also check that the demo's "tobuy" offer
 * leads to a purchase on the next launch and is then spent.
 */
package land.meditation.meditator;

import static land.meditation.meditator.Screens.pick;
import static land.meditation.meditator.Screens.selected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import land.meditation.inappbilling.util.IabHelper;
import land.meditation.meditator.util.SharedPreference;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * The flag is static and so outlives a single test; resetting it lets later tests see unpaid
	 * billing again.
	 */
	@After
	public void billingAnswersUnpaidAgain() {
		IabHelper.setCompletePurchases(false);
	}

	/**
	 * Returns the names of the stored purchases, in the order they were added.
	 */
	private static List<String> purchased() {
		List<String> names = new ArrayList<String>();
		for (Product product : new SharedPreference().getFavorites(Screens.app())) {
			names.add(product.getName());
		}
		return names;
	}

	@Test
	public void paidTrackStaysLockedUntilBought() throws Exception {
		MainActivity main = Screens.launch(null);
		pick(main, R.id.spinnermeditationtype, "Affirmation Meditation");
		pick(main, R.id.spinnerextra, "$4.99 Meditation For Wealth");
		// While billing answers unpaid, Start is expected to open no session and store nothing,
		// and the priced label stays selected.
		main.findViewById(R.id.buttonstart).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(purchased().isEmpty());
		assertEquals("$4.99 Meditation For Wealth", selected(main, R.id.spinnerextra));

		IabHelper.setCompletePurchases(true);
		main.findViewById(R.id.buttonstart).performClick();
		// The purchase is expected to be stored under "meditationforwealth", not under the shown
		// label.
		assertEquals("meditationforwealth", purchased().get(0));

		// Switching to another type and back rebuilds the track list, which should now show the
		// track without its price.
		pick(main, R.id.spinnermeditationtype, "Silent Meditation");
		pick(main, R.id.spinnermeditationtype, "Affirmation Meditation");
		pick(main, R.id.spinnerextra, "Meditation For Wealth");
		// As if its download had finished: Start now opens the timer
		new File(main.getExternalFilesDir(null), "OmWealth.mp3").createNewFile();
		main.findViewById(R.id.buttonstart).performClick();
		Intent session = shadowOf(main).getNextStartedActivity();
		assertEquals(TimerActivity.class.getName(), session.getComponent().getClassName());
		assertEquals("Meditation For Wealth", session.getStringExtra("extra"));
	}

	@Test
	public void fullTrackIsOfferedAfterTheDemo() {
		// Running FinishedTimer for the demo stores the full track's name under "tobuy".
		Screens.start(FinishedTimer.class, new Intent(Screens.app(), FinishedTimer.class)
				.putExtra("extra", "Meditation For Wealth Demo")
				.putExtra("milliseconds", "360000")
				.putExtra("meditationtype", "affirmationmeditation"));
		IabHelper.setCompletePurchases(true);

		Screens.launch(null);
		// One second on the main looper gives the launch's billing steps time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("meditationforwealth", purchased().get(0));
		// The offer is expected to be spent: "tobuy" reads "no", either because it was stored that
		// way or because it is absent.
		assertEquals("no", Screens.app().getSharedPreferences("buy", Context.MODE_PRIVATE)
				.getString("tobuy", "no"));
	}
}
