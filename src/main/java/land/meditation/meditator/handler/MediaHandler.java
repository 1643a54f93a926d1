/*
 * Plays one track at a time through a MediaPlayer. Each load method opens a source (a stream or
 * file path, a bundled resource, or a file in the app's external files directory), starts it, and
 * then uses afterLoad to attach the completion callback. pause saves the position that resume
 * seeks back to. stop either releases the player at once or fades it out on a background Timer
 * first. play fades in the same way, and both fades step iVolume through updateVolume.
 */
package land.meditation.meditator.handler;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import land.meditation.meditator.MainActivity;

public class MediaHandler extends MainActivity {

	/**
	 * Fades move iVolume one step at a time between these bounds, so a full fade takes 100 steps.
	 */
	private static final int INT_VOLUME_MAX = 100;

	private static final int INT_VOLUME_MIN = 0;

	private static final float FLOAT_VOLUME_MAX = 1;

	private static final float FLOAT_VOLUME_MIN = 0;

	// Instance of MediaPlayer
	private MediaPlayer mediaPlayer;

	// Current internal volume
	private int iVolume;
	
	private OnStopTrackEventListener mOnStopTrackEventListener;
	
	/**
	 * Position in milliseconds saved by pause and sought to by resume; 0 until the first pause.
	 */
	private int position=0;
	
	boolean loaded = false;
	
	private Context context;
	
	public MediaHandler(Context context){
		this.context = context;
	}
	
	public void setOnStopTrackEventListener(OnStopTrackEventListener eventListener)
	{
	        mOnStopTrackEventListener = eventListener;
	}
	
	public interface OnStopTrackEventListener {
	    void onStopTrack();
	}
	
	public void load(String path, boolean looping) {
		try
        {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(path);
                // prepare is synchronous, so the caller waits until the source is ready; a failure
                // is only logged, and mediaPlayer keeps the new, unprepared object.
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setLooping(looping);
        }
        catch(Exception ex)
        {
        	Log.i("info", ex.toString());
        }
		afterLoad();
	}
	
	public void load(int resId, boolean looping) {
		try
        {
			// create returns null when the resource cannot be opened; start then throws, the
			// exception is logged, and afterLoad returns early.
			mediaPlayer = MediaPlayer.create(context,resId);
			mediaPlayer.start();
            mediaPlayer.setLooping(looping);
        }
        catch(Exception ex)
        {
        	Log.i("info", ex.toString());
        }
		afterLoad();
	}
	
	public void load(String fileName, boolean looping, boolean downloaded) {
		try {
			mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context.getExternalFilesDir(null) + "/" + fileName);
			mediaPlayer.prepare();
			mediaPlayer.start();
            mediaPlayer.setLooping(looping);
		}  catch (Exception e) {
            Log.i("info", e.toString());
        }
		afterLoad();
	}
	private void afterLoad(){
		if (mediaPlayer == null) return; // the track could not be opened
		// Notify the listener when the track has finished playing
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
        	public void onCompletion(MediaPlayer mp) {
				// Read when the track ends, so setOnStopTrackEventListener must have been called
				// by then or this throws.
				mOnStopTrackEventListener.onStopTrack();
        	}
        });	
	}

	
	public void play(int fadeDuration){
		if (fadeDuration > 0) {
			iVolume = INT_VOLUME_MIN;
		} else {
			iVolume = INT_VOLUME_MAX;
		}

		// Set current volume, depending on fade or not
		updateVolume(0);

		// Start increasing volume in increments
		if (fadeDuration > 0) {
			final Timer timer = new Timer(true);

			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					updateVolume(1);
					if (iVolume == INT_VOLUME_MAX) {
						timer.cancel();
						timer.purge();
					}
				}
			};

			// calculate delay, cannot be zero, set to 1 if zero
			int delay = fadeDuration / INT_VOLUME_MAX;
			if (delay == 0) {
				delay = 1;
			}

			// For 2000 ms the delay is 20 ms, so the daemon timer raises the volume step by step
			// until it reaches 100 after about 2 seconds.
			timer.schedule(timerTask, delay, delay);
		}
	}

    public void resume(){
    	if (mediaPlayer == null) return;
    	try{
    		// If seekTo throws IllegalStateException, start is tried without seeking.
    		mediaPlayer.seekTo(position);  
        	mediaPlayer.start(); 
        } catch(IllegalStateException e) {
        	mediaPlayer.start(); 
        }
    }

    public void pause(){
    	if (mediaPlayer == null) return;
    	position = mediaPlayer.getCurrentPosition();
    	mediaPlayer.pause();            
    }

    public void stop(int fadeDuration){
    	if (mediaPlayer == null) return;
    	// A zero duration releases at once; a negative one only sets the volume to 0, because no
    	// fade timer is scheduled and the player is not released.
    	if (fadeDuration == 0) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
	    	mediaPlayer.release();
    	}else{
    		// Determine the starting volume
			if (fadeDuration > 0) {
				iVolume = INT_VOLUME_MAX;
			} else {
				iVolume = INT_VOLUME_MIN;
			}

			// Set current volume, depending on fade or not
			updateVolume(0);

			// Start decreasing volume in increments
			if (fadeDuration > 0) {
				final Timer timer = new Timer(true);

				TimerTask timerTask = new TimerTask() {

					@Override
					public void run() {
						updateVolume(-1);
						// The player is released once the gain reaches 0; with 3000 ms that is
						// after 100 steps of 30 ms, on the timer's thread.
						if (iVolume == INT_VOLUME_MIN) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
							}
				    		mediaPlayer.release();
							timer.cancel();
							timer.purge();
						}
					}
				};

				// calculate delay, cannot be zero, set to 1 if zero
				int delay = fadeDuration / INT_VOLUME_MAX;
				if (delay == 0) {
					delay = 1;
				}

				timer.schedule(timerTask, delay, delay);
			}
    	}
	}

	private void updateVolume(int change) {
		// increment or decrement depending on type of fade
		iVolume = iVolume + change;

		// ensure iVolume within boundaries
		if (iVolume < INT_VOLUME_MIN) {
			iVolume = INT_VOLUME_MIN;
		} else if (iVolume > INT_VOLUME_MAX) {
			iVolume = INT_VOLUME_MAX;
		}

		// convert to float value
		float fVolume = 1 - ((float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX));

		// ensure fVolume within boundaries
		if (fVolume < FLOAT_VOLUME_MIN) {
			// The log curve gives 0 at step 0, 1 - ln 10 / ln 100 = 0.5 at step 90, and 1 at step
			// 99; at step 100 the log of 0 yields infinity, which this clamp brings back to 1.
			fVolume = FLOAT_VOLUME_MIN;
		} else if (fVolume > FLOAT_VOLUME_MAX) {
			fVolume = FLOAT_VOLUME_MAX;
		}

		// set volume
		mediaPlayer.setVolume(fVolume, fVolume);
	}
}
