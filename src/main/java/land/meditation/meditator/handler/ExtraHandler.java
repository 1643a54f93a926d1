/*
 * Turns a track's display name into the settings needed to play or sell it. The constructor tests
 * the name against a fixed list, and the first exact match sets its fields. A remote track gets a
 * loadUrl and a length in milliseconds, and a paid one also gets a price and a google_play_id;
 * each of the six bell-type sounds instead gets a bundled raw resource with isLocal true. A name
 * that matches nothing gets loadUrl "false". The fields are not changed after construction and are
 * read through the getters, and TimerActivity uses getLocal, getRaw, getLoadUrl and getLoop to
 * choose where its audio comes from.
 */
package land.meditation.meditator.handler;

import land.meditation.meditator.R;

public class ExtraHandler {
	/**
	 * Stays empty for the bundled sounds; only remote entries and unmatched names change it.
	 */
	private String loadUrl = "";
	/**
	 * Replaced by a resource id only in the bundled-sound branches; for every other name getRaw
	 * returns this default.
	 */
	private int raw = 600000;
	private boolean isLocal = false;
	/**
	 * No branch assigns this, so getLoop is false for every name.
	 */
	private boolean loop = false;
	/**
	 * Track length; stays 0 for bundled sounds and unmatched names.
	 */
	private int milliseconds = 0;
	/**
	 * 0.00 marks a free track; paid branches set this together with google_play_id.
	 */
	private double price = 0.00;
	private String google_play_id = "";

	public ExtraHandler(String extra){
		
		// Matching is exact and case sensitive, and the first branch that matches ends the chain.
		// extra must not be null, since equals is called on it.
		if(extra.equals("Binaural Relaxation")) {
			loadUrl = "https://tracks.example/binauralbeats/binaural-relaxation.mp3";
			// 1800000 ms is 30 minutes.
			milliseconds = 1800000;
		}else if(extra.equals("Low Alpha")) {
			loadUrl = "https://tracks.example/binauralbeats/low-alpha-10min.mp3";
			// 600000 ms is 10 minutes, the length shared by the tone entries that follow.
			milliseconds = 600000;
		}else if(extra.equals("Mid Alpha")) {
			loadUrl = "https://tracks.example/binauralbeats/mid-alpha-10min.mp3";
			milliseconds = 600000;
		}else if(extra.equals("High Alpha")) {
			loadUrl = "https://tracks.example/binauralbeats/high-alpha-10min.mp3";
			milliseconds = 600000;
		}else if(extra.equals("Low Beta")) {
			milliseconds = 600000;
			loadUrl = "https://tracks.example/binauralbeats/low-beta-10min.mp3";
		}else if(extra.equals("Mid Beta")) {
			milliseconds = 600000;
			loadUrl = "https://tracks.example/binauralbeats/mid-beta-10min.mp3";
		}else if(extra.equals("High Beta")) {
			milliseconds = 600000;
			loadUrl = "https://tracks.example/binauralbeats/high-beta-10min.mp3";
		}else if(extra.equals("Low Theta")) {
			milliseconds = 600000;
			loadUrl = "https://tracks.example/binauralbeats/low-theta-10min.mp3";
		}else if(extra.equals("Mid Theta")) {
			milliseconds = 600000;
			loadUrl = "https://tracks.example/binauralbeats/mid-theta-10min.mp3";
		}else if(extra.equals("High Theta")) {
			milliseconds = 600000;
			loadUrl = "https://tracks.example/binauralbeats/high-theta-10min.mp3";
		}else if(extra.equals("Delta Tone")) {
			milliseconds = 600000;
			loadUrl = "https://tracks.example/binauralbeats/delta-10min.mp3";
			milliseconds = 600000;
		}else if(extra.equals("Gamma Tone")) {
			milliseconds = 600000;
			loadUrl = "https://tracks.example/binauralbeats/gamma-10min.mp3";
		}else if(extra.equals("Beach Journey")) {
			// 1150000 ms is 19 minutes 10 seconds.
			milliseconds = 1150000;
			loadUrl = "https://tracks.example/guidedjourneys/beach.mp3";
		}else if(extra.equals("Soothing Ocean Shore")) {
			// 369000 ms is 6 minutes 9 seconds.
			milliseconds = 369000;
			loadUrl = "https://tracks.example/guidedjourneys/SoothingOceanShore.mp3";
		}else if(extra.equals("Guided Star Travel")) {
			// 2197000 ms is 36 minutes 37 seconds.
			milliseconds = 2197000;
			loadUrl = "https://tracks.example/guidedjourneys/guided-meditation-star-travel_1.mp3";
		}else if(extra.equals("Dolphin Ride")) {
			milliseconds = 870000;
			loadUrl = "https://tracks.example/guidedjourneys/DolphinRide.mp3";
		}else if(extra.equals("Angelus Meditation")) {
			milliseconds = 1800000;
			loadUrl = "https://tracks.example/music/angelusmeditation.mp3";
		}else if(extra.equals("Magic")) {
			milliseconds = 1971000;
			loadUrl = "https://tracks.example/music/magic.mp3";
		}else if(extra.equals("Relax and Rest")) {
			milliseconds = 720000;
			loadUrl = "https://tracks.example/music/5+-+Relax+%26+Rest.mp3";
			// A paid entry sets price and google_play_id along with its URL and length.
			price = 2.99;
			google_play_id = "relax_and_rest";
		}else if(extra.equals("Relax and Rest")) {
			milliseconds = 720000;
			loadUrl = "https://tracks.example/music/5+-+Relax+%26+Rest.mp3";
			price = 2.99;
			google_play_id = "relax_and_rest";
		}else if(extra.equals("Meditation For Wealth")) {
			milliseconds = 1503000;
			loadUrl = "https://tracks.example/affirmationmeditation/OmWealth.mp3";
			price = 4.99;
			google_play_id = "meditationforwealth";
		}else if(extra.equals("Meditation For Wealth Demo")) {
			// No price is set, so this entry keeps the free default of 0.00 and an empty
			// google_play_id; 360000 ms is 6 minutes.
			milliseconds = 360000;
			loadUrl = "https://tracks.example/affirmationmeditation/OmWealthDemo.mp3";
		}else if(extra.equals("The Wonder")) {
			milliseconds = 331000;
			loadUrl = "https://tracks.example/music/2+-+The+Wonder.mp3";
			price = 2.99;
			google_play_id = "the_wonder";
        }else if(extra.equals("Japanese Magic")) {
            // 72000 ms is 1 minute 12 seconds.
            milliseconds = 72000;
            loadUrl = "https://tracks.example/music/2+-+The+Wonder.mp3";
            price = 2.99;
            google_play_id = "android.test.purchased";
        }else if(extra.equals("Heart-Sync Meditation")) {
	        milliseconds = 72000;
	        loadUrl = "https://tracks.example/music/Bonus+1+-+Heart+Sync.mp3";
	        price = 2.99;
	        google_play_id = "heart_sync_meditation";
        }else if(extra.equals("Relaxing Guided Meditation")) {
	        milliseconds = 1173000;
	        loadUrl = "https://tracks.example/guidedmeditation/OmGuidedMeditation.mp3";
	        price = 2.99;
	        google_play_id = "relaxing_guided_meditation";
        }else if(extra.equals("Body Scan Meditation")) {
	        milliseconds = 1751000;
	        loadUrl = "https://tracks.example/guidedmeditation/OmSelf.mp3";
	        price = 2.99;
	        google_play_id = "body_scan_meditation";
        }else if(extra.equals("Guided Walking Meditation")) {
	        milliseconds = 1328000;
	        loadUrl = "https://tracks.example/guidedmeditation/OmWalk.mp3";
	        price = 2.99;
	        google_play_id = "walking_guided_meditation";
        }else if(extra.equals("Chakra Meditation")) {
	        milliseconds = 1499000;
	        loadUrl = "https://tracks.example/guidedmeditation/OmChakra.mp3";
	        price = 2.99;
	        google_play_id = "chakra_meditation";
        }else if(extra.equals("Sleep Guided Meditation")) {
	        milliseconds = 1797000;
	        loadUrl = "https://tracks.example/guidedmeditation/OmSleep.mp3";
	        price = 2.99;
	        google_play_id = "sleep_guided_meditation";
	    }else if(extra.equals("Indian Bell Sound")) {
            // 18000 ms is 18 seconds.
            milliseconds = 18000;
            loadUrl = "https://tracks.example/bells/IndianBell.mp3";
	        // A price is set without a google_play_id, which stays empty.
	        price = 0.99;
        }else if(extra.equals("Torrential Rain")) {
            milliseconds = 1800000;
            loadUrl = "https://tracks.example/relaxingsounds/TorrentialRain.mp3";
        }else if(extra.equals("Babbling Brook")) {
			milliseconds = 1800000;
			loadUrl = "https://tracks.example/relaxingsounds/BabblingBrook.mp3";
        }else if(extra.equals("Tranquil Waterfall")) {
			milliseconds = 1800000;
			loadUrl = "https://tracks.example/relaxingsounds/tranquil-waterfall.mp3";
        }else if(extra.equals("Summer Day")) {
			milliseconds = 1800000;
			loadUrl = "https://tracks.example/relaxingsounds/SummerDay.mp3";
		}else if(extra.equals("Tranquil Fire")) {
			milliseconds = 1800000;
			loadUrl = "https://tracks.example/relaxingsounds/cabin_fire.mp3";
		}else if(extra.equals("Quick Relaxation")) {
			milliseconds = 331000;
			loadUrl = "https://tracks.example/music/quickrelaxation.mp3";
		}else if(extra.equals("Happy Birds Short")) {
			// 146000 ms is 2 minutes 26 seconds.
			milliseconds = 146000;
			loadUrl = "https://tracks.example/relaxingsounds/happy_birds.mp3";
		}else if(extra.equals("Ambient Sounds With Theta Waves")) {
			milliseconds = 1801000;
			loadUrl = "https://tracks.example/sleepmeditation/thetaambient.mp3";
		}else if(extra.equals("Base Chakra Meditation")) {
			milliseconds = 1804000;
			loadUrl = "https://tracks.example/chakra/basechakrameditation.mp3";
		}else if(extra.equals("Solar Plexus Chakra Meditation")) {
			milliseconds = 2027000;
			loadUrl = "https://tracks.example/chakra/solar-plexus.mp3";
		}else if(extra.equals("Drops of Relaxation")) {
			milliseconds = 534000;
			loadUrl = "https://tracks.example/music/dropsofrelaxation.mp3";
		}else if(extra.equals("Voice of the Pharaohs")) {
			loadUrl = "https://tracks.example/music/voiceofthepharaohs.mp3";
			milliseconds = 435000;
		}else if(extra.equals("No Bell")) {
			// Bundled sounds set only raw and isLocal; loadUrl stays empty and milliseconds stays
			// 0, so getMillis returns 0 for them.
			raw = R.raw.silence;
			isLocal = true;
		}else if(extra.equals("Bronze Bell")) {
			raw = R.raw.bronzebell;
			isLocal = true;
		}else if(extra.equals("Chinese Gong")) {
			raw = R.raw.gong1;
			isLocal = true;
		}else if(extra.equals("Fine Bell")) {
			raw = R.raw.finebell;
			isLocal = true;
		}else if(extra.equals("Chinese Gong Variant")) {
			raw = R.raw.gong2;
			isLocal = true;
		}else if(extra.equals("Normal Bell")) {
			raw = R.raw.bell1;
			isLocal = true;
		}else {
			// An unmatched name keeps isLocal false and gets the text "false" as its URL, which
			// sets it apart from the bundled sounds, whose URL stays empty.
			loadUrl = "false";
		}
	} 
	
	public int getLocalStorage(){
		// Returns the constant 2 whatever name was given.
		return 2;
	}
	
	public int getMillis(){
		return milliseconds;
	}
	
	public Boolean getLocal(){
		// Returned boxed as a Boolean; true only for the six bundled-sound names.
		return isLocal;
	}
	
	public int getRaw(){
		// Holds a resource id only when getLocal is true.
		return raw;
	}
	
	public double getPrice(){
		return price;
	}
	
	public String getGooglePlayId(){
		// Empty for free entries and for the one priced entry that sets no id.
		return google_play_id;
	}
	
	public String getLoadUrl(){
		// Empty for bundled sounds, "false" for unmatched names, otherwise the remote track
		// address.
		return loadUrl;
	}
	
	public Boolean getLoop(){
		return loop;
	}
}
