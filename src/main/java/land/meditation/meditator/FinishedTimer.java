/*
 * Shown when a timed session ends. On first creation it records the session's length and type
 * through SQLHelper, and after the wealth demo track it stores the full track's name under "tobuy"
 * in the "buy" preferences. Its button then opens MainActivity on the journal position and passes
 * the track name along as "extra".
 */
package land.meditation.meditator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import land.meditation.meditator.helpers.SQLHelper;

public class FinishedTimer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_timer);

		final String extra = getIntent().getStringExtra("extra");

		// This runs only on first creation, so a recreated screen, such as after rotation, does
		// not add the same session to the stats twice.
		if (savedInstanceState == null) {
			SQLHelper db = new SQLHelper(this);
			// The length arrives as a string, e.g. "600000" for ten minutes, and is passed on
			// unchanged.
			db.addStat(getIntent().getStringExtra("milliseconds"),
					getIntent().getStringExtra("meditationtype"));

			// After the demo, offer the full track on the Meditate screen
			if ("Meditation For Wealth Demo".equals(extra)) {
				getSharedPreferences("buy", Context.MODE_PRIVATE).edit()
						.putString("tobuy", "Meditation For Wealth").commit();
			}
		}

		Button journalButton = (Button) findViewById(R.id.button1);
		journalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FinishedTimer.this, MainActivity.class);
				// "1" is the position that MainActivity.displayView maps to the journal screen.
				intent.putExtra("fragment", "1");
				intent.putExtra("extra", extra);
				startActivity(intent);
			}
		});
	}
}
