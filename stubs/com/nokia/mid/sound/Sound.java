package com.nokia.mid.sound;

/**
 * Stand-in for the phone's speaker (the Nokia UI sound API, which no registry serves). It plays
 * nothing: it keeps the state a real clip would have and prints one line for each play and stop.
 * Clips are numbered in the order they are made, which is the order of SoundManager's sound ids.
 * Only the members that SoundManager calls are here.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private static int made = 0;

    private final int number;
    private final int length;
    private int state = SOUND_STOPPED;
    private int gain;

    public Sound(byte[] data, int type) {
        if (data == null || type != FORMAT_TONE) {
            throw new IllegalArgumentException("tone sequence expected");
        }
        number = made++;
        length = data.length;
    }

    public void setGain(int _gain) {
        gain = _gain;
    }

    /** A loop count of 0 loops forever; the clip counts as playing until stop is called. */
    public void play(int loop) {
        state = SOUND_PLAYING;
        System.out.println("Sound " + number + " play: " + length + " bytes, gain " + gain + ", loop " + loop);
    }

    public void stop() {
        state = SOUND_STOPPED;
        System.out.println("Sound " + number + " stop");
    }

    public int getState() {
        return state;
    }
}
