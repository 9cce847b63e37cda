/*
 * Records whether the only-new option is selected; it is false until set.
 */
package ru.elvitra.android.models;

import java.io.Serializable;

public class SelectedFilterBooleans implements Serializable {
    private boolean selectedOnlyNew;

    public boolean isSelectedOnlyNew() {
        return selectedOnlyNew;
    }

    public void setSelectedOnlyNew(boolean selectedOnlyNew) {
        this.selectedOnlyNew = selectedOnlyNew;
    }
}
