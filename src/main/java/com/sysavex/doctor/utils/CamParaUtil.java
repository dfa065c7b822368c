/*
 * Picks camera preview and picture sizes from a device's supported list and logs the supported
 * sizes and focus modes. One shared instance holds a width comparator and the last set of matching
 * sizes. Each picker keeps sizes whose width-to-height ratio is within 0.05 of a target and whose
 * width meets a bound. It returns the widest match, or the narrowest supported size when nothing
 * matches.
 */
package com.sysavex.doctor.utils;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamParaUtil {
    private static final String TAG = "camparalog";
    /**
     * Orders sizes by width only, smallest first.
     */
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();
    private static CamParaUtil myCamPara = null;
    /**
     * 相机最优的尺寸
     */
    private List<Camera.Size> bestSizes;


    private CamParaUtil() {
    }

    /**
     * The shared instance is created on the first call and reused afterwards.
     */
    public static CamParaUtil getInstance() {
        if (myCamPara == null) {
            myCamPara = new CamParaUtil();
            return myCamPara;
        } else {
            return myCamPara;
        }

    }

    public Camera.Size getPropPreviewSize(List<Camera.Size> list, float th,
                                          int minWidth) {
        // Sorts the caller's list in place by width, so the last match is the widest. Example:
        // 640x480, 1280x720 and 1920x1080 with th 1.777 and minWidth 800 give two matches, and
        // 1920x1080 is returned.
        Collections.sort(list, sizeComparator);
        bestSizes = new ArrayList<>();

        for (Camera.Size s : list) {
            if (s.width >= minWidth && equalRate(s, th)) {
                Log.i(TAG, "PreviewSize:w = " + s.width + "h = " + s.height);
                bestSizes.add(s);
            }
        }
        Camera.Size size;
        if (bestSizes.size() == 0) {
            UIUtils.toast("预览发生异常，已启用最低画质");
            // With no match, a toast is shown and the narrowest supported size is used.
            size = list.get(0);
        } else {
            size = bestSizes.get(bestSizes.size() - 1);
        }
        return size;

    }


    /**
     * Mirrors getPropPreviewSize with an upper width bound. In the same example with maxWidth
     * 1500, only 1280x720 qualifies and is returned.
     */
    public Camera.Size getPropPictureSize(List<Camera.Size> list, float th,
                                          int maxWidth) {
        Collections.sort(list, sizeComparator);
        bestSizes = new ArrayList<>();

        for (Camera.Size s : list) {
            if (s.width <= maxWidth && equalRate(s, th)) {
                Log.i(TAG, "PictureSize : w = " + s.width + "h = " + s.height);
                bestSizes.add(s);
            }
        }
        Camera.Size size;
        if (bestSizes.size() == 0) {
            UIUtils.toast("拍照发生异常，已启用最低画质");
            size = list.get(0);
        } else {
            size = bestSizes.get(bestSizes.size() - 1);
        }
        return size;
    }

    public boolean equalRate(Camera.Size s, float rate) {
        // Example: 1280/720 gives about 1.778. That passes against 1.77 but fails against 4/3,
        // where the gap is about 0.44.
        float r = (float) (s.width) / (float) (s.height);
        if (Math.abs(r - rate) <= 0.05F) {
            return true;
        } else {
            return false;
        }
    }

    public class CameraSizeComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Sizes with equal widths compare as equal; Collections.sort is stable, so they keep
            // their original order.
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }


    public void printSupportPreviewSize(Camera.Parameters params) {
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        // Sorts the list returned by the parameters in place before logging it.
        Collections.sort(previewSizes, sizeComparator);
        for (int i = 0; i < previewSizes.size(); i++) {
            Camera.Size size = previewSizes.get(i);
            Log.i(TAG, "支持的预览尺寸:width = " + size.width + " height = "
                    + size.height);
        }

    }

    public void printSupportPictureSize(Camera.Parameters params) {
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        Collections.sort(pictureSizes, sizeComparator);
        for (int i = 0; i < pictureSizes.size(); i++) {
            Camera.Size size = pictureSizes.get(i);
            Log.i(TAG,
                    "支持的拍照尺寸:width = " + size.width + " height = " + size.height);
        }
    }


    public void printSupportFocusMode(Camera.Parameters params) {
        List<String> focusModes = params.getSupportedFocusModes();
        for (String mode : focusModes) {
            Log.i(TAG, "支持的对焦方式 --" + mode);
        }

    }

}
