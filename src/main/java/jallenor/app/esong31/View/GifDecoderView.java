/*
 * An ImageView that plays an animated GIF frame by frame. playGif stops any current run and starts
 * a background task that decodes the whole stream with GifDecoder, then sets isPlay and posts the
 * first tick. Each tick on mHandler shows the next frame, wrapping back to the start. While the
 * view is shown and playing, it posts the following tick after that frame's delay. stopRendering
 * clears isPlay, cancels the pending task and drops queued ticks, which ends the loop.
 */
package jallenor.app.esong31.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

import jallenor.app.esong31.Util.GifDecoder;
import jallenor.app.esong31.Util.Log;

/**
 * 	GifDecoder 기반의 GIF Animation View
 */
public class GifDecoderView extends ImageView {

    private GifDecoder mGifDecoder;
    private Bitmap mTmpBitmap;

    private boolean mIsPlayingGif = false;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;
    private int loadImagePos;

    boolean isPlay = false;
    boolean isShown = false;
    InputStream inputStream;
    boolean isInit = false;
    initAsync mInitTask;

    /**
     * Built without a Looper argument, so it runs on the thread that constructs the view; this
     * lets the background task hand ticks over to that thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(isPlay) {
                Log.d("mGifDecoder.getFrameCount() : " + mGifDecoder.getFrameCount());
                // Wraps after the last frame: with 5 frames, position 3 becomes 4, and position 4
                // (greater than 3) goes back to 0.
                if (loadImagePos > mGifDecoder.getFrameCount() - 2) {
                    loadImagePos = 0;

                } else {
                    loadImagePos++;
                }
                mTmpBitmap = mGifDecoder.getFrame(loadImagePos);
                if(mTmpBitmap != null && (!mTmpBitmap.isRecycled())){
                    setImageBitmap(mTmpBitmap);
                    setScaleType(mScaleType);
                }

                // Once the view is hidden, no further tick is posted, and only a new playGif call
                // restarts the loop.
                if (isShown() && isPlay) {
                    mHandler.sendEmptyMessageDelayed(1, mGifDecoder.getDelay(loadImagePos));
                }
            }
        }
    };

    public GifDecoderView(Context context) {
        super(context);
    }

    public GifDecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifDecoderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void playGif(InputStream stream){
        inputStream = stream;
        mTmpBitmap = null;
        // Runs before the new task starts, so the old decoder, task and queued ticks cannot keep
        // driving frames alongside the new GIF.
        stopRendering();

        mInitTask = new initAsync();
        mInitTask.execute();
    }

    public void stopRendering(){
        isPlay = false;
        if(mGifDecoder != null) {
            mGifDecoder.setStop();
        }
        // A decode still queued or under way must not start the frame loop afterwards.
        if(mInitTask != null) {
            // With false, a read already in progress is not interrupted; it runs to the end, and
            // doInBackground then sees isCancelled and returns before setting isPlay.
            mInitTask.cancel(false);
        }
        mHandler.removeMessages(1);
    }

    @Override
    protected void onAttachedToWindow()
    {
        Log.e("onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        Log.e("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isShown()
    {
        return super.isShown();
    }

    // Scale type applied to each frame as it is displayed
    public void setUserScaleType(ScaleType type){
        this.mScaleType = type;
    }

    /**
     * Shows mTmpBitmap with a fixed CENTER_CROP rather than the user's mScaleType.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if(mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
                setImageBitmap(mTmpBitmap);
                setScaleType(ScaleType.CENTER_CROP);
                invalidate();
            }
        }
    };

    class initAsync extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            isInit = true;
            mGifDecoder = new GifDecoder();
            mGifDecoder.read(inputStream);
            loadImagePos = 0;
            mIsPlayingGif = true;

            mGifDecoder.getFrameCount();

            // Checked only after the full decode, so a stopRendering call during read still keeps
            // the loop from starting.
            if(isCancelled()) {
                return null;
            }
            isPlay = true;
            if(mHandler.hasMessages(1)) {
                mHandler.removeMessages(1);
            }
            mHandler.sendEmptyMessageDelayed(1, mGifDecoder.getDelay(loadImagePos));
            return null;
        }
    }
}
