// Stand-in for OpenCV's Android SDK (OpenCV Manager's loader callback), which is not served for a
// JVM. Only the members the app calls.
package org.opencv.android;

public interface LoaderCallbackInterface {

    int SUCCESS = 0;

    void onManagerConnected(int status);
}
