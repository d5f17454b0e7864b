/*
 * Keeps one static SoundPool loaded with the beep sound. init must run before play, and after stop
 * releases the pool, play needs another init first.
 */
package com.selrelix.appsewing.Uitilitys;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selrelix.appsewing.R;

public class SoundPlayUtils {
    private static SoundPool mSoundPlayer;

    public static void init(Context context) {
        mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        mSoundPlayer.load(context, R.raw.beep, 1);

    }

    public static void stop() {
        mSoundPlayer.release();
        mSoundPlayer = null;
    }

    public static void play(int number) {
        // Plays the given sound id at full left and right volume, with priority 0, no loop and
        // normal rate.
        mSoundPlayer.play(number, 1, 1, 0, 0, 1);
    }
}
