/*
 * Hosts the app's screens as fragments in a single container, with a navigation drawer. Both a
 * drawer tap and the starting "fragment" extra go through displayView, which swaps in the
 * Meditate, Journal or Stats fragment and marks the matching drawer row. Activity results go to
 * the Meditate fragment when it is the one shown, so a purchase flow it starts can finish there.
 */
package land.meditation.meditator;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MainActivity extends Activity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.nav_drawer_items)));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				displayView(position);
			}
		});

		// On recreation the fragment manager puts back the shown fragment itself; replacing it
		// here as well would throw that state away.
		if (savedInstanceState == null) {
			String position = getIntent().getStringExtra("fragment");
			// A missing extra means position 0, the Meditate screen; a non-numeric string would
			// make parseInt throw.
			displayView(position == null ? 0 : Integer.parseInt(position));
		}
	}

	/**
	 * Positions follow the drawer's item order: 1 is Journal and 2 is Stats. Any other value,
	 * including 0 or an out-of-range one, falls back to Meditate.
	 */
	private void displayView(int position) {
		Fragment fragment;

		switch (position) {
		case 1:
			fragment = new JournalFragment();
			Bundle args = new Bundle();
			// These values come from the activity's starting intent, not from the tap, so a later
			// drawer tap still passes whatever that intent carried; entryId is 0 when absent.
			args.putString("extra", getIntent().getStringExtra("extra"));
			args.putInt("entryId", getIntent().getIntExtra("entryId", 0));
			fragment.setArguments(args);
			break;
		case 2:
			fragment = new StatsFragment();
			break;
		default:
			fragment = new MeditateFragment();
			break;
		}

		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
		// Keeps the highlighted drawer row in step with the screen, even when the switch came from
		// the intent rather than a tap.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.frame_container);
		if (fragment instanceof MeditateFragment) {
			((MeditateFragment) fragment).handlePostPurchase(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
