/*
 * Robolectric tests of the Meditate screen. They pick a meditation type, track, time and presets
 * through spinners and dialogs, then check what the spinners list and what the time button shows.
 * The helpers take the latest AlertDialog, set its fields, press its positive button and then idle
 * the main looper, so the fragment's listeners have run before the checks.
 */
package land.meditation.meditator;

import static land.meditation.meditator.Screens.idle;
import static land.meditation.meditator.Screens.pick;
import static land.meditation.meditator.Screens.selected;
import static land.meditation.meditator.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import land.meditation.meditator.util.SharedPreference;

@RunWith(RobolectricTestRunner.class)
public class MeditateFragmentTest {

	private MainActivity activity;

	/**
	 * Each test starts from a fresh MainActivity with registration already done, so no first-run
	 * dialog covers the screen.
	 */
	@Before
	public void openMeditateScreen() {
		activity = Screens.launch(null);
	}

	@Test
	public void picksTypeTrackAndTimeAndKeepsPresets() {
		// The expected defaults are Silent Meditation for 15 minutes.
		assertEquals("Silent Meditation", selected(activity, R.id.spinnermeditationtype));
		assertEquals("15 min, 0 sec", text(activity, R.id.buttontime));

		pick(activity, R.id.spinnermeditationtype, "Pure Binaural Meditation");
		// Picking a type is expected to refill the track spinner from the string array named by
		// that type's key.
		assertEquals(Arrays.asList(activity.getResources().getStringArray(
				R.array.purebinauralmeditation)), listed(R.id.spinnerextra));
		pick(activity, R.id.spinnerextra, "Low Alpha");
		// Choosing Low Alpha is expected to set the time to that track's 10 minutes.
		assertEquals("10 min, 0 sec", text(activity, R.id.buttontime));

		// Spinner indices stand for the values themselves: 0 hours, 25 minutes and 30 seconds.
		setTime(0, 25, 30);
		assertEquals("25 min, 30 sec", text(activity, R.id.buttontime));

		savePreset("Evening");
		assertEquals(Arrays.asList("Evening"), listed(R.id.spinnerpresets));
		// The delete button is expected to show only while at least one preset exists.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.deletePreset).getVisibility());

		activity.findViewById(R.id.deletePreset).performClick();
		idle();
		assertTrue(listed(R.id.spinnerpresets).isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.deletePreset).getVisibility());
	}

	@Test
	public void pickedPresetRestoresTypeTrackAndTime() {
		pick(activity, R.id.spinnermeditationtype, "Pure Binaural Meditation");
		pick(activity, R.id.spinnerextra, "Low Alpha");
		// Here 1 hour and 5 minutes is expected back as "65 min, 0 sec", so the button folds hours
		// into minutes.
		setTime(1, 5, 0);
		savePreset("Morning");

		pick(activity, R.id.spinnermeditationtype, "Music Meditation");
		pick(activity, R.id.spinnerextra, "Magic");
		savePreset("Evening");
		// "Evening" was saved after "Morning" but is expected first in the list.
		assertEquals(Arrays.asList("Evening", "Morning"), listed(R.id.spinnerpresets));

		// Restoring a preset is expected to set type, track and time together, and the track must
		// survive the refill that the type change causes.
		pick(activity, R.id.spinnerpresets, "Morning");
		assertEquals("Pure Binaural Meditation", selected(activity, R.id.spinnermeditationtype));
		assertEquals("Low Alpha", selected(activity, R.id.spinnerextra));
		assertEquals("65 min, 0 sec", text(activity, R.id.buttontime));

		// Picking another type afterwards still fills its tracks
		pick(activity, R.id.spinnermeditationtype, "Relaxing Sounds");
		assertEquals("Torrential Rain", selected(activity, R.id.spinnerextra));
	}

	@Test
	public void paidTrackShowsItsPriceUntilBought() {
		// processListExtras is expected to put the price before each paid track not yet bought,
		// e.g. "Relax and Rest" becomes "$2.99 Relax and Rest", and to leave free tracks as they
		// are.
		MeditateFragment fragment = (MeditateFragment) Screens.shown(activity);
		assertEquals(Arrays.asList("Magic", "$2.99 Relax and Rest", "$4.99 Meditation For Wealth"),
				fragment.processListExtras(new String[] {"Magic", "Relax and Rest", "Meditation For Wealth"}));

		// A purchase is matched by the product name "relax_and_rest", not by the shown label; once
		// it is stored, that track loses its price prefix.
		new SharedPreference().addFavorite(activity, new Product(1, "relax_and_rest", "", 2.99));
		assertEquals(Arrays.asList("Relax and Rest", "$4.99 Meditation For Wealth"),
				fragment.processListExtras(new String[] {"Relax and Rest", "Meditation For Wealth"}));
	}

	/**
	 * Reads every item in a spinner's adapter, in order.
	 */
	private List<Object> listed(int spinnerId) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(spinner.getItemAtPosition(i));
		}
		return items;
	}

	/**
	 * Assumes that index i in each time spinner holds the value i.
	 */
	private void setTime(int hours, int minutes, int seconds) {
		activity.findViewById(R.id.buttontime).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.spinnerhours)).setSelection(hours);
		((Spinner) dialog.findViewById(R.id.spinnerminutes)).setSelection(minutes);
		((Spinner) dialog.findViewById(R.id.spinnerseconds)).setSelection(seconds);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void savePreset(String title) {
		activity.findViewById(R.id.buttonaddpreset).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(title);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
