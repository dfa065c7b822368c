/*
 * Static helpers that add and remove one progress overlay inside an activity's content
 * FrameLayout. showWithProgress either reuses the overlay found by its tag, changing only the
 * message, or builds a new one and adds it full-size. dismiss finds the overlay by the same tag
 * and removes it. Both cast the Context to Activity, so any other context throws
 * ClassCastException. setMessage relies on a fixed shape: the tagged mask's first child is the
 * box, and the box's second child is the message TextView.
 */
package com.android.widget.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress box with an optional message, shown over an activity's content. The view is found
 * again by its tag, so dismiss needs only the same activity.
 */
public class SVProgressHUD {

    /**
     * Clear: a transparent mask over the whole screen that swallows touches while the box shows.
     */
    public enum SVProgressHUDMaskType {
        Clear
    }

    /**
     * Marks the overlay so findViewWithTag on the content root finds it again; because show reuses
     * a found overlay, an activity holds at most one.
     */
    private static final String TAG_HUD = "SVProgressHUD";
    /**
     * Passed to the animation lookup and also used as the box's gravity inside the mask, so it
     * both places the box and chooses its animations.
     */
    private static final int GRAVITY = Gravity.CENTER;

    public static void showWithProgress(Context context, String msg, SVProgressHUDMaskType maskType) {
        ViewGroup root = getRoot(context);
        View hud = root.findViewWithTag(TAG_HUD);
        if (hud != null) {
            // Already showing: only the message changes.
            setMessage(hud, msg);
            return;
        }
        hud = createView(context, msg);
        root.addView(hud, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A result of -1 means there is no animation for this gravity, and the overlay appears
        // without one. Only the box, child 0 of the mask, animates in.
        int anim = SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, true);
        if (anim != -1) {
            ((ViewGroup) hud).getChildAt(0).startAnimation(AnimationUtils.loadAnimation(context, anim));
        }
    }

    public static void dismiss(Context context) {
        ViewGroup root = getRoot(context);
        View hud = root.findViewWithTag(TAG_HUD);
        if (hud == null) {
            return;
        }
        int anim = SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, false);
        if (anim != -1) {
            // A view removed while it animates keeps drawing until the animation ends.
            Animation out = AnimationUtils.loadAnimation(context, anim);
            out.setFillAfter(true);
            hud.startAnimation(out);
        }
        // Removal happens right after the exit animation starts, so the tag no longer finds the
        // overlay and a show that follows builds a new one.
        root.removeView(hud);
    }

    private static ViewGroup getRoot(Context context) {
        // android.R.id.content is the FrameLayout holding the activity's layout, which is why
        // FrameLayout params are used when adding the overlay.
        return (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private static View createView(Context context, String msg) {
        int padding = dp(context, 16);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(dp(context, 100));
        box.setMinimumHeight(dp(context, 100));
        GradientDrawable background = new GradientDrawable();
        // #CC000000 is black at about 80% opacity.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(dp(context, 8));
        box.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(context, 8);
        // Added second, at index 1, which setMessage depends on.
        box.addView(message, messageParams);

        // The mask (Clear) is transparent and clickable, so the screen below takes no touches.
        FrameLayout mask = new FrameLayout(context);
        mask.setTag(TAG_HUD);
        mask.setClickable(true);
        mask.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY));
        setMessage(mask, msg);
        return mask;
    }

    private static void setMessage(View hud, String msg) {
        LinearLayout box = (LinearLayout) ((ViewGroup) hud).getChildAt(0);
        TextView message = (TextView) box.getChildAt(1);
        message.setText(msg);
        // A null or empty message hides the TextView, so the box shrinks to the spinner alone.
        message.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    /**
     * The cast truncates, so fractional pixel values round down.
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
