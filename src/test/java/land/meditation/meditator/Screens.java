/*
 * Static helpers shared by the tests. They start activities through Robolectric and idle the main
 * looper, so posted work has happened before a test asserts. They also follow the intents an
 * activity fires and read or set spinners and text views by id.
 */
package land.meditation.meditator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app's screens as a user does. */
final class Screens {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainActivity on a drawer position ("fragment"), with the e-mail already registered. */
	static MainActivity launch(String position) {
		// Setting "firstrun" to false skips the registration dialog at launch; commit is
		// synchronous, so the activity sees the value when it starts.
		app().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
				.putBoolean("firstrun", false).commit();
		// A null position leaves the extra null, which MainActivity reads as the Meditate screen.
		return start(MainActivity.class,
				new Intent(app(), MainActivity.class).putExtra("fragment", position));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, as on
		// a device.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that the given one asked for last. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Robolectric consumes the intent it returns here, so following again needs another start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when nothing was started or a different screen was started.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		return start(type, intent);
	}

	static Fragment shown(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	static void pick(Activity activity, int spinnerId, String item) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Compares with equals, so the label must match exactly, including any price prefix.
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				// Idling lets the spinner's selection callback run, since the spinner posts it
				// rather than calling it at once.
				idle();
				return;
			}
		}
		throw new AssertionError(item + " is not listed");
	}

	static String selected(Activity activity, int spinnerId) {
		// valueOf turns a null selection into "null" rather than throwing.
		return String.valueOf(((Spinner) activity.findViewById(spinnerId)).getSelectedItem());
	}

	static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}
}
