/*
 * Collects a name, email and password for sign-up, sends them through a loader and reports the
 * result. onCreateView inflates the form and keeps its three fields. onActivityCreated then wires
 * the host activity's action button to restart REGISTRATION_LOADER, makes the terms text open a
 * link chooser, and schedules focus on the name field. onCreateLoader shows the loading dialog and
 * builds the request from the fields, so the view must already exist. onLoadFinished dismisses the
 * dialog and either finishes the activity or posts an error dialog built from the loader's error
 * list.
 */
package ru.elvitra.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import ru.elvitra.android.R;
import ru.elvitra.android.dialogs.ErrorDialog;
import ru.elvitra.android.dialogs.LoadingDialog;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.loaders.RegistrationLoader;
import ru.elvitra.android.models.queries.RegistrationPost;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.ViewUtils;

/**
 * Sign-up screen. The action button runs REGISTRATION_LOADER with the typed fields, and only a 201 status
 * closes the activity with RESULT_OK.
 */
public class RegistrationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {
    // Variables  //
    private EditText userEditView;
    private EditText emailEditView;
    private EditText passwordEditView;
    /**
     * Created once in onActivityCreated; loads only start from the button wired there, so it
     * exists whenever onCreateLoader and onLoadFinished use it.
     */
    private LoadingDialog loadingDialog;
    private InputMethodManager inputMethodManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FlurryAgent.logEvent("Signup");

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        loadingDialog = new LoadingDialog();

        // The keyboard opens after Constants.MEDIUM_DELAY through the shared handler; showKeyboard
        // needs userEditView and inputMethodManager, which are both set by then.
        HandlerSingleton.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyboard();
            }
        }, Constants.MEDIUM_DELAY);

        // The action button belongs to the activity layout, not this fragment's view, so it is
        // found through getActivity().
        ImageButton registrationButton = (ImageButton) getActivity().findViewById(R.id.actionButton);

        registrationButton.setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_finish_registration));
        registrationButton.setVisibility(View.VISIBLE);
        registrationButton.setImageResource(R.drawable.button_done);

        // Inside the anonymous listener, this is the listener, so the fragment is captured here to
        // serve as the loader callbacks.
        final RegistrationFragment fragment = this;

        registrationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // restartLoader, unlike initLoader, drops any earlier loader with this id, so
                // every tap builds a new request from the current field text.
                RegistrationFragment.this.getActivity().getSupportLoaderManager()
                .restartLoader(Constants.REGISTRATION_LOADER, null, fragment);
            }
        });

        TextView registrationTextView = (TextView) getActivity().findViewById(R.id.registrationTextView);

        registrationTextView.setText(getText(R.string.registration_text));

        registrationTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The terms link opens through a chooser titled with the app name.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.terms_url))), view.getContext().getString(R.string.app_name)));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_layout, null);

        userEditView = (EditText) view.findViewById(R.id.userEditView);
        emailEditView = (EditText) view.findViewById(R.id.emailEditView);
        passwordEditView = (EditText) view.findViewById(R.id.passwordEditView);

        return view;
    }

    private void showKeyboard() {
        userEditView.requestFocus();

        inputMethodManager.showSoftInput(userEditView, 0);
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // Any id other than REGISTRATION_LOADER returns null, although the loading dialog is still
        // shown first.
        Loader<Void> loader = null;

        FlurryAgent.logEvent("Authorization_Signup_Try");

        loadingDialog.show(getFragmentManager(), Constants.TAG_LOADING_DIALOG);

        switch (id) {
            case Constants.REGISTRATION_LOADER:
                RegistrationPost registrationPost = new RegistrationPost();

                registrationPost.setEmail(emailEditView.getText().toString());
                registrationPost.setName(userEditView.getText().toString());
                // notifyMe is always sent as the string form of true.
                registrationPost.setNotifyMe(String.valueOf(true));
                registrationPost.setPassword(passwordEditView.getText().toString());
                // The repeated password is copied from the password, so the form needs only one
                // password field.
                registrationPost.setRepeatPassword(registrationPost.getPassword());

                loader = new RegistrationLoader(getActivity(), registrationPost);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        // dismissAllowingStateLoss lets the dismissal go ahead even after the activity's state has
        // been saved.
        loadingDialog.dismissAllowingStateLoss();

        switch (loader.getId()) {
            case Constants.REGISTRATION_LOADER:
                final RegistrationLoader registrationLoader = (RegistrationLoader) loader;

                // Only 201 counts as success; any other status, including 200, takes the error
                // path.
                if (registrationLoader.statusCode == 201) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();

                    FlurryAgent.logEvent("Authorization_Signup_Success");

                    ViewUtils.prepareToast(getActivity(), R.string.toast_success_register, Toast.LENGTH_LONG).show();
                } else {
                    showErrorMessage(registrationLoader);
                }
                break;
        }
    }

    private void showErrorMessage(final RegistrationLoader registrationLoader) {
        // The dialog is shown from a posted Runnable rather than directly, because the support
        // LoaderManager does not allow fragment transactions inside onLoadFinished.
        HandlerSingleton.getInstance().post(new Runnable() {

            @Override
            public void run() {
                ErrorDialog errorDialog;

                try {
                    // This is the fallback message, kept when the error object or its list is null
                    // or empty.
                    String errorMessage = getString(R.string.error_no_internet);

                    if (registrationLoader.getError() != null && registrationLoader.getError().getErrors() != null
                            && registrationLoader.getError().getErrors().size() != 0) {
                        StringBuilder errorString = new StringBuilder();

                        // The errors are joined with newlines. For example, ["a", "b"] gives
                        // "A\nB" when both names resolve to strings.
                        boolean isFirstTime = true;

                        for (String error : registrationLoader.getError().getErrors()) {

                            if (!isFirstTime) {
                                errorString.append("\n");
                            }

                            // Each error is a string resource name in this package. An unknown
                            // name resolves to id 0 and is shown as it came.
                            int errorId = getResources().getIdentifier(error, Constants.RESOURCE_STRING, getActivity().getPackageName());
                            errorString.append(errorId != 0 ? getString(errorId) : error);

                            isFirstTime = false;
                        }

                        errorMessage = errorString.toString();
                    }

                    errorDialog = new ErrorDialog(errorMessage);

                    errorDialog.show(getFragmentManager(), Constants.TAG_ERROR_DIALOG);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {
    }
}
