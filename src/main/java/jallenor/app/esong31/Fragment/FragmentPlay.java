/*
 * Builds the playback screen: lyric text, previous and next buttons, four drum pads and an
 * animated GIF butterfly. One shared touch listener handles all pads and the butterfly by view id,
 * and reacts only to ACTION_DOWN. A pad press plays its sound through the Effects singleton, shows
 * the pressed drawable, and switches back to the idle drawable 10 ms later. A butterfly press
 * moves it by a random offset that is clamped to the root view. The lyric is read from
 * MainActivity when the view is created and again on resume, and setLyric can push new text while
 * the view exists.
 */
package jallenor.app.esong31.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

import jallenor.app.esong31.MainActivity;
import jallenor.app.esong31.R;
import jallenor.app.esong31.Util.Effects;

public class FragmentPlay extends Fragment implements View.OnClickListener {

    RelativeLayout mRootView;

    ImageView mCrash, mTom1, mTom2, mSnare;

    TextView mLyric;

    /**
     * sectionNumber is ignored, and the word and meaning arguments are never read back.
     */
    public static FragmentPlay newInstance(int sectionNumber, String word, String meaning) {
        FragmentPlay fragment = new FragmentPlay();
        Bundle args = new Bundle();
        args.putString ( "word", word);
        args.putString ( "meaning", meaning);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentPlay() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  final ViewGroup container, Bundle savedInstanceState) {
        getArguments();

        View rootView = inflater.inflate(R.layout.fragment_play, container, false);
        GifImageView butterfly = (GifImageView)rootView.findViewById (R.id.butterfly);

        butterfly.setOnTouchListener (onTouch);

        rootView.findViewById (R.id.prev).setOnClickListener (this);
        rootView.findViewById (R.id.next).setOnClickListener (this);

        rootView.findViewById (R.id.conga_crash).setOnTouchListener (onTouch);
        rootView.findViewById (R.id.conga_tom1).setOnTouchListener (onTouch);
        rootView.findViewById (R.id.conga_tom2).setOnTouchListener (onTouch);
        rootView.findViewById (R.id.conga_snare).setOnTouchListener (onTouch);

        mCrash = (ImageView)rootView.findViewById (R.id.conga_crash);
        mTom1 = (ImageView)rootView.findViewById (R.id.conga_tom1);
        mTom2 = (ImageView)rootView.findViewById (R.id.conga_tom2);
        mSnare = (ImageView)rootView.findViewById (R.id.conga_snare);

        mLyric = (TextView)rootView.findViewById (R.id.lyric);
        // Requires the host activity to be MainActivity; any other host causes a
        // ClassCastException.
        mLyric.setText (((MainActivity) getActivity ()).getLyric ());
        mRootView = (RelativeLayout)rootView;

        // Effects is initialised each time the view is created, before any pad touch can call
        // playSound.
        Effects.getInstance().init(container.getContext());

        return rootView;
    }

    @Override
    public void onResume() {

        // The lyric is read again because the activity's lyric may have changed while this
        // fragment was paused. mLyric stays null until onCreateView has run.
        if(mLyric!=null){
            mLyric.setText ( ((MainActivity) getActivity ()).getLyric ());

        }


        super.onResume();
    }

    private void gifstart(){

    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach (activity);
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId ();
        if(id == R.id.prev){
            ((MainActivity) getActivity ()).previousPlay();
        }else if(id == R.id.next){
            ((MainActivity) getActivity ()).nextPlay();
        }
    }

    /**
     * Returning true for ACTION_DOWN consumes the gesture, so the view's later touch events also
     * come here. Other actions, and ids not listed, return false.
     */
    View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId ();
            if (event.getAction () == MotionEvent.ACTION_DOWN) {
                if(id == R.id.butterfly){
                    moveViewToScreenCenter (v);
                    return true;
                }else if(id == R.id.conga_crash){
                    Effects.getInstance().playSound(Effects.CONGA_CRASH);
                    // The pressed drawable is set at once. The posted runnable restores the idle
                    // drawable through the field, not through v.
                    v.setBackgroundResource (R.drawable.drum_crash1);

                    // A new Handler is made on each press and bound to the current (UI) looper, so
                    // the restore runs on the main thread.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCrash.setBackgroundResource (R.drawable.drum_crash0);
                        }
                    }, 10);
                    return true;

                }else if(id == R.id.conga_tom1){
                    Effects.getInstance().playSound(Effects.CONGA_TOM1);
                    gifstart();

                    v.setBackgroundResource (R.drawable.drum_tom11);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTom1.setBackgroundResource (R.drawable.drum_tom10);
                        }
                    }, 10);
                    return true;

                }else if(id == R.id.conga_tom2){
                    Effects.getInstance().playSound(Effects.CONGA_TOM2);
                    gifstart();

                    v.setBackgroundResource (R.drawable.drum_tom21);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTom2.setBackgroundResource (R.drawable.drum_tom20);
                        }
                    }, 10);
                    return true;

                }else if(id == R.id.conga_snare){
                    Effects.getInstance().playSound(Effects.CONGA_SNARE);
                    gifstart();

                    v.setBackgroundResource (R.drawable.drum_snare1);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSnare.setBackgroundResource (R.drawable.drum_snare0);
                        }
                    }, 10);
                    return true;

                }
            }
            return false;
        }
    };

    // Shifts the view by a random offset, clamped to stay inside the root view.
    private void moveViewToScreenCenter( View view )
    {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int originalPos[] = new int[2];
        view.getLocationOnScreen( originalPos );

        // The step range is 300 plus a random value below the view width, and the step is random
        // below that range. For a 200 px view with seed 100, range is 400 and the step is 0 to
        // 399.
        int xLow = 300;
        int seed = (int)(Math.random()*view.getWidth ());
        int range = xLow + seed;
        int xValue = (int)(Math.random()*range);
        // At the right edge, where translationX equals root width minus view width, the step is
        // always to the left. Elsewhere, an even range flips it to the left.
        if(view.getTranslationX () == (mRootView.getWidth ()-view.getWidth ())){
            xValue = -xValue;
        }else{
            if(range%2==0){
                xValue = -xValue;
            }
        }

        // Clamped to the range 0 to (root width minus view width). With a 1080 px root and a 200
        // px view, 850 + 100 = 950 becomes 880.
        int xPos = (int)view.getTranslationX ()+xValue;
        if(xPos>(mRootView.getWidth ()-view.getWidth ())){
            xPos = mRootView.getWidth ()-view.getWidth ();
        }else if(xPos<0){
            xPos = 0;
        }

        int yLow = 300;
        int yRange = yLow + (int)(Math.random()*view.getWidth ());
        int yValue = (int)(Math.random()*yRange);
        // At translationY 0 the step is always upward (negative). Elsewhere, an even yRange flips
        // it upward.
        if(view.getTranslationY () == 0){
            yValue = -yValue;
        }else{
            if(yRange%2==0){
                yValue = -yValue;
            }
        }

        // Clamped between minus (root width minus view width) and 0. With a 1080 px root and a 200
        // px view, the lower bound is -880.
        int yPos = (int)view.getTranslationY ()+yValue;
        if(yPos>0){
            yPos=0;
        }else if (yPos<-(mRootView.getWidth ()-view.getWidth ())){
            yPos = -(mRootView.getWidth ()-view.getWidth ());
        }
        // Translations offset the view from its layout position, so the move does not affect the
        // parent's layout.
        view.setTranslationX (xPos);
        view.setTranslationY (yPos);


    }

    String lyricData;
    /**
     * Shown immediately if the view exists; otherwise the text is only stored in lyricData, while
     * onCreateView reads the lyric from MainActivity.
     */
    public void setLyric(String text){
        lyricData = text;
        if(mLyric!=null){
            mLyric.setText (text);
        }
    }
}
