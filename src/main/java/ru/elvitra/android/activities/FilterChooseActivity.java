/*
 * Runs the parent menu activity's creation and then shows the filter-choice layout, with no logic
 * of its own.
 */
package ru.elvitra.android.activities;

import android.os.Bundle;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;

public class FilterChooseActivity extends OriginMenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_choose_layout);
    }
}
