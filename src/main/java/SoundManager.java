import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

/**
 * 
 * The sound manager, incorporating sound and vibration control.
 *
 */
public class SoundManager {

    /**
     * Same counter pattern as the string ids: each sound id is its index into soundPriorities,
     * soundPaths and soundData. All three must keep the same order and length as these
     * declarations.
     */
    private static byte soundCount = 0;
    public static final byte applause = soundCount++;
    public static final byte ballHit1 = soundCount++;
    public static final byte ballHit2 = soundCount++;
    public static final byte ballHit3 = soundCount++;
    public static final byte outBeep = soundCount++;
    public static final byte mainTheme = soundCount++;
    
    /**
     * A higher value wins: the main theme at 50 can cut off any effect, and the effects at 10 can
     * only replace each other.
     */
    private static final byte[] soundPriorities = {
    	10, 10, 10, 10, 10, 50
	};

	/**
	 * The paths are only checked for null in loadClips; the sound is built from soundData, not
	 * loaded from these paths.
	 */
	private static final String[] soundPaths = {
		"/sfx/applause",
		"/sfx/ball_hit_1",
		"/sfx/ball_hit_2",
		"/sfx/ball_hit_3",
		"/sfx/out_beep",
		"/sfx/main_theme",
	};
	
	/**
	 * Tone sequences passed to Sound with FORMAT_TONE.
	 */
	public static final byte[] applauseData = {
		2, 74, 58, 64, 4, 0, 7, 28, -125, 64, 0, 0, 0
	};

	public static final byte[] ballHit1Data = {
		2, 74, 58, 64, 4, 0, 7, 28, -126, 108, 0, 0, 0
	};

	public static final byte[] ballHit2Data = {
		2, 74, 58, 64, 4, 0, 7, 28, -126, -116, 0, 0, 0
	};

	public static final byte[] ballHit3Data = {
		2, 74, 58, 64, 4, 0, 7, 28, -126, -84, 0, 0, 0
	};

	public static final byte[] outBeepData = {
		2, 74, 58, 64, 4, 0, 7, 28, -126, -20, 0, 0, 0
	};

	public static final byte[] mainThemeData = {
		2, 74, 58, 64, 4, 1, -1, 28, 70, 8, 55, 3, 80, 44, -126, 20, 73, 24, 32, -36, 13, 64, -78, 8,
		81, 36, 96, -125, 112, 53, 2, -56, 33, 68, -111, -126, 13, -64, -44, 11, 32, -123, 13, -64, -52, 12, 64,
		-94, 8, 80, -36, 12, -64, -60, 10, 32, -123, 13, -64, -52, 12, 64, -94, 8, 80, -36, 12, -64, -60, 10,
		32, -123, 18, 70, 8, 55, 3, 80, 44, -126, 20, 73, 24, 32, -36, 13, 64, -78, 8, 81, 36, 96, -125, 112,
		53, 2, -56, 33, 68, -111, -126, 13, -64, -44, 11, 32, -123, 13, -64, -52, 12, 64, -94, 8, 80, -36, 12,
		-64, -60, 10, 32, -123, 13, -64, -52, 12, 64, -94, 8, 80, -36, 12, -64, -60, 10, 32, -123, 13, 64, -60,
		11, 64, -102, 8, 80, -44, 12, 64, -76, 9, -96, -123, 13, 64, -60, 11, 64, -102, 8, 80, -44, 12, 64, -76,
		9, -96, -123, 13, -64, -52, 12, 64, -94, 8, 80, -36, 12, -64, -60, 10, 32, -123, 13, -64, -52, 12, 64,
		-94, 8, 80, -36, 12, -64, -60, 10, 32, -123, 18, 70, 8, 55, 3, 80, 44, -126, 20, 73, 24, 32, -36, 13,
		64, -78, 8, 81, 36, 96, -125, 112, 53, 2, -56, 33, 68, -111, -126, 13, -64, -44, 11, 32, -123, 13, -64,
		-52, 12, 64, -94, 8, 80, -36, 12, -64, -60, 10, 32, -123, 13, -64, -52, 12, 64, -94, 8, 80, -36, 12,
		-64, -60, 10, 32, -123, 18, 70, 8, 55, 3, 80, 44, -126, 20, 73, 24, 32, -36, 13, 64, -78, 8, 81, 36, 96,
		-125, 112, 53, 2, -56, 33, 68, -111, -126, 13, -64, -44, 11, 32, -123, 13, -64, -52, 12, 64, -94, 8, 80,
		-36, 12, -64, -60, 10, 32, -123, 13, -64, -52, 12, 64, -94, 8, 80, -36, 12, -64, -60, 10, 32, -123, 18,
		70, 8, 55, 3, 80, 44, -126, 20, 73, 24, 32, -36, 13, 64, -78, 8, 81, 36, 96, -125, 112, 53, 2, -56, 33,
		68, -111, -128, 0, 0, 0
	};

	/**
	 * Order must match the sound ids above.
	 */
	private static final byte[][] soundData = { applauseData, ballHit1Data, ballHit2Data, ballHit3Data, outBeepData, mainThemeData };
	

	/**
	 * _index is not used; only the global sound setting decides.
	 */
	private final boolean isSoundEnabled(int _index)
	{
		// don't play any sound effects if sound is disabled
		if (!settings.soundEnabled)
		{
			return false;
		}

		return true;
	}
	
	private GameSettings settings;
	
	SoundManager(GameSettings _settings) {
		settings = _settings;
	}

	public void release() {
	}
	
	/**
	 * Starts paused, so nothing plays until resume has been called.
	 */
	private volatile boolean paused = true;
	private synchronized void setPaused(boolean _paused) {
		paused = _paused;
	}
	
	/**
	 * Stops the current clip and vibration as well as blocking new sounds from starting.
	 */
	void pause() {
		setPaused(true);
		stop();
		stopVibration();
	}
	
	void resume() {
		setPaused(false);
	}

	/**
	 * Determine if sound is available on this device.
	 * @return True if sound is available, false if not.
	 */
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Loads all the sound effects and background music.
	 */
	public void loadClips() {
		// load clips if they have not been loaded yet
		if (clips == null) {
			clips = new Sound[soundCount];
			for (int i=0; i < soundCount; i++) {
				if (soundPaths[i] != null) {
					try {
						clips[i] = new Sound(soundData[i],Sound.FORMAT_TONE);
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
			}
		}
	}

	/**
	 * Play the sound effect or background music.
	 * @param _index The sound index to play.
	 * @param _volume The gain to play at.
	 * @param _loopCount The number of times to loop the sound. Passing 0 will loop forever.
	 */
	public synchronized void play(byte _index, int _volume, int _loopCount) {
		// check if sound is enabled
		if (!isSoundEnabled(_index))
		{
			return;
		}

		// Both a null clip and the paused state make the call do nothing, without an error.
		if (clips != null && clips[_index] != null && !paused) {
			// play the sound if it is not null and not currently playing
			try {
      			// If nothing is playing, or the last clip has ended, the new sound always starts.
      			// Otherwise it replaces the current one only when its priority is at least as
      			// high, so equal-priority effects cut each other off.
      			if (playingIndex == -1 || clips[playingIndex].getState() != Sound.SOUND_PLAYING) {
					playingIndex = _index;
					clips[playingIndex].setGain(_volume);
					clips[playingIndex].play(_loopCount);
					playingPriority = soundPriorities[_index];
				} else if (soundPriorities[_index] >= playingPriority) {
					clips[playingIndex].stop();
					playingIndex = _index;
					clips[playingIndex].setGain(_volume);
					clips[playingIndex].play(_loopCount);
					playingPriority = soundPriorities[_index];
				}
        	} catch (Exception e) {
				// After a failure the state is cleared so the next request is treated as if
				// nothing were playing.
				playingIndex = -1;
				playingPriority = 0;
			}
		}
	}
	
	private volatile int playingPriority = 0;
	/**
	 * Static, like clips, while playingPriority is per instance.
	 */
	private static int playingIndex = -1;
	private static Sound[] clips = null;
	
	/**
	 * Stop the sound effect or background music currently playing.
	 */
	public void stop() {
		if (clips != null && playingIndex != -1) {
			// stop the sound if it has been loaded
      			if (clips[playingIndex] != null) {
					clips[playingIndex].stop();
					// playingIndex is cleared only when the clip exists; playingPriority is left
					// as it is, which is harmless because the next play sees -1 and starts at
					// once.
					playingIndex = -1;
				}
		}
	}
	
	/**
	 * Determine if a sound effect or background music is currently playing.
	 */
	public boolean isPlaying() {
		if (clips != null && playingIndex != -1) {
      			if (clips[playingIndex] != null && clips[playingIndex].getState() == Sound.SOUND_PLAYING) {
					return true;
				}
		}
		return false;
	}
	
	public void stopVibration() {
		DeviceControl.stopVibra();
	}
}
