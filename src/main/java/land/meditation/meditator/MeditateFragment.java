/*
 * Lets the user choose a meditation category, a track within it and a session length, save and
 * restore these choices as named presets, and start a timed session. Spinner listeners and dialogs
 * write shared fields (meditationType, extra, hours, minutes, seconds, preset) that the start
 * button later reads. On start, a track that is local or already downloaded goes straight to
 * TimerActivity, a free or purchased one is downloaded first by a background task, and any other
 * one opens the in-app purchase flow. A paid track counts as bought when a product stored through
 * SharedPreference has its billing id as name, and successful purchases add such a record. The
 * static ITEM_SKU must be set before buyClick, because the purchase flow and its listener read
 * that field.
 */
package land.meditation.meditator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.facebook.AppEventsLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import land.meditation.inappbilling.util.IabHelper;
import land.meditation.inappbilling.util.IabResult;
import land.meditation.inappbilling.util.Inventory;
import land.meditation.inappbilling.util.Purchase;
import land.meditation.meditator.handler.DownloadSaveTrack;
import land.meditation.meditator.handler.ExtraHandler;
import land.meditation.meditator.helpers.PostEmail;
import land.meditation.meditator.helpers.Preset;
import land.meditation.meditator.helpers.SQLHelper;
import land.meditation.meditator.util.SharedPreference;

public class MeditateFragment extends Fragment implements View.OnClickListener {

	/**
	 * The sp_ spinners belong to the time dialog and are found again each time it opens; the other
	 * three come from the fragment layout.
	 */
	private Spinner sp_seconds, sp_minutes, sp_hours, spinnerMeditationType,
			spinnerExtra, spinnerPresets;
	private Button buttontime;
	private ImageButton deletePresetButton;

	/**
	 * Session length chosen in the time dialog, or taken from a track default or a preset through
	 * defaultHoursMinutesSeconds; makeMillisFromTime reads it at start and when a preset is saved.
	 */
	private int hours, minutes, seconds;

	/**
	 * The category as displayed, with spaces and case kept, so a saved preset can later be found
	 * in the category adapter; meditationType holds the lower-cased key without spaces.
	 */
	private String meditationTypeFull;

	private Boolean canceled = false;
	/**
	 * Written by the progress dialog's cancel button on the UI thread and read in the download
	 * loop on the background thread; onPostExecute reads it afterwards to decide whether to start
	 * the session.
	 */
	private volatile Boolean cancelDownload = false;

	SharedPreference shared = new SharedPreference();

	public static final int progress_bar_type = 0;

	private ArrayAdapter<String> extraAdapter;
	private ProgressDialog prgDialog;
	/**
	 * Keeps the registration dialog coming back after an invalid address, because the firstrun
	 * flag is already false by then.
	 */
	private Boolean firstTime = false;
	private Boolean firstTimeUpdate = true;
	
	
	private static final String TAG = "land.meditation.inappbilling";

	/**
	 * Static, so it is shared by every instance; set on track selection and in onResume, and read
	 * by buyClick and both billing listeners.
	 */
	static String ITEM_SKU = "";

    static List<Product> products;
	IabHelper mHelper;

	private Spinner spinnerSeconds, spinnerMinutes, spinnerHours;

	private String trackName;

	/**
	 * meditationType is a key such as "silentmeditation"; extra is the track name without any
	 * price prefix, as ExtraHandler expects it.
	 */
	private String meditationType, extra;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		setRetainInstance(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				// Both outcomes are only logged.
				if (!result.isSuccess()) {
					Log.i("info", "In-app Billing setup failed: " + result);
				} else {

					Log.i("info", "In-app Billing is set up OK");
				}

			}
		});

		View rootView = inflater.inflate(R.layout.fragment_meditate, container,
				false);

		// The dialog only appears while the firstrun preference is unset or after an invalid
		// address has been entered.
		firstLaunchModal("E-mail address required to save your settings and to receive software update news (such as new audios).");

		spinnerMeditationType = (Spinner) rootView
				.findViewById(R.id.spinnermeditationtype);
		spinnerExtra = (Spinner) rootView.findViewById(R.id.spinnerextra);
		spinnerPresets = (Spinner) rootView.findViewById(R.id.spinnerpresets);
		deletePresetButton = (ImageButton) rootView
				.findViewById(R.id.deletePreset);

		ImageButton startbutton = (ImageButton) rootView.findViewById(R.id.buttonstart); // Start
																				// Button
		buttontime = (Button) rootView.findViewById(R.id.buttontime);
		ImageButton addpresetbutton = (ImageButton) rootView
				.findViewById(R.id.buttonaddpreset);

		// Adapters are set before listeners are attached. The extra spinner gets no adapter until
		// the category listener first runs, so by the time the track listener fires,
		// meditationType is already set.
		addItemsOnSpinnerMeditationType();
		addItemsOnSpinnerPresets();

		addListenerOnSpinnerItemSelection();

		startbutton.setOnClickListener(this);
		buttontime.setOnClickListener(this);
		addpresetbutton.setOnClickListener(this);
		deletePresetButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A pending purchase request stored elsewhere under the "buy" preferences, with "no" as
		// the default when nothing is pending.
		String toBuy = getActivity()
				.getSharedPreferences("buy", Context.MODE_PRIVATE).getString(
						"tobuy", "no");

		if (!"no".equals(toBuy) && "Meditation For Wealth".equals(toBuy)) {

			// The request is cleared before the delayed call is posted, so a later resume does not
			// open the purchase again.
			getActivity()
					.getSharedPreferences("buy", Context.MODE_PRIVATE).edit()
					.clear().commit(); // reset buy

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
			
				// buyClick launches the flow for ITEM_SKU, not for its argument, so the billing id
				// has to be looked up and stored first.
				ExtraHandler EH = new ExtraHandler("Meditation For Wealth");
				String google_play_id;

				google_play_id = EH.getGooglePlayId();
				MeditateFragment.ITEM_SKU = google_play_id;
				
				buyClick("Meditation For Wealth");
					}
				}, 1000);

		}

	}

	public void firstLaunchModal(String modalDialogString) {

		// firstrun defaults to true, so the dialog shows on the first launch with an empty
		// preference file.
		boolean isFirstRun = getActivity().getSharedPreferences("PREFERENCE",
				getActivity().MODE_PRIVATE).getBoolean("firstrun", true);

		if (isFirstRun || firstTime) {

			firstTime = true;

			final EditText input = new EditText(getActivity());

			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("Quick Registration (Only E-mail)");
			alert.setMessage(modalDialogString);
			alert.setView(input);
			alert.setCancelable(false);
			alert.setPositiveButton("Submit",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							String value = input.getText().toString().trim();

							PostEmail postIt = new PostEmail();

							// Only an address that PostEmail accepts is posted and saved under
							// "email". Otherwise the method calls itself with a new message, and
							// because firstTime is still true the dialog shows again.
							if (postIt.isValidEmail(value)) {
								postIt.post(value);
								firstTime = false;

								getActivity()
										.getSharedPreferences("PREFERENCE",
												getActivity().MODE_PRIVATE)
										.edit().putString("email", value)
										.commit();
								
								AppEventsLogger.newLogger(getActivity()).logEvent("fb_mobile_complete_registration");
								

							} else {
								firstLaunchModal("Please Enter a Valid E-mail Address to Continue.");
							}
						}
					});

			AlertDialog alertDialog = alert.create();
			alertDialog.show();

			// get Dialog's window and set soft input mode
			alertDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			// The flag is cleared as soon as the dialog is shown, not when an address is
			// submitted.
			getActivity().getSharedPreferences("PREFERENCE",
					getActivity().MODE_PRIVATE).edit()
					.putBoolean("firstrun", false).commit();
		}
	}

	@Override
	public void onClick(View t) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = null;

		switch (t.getId()) {

		// Hours run 0 to 24 and minutes and seconds 0 to 59. Each item's index equals its number,
		// so setSelection(hours) preselects the current value; for example, hours 1 selects "1
		// Hours".
		case R.id.buttontime:

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// Get the layout inflater
			view = inflater.inflate(R.layout.dialog_selecttime, null);
			builder.setView(view);

			sp_hours = (Spinner) view.findViewById(R.id.spinnerhours);
			ArrayAdapter<String> adapterhours = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_dropdown_item,
					createHoursArray());
			sp_hours.setAdapter(adapterhours);
			sp_hours.setSelection(hours);

			sp_minutes = (Spinner) view.findViewById(R.id.spinnerminutes);
			ArrayAdapter<String> adapterminutes = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_dropdown_item,
					createMinutesArray());
			sp_minutes.setAdapter(adapterminutes);
			sp_minutes.setSelection(minutes);

			sp_seconds = (Spinner) view.findViewById(R.id.spinnerseconds);
			ArrayAdapter<String> adapterseconds = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_dropdown_item,
					createSecondsArray());
			sp_seconds.setAdapter(adapterseconds);
			sp_seconds.setSelection(seconds);

			// Add action buttons
			builder.setPositiveButton("Okay",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// Each convertTo method takes the leading number of the chosen label,
							// so "15 Minutes" gives 15, and it also stores the value in its field.
							seconds = convertToSeconds(sp_seconds
									.getSelectedItem().toString());
							minutes = convertToMinutes(sp_minutes
									.getSelectedItem().toString());
							hours = convertToHours(sp_hours
									.getSelectedItem().toString());

							updateButton();
						}
					});
			// Cancelling leaves the stored hours, minutes and seconds unchanged.
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
			break;

		case R.id.buttonaddpreset:

			AlertDialog.Builder builderPreset = new AlertDialog.Builder(
					getActivity());

			final View viewPresetName = inflater.inflate(
					R.layout.dialog_presetname, null);
			builderPreset.setView(viewPresetName);
			

			// Add action buttons
			builderPreset.setPositiveButton("Okay",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// The title is passed on unchecked, so an empty or repeated name
							// reaches SQLHelper as typed.
							EditText presetText = (EditText) viewPresetName
									.findViewById(R.id.editText);
							String presetTitle = presetText.getText()
									.toString();

								addPreset(presetTitle);
						}
					});
			builderPreset.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			AlertDialog dialogPreset = builderPreset.create();
			dialogPreset.show();

			// get Dialog's window and set soft input mode
			dialogPreset.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			break;

		case R.id.buttonstart:

			// trackName is set here and read by the download task to build its output path, so it
			// must be set before execute.
			DownloadSaveTrack download = new DownloadSaveTrack(getActivity());
			ExtraHandler EH = new ExtraHandler(extra);

			Boolean isLocal = EH.getLocal();
			String loadUrl = EH.getLoadUrl();

			trackName = download.getTrackName(loadUrl);

			// startTimer checks checkCanListen again, so a local or already downloaded paid track
			// that was not bought does nothing here.
			if (isLocal) {
				startTimer();
			} else {

				if (download.checkExists(trackName)) {
					startTimer();
				} else {

					// Free or purchased tracks are downloaded, and onPostExecute starts the
					// session once the download completes.
					if (checkCanListen(extra)) {

						DownloadMusicfromInternet downloadInternet = new DownloadMusicfromInternet();
						downloadInternet.execute(loadUrl);

					} else {
						// Buys the item in ITEM_SKU, which was set when this track was last
						// selected.
						buyClick(extra);
						
					}
				}
			}

			break;

		case R.id.deletePreset:

			deletePreset();
			break;

		}

	}

	protected Dialog createDialog(int id) {
		
		// nextInt needs a positive bound, so an empty quote array would make it throw.
		String[] quotes = getActivity().getResources().getStringArray(R.array.randomquotes);
		String randomStr = quotes[new Random().nextInt(quotes.length)];
		
		
		
		switch (id) {
		case progress_bar_type:
			prgDialog = new ProgressDialog(getActivity());
			prgDialog.setMessage("Downloading MP3 file. This only has to be done once...\n\n" + randomStr);
			prgDialog.setIndeterminate(false);
			prgDialog.setMax(100);
			prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			prgDialog.setCancelable(false);
			// Cancelling closes the dialog at once; the background loop sees the flag on its next
			// chunk and deletes the partial file.
			prgDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							cancelDownload = true;
						}
					});
			prgDialog.show();
			// The dialog is also stored in prgDialog, which onProgressUpdate and onPostExecute
			// use.
			return prgDialog;
		default:
			return null;
		}
	}

	public void handlePostPurchase(int requestCode, int resultCode,
			Intent data) {
		// IabHelper gets the first chance at the result, such as the one for request code 10001
		// that buyClick starts; results it does not claim go to the Fragment default.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public int makeMillisFromTime(int seconds, int minutes, int hours) {
		// Example: 1 h 2 min 3 s gives 3,600,000 + 120,000 + 3,000 = 3,723,000. The largest
		// choice, 24 h 59 min 59 s, gives 89,999,000, well inside int range.
		int milliseconds = (hours * 60 * 60 * 1000) + (minutes * 60 * 1000)
				+ (seconds * 1000);
		return milliseconds;
	}

	public void addListenerOnSpinnerItemSelection() {

		spinnerMeditationType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						String selection = (String) parentView
								.getItemAtPosition(position);
						// "Guided Meditation" becomes "guidedmeditation", the key that
						// addItemsOnSpinnerMeditationExtra matches.
						String result = selection.toLowerCase(Locale.US)
								.replaceAll("\\s+", "");
						// A preset sets the type and fills its tracks itself
						boolean changed = !result.equals(meditationType);
						meditationType = result;
						meditationTypeFull = selection;

						// updateFromPreset sets meditationType before selecting the category, so
						// the selection it causes is not a change and the track list it filled is
						// not replaced.
						if (changed) {
							addItemsOnSpinnerMeditationExtra(result);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		spinnerExtra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				int selectionMillis;
				double price = 0;
				String google_play_id;

				// Strip the price prefix shown for paid items
				String result = (String) parentView.getItemAtPosition(position);
				// These must match how processListExtras formats prices: a price of 2.99 becomes
				// the prefix "$2.99 ".
				result = result.replace("$2.99 ", "");
				result = result.replace("$4.99 ", "");
				// A preset sets the track and keeps its own time
				boolean changed = !result.equals(extra);
				extra = result;

				ExtraHandler EH = new ExtraHandler(extra);
				selectionMillis = EH.getMillis();
				price = EH.getPrice();
				google_play_id = EH.getGooglePlayId();

				// Updated on every track selection, so a later buyClick from the start button
				// refers to this track.
				MeditateFragment.ITEM_SKU = google_play_id;

				// The price comes straight from ExtraHandler, and selecting a track with a
				// positive price starts the purchase flow at once.
				if (price > 0) {
					
					buyClick(extra);
											
				}
				

				if (changed) {
					// Shows the track's default length and also writes it into hours, minutes and
					// seconds.
					updateButton(selectionMillis);
				}
				
				// preset stays "" until a preset is first picked. Until then, silent meditation is
				// forced to 900,000 ms, which is 15 min 0 sec.
				if (meditationType.equals("silentmeditation") && preset.equals("")) {
					updateButton(900000);
				}				

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		spinnerPresets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// Remembered for deletePreset and for the silent-meditation check in the track
				// listener.
				preset = (String) parentView.getItemAtPosition(position);

				updateFromPreset();

				deletePresetButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

	}
	
	public void consumeItem() {
	    // Queries the owned items asynchronously; the inventory listener then consumes the
	    // purchase for the current ITEM_SKU.
	    mHelper.queryInventoryAsync(mReceivedInventoryListener);
	}


	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
    = new IabHelper.QueryInventoryFinishedListener() {
   public void onQueryInventoryFinished(IabResult result,
      Inventory inventory) {

      if (result.isFailure()) {
      } else {
         mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU),
         mConsumeFinishedListener);
      }

   }
};

   IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
      new IabHelper.OnConsumeFinishedListener() {
     public void onConsumeFinished(Purchase purchase,
           IabResult result) {

        if (result.isSuccess()) {
        } else {
        }
   }
};
   
   public void buyClick(String cKey) {
	   // The cKey argument is not read. Request code 10001 identifies the result that
	   // onActivityResult or handlePostPurchase hands to IabHelper.
	   mHelper.launchPurchaseFlow(getActivity(), ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
}
   
   IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
   = new IabHelper.OnIabPurchaseFinishedListener() {
  public void onIabPurchaseFinished(IabResult result,
                                    Purchase purchase)
  {
 // A purchase is recorded only when its SKU still equals ITEM_SKU, so a purchase for a different
 // id is not recorded.
 if (result.isFailure()) {
    return;
 }      
 else if (purchase.getSku().equals(ITEM_SKU)) {
      addPurchasedItem(ITEM_SKU);
   }      
  }
};
   
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dispose of the In App Billing Helper.
		if (mHelper != null) {
			// After this mHelper is null, so the billing methods must not run on this instance
			// again.
			mHelper.dispose();
		}
		mHelper = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void addPurchasedItem(String SKU) {
		// checkCanListen and processListExtras compare product names with billing ids, so the SKU
		// must be the name; the id 1 and the price 2.99 are fixed for every purchase.
		Product product = new Product(1, SKU, SKU + " Purchased", 2.99);

		shared.addFavorite(getActivity(), product);
	}

	public void addItemsOnSpinnerSeconds() { // Not dynamic
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(
						getActivity().getApplicationContext(),
						R.array.seconds,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_elegant);
		spinnerSeconds.setAdapter(adapter);
	}

	public void addItemsOnSpinnerPresets() {
		// Rebuilt from the database after each add and delete; createPresetsArray also shows or
		// hides the delete button.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.meditate_spinner, createPresetsArray());
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_elegant);
		spinnerPresets.setAdapter(adapter);
	}

	public void addItemsOnSpinnerMeditationType() { // Not dynamic

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getActivity().getApplicationContext(),
						R.array.meditationtype, R.layout.meditate_spinner);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_elegant);
		spinnerMeditationType.setAdapter(adapter);

	}

	public void addItemsOnSpinnerMeditationExtra(String meditationType) {

		// Unknown keys fall back to the silent meditation list, as does the explicit silent case.
		int tempArrayID = 0;

		if (meditationType.equals("purebinauralmeditation")) {
			tempArrayID = R.array.purebinauralmeditation;
		} else if (meditationType.equals("silentmeditation")) {
			tempArrayID = R.array.silentmeditation;
		} else if (meditationType.equals("affirmationmeditation")) {
			tempArrayID = R.array.affirmationmeditation;
		} else if (meditationType.equals("guidedmeditation")) {
			tempArrayID = R.array.guidedmeditation;
		} else if (meditationType.equals("relaxingsounds")) {
			tempArrayID = R.array.relaxingsounds;
		} else if (meditationType.equals("sleepmeditation")) {
			tempArrayID = R.array.sleepmeditation;
		} else if (meditationType.equals("musicmeditation")) {
			tempArrayID = R.array.musicmeditation;
		} else if (meditationType.equals("chakrameditation")) {
			tempArrayID = R.array.chakrameditation;
		} else {
			tempArrayID = R.array.silentmeditation;
		}

		// getStringArray returns a fresh array, which processListExtras prefixes in place.
		String extrasArray[] = getResources().getStringArray(tempArrayID);

		List<String> lista = processListExtras(extrasArray);

		extraAdapter = new ArrayAdapter<String>(getActivity()
				.getApplicationContext(),
				R.layout.meditate_spinner, lista);
		extraAdapter.setDropDownViewResource(R.layout.spinner_dropdown_elegant);

		spinnerExtra.setAdapter(extraAdapter);
	}

	public List<String> processListExtras(String[] array) {

		List<String> list = new ArrayList<String>();

		SharedPreference sharedP = new SharedPreference();
		// Stored products read once, then matched against every entry's billing id.
		ArrayList<Product> allproducts = sharedP.getFavorites(getActivity());

		double price = 0.00;
		String google_play_id;

		for (int i = 0; i < array.length; i++) {

			ExtraHandler EH = new ExtraHandler(array[i]);
			price = EH.getPrice();
			google_play_id = EH.getGooglePlayId();

			// Get rid of the pricing if purchased.
			if (!allproducts.isEmpty()) {
				for (Product p : allproducts) {

					if (p.getName().equals(google_play_id)) {
						price = 0.00;
					}

				}
			}

			if (price != 0.00) {
				// Double concatenation decides the label: 2.99 gives "$2.99 Name", the form the
				// track listener and updateFromPreset strip.
				array[i] = "$" + price + " " + array[i];
			}

			list.add(array[i]);
		}

		return list;
	}

	public void addItemsOnSpinnerMinutes() { // Not dynamic

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				createMinutesArray());
		spinnerMinutes.setAdapter(adapter);

	}

	public void addItemsOnSpinnerHours() { // Not dynamic

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, createHoursArray());
		spinnerHours.setAdapter(adapter);

	}

	public String[] createMinutesArray() {
		List<String> x = new ArrayList<String>();

		// Index i holds "i Minutes", which lets setSelection(minutes) work.
		for (int i = 0; i <= 59; i++) {
			x.add(i + " Minutes");
		}

		String minutesArray[] = new String[x.size()];
		x.toArray(minutesArray);
		return minutesArray;
	}

	public String[] createHoursArray() {
		List<String> x = new ArrayList<String>();

		for (int i = 0; i <= 24; i++) {
			x.add(i + " Hours");
		}

		String hoursArray[] = new String[x.size()];
		x.toArray(hoursArray);
		return hoursArray;
	}

	public String[] createSecondsArray() {
		List<String> x = new ArrayList<String>();

		for (int i = 0; i <= 59; i++) {
			x.add(i + " Seconds");
		}

		String secondsArray[] = new String[x.size()];
		x.toArray(secondsArray);
		return secondsArray;
	}

	public int convertToHours(String text) {
		// Captures the first run of digits, so "24 Hours" gives "24". Text without a digit is
		// returned unchanged and Integer.valueOf would throw NumberFormatException.
		String firstNumber = text.replaceFirst(".*?(\\d+).*", "$1");
		hours = Integer.valueOf(firstNumber);
		return hours;
	}

	public int convertToMinutes(String text) {
		String firstNumber = text.replaceFirst(".*?(\\d+).*", "$1");
		minutes = Integer.valueOf(firstNumber);
		return minutes;
	}

	public int convertToSeconds(String text) {
		String firstNumber = text.replaceFirst(".*?(\\d+).*", "$1");
		seconds = Integer.valueOf(firstNumber);
		return seconds;
	}

	public void addPreset(String title) {

		SQLHelper db = new SQLHelper(getActivity());

		int milliseconds = makeMillisFromTime(seconds, minutes, hours);
		String millis = String.valueOf(milliseconds);

		// Stored in the order that updateFromPreset reads back: category at 0, track at 1,
		// milliseconds at 2.
		String[] presetData = { meditationTypeFull, extra, millis };

		db.addPreset(new Preset(title, presetData));

		addItemsOnSpinnerPresets();

	}

	void updateButton() {
		int millis = makeMillisFromTime(seconds, minutes, hours);
		buttontime.setText(readableTime(millis));
	}

	void updateButton(int millis) {
		buttontime.setText(readableTime(millis));
		defaultHoursMinutesSeconds(millis);
	}

	public String readableTime(int millis) {

		// Hours are folded into minutes, so 3,723,000 ms reads "62 min, 3 sec".
		String readable = String.format(
				"%d min, %d sec",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
		return readable;
	}

	public void defaultHoursMinutesSeconds(int millis) {
		// Example: 3,723,000 ms gives 3723 s, then 62 min with 3 s left, then 1 h with 2 min left.
		seconds = millis / 1000; // All seconds
		minutes = (seconds) / 60; // All minutes
		seconds = seconds % 60; // Seconds excluding minutes
		hours = minutes / 60; // All hours
		minutes = minutes % 60; // All minutes excluding hours
	}

	public void deletePreset() {

		SQLHelper db = new SQLHelper(getActivity());

		// Removes the preset named in the field, which is "" when none has been picked yet.
		String[] presetArray = { preset };

		db.deletePreset(presetArray);

		addItemsOnSpinnerPresets();

	}

	private String preset = "";

	public String[] createPresetsArray() {

		SQLHelper db = new SQLHelper(getActivity());
		ArrayList<String> list = db.getAllPresets();
		String[] presets = list.toArray(new String[0]);

		// When the list is empty, only the delete button is hidden; the preset spinner's
		// visibility stays as it was.
		if (presets.length == 0) {
			deletePresetButton.setVisibility(View.GONE);
		} else {
			spinnerPresets.setVisibility(View.VISIBLE);
			deletePresetButton.setVisibility(View.VISIBLE);
		}

		return presets;
	}

	public void startTimer() {

		if (checkCanListen(extra)) {
			int millisecondsToPlay = makeMillisFromTime(seconds, minutes, hours);

			Intent intent = new Intent(getActivity(), TimerActivity.class);

			// Sessions shorter than 5 s are raised to 5,000 ms, so a zero length still runs 5 s.
			if (millisecondsToPlay < 5000) {
				millisecondsToPlay = 5000;
			}
			intent.putExtra("intmilliseconds", millisecondsToPlay);
			intent.putExtra("extra", extra);
			intent.putExtra("meditationtype", meditationType);
			startActivity(intent);
		}
	}

	public boolean checkCanListen(String extra) {
		boolean canListen = true;

		ExtraHandler EH = new ExtraHandler(extra);
		double price;
		String google_play_id;

		price = EH.getPrice();
		google_play_id = EH.getGooglePlayId();

		// Free tracks are always allowed; a paid one only when a stored product's name equals its
		// billing id.
		if (price > 0) {
			canListen = false;

			SharedPreference sharedP = new SharedPreference();
			ArrayList<Product> allproducts = sharedP.getFavorites(getActivity());

			if (!allproducts.isEmpty()) {
				for (Product p : allproducts) {

					if (p.getName().equals(google_play_id)) {
						canListen = true;
						break; // User has purchased.
					}
				}
			}

		}
		return canListen;
	}

	class DownloadMusicfromInternet extends AsyncTask<String, String, String> {

		public boolean isExternalStorageWritable() {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			createDialog(progress_bar_type);
		}

		@Override
		protected String doInBackground(String... f_url) {

			isExternalStorageWritable();

			int count;
			try {

				// Reset at the start of each download, so an earlier cancel or error does not stop
				// this one.
				cancelDownload = false;

				int buffer_size = 1024 * 256;
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();

				int lenghtOfFile = conection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						buffer_size);

				// Output stream

				String outputdir = getActivity().getExternalFilesDir(null)
						+ "/" + trackName;

				OutputStream output = new FileOutputStream(outputdir);

				byte data[] = new byte[buffer_size];

				long total = 0;

				// The flag is checked after a read and before the write, so the chunk just read is
				// dropped; the streams are then closed and the partial file deleted.
				while ((count = input.read(data)) != -1) {

					if (cancelDownload) {
						break;
					}

					total += count;
					// publishing the progress....
					if (lenghtOfFile > 0) // -1 when the server sends no length
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				// closing streams
				output.flush();
				output.close();
				input.close();

				if (cancelDownload) {
					File file = new File(outputdir);
					file.delete();
				}

			} catch (Exception e) {
				// The error marks the download as cancelled, so onPostExecute does not start the
				// session.
				Log.e("Error: ", e.toString());
				// No session, and no partial file taken for the track later
				new File(getActivity().getExternalFilesDir(null), trackName).delete();
				cancelDownload = true;
			}

			return null;
		}

		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			prgDialog.setProgress(Integer.parseInt(progress[0]));
		}

		// Once Music is Downloaded

		@Override
		protected void onPostExecute(String file_url) {

			// The session starts only after a complete download; the dialog is dismissed in either
			// case.
			if (!cancelDownload) {
				startTimer();
			}
			prgDialog.dismiss();

		}
	}

	public void updateFromPreset() {

		// Built from the same resource as the category spinner, so getPosition gives the spinner
		// index of the stored display name.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(
						getActivity().getApplicationContext(),
						R.array.meditationtype,
						android.R.layout.simple_spinner_item);

		SQLHelper db = new SQLHelper(getActivity());

		// Reads back the triple written by addPreset: category, track and milliseconds as text.
		String[] presetData = db.getPreset(preset);

		firstTimeUpdate = false;
		String time = presetData[2];
		String meditationTypePreset = presetData[0];
		String meditationExtraPreset = presetData[1];

		String defaultText = readableTime(Integer.parseInt(time));
		// Sets the fields as well as the label, so a start or a new preset uses the preset's
		// length.
		defaultHoursMinutesSeconds(Integer.parseInt(time));

		buttontime.setText(defaultText);

		meditationType = meditationTypePreset.toLowerCase(Locale.US)
				.replaceAll("\\s+", "");
		extra = meditationExtraPreset;
		// Get rid of the $2.99 in front of pay item on presets.
		extra = extra.replace("$2.99 ", "");
		extra = extra.replace("$4.99 ", "");
		meditationTypeFull = meditationTypePreset;

		spinnerMeditationType
				.setSelection(adapter.getPosition(meditationTypePreset));

		// Called directly because the category selection below does not change meditationType and
		// so does not refill the list.
		addItemsOnSpinnerMeditationExtra(meditationType);

		try {
			// If the track is missing from the refreshed list, getPosition gives -1; any exception
			// from the selection is swallowed, leaving the spinner where the new adapter put it.
			int spinnerPosition = extraAdapter.getPosition(extra);
			spinnerExtra.setSelection(spinnerPosition);
		} catch (Exception e) {
		}

	}

}
