// Stand-in for OpenCV's Android SDK camera view, which is not served for a JVM. The camera is a
// device and is not rebuilt: there is none. Whoever drives the app hands it RGBA frames through
// deliverFrame; while enabled it makes the gray frame in one reused buffer, as a camera does, calls
// the listener and keeps the Mat the listener returns as what the screen shows.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public abstract class CameraBridgeViewBase extends View {

    private CvCameraViewListener2 listener;
    private boolean enabled;
    private int maxWidth;
    private int maxHeight;
    private Mat gray;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void setMaxFrameSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void enableView() {
        enabled = true;
        // This stub calls onCameraViewStarted at once with the size cap. OpenCV's view calls it
        // only after the camera opens, and passes the frame size it picked.
        listener.onCameraViewStarted(maxWidth, maxHeight);
    }

    public void disableView() {
        if (enabled) {
            enabled = false;
            listener.onCameraViewStopped();
        }
    }

    /** Hands the view one RGBA camera frame; returns what the screen shows, or null when disabled. */
    public Mat deliverFrame(final Mat rgba) {
        if (!enabled) {
            return null;
        }
        if (gray == null) {
            gray = new Mat();
        }
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        return listener.onCameraFrame(new CvCameraViewFrame() {
            @Override
            public Mat rgba() {
                return rgba;
            }

            @Override
            public Mat gray() {
                return gray;
            }
        });
    }

    public interface CvCameraViewFrame {
        Mat rgba();

        Mat gray();
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }
}
