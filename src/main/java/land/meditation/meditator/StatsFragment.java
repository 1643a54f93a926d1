/*
 * Shows meditation statistics: when its view is created, it reads one int array from SQLHelper,
 * turns entries 1 to 4 into strings and writes them into four TextViews of the inflated stats
 * layout. Each string starts as "0" and is replaced only when the entry guarding it is positive.
 */
package land.meditation.meditator;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import land.meditation.meditator.helpers.SQLHelper;

public class StatsFragment extends Fragment {            
    public StatsFragment() {    	
    }
            
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	SQLHelper db = new SQLHelper(getActivity());	
        View rootView = inflater.inflate(R.layout.fragment_stats, container, false);
        // Index 0 is not read here; index 1 is used as milliseconds, 2 as a day count, 3 as a
        // session count and 4 as the average session time.
        int[] stats = db.getStats();
        
        String timeMeditated = "0";
        String differentDays = "0";
        String numberOfSessions= "0";
        String sessionAverageTime = "0";
        
        if (stats[1] > 0) 	{                        			
        	timeMeditated = String.format("%d Hours %d Minutes, %d Seconds", 
        			TimeUnit.MILLISECONDS.toHours(stats[1]),
        			TimeUnit.MILLISECONDS.toMinutes(stats[1]) - 
        			TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(stats[1])), 			    			
        			TimeUnit.MILLISECONDS.toSeconds(stats[1]) - 
        			TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(stats[1]))
        			);
        	// The shown value is whole minutes by integer division, dropping any remainder: 150000
        	// ms gives 150 seconds, then "2".
        	timeMeditated = "" + stats[1] / 1000 / 60;
        } 
        if (stats[2] > 0) {
        	differentDays = "" + stats[2];
        }
        // The average is guarded by the session count, so with zero sessions both fields stay "0"
        // whatever stats[4] holds.
        if (stats[3] > 0) {
        	numberOfSessions = "" + stats[3];
        	sessionAverageTime = "" + stats[4];
        }
        // The views are looked up on rootView because the fragment's own view is not set until
        // this method returns.
        TextView numSessionsTextView = (TextView) rootView.findViewById(R.id.numberofsessions);
        TextView avgSessionTextView = (TextView) rootView.findViewById(R.id.averagemeditationtime);
        TextView diffDaysTextView = (TextView) rootView.findViewById(R.id.differentdays);
        TextView timeMeditatedTextView = (TextView) rootView.findViewById(R.id.meditatedfortext);        
        
        numSessionsTextView.setText(numberOfSessions);
        avgSessionTextView.setText(sessionAverageTime);
        timeMeditatedTextView.setText(timeMeditated);
        diffDaysTextView.setText(differentDays);                 
        
        return rootView;
    }
}
