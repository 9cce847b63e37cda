package ru.elvitra.android.models;

import android.view.View;
import android.widget.LinearLayout;

/**
 * A category tab: its clickable root and the underline shown while it is selected.
 */
public class CategoryView {
    private LinearLayout rootView;
    private View lineView;

    public LinearLayout getRootView() {
        return rootView;
    }

    public void setRootView(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public View getLineView() {
        return lineView;
    }

    public void setLineView(View lineView) {
        this.lineView = lineView;
    }
}
