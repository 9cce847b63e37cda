/*
 * Listens for a layout pass, and on the first one it sets up an EditText. For a MaterialEditText
 * it turns the hint into a floating label. For any EditText it installs a text selection callback
 * that hides the header view while a selection action mode is shown and shows it again when that
 * mode ends. The listener then removes itself, so this setup runs once per registration.
 */
package ru.elvitra.android.callbacks;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import ru.elvitra.android.utils.ViewUtils;

import views.materialedittext.MaterialEditText;

@SuppressLint("NewApi")
public class EditTextViewObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private EditText editText;
    private View headerView;
    private MaterialEditText materialEditText;

    public EditTextViewObserver(EditText editText, View headerView) {
        this.editText = editText;
        this.headerView = headerView;
        if (editText instanceof MaterialEditText) {
            this.materialEditText = (MaterialEditText) editText;
        }
    }

    /**
     * The selection callback reads this field each time it fires, so a header set here after setup
     * is still the one that gets hidden and shown.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onGlobalLayout() {
        // Only set when the EditText passed to the constructor is a MaterialEditText.
        if (materialEditText != null) {
            materialEditText.setFloatingLabelText(editText.getHint());
            materialEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NORMAL);
        }
        // Replaces any custom selection callback the EditText already had.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // The selection action mode goes on, with or without a header to hide.
                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false reports that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                // Returning false leaves each menu item to the TextView's default handling.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                if (headerView != null) {
                    headerView.setVisibility(View.VISIBLE);
                }
            }

        });
        // Removing the listener here makes the setup run once, and later layout passes do not
        // install the callback again.
        ViewUtils.removeOnGlobalLayoutListener(editText, this);
    }

}
