/*
 * Shows a message with two actions. Cancel closes the dialog. Login closes it, sets the host menu
 * activity to intercept login and clicks that activity's enter view, so the activity's own login
 * flow runs. Both show overloads go through canShow, which acts as a shared throttle: a request
 * made within a second of the last successful show is dropped. The timestamp is static, so this
 * throttle covers every LoginDialog instance and not just one.
 */
package ru.elvitra.android.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;

@SuppressLint("ValidFragment")
@SuppressWarnings("FieldCanBeLocal")
public class LoginDialog extends OriginDialog {

    private String message;

    /**
     * Minimum gap in milliseconds between two shows.
     */
    private static final long DELAY = 1000;
    /**
     * Static, so it is shared by all instances; it stays zero until the first show is allowed.
     */
    private static long lastShowedTime;

    public LoginDialog(String message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login_layout, null);

        ((TextView) view.findViewById(R.id.dialogMessageView)).setText(message);
        view.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.loginTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The host must be an OriginMenuActivity, or this cast throws ClassCastException.
                OriginMenuActivity menuActivity = (OriginMenuActivity) getActivity();
                View loginView = menuActivity.findViewById(R.id.enterLayout);
                // The flag is set before the click so that it is already in place when the enter
                // view's click handler runs.
                menuActivity.setInterceptLogin();
                loginView.performClick();
            }
        });

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if(canShow()) super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // When throttled, nothing is committed and -1 is returned instead of a back stack id.
        return canShow() ? super.show(transaction, tag) : -1;
    }

    private boolean canShow() {
        boolean isCan = false;

        // The check is strict: with a last show at 10000, a request at 11000 is refused (11000 <
        // 11000 is false) and one at 11001 passes. The time is updated only when a show is
        // allowed.
        if(lastShowedTime == 0 || lastShowedTime + DELAY < System.currentTimeMillis()) {
            isCan = true;
            lastShowedTime = System.currentTimeMillis();
        }

        return isCan;
    }
}
