/*
 * Asks for an email address for password recovery. The recovery button dismisses the dialog and
 * restarts the sign-in fragment's recovery loader, with that fragment as the loader callbacks. The
 * typed address is kept in a field when the view is destroyed and put back into the new view next
 * time, so it survives the view being rebuilt.
 */
package ru.elvitra.android.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.elvitra.android.R;
import ru.elvitra.android.fragments.SignInFragment;
import ru.elvitra.android.utils.Constants;

@SuppressLint("ValidFragment")
public class ForgotPasswordDialog extends OriginDialog {

    /**
     * Public, so code outside the dialog can read the address typed here.
     */
    public EditText emailEditView;
    private SignInFragment signInFragment;
    private String email;

    public ForgotPasswordDialog(SignInFragment signInFragment) {
        this.signInFragment = signInFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_forgot_password_layout, null);

        emailEditView = (EditText) view.findViewById(R.id.emailEditView);
        // Fills the new view only when an earlier view left a non-empty address.
        if (!TextUtils.isEmpty(email)) {
            emailEditView.setText(email);
        }

        view.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.recoveryTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first. Because onDestroyView saves the field, the
                // address is stored before the loader runs.
                ForgotPasswordDialog.this.dismiss();
                // restartLoader, not initLoader, so each tap runs RECOVERY_LOADER again even if it
                // already exists.
                signInFragment.getLoaderManager().restartLoader(Constants.RECOVERY_LOADER, null, signInFragment);
            }
        });

        // Read right after inflation, so this holds the restored text; what is typed later is kept
        // when the view goes.
        email = emailEditView.getText().toString();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Read before super.onDestroyView so the text is taken while the view is still in place.
        email = emailEditView.getText().toString();
        super.onDestroyView();
    }

}
