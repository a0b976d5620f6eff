// Stand-in for OpenCV's Android SDK (OpenCV Manager's base loader callback), which is not served
// for a JVM. Only the members the app calls.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;

/**
 * A non-SUCCESS status finishes the Activity at once, unlike OpenCV's callback, which shows an
 * alert first.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    /** Reached for any status but SUCCESS: OpenCV is not there, so the screen closes. */
    @Override
    public void onManagerConnected(int status) {
        ((Activity) mAppContext).finish();
    }
}
