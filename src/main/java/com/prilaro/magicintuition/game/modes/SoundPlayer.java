/*
 * Loads five short sounds into one SoundPool and plays answer and result feedback through it; in
 * "vibro" mode answers use the vibrator instead. The mode is read from Prefs at construction and
 * changes later only through setMode. Every play first checks Prefs.soundEnabled.
 * presenter.context must be available before construction.
 */
package com.prilaro.magicintuition.game.modes;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Vibrator;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;

/**
 * Game sounds. Answers play the "hammers" sounds, or vibrate in "vibro" mode; coins, no money and
 * record sounds are played by id through soundPool. Nothing plays while Prefs.soundEnabled is off.
 */
public final class SoundPlayer implements SharedBuffers {
    /**
     * Starts at once, buzzes 200 ms, pauses 120 ms and buzzes 200 ms again. It is passed with
     * repeat -1, so it plays once.
     */
    public static final long[] VIBRATE_PATTERN = {0, 200, 120, 200};
    // A right answer vibrates once, shortly
    public static final long RIGHT_VIBRATION = 60;

    /**
     * Capped at three simultaneous streams, with game usage and sonification content type.
     */
    public final SoundPool soundPool;
    /**
     * The id of the last stream started, or 0 when play failed.
     */
    public int streamId;

    public final int coinsSoundId;
    public final int noMoneySoundId;
    public final int recordSoundId;
    public final int rightSoundId;
    public final int wrongSoundId;

    public String mode;
    private final Vibrator vibrator;

    public SoundPlayer() {
        final Context context = presenter.context;
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // load returns ids at once while decoding continues in the background, so a play right
        // after construction can be silent.
        coinsSoundId = soundPool.load(context, R.raw.coins, 1);
        noMoneySoundId = soundPool.load(context, R.raw.no_money, 1);
        recordSoundId = soundPool.load(context, R.raw.record, 1);
        rightSoundId = soundPool.load(context, R.raw.hammer_right, 1);
        wrongSoundId = soundPool.load(context, R.raw.hammer_wrong, 1);

        // getSystemService can return null, which canVibrate checks.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mode = Prefs.getSoundStyle();
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public final boolean canVibrate() {
        return vibrator != null && vibrator.hasVibrator();
    }

    public final void onAnswer(boolean right) {
        if (!Prefs.soundEnabled) {
            return;
        }
        // Any mode other than "vibro" plays the hammer sounds. In vibro mode, a device without a
        // vibrator gives no feedback at all.
        if (mode.equals("vibro")) {
            if (canVibrate()) {
                if (right) {
                    vibrator.vibrate(RIGHT_VIBRATION);
                } else {
                    vibrator.vibrate(VIBRATE_PATTERN, -1);
                }
            }
        } else {
            // Left and right volume 0.6, priority 1, no loop, normal rate.
            streamId = soundPool.play(right ? rightSoundId : wrongSoundId, 0.6f, 0.6f, 1, 0, 1f);
        }
    }

    /**
     * A record plays the record sound; otherwise coins above 0 play the coins sound.
     * Integer.MIN_VALUE stands for no coin count.
     */
    public final void playResult(boolean record, int coins) {
        if (!Prefs.soundEnabled) {
            return;
        }
        // Results ignore the mode and always use sounds, at volume 0.5. Integer.MIN_VALUE, like 0,
        // plays nothing.
        if (record) {
            streamId = soundPool.play(recordSoundId, 0.5f, 0.5f, 1, 0, 1f);
        } else if (coins > 0) {
            streamId = soundPool.play(coinsSoundId, 0.5f, 0.5f, 1, 0, 1f);
        }
    }
}
