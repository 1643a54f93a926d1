/*
 * Runs one timed meditation session. It reads the length, track name and session type from the
 * launching intent, counts down on screen once per second, and plays the matching sound through a
 * MediaHandler. The playing, paused and timeRemaining fields are shared by the button handlers,
 * the countdown callbacks and the lifecycle methods, and they decide whether starting a countdown
 * must load audio or only continue it. A partial wake lock is acquired for each running countdown
 * and released on pause, stop, finish or destroy. When the count reaches zero, the session passes
 * its values to FinishedTimer and closes.
 */
package land.meditation.meditator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import land.meditation.meditator.handler.DownloadSaveTrack;
import land.meditation.meditator.handler.ExtraHandler;
import land.meditation.meditator.handler.MediaHandler;

public class TimerActivity extends Activity {
    private MediaHandler audio;
    /**
     * Whether audio is taken to be sounding: startCountdown loads a track only while this is
     * false, and Stop and onDestroy stop the player only while it is true.
     */
    private Boolean playing = false;
    private Boolean batterySavingMode = false;
    private Boolean paused = false;
    int milliseconds;
    private String meditationType;
    private String extra;
    private CountDownTimer cdTimer;
    private ImageButton buttonpause;
    private ImageButton dimLightButton;
    /**
     * Milliseconds left, refreshed on every tick, so a countdown restarted after a pause continues
     * from the last tick rather than from the full length.
     */
    private long timeRemaining;
    private PowerManager.WakeLock wl;

    public TimerActivity() {
        // Built with this activity as its context before onCreate runs; no player exists until
        // playMusic loads a track.
        audio = new MediaHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so ticks and audio go on
        // until the lock is released.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_timer);
        // Defaults to 0 when the intent lacks it, which gives a countdown that finishes at once.
        milliseconds=getIntent().getIntExtra("intmilliseconds", 0);
        extra=getIntent().getStringExtra("extra");
        meditationType = getIntent().getStringExtra("meditationtype");
        timeRemaining= milliseconds;
        // Start the countdown
        startCountdown();

        // The listener is only read when a track completes, so registering it after the first load
        // still catches that track's end.
        audio.setOnStopTrackEventListener(new MediaHandler.OnStopTrackEventListener() {
            @Override
            public void onStopTrack() {
                playing= false;
            }
        });
        ImageButton b = (ImageButton)findViewById(R.id.buttonstop);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled first so onFinish cannot fire and open FinishedTimer while this screen
                // is closing.
                cdTimer.cancel();
                if(playing){
                    int fadetime = 0;
                    audio.stop(fadetime);
                }
                playing = false;
                // Releasing a lock that is not held throws, and after a pause the lock has already
                // been released.
                if (wl.isHeld()) {
                    wl.release();
                }
                finish();
            }
        });
        buttonpause=(ImageButton)findViewById(R.id.buttonpause);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer's own state: the audio may have ended before it
                paused = !paused;
                if(paused){
                    playing=false;
                    pauseTimer();
                }else {
                    // Set before resumeTimer so that startCountdown skips playMusic, which would
                    // open the track again from its start; the paused player is resumed instead.
                    playing = true;
                    resumeTimer();
                }

            }
        });
        dimLightButton = (ImageButton)findViewById(R.id.dimlight);
        dimLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batterySavingMode();
            }
        });
    }

    public void startCountdown() {
        // Each call acquires once, matched by a single release in pause, Stop, onFinish or
        // onDestroy.
        wl.acquire();
        if(!playing) {
            playMusic();
        }
        final TextView mainText = (TextView) findViewById(R.id.fullscreen_content);

        // A cancelled CountDownTimer cannot be restarted, so each start builds a new one from
        // timeRemaining.
        cdTimer = new CountDownTimer(timeRemaining,1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                timeRemaining = millisUntilFinished;
                // Minutes plus leftover seconds: 125000 ms gives 2 minutes and 125 - 120 = 5
                // seconds, shown as "02:05".
                mainText.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                // No isHeld check is needed, because the lock acquired by startCountdown is still
                // held when the countdown completes.
                wl.release();
                timerFinish();
            }
        }.start();
    }
    public void playMusic(){

        DownloadSaveTrack download = new DownloadSaveTrack(this);
        ExtraHandler EH = new ExtraHandler(extra);
        Boolean local = EH.getLocal();
        int raw = EH.getRaw();
        String loadUrl = EH.getLoadUrl();
        Boolean loop = EH.getLoop();
        String trackName = download.getTrackName(loadUrl);

        // Bundled sounds play from resources, and a remote track plays only if its file is already
        // saved; otherwise nothing loads and playing stays false.
        if(local) {  // IF NOT A DOWNLOAD TRACK
            audio.load(raw, loop);
            playing = true;
        }else if(download.checkExists(trackName)) {
            audio.load(trackName, loop,true); // IF DOWNLOAD TRACK LOAD AS LOCAL RESOURCE
            playing = true;
        }
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    protected void onDestroy(){
        // Leaving the screen ends the session, as Stop does
        cdTimer.cancel();
        // After timerFinish, playing is false, so the player is not released here and the fade out
        // it started can finish.
        if(playing){
            audio.stop(0);
        }
        if (wl.isHeld()) {
            wl.release();
        }
        super.onDestroy();
    }

    public void resumeTimer(){
        audio.resume();
        // Time that passed between the last tick and the pause is counted again, since
        // timeRemaining changes only on ticks.
        startCountdown();
        playing = true;
        buttonpause.setImageResource(R.drawable.pausebutton);
    }

    public void pauseTimer(){
        playing = false;
        audio.pause();
        cdTimer.cancel();
        if (wl.isHeld()) {
            wl.release();
        }
        buttonpause.setImageResource(R.drawable.resumebutton);
    }

    public void batterySavingMode(){

        // The flag holds the current mode: on, brightness goes back to 1 (full) and the flag is
        // cleared; off, brightness 0 dims the window as far as it allows and the flag is set.
        if(batterySavingMode){
            dimLightButton.setImageResource(R.drawable.batteryoff);
            Window myWindow = getWindow();
            WindowManager.LayoutParams params = myWindow.getAttributes();
            params.screenBrightness = 1;
            myWindow.setAttributes(params); // Set the attributes back
            batterySavingMode = false;
        }else {
            dimLightButton.setImageResource(R.drawable.batteryon);
            Window myWindow = getWindow();
            WindowManager.LayoutParams params = myWindow.getAttributes();
            params.screenBrightness = 0;
            myWindow.setAttributes(params); // Set the attributes back
            batterySavingMode = true;
        }
    }


    private void timerFinish(){
        // A silent session played nothing during the countdown, so the end sound is loaded here;
        // meditationType must not be null, since equals is called on it.
        if(meditationType.equals("silentmeditation") && !playing){
            playMusic();
        }
        if (playing) {
            // Fades over 100 steps of 3000 / 100 = 30 ms before release; clearing playing keeps
            // onDestroy from cutting the fade short.
            int fadetime = 3000;
            audio.stop(fadetime);
            playing = false;
        }
        Intent intent=new Intent(this, FinishedTimer.class);
        intent.putExtra("extra",extra);
        // The length travels as a String extra, not an int.
        intent.putExtra("milliseconds",String.valueOf(milliseconds));
        intent.putExtra("meditationtype", meditationType);
        startActivity(intent);
        finish();
    }

}
