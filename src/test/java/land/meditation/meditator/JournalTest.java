/*
 * Robolectric tests of the journal. Entries are written through MainActivity opened on the journal
 * position, and the screen that the save starts is followed to check what it shows. A later
 * journal screen is then expected to list the saved entries in its spinner. A second test runs
 * FinishedTimer and checks that its button carries the track name into the journal's entry field.
 */
package land.meditation.meditator;

import static land.meditation.meditator.Screens.follow;
import static land.meditation.meditator.Screens.idle;
import static land.meditation.meditator.Screens.pick;
import static land.meditation.meditator.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

	/**
	 * Opens the journal, types the entry and saves, then starts the screen the save asked for and
	 * returns it.
	 */
	private static MainActivity write(String entry) {
		MainActivity editor = Screens.launch("1");
		((EditText) editor.findViewById(R.id.journalEntry)).setText(entry);
		editor.findViewById(R.id.button1).performClick();
		idle();
		return follow(editor, MainActivity.class);
	}

	@Test
	public void savedEntriesAreShownListedAndPicked() {
		assertEquals("First sitting", text(write("First sitting"), R.id.entrydisplay));
		assertEquals("Calmer today", text(write("Calmer today"), R.id.entrydisplay));

		MainActivity editor = Screens.launch("1");
		Spinner entries = (Spinner) editor.findViewById(R.id.spinner);
		assertEquals(2, entries.getCount());
		// After two saves, the later entry's label "2" is expected at the top of the list.
		assertEquals("2", entries.getItemAtPosition(0));
		// Picking entry "1" is expected to open a new MainActivity that shows the first entry's
		// text.
		pick(editor, R.id.spinner, "1");
		assertEquals("First sitting", text(follow(editor, MainActivity.class), R.id.entrydisplay));
	}

	@Test
	public void finishedSessionOpensTheJournalWithTheTrack() {
		// The milliseconds extra is a string, since FinishedTimer passes it to addStat unchanged.
		FinishedTimer finished = Screens.start(FinishedTimer.class,
				new Intent(Screens.app(), FinishedTimer.class)
						.putExtra("extra", "Low Alpha")
						.putExtra("milliseconds", "600000")
						.putExtra("meditationtype", "purebinauralmeditation"));
		finished.findViewById(R.id.button1).performClick();
		assertEquals("Low Alpha", text(follow(finished, MainActivity.class), R.id.journalEntry));
	}
}
