/*
 * Shows a message with an OK button that dismisses the dialog. When it is built with an edit text,
 * any way of closing the dialog moves the focus back to that field and asks the given input method
 * manager to show the keyboard for it.
 */
package ru.elvitra.android.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ru.elvitra.android.R;

/**
 * Shows a message with a button that closes it. Given an edit text, gives the focus and the
 * keyboard back to it when closed.
 */
@SuppressLint("ValidFragment")
public class ErrorDialog extends OriginDialog {
    private String message;
    private EditText editText;
    private InputMethodManager inputMethodManager;

    /**
     * Lets the framework recreate the fragment; in that case message and editText stay null, so
     * the text view gets null and nothing is refocused.
     */
    public ErrorDialog() {
    }

    public ErrorDialog(String message) {
        this.message = message;
    }

    public ErrorDialog(EditText editText, String message, InputMethodManager inputMethodManager) {
        this.editText = editText;
        this.message = message;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_error_layout, null);
        ((TextView) view.findViewById(R.id.dialogMessageView)).setText(message);
        view.findViewById(R.id.okTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs on the OK button and on any other dismissal, so the field regains focus
        // either way.
        if (editText != null) {
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
