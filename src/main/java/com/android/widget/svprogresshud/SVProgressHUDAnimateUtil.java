/*
 * Maps a HUD gravity to an enter or exit animation resource: a fade for center, and a slide for
 * top and bottom.
 */
package com.android.widget.svprogresshud;

import android.view.Gravity;

import com.sysavex.doctor.R;

public class SVProgressHUDAnimateUtil {

    private static final int INVALID = -1;

    static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Any gravity other than exactly CENTER, TOP or BOTTOM, such as Gravity.LEFT, falls
        // through and returns INVALID (-1).
        int resourceId = INVALID;
        switch (gravity) {
            case Gravity.CENTER:
                resourceId = isInAnimation ? R.anim.svfade_in_center : R.anim.svfade_out_center;
                break;
            case Gravity.TOP:
                resourceId = isInAnimation ? R.anim.svslide_in_top : R.anim.svslide_out_top;
                break;
            case Gravity.BOTTOM:
                resourceId = isInAnimation ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
                break;
        }
        return resourceId;
    }

}
