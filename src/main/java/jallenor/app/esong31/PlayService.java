/*
 * Background player that holds one MediaPlayer, a playlist of indexes into MyAppInfo.songDatas and
 * the current position mNowIndex. Playlists arrive through setPlayList from the bound activity or
 * through start intents; play resolves the current index to an asset file named after the song's
 * number and starts it, wrapping past the end to the first song. Each play, pause and resume
 * rebuilds an ongoing notification whose buttons send the four KEY_ broadcasts to this service's
 * own receiver, which maps them to next, previous, pause and resume. A phone state listener pauses
 * playback when a call rings. onDestroy releases what onCreate acquired.
 */
package jallenor.app.esong31;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;

import jallenor.app.esong31.Model.SongData;
import jallenor.app.esong31.Util.Log;

public class PlayService extends Service {

    /**
     * Fixed id, so each showNotification call replaces the same notification and onDestroy can
     * cancel it.
     */
    final int NOTINUMBER = 3280913;

    private final IBinder mBinder = new LocalBinder();

    MediaPlayer mMediaPlayer;

    /**
     * Indexes into MyAppInfo.songDatas, not song numbers; null until a playlist is given.
     */
    ArrayList<Integer> mPlaySongList;
    int mNowIndex;

    public static final String KEY_PLAY = "jallenor.app.esong31.playSong";
    public static final String KEY_PAUSE = "jallenor.app.esong31.pauseSong";
    public static final String KEY_NEXT = "jallenor.app.esong31.nextSong";
    public static final String KEY_PREV = "jallenor.app.esong31.prevSong";

    /**
     * Returns this same instance, so in-process clients call its methods directly.
     */
    public class LocalBinder extends Binder {
        PlayService getService() {
            return PlayService.this;
        }
    }

    public PlayService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // One player is reused for every track; play resets it before loading the next file.
        mMediaPlayer = new MediaPlayer();

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        manager.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(KEY_NEXT);
        filter.addAction(KEY_PREV);
        filter.addAction(KEY_PLAY);
        filter.addAction(KEY_PAUSE);

        // Registered for the service's whole life, so the notification buttons work while the
        // activity is closed.
        registerReceiver(receiver, filter);

    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // Replaces the playlist from the "PlayData" extra and restarts at its first entry without
        // starting playback. A sticky restart passes no intent and leaves the playlist as it is.
        if (intent != null) {
            mPlaySongList = intent.getIntegerArrayListExtra("PlayData");
            mNowIndex = 0;
        }

        return START_STICKY;
    }

    public void onStart(Intent intent, int startId) {

        // Starts the given playlist from its first entry at once.
        mPlaySongList = intent.getIntegerArrayListExtra("PlayData");
        mNowIndex = 0;

        play();

    }

    public void onStop() {

    }

    public void onPause() {

    }

    public IBinder onUnBind(Intent rootIntent) {
        return null;
    }

    @Override
    public void onDestroy() {

        // After release the player can't be used again.
        mMediaPlayer.stop();
        mMediaPlayer.release();

        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNM.cancel(NOTINUMBER);
        // This receiver and the call listener were registered in onCreate.
        unregisterReceiver(receiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mCallListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onLowMemory() {

    }

    /**
     * isPause true makes the notification offer play; the empty title leaves its content text
     * unset.
     */
    public void playPause() {
        mMediaPlayer.pause();

        showNotification("", true);
    }

    public void playresume() {
        mMediaPlayer.start();

        showNotification("", false);
    }

    /**
     * Wraps an index past the end to 0: with three songs, nextPlay from index 2 gives 3, which is
     * greater than 2, so playback restarts at 0.
     */
    private void play() {

        if (mNowIndex > mPlaySongList.size() - 1) {
            mNowIndex = 0;
        }

        // reset returns the player to its idle state so a new data source can be set.
        mMediaPlayer.reset();

        SongData data = ((MyAppInfo) getApplicationContext()).songDatas.get(mPlaySongList.get(mNowIndex));
        // The asset name is the song's number plus ".mp3", so number 7 loads 7.mp3.
        String filename = data.getNo() + ".mp3";

        // Shown before the file is opened, so the title updates even if loading fails.
        showNotification(data.getTitle(), false);

        try {
            AssetFileDescriptor afd = getApplicationContext().getAssets().openFd(filename);
            // Assets are packed inside the APK, so the descriptor's offset and length mark where
            // this file lies within it.
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare is synchronous and blocks until the player is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String title, boolean isPause) {

        boolean hasNoti = false;

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mCompatBuilder = new NotificationCompat.Builder(this);
        if (hasNoti == false) {
            // The four broadcast PendingIntents share request code 0 but differ by action, so they
            // stay distinct.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intent = new Intent(KEY_NEXT);
            final PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

            intent = new Intent(KEY_PREV);
            final PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

            intent = new Intent(KEY_PAUSE);
            final PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

            intent = new Intent(KEY_PLAY);
            final PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);


            mCompatBuilder.setSmallIcon(R.drawable.ic_launcher);
            mCompatBuilder.setTicker(getString(R.string.tiker));
            mCompatBuilder.setWhen(System.currentTimeMillis());
            // Shows the playlist size, so a playlist must already be set.
            mCompatBuilder.setNumber(mPlaySongList.size());
            mCompatBuilder.setContentTitle(getString(R.string.app_name));

            if (title != null && title.length() > 0)
                mCompatBuilder.setContentText(title);

            mCompatBuilder.addAction(android.R.drawable.ic_media_previous, getString(R.string.prev), prevPendingIntent);
            // The middle button performs the opposite of the current state: play while paused,
            // pause while playing.
            if (isPause) {
                mCompatBuilder.addAction(android.R.drawable.ic_media_play, getString(R.string.play), playPendingIntent);
            } else {
                mCompatBuilder.addAction(android.R.drawable.ic_media_pause, getString(R.string.pause), pausePendingIntent);
            }

            mCompatBuilder.addAction(android.R.drawable.ic_media_next, getString(R.string.next), nextPendingIntent);

            mCompatBuilder.setPriority(android.app.Notification.PRIORITY_MAX);

            mCompatBuilder.setContentIntent(pendingIntent);
            mCompatBuilder.setAutoCancel(false);
            // Ongoing, so the user can't swipe it away; it goes only when onDestroy cancels it.
            mCompatBuilder.setOngoing(true);

            nm.notify(NOTINUMBER, mCompatBuilder.build());
        }//if(hasNoti == false)
    }

    /**
     * Replaces the playlist, restarts at its first entry and plays it immediately.
     */
    public void setPlayList(ArrayList<Integer> playlist) {
        mPlaySongList = playlist;
        mNowIndex = 0;

        play();
    }

    public ArrayList<Integer> getPlaySongList() {
        return mPlaySongList;
    }

    public void setPlayOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mMediaPlayer.setOnCompletionListener(l);
    }

    public String getPlayLyric() {
        // Requires mPlaySongList to be set and mNowIndex to be inside it.
        SongData data = ((MyAppInfo) getApplicationContext()).songDatas.get(mPlaySongList.get(mNowIndex));

        return data.getLyric();
    }

    public boolean isPlaying() {

        // Guards against a call made before onCreate has created the player.
        if (mMediaPlayer == null) {
            return false;
        }

        return mMediaPlayer.isPlaying();
    }

    public void nextPlay() {
        mNowIndex++;
        play();
    }

    public void prevPlay() {
        // Clamps rather than wraps: previous from index 0 replays the first song.
        mNowIndex--;

        if (mNowIndex < 0) {
            mNowIndex = 0;
        }
        play();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            Log.d("onReceive.....");
            // Notification buttons and any other sender of these actions control playback through
            // this receiver.
            if (intent.getAction().equals(KEY_NEXT)) {
                nextPlay();
            } else if (intent.getAction().equals(KEY_PREV)) {
                prevPlay();
            } else if (intent.getAction().equals(KEY_PAUSE)) {
                playPause();
            } else if (intent.getAction().equals(KEY_PLAY)) {
                playresume();
            }
        }
    };

    PhoneStateListener mCallListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {

            // Only ringing is handled; playback isn't resumed when the call ends.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Before the first playlist there is nothing to pause.
                    if (mPlaySongList != null)
                        playPause();
                    break;
            }
        }// state change
    };//phonelistener
}
