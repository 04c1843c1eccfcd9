/*
 * A singleton that loads four drum sounds into a SoundPool and plays them. init must run first
 * with a Context. It builds the pool, reads the current music-stream volume and stores the sound
 * ID returned by each load in soundPoolMap under its CONGA constant. playSound then passes its
 * argument straight to SoundPool.play.
 */
package jallenor.app.esong31.Util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import jallenor.app.esong31.R;

//SoundEffects Class
public class Effects {

	private static final String TAG = Effects.class.toString();
	private static final Effects INSTANCE = new Effects();

	int priority = 1;
	int no_loop = 0;
	float normal_playback_rate = 1f;
	private SoundPool soundPool;
	private int volume;
	private Context mContex;
	//Soundpool
	public static final int CONGA_CRASH = 1;
	public static final int CONGA_TOM1 = 2;
	public static final int CONGA_TOM2 = 3;
	public static final int CONGA_SNARE = 4;
	private HashMap<Integer, Integer> soundPoolMap;

	private Effects()
	{
		
	}

	public static Effects getInstance()
	{
		return INSTANCE;
	}
	/*
	 * Populate the SoundPool
	 */
	public void init(Context context)
	{
		mContex = context;
		// Up to 4 streams can play at once on the music stream; the last argument is the
		// sample-rate conversion quality.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 5);
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d("volume : " + volume);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(CONGA_CRASH, soundPool.load(context, R.raw.crash, 1));
		soundPoolMap.put(CONGA_TOM1, soundPool.load(context, R.raw.tom_1, 1));
		soundPoolMap.put(CONGA_TOM2, soundPool.load(context, R.raw.tom_2, 1));
		soundPoolMap.put(CONGA_SNARE, soundPool.load(context, R.raw.snare, 1));
	}
	
	/*
	 * Play a given sound in the soundPool
	 */
	public void playSound(int sound)
	{
		Log.i(TAG, "!!!!!!!!!!!!!! playSound_1 !!!!!!!!!!");
		// Plays at full left and right volume, priority 0, no loop, normal rate; throws
		// NullPointerException if init has not run, since soundPool is still null.
		soundPool.play(sound, 1, 1, 0, 0, 1);
	}
}
