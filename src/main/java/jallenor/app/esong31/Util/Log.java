/*
 * Passes each message unchanged to android.util.Log at the same level; exception logs under the
 * fixed tag, with the exception's toString as the message and its stack trace attached.
 */
package jallenor.app.esong31.Util;

/**
 * The app's log calls over android.util.Log; the ones without a tag use TAG.
 */
public class Log {

    private static final String TAG = "esong31";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void exception(Exception e) {
        android.util.Log.e(TAG, e.toString(), e);
    }
}
