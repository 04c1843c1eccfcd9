/*
 * Hosts a two-screen music player that swaps a song list fragment and a playback fragment in one
 * container, and drives PlayService through a local binding made in onStart. mCurrentStep picks
 * the screen, 0 for the list and 1 for playback; play, playResume and onBackPressed set it and
 * then call loadFragement. Playback commands go straight to the bound service, and after each
 * track change the current lyric is read from the service and pushed into the playback fragment. A
 * broadcast receiver, registered on resume and removed on pause, mirrors play, pause and skip
 * broadcasts into whichever fragment exists. The service calls need mService, which is set only
 * once the binding connects.
 */
package jallenor.app.esong31;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.mocoplex.adlib.AdlibManager;

import java.util.ArrayList;

import jallenor.app.esong31.Fragment.FragmentMainList;
import jallenor.app.esong31.Fragment.FragmentPlay;
import jallenor.app.esong31.Util.Log;

public class MainActivity extends AppCompatActivity {

    /**
     * Ad manager whose lifecycle calls are forwarded from onCreate, onPause, onPostResume and
     * onDestroy.
     */
    private AdlibManager _amanager;

    /**
     * Null until the binding connects, so every method that calls into it relies on that having
     * happened.
     */
    PlayService mService;
    FragmentMainList mMainFragment;
    FragmentPlay mPlayFragment;
    boolean mBound = false;
    /**
     * 0 shows the list screen, 1 the playback screen; read by loadFragement and onBackPressed.
     */
    int mCurrentStep = 0;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlayService.LocalBinder binder = (PlayService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // Brings the list screen in line with the service's play state and playlist as soon as
            // the binding connects.
            if (mMainFragment != null) {
                mMainFragment.setIsPlay(mService.isPlaying());
                mMainFragment.setSelectedList(mService.getPlaySongList());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; mService keeps its last reference.
            mBound = false;
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onReceive.....");
            // PlayService's own receiver handles these same four actions and does the playback
            // change; this one only updates the screens.
            if (intent.getAction().equals(PlayService.KEY_PAUSE)) {
                if (mMainFragment != null) {
                    mMainFragment.setIsPlay(false);
                }
            } else if (intent.getAction().equals(PlayService.KEY_PLAY)) {
                if (mMainFragment != null) {
                    mMainFragment.setIsPlay(true);
                }
            } else if (intent.getAction().equals(PlayService.KEY_PREV) || intent.getAction().equals(PlayService.KEY_NEXT)) {
                if (mPlayFragment != null) {
                    String lyric = mService.getPlayLyric();
                    mPlayFragment.setLyric(lyric);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _amanager = new AdlibManager(MyAppInfo.ADLIB_API_KEY);
        _amanager.onCreate(this);
        _amanager.setAdsContainer(R.id.ad_view);
        // Messages with what 1 or -1 carry a string in obj and are only logged; the cast sits
        // inside the try, so a non-string obj is swallowed.
        _amanager.setAdsHandler(new Handler(){

            @Override
            public void handleMessage(Message msg) {
                try{
                    switch(msg.what){
                        case 1: // onReceiveAd
                            Log.d("ADLIBr", "[Banner] onReceiveAd " + (String)msg.obj);
                            break;
                        case -1: // onFailedToReceiveAd
                            Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + (String)msg.obj);
                            break;
                    }
                }
                catch(Exception e){}
            }//end of handleMessage
        });

        // mCurrentStep is 0 here, so the list screen is shown first, then an interstitial ad is
        // requested.
        loadFragement();
        _amanager.loadFullInterstitialAd(this);
    }

    /**
     * Each call builds a new fragment and replaces the container's content without adding to the
     * back stack, which is why onBackPressed handles going back itself. Values of mCurrentStep
     * other than 0 and 1 leave the container unchanged.
     */
    public void loadFragement() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Log.d("fragmentManager.getBackStackEntryCount() : " + fragmentManager.getBackStackEntryCount());
        if (mCurrentStep == 0) {
            mMainFragment = FragmentMainList.newInstance(mCurrentStep, "", "");
            fragmentManager.beginTransaction().replace(R.id.framelayout, mMainFragment).commit();

        } else if (mCurrentStep == 1) {
            mPlayFragment = FragmentPlay.newInstance(mCurrentStep, "", "");
            fragmentManager.beginTransaction().replace(R.id.framelayout, mPlayFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent i = new Intent(this, PlayService.class);
        // BIND_AUTO_CREATE creates the service if it isn't running; onStop leaves the binding in
        // place.
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hands a list of song indexes to the service, which starts the first one at once, then
     * switches to the playback screen.
     */
    public void play(ArrayList<Integer> playlist) {
        // Installed before the playlist is set, so each finished track advances through nextPlay
        // and the lyric follows it.
        mService.setPlayOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                nextPlay();
                String lyric = mService.getPlayLyric();
                mPlayFragment.setLyric(lyric);
            }
        });
        mService.setPlayList(playlist);

        mCurrentStep = 1;
        loadFragement();

        // mPlayFragment was just replaced by loadFragement, so the lyric goes to the new instance.
        String lyric = mService.getPlayLyric();
        if (mPlayFragment != null) {
            mPlayFragment.setLyric(lyric);
        }
    }

    public void setPause() {
        // Pauses without changing screens; the service redraws its notification with a play
        // button.
        mService.playPause();
    }

    public void playResume() {
        // Resumes the current track, then shows the playback screen with that track's lyric.
        mService.playresume();
        mCurrentStep = 1;
        loadFragement();

        String lyric = mService.getPlayLyric();
        if (mPlayFragment != null) {
            mPlayFragment.setLyric(lyric);
        }
    }

    public void previousPlay() {
        // The service clamps at index 0, so on the first song this restarts it.
        mService.prevPlay();
        String lyric = mService.getPlayLyric();
        mPlayFragment.setLyric(lyric);
    }

    public void nextPlay() {
        // Past the last song the service wraps back to index 0.
        mService.nextPlay();
        String lyric = mService.getPlayLyric();
        mPlayFragment.setLyric(lyric);
    }

    public String getLyric() {
        return mService.getPlayLyric();
    }

    @Override
    public void onBackPressed() {
        // From playback, back returns to the list and resyncs it from the service; from the list
        // it asks before closing.
        if (mCurrentStep == 1) {
            mCurrentStep = 0;
            loadFragement();
            mMainFragment.setIsPlay(mService.isPlaying());
            mMainFragment.setSelectedList(mService.getPlaySongList());
        } else {
            showCloseDlg();
        }
    }

    public void showCloseDlg() {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons dismiss it. The positive button unbinds before
        // finish, leaving mBound false so onDestroy skips a second unbind.
        alert_confirm.setMessage("프로그램을 종료 하시겠습니까?").setCancelable(false).setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mBound) {

                            unbindService(mConnection);
                            mBound = false;
                        }
                        finish();
                    }
                }).setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses the dialog and keeps the activity open.
                        return;
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        _amanager.onDestroy(this);
        // The binding made in onStart is released here unless the close dialog already did it.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        _amanager.onPause(this);
        // Unregistering a receiver that isn't registered throws IllegalArgumentException; it is
        // caught and logged here.
        try {
            unregisterReceiver(receiver);
        } catch(Exception e) {
            Log.exception(e);
        }
        super.onPause();

    }

    @Override
    protected void onPostResume() {
        _amanager.onResume(this);
        // Registered here and removed in onPause, so broadcasts reach the screens only while the
        // activity is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayService.KEY_PLAY);
        filter.addAction(PlayService.KEY_PAUSE);
        filter.addAction(PlayService.KEY_PREV);
        filter.addAction(PlayService.KEY_NEXT);
        registerReceiver(receiver, filter);

        super.onPostResume();


    }
}
