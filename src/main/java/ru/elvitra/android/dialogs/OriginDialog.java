package ru.elvitra.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.elvitra.android.R;

/**
 * The base of every dialog: gives them all the same frameless look, as each dialog draws its own
 * card in its layout.
 */
public class OriginDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }
}
