/*
 * Robolectric tests of the statistics screen: each test finishes zero or more sessions through
 * FinishedTimer, then launches MainActivity and reads four stat texts in a fixed order, compared
 * as one list.
 */
package land.meditation.meditator;

import static land.meditation.meditator.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	private static List<String> stats() {
		MainActivity main = Screens.launch("2");
		return Arrays.asList(text(main, R.id.meditatedfortext), text(main, R.id.differentdays),
				text(main, R.id.numberofsessions), text(main, R.id.averagemeditationtime));
	}

	private static void finishSession(String milliseconds) {
		Screens.start(FinishedTimer.class, new Intent(Screens.app(), FinishedTimer.class)
				.putExtra("extra", "Low Alpha")
				.putExtra("milliseconds", milliseconds)
				.putExtra("meditationtype", "purebinauralmeditation"));
	}

	@Test
	public void noSessionShowsZeros() {
		assertEquals(Arrays.asList("0", "0", "0", "0"), stats());
	}

	@Test
	public void finishedSessionsAreSummed() {
		finishSession("600000");
		finishSession("1200000");
		// 600000 and 1200000 ms are 10 and 20 minutes, so the total is 30, both fall on one day,
		// there are 2 sessions, and the average is 30/2 = 15.
		assertEquals(Arrays.asList("30", "1", "2", "15"), stats());
	}
}
