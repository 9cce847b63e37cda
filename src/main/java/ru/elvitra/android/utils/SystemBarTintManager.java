/*
 * Adds one coloured view to the top of the activity's decor view, sized to the platform status bar
 * height, and lets callers show, hide and colour it. The constructor reads the decor view, so the
 * activity's window must exist when it runs. The view starts hidden until
 * setStatusBarTintEnabled(true) is called.
 */
package ru.elvitra.android.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws a coloured view behind the translucent status bar.
 */
public class SystemBarTintManager {
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        // Starts as GONE, so nothing covers the content until tinting is switched on.
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    private static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height is looked up by resource name in the platform package. A missing resource
        // gives id 0, which yields a zero-height view instead of a failure.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
