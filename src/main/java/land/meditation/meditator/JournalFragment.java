/*
 * Shows either one saved journal entry or an editor for a new one, depending on the "entryId"
 * argument. In editor mode, saved entries fill a spinner. Picking an entry or saving the text
 * restarts MainActivity with fragment "1" and that entry's id, which should bring this fragment
 * back in display mode. Arguments must be set before the view is created.
 */
package land.meditation.meditator;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import land.meditation.meditator.helpers.Journal;
import land.meditation.meditator.helpers.SQLHelper;

public class JournalFragment extends Fragment implements View.OnClickListener{

	Spinner spinner;
	EditText mEdit;
	int check; //needed to allow for check for instance when spinner is added and thus selection is triggered - don't fire at that point

	public JournalFragment() {


	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		String journalText = this.getArguments().getString("extra");
		// An absent "entryId" reads as 0, so only a positive id selects display mode.
		int entryId = this.getArguments().getInt("entryId");
		View rootView;
		if(entryId>0){
			rootView = inflater.inflate(R.layout.fragment_journal_display, container, false);
			TextView tv = (TextView) rootView.findViewById(R.id.entrydisplay);
			SQLHelper db = new SQLHelper(getActivity());
			tv.setText(db.getJournalEntry(entryId));
		}else{
			rootView = inflater.inflate(R.layout.fragment_journal, container, false);
			//Code for displaying dropdown of journal entries

			spinner = (Spinner) rootView.findViewById(R.id.spinner);
		
			Button button = (Button) rootView.findViewById(R.id.button1);

			SQLHelper db = new SQLHelper(getActivity());

			ArrayList<String> data = db.getAllJournalEntries();

			// With no saved entries the spinner is hidden and gets no listener.
			if(data.size() > 0){
				addItemsOnSpinner(data);
				addListenerOnSpinnerItemSelection();
			}else{
				spinner.setVisibility(View.GONE);
			}

			EditText editText = (EditText) rootView.findViewById(R.id.journalEntry);

			button.setOnClickListener(this);

			editText.setText(journalText);
		}
		return rootView;
	}


	public void getJournal(){

	}

	private void addListenerOnSpinnerItemSelection() {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {

				String selection = (String) parentView.getItemAtPosition(position);
				// Each spinner item must be a numeric string, because it is parsed as the entry id
				// to open.
				int intSel = Integer.parseInt(selection);

				// Setting the adapter triggers one automatic selection, so only the second and
				// later calls navigate: check becomes 1 on that first call (ignored), then 2 on
				// the user's pick.
				check += 1;
				if(check > 1){
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("fragment", "1");
					intent.putExtra("entryId", intSel);
					startActivity(intent);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				// do nothing
			}

		});

	}
	/**
	 * Expects spinner to have been found in onCreateView already.
	 */
	public void addItemsOnSpinner(ArrayList data) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.button1:

			mEdit = (EditText)getView().findViewById(R.id.journalEntry);
			String entry = mEdit.getText().toString().trim();
			Journal journal =  new Journal(entry);  
			SQLHelper db = new SQLHelper(getActivity());
			// The returned id of the new row decides navigation; 0 keeps the user on the editor.
			int entryId = db.addJournalEntry(journal);
			// Show the saved entry
			if(entryId != 0){
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("fragment", "1");
				intent.putExtra("entryId", entryId);
				startActivity(intent); 
			}
			break;

		default:
			break;

		}

	}
}
