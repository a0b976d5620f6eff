// Stand-in for OpenCV's Android SDK JavaCameraView, the view the layouts name; see
// CameraBridgeViewBase: there is no camera, frames are handed in.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

public class JavaCameraView extends CameraBridgeViewBase {

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
