// Stand-in for OpenCV's Android SDK (OpenCV Manager's loader), which is not served for a JVM:
// it loads the OpenCV natives bundled with org.bytedeco:opencv instead of asking OpenCV Manager.
package org.opencv.android;

import android.content.Context;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {

    public static final String OPENCV_VERSION_2_4_9 = "2.4.9";

    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        Loader.load(opencv_java.class);
        // Calls back before returning and ignores version, unlike OpenCV's initAsync, which
        // answers later.
        callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        return true;
    }
}
