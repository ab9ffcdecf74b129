/*
 * Plays a short tone on the music stream and then vibrates. Each step has its own flag, both on by
 * default and changeable between calls.
 */
package com.syvadex.mobile.qr.ui.zxing;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Signals a decoded code with a short beep and a vibration, each of which can be switched off.
 */
public class BeepManager {
    private static final int BEEP_MILLIS = 150;
    private static final long VIBRATE_MILLIS = 200L;

    private final Context context;
    private boolean playBeep = true;
    private boolean vibrate = true;

    public BeepManager(Activity activity) {
        // Keeps the application context rather than the activity, so the manager holds no
        // reference to the activity itself.
        this.context = activity.getApplicationContext();
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void playBeepSoundAndVibrate() {
        if (playBeep) {
            try {
                // A new generator is made on each call. If creating it or starting the tone throws
                // a RuntimeException, the beep is skipped and the vibration below still runs.
                final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MILLIS);
                // Release is posted on the main looper 50 ms after the 150 ms tone ends, 200 ms in
                // all, so the generator is freed only after the beep has played.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tone.release();
                    }
                }, BEEP_MILLIS + 50);
            } catch (RuntimeException e) {
                // no audio output available: the vibration still signals the result
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // getSystemService can return null where there is no vibrator, and then nothing
            // happens.
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_MILLIS);
            }
        }
    }
}
