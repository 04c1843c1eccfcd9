/*
 * Decodes a whole GIF in one blocking read and appends each frame and its delay to two lists kept
 * in step, so index n means the same frame in both; the getters only read those lists afterwards.
 */
package jallenor.app.esong31.Util;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a whole GIF at once, decoded by glide's StandardGifDecoder, and keeps each frame (a copy)
 * with its delay in ms. setStop ends a read under way; the frames read so far stay.
 */
public class GifDecoder {

    /**
     * Nothing ever clears these lists, so a second read appends its frames after the first GIF's
     * frames.
     */
    private final ArrayList<Bitmap> mFrames = new ArrayList<>();
    private final ArrayList<Integer> mDelays = new ArrayList<>();
    /**
     * Volatile because setStop may run on another thread while read is looping.
     */
    private volatile boolean mStop = false;

    public void read(InputStream inputStream) {
        // Each obtain allocates anew and each release does nothing, so nothing is pooled.
        StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider() {
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            public void release(Bitmap bitmap) {
            }

            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            public void release(byte[] bytes) {
            }

            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            public void release(int[] array) {
            }
        });
        decoder.read(inputStream, 0);
        for (int i = 0; i < decoder.getFrameCount() && !mStop; i++) {
            // The decoder starts before its first frame, so advance must come first; the first
            // pass lands on frame 0.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            // A null frame still takes a slot, so frames and delays keep equal lengths.
            mFrames.add(frame == null ? null : frame.copy(frame.getConfig(), false));
            mDelays.add(decoder.getDelay(i));
        }
        decoder.clear();
    }

    public int getFrameCount() {
        return mFrames.size();
    }

    public Bitmap getFrame(int n) {
        return mFrames.get(n);
    }

    public int getDelay(int n) {
        return mDelays.get(n);
    }

    public void setStop() {
        mStop = true;
    }
}
