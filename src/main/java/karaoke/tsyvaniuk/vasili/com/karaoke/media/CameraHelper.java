/*
 * Finds the front camera and picks a recording size for the video take; both helpers are static
 * and keep no state.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.media;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera lookups for the video take.
 */
public class CameraHelper {
    /**
     * Largest allowed gap between a size's width-to-height ratio and the view's ratio.
     */
    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * Opens the first front-facing camera, or returns null when the device has none.
     */
    public static Camera getDefaultFrontFacingCameraInstance() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Cameras are checked in index order, so with two front cameras the lower index wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        return null;
    }

    /**
     * The size closest in height to the view among those within the aspect tolerance of the
     * view's ratio, else the closest in height of all. The video sizes are used when the camera
     * gives them, else the preview sizes.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes,
                                                  List<Camera.Size> previewSizes, int w, int h) {
        List<Camera.Size> sizes = supportedVideoSizes != null ? supportedVideoSizes : previewSizes;
        if (sizes == null) {
            return null;
        }
        // Example: w 1280 and h 720 give about 1.78. Among 1920x1080, 1280x720 and 640x480, the
        // last fails the ratio test and 1280x720 wins with a height gap of 0.
        double targetRatio = (double) w / h;
        Camera.Size optimal = null;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - targetRatio) <= ASPECT_TOLERANCE
                    && (optimal == null || Math.abs(size.height - h) < Math.abs(optimal.height - h))) {
                optimal = size;
            }
        }
        // Fallback when no size has a close enough ratio.
        if (optimal == null) {
            for (Camera.Size size : sizes) {
                if (optimal == null || Math.abs(size.height - h) < Math.abs(optimal.height - h)) {
                    optimal = size;
                }
            }
        }
        return optimal;
    }
}
