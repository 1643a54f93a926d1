package land.meditation.meditator;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start in its host, Robolectric: builds MainActivity as a device would
 * and prints what the first screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		// Runs the full lifecycle through visible, so the first screen is laid out as on a device.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class)
				.create().start().resume().visible().get();
		// Runs posted work so the dialogs and spinner selections are in place before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// On a first run the registration dialog is up, and it is printed before the screen.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle()
					+ "\n  " + shadowOf(dialog).getMessage());
		}
		System.out.println("Meditate screen"
				+ "\n  type:  " + ((Spinner) activity.findViewById(R.id.spinnermeditationtype)).getSelectedItem()
				+ "\n  track: " + ((Spinner) activity.findViewById(R.id.spinnerextra)).getSelectedItem()
				+ "\n  time:  " + ((Button) activity.findViewById(R.id.buttontime)).getText());
	}
}
