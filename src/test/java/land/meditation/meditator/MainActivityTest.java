/*
 * Checks that MainActivity starts on the Meditate screen, and that drawer taps at positions 1 and
 * 2 swap in the Journal and Stats fragments. The drawer is expected to close after a tap.
 */
package land.meditation.meditator;

import static land.meditation.meditator.Screens.idle;
import static land.meditation.meditator.Screens.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnMeditateAndDrawerShowsJournalAndStats() {
		MainActivity activity = Screens.launch(null);
		assertTrue(shown(activity) instanceof MeditateFragment);

		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
		drawer.openDrawer(menu);
		// The drawer animates, so without settling it isDrawerOpen would not yet report open.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(menu));

		// Position 1 is the journal, matching displayView's switch.
		menu.performItemClick(null, 1, 1);
		settle(drawer);
		assertTrue(shown(activity) instanceof JournalFragment);
		assertFalse(drawer.isDrawerVisible(menu));

		menu.performItemClick(null, 2, 2);
		idle();
		assertTrue(shown(activity) instanceof StatsFragment);
	}

	// The drawer slides as it is drawn: draw the last frame, then the one that settles it
	private static void settle(DrawerLayout drawer) {
		// Runs every main-looper task that falls due within one second on the paused clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		drawer.computeScroll();
		idle();
	}
}
