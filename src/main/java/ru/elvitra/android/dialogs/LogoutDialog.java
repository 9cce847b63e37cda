/*
 * Asks the user to confirm logout. When the device is online, confirming starts LogoutTask, clears
 * the saved user, shows a success toast and steps back from the current screen. When offline, it
 * shows an error dialog and keeps the user signed in. LogoutTask is built before saveUser(null),
 * so it still captures the old token while the request itself runs later on a background thread.
 */
package ru.elvitra.android.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.ViewUtils;

public class LogoutDialog extends OriginDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_logout_layout, null);

        view.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.logoutTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without throwing if the host's state is already saved.
                dismissAllowingStateLoss();
                if(HttpUtils.isOnline(getActivity())) {
                    // The task must be created before the next line, because its constructor reads
                    // the user that the next line clears. It is given the application context
                    // rather than the activity.
                    new LogoutTask(getActivity().getApplicationContext()).execute();
                    SharedUtils.saveUser(getActivity().getApplicationContext(), null);
                    ViewUtils.prepareToast(getActivity(), R.string.toast_success_logout, Toast.LENGTH_LONG).show();
                    // Leaves the screen that hosted the dialog once logout has been started.
                    getActivity().onBackPressed();
                } else {
                    // Offline branch: the user is left saved and no request is sent.
                    new ErrorDialog(getString(R.string.error_no_internet)).
                            show(getFragmentManager(), Constants.TAG_ERROR_DIALOG);
                }
            }
        });

        return view;
    }

    /**
     * Sends the logout request with the stored token as a cookie. The token is taken when the task
     * is made, as the local user is cleared right after. Any exception is only printed.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        /**
         * Application context, used for the URL, the path string and nothing tied to the dialog.
         */
        private Context context;
        /**
         * Snapshot of the token; it stays valid after the stored user is cleared.
         */
        private String token;

        public LogoutTask(Context context) {
            this.context = context;
            this.token = SharedUtils.getUser(context).getToken();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                FlurryAgent.logEvent("Authorization_Logout");
                // The dialog may be gone by now, so the path comes from the context.
                HttpPost logoutQuery = new HttpPost(HttpUtils.getUrl(context, context.getString(R.string.get_logout)));
                // The Cookie header value is built from Constants.FORMAT_PARAMETER with the token
                // parameter name and the captured token.
                logoutQuery.setHeader(HttpUtils.PARAMETER_COOKIE, String.format(Constants.FORMAT_PARAMETER, HttpUtils.PARAMETER_TOKEN, token));
                // The response is not read, and its status is never checked.
                new DefaultHttpClient().execute(logoutQuery);
            } catch (Exception e) {
                // The local user is already cleared on the UI thread, so a failed request does not
                // sign the user back in.
                e.printStackTrace();
            }
            return null;
        }
    }
}
