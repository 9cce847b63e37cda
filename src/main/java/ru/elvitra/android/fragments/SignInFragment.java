/*
 * Sign-in screen that sends an email and password through a loader and finishes the activity with
 * RESULT_OK once a token comes back. The activity's shared action button becomes the submit
 * button: each click disables it and restarts the sign-in loader, and onLoadFinished enables it
 * again. The same loader callbacks also serve a recovery loader, which reads its email from the
 * forgot-password dialog and reports its result through RecoveryRunnable on the shared handler.
 * The loading dialog is shown whenever a loader is created and dismissed when any loader finishes.
 */
package ru.elvitra.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import ru.elvitra.android.R;
import ru.elvitra.android.dialogs.ErrorDialog;
import ru.elvitra.android.dialogs.ForgotPasswordDialog;
import ru.elvitra.android.dialogs.LoadingDialog;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.loaders.OriginLoader;
import ru.elvitra.android.loaders.RecoveryLoader;
import ru.elvitra.android.loaders.SignInLoader;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.ViewUtils;

public class SignInFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Void> {

	/**
	 * One runnable is reused for every recovery result. setRecoveryLoader must run before it is
	 * posted, because run reads recoveryLoader.statusCode.
	 */
	private RecoveryRunnable recoveryRunnable = new RecoveryRunnable();

	private LoadingDialog loadingDialog;

	private EditText emailEditView;

	private EditText passwordEditView;

	private ImageButton signInButton;

	private ForgotPasswordDialog forgotPasswordDialog;

	private InputMethodManager inputMethodManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		loadingDialog = new LoadingDialog();

		forgotPasswordDialog = new ForgotPasswordDialog(this);

		// Posting to the shared handler with MEDIUM_DELAY runs showKeyboard later, after this
		// method returns. By then emailEditView already exists, since onCreateView set it.
		HandlerSingleton.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard();
			}
		}, Constants.MEDIUM_DELAY);

		// The action button belongs to the activity layout, so it is found through getActivity().
		// This fragment sets its icon, its visibility, its long-press hint and its click handler.
		signInButton = (ImageButton) getActivity().findViewById(R.id.actionButton);
		signInButton.setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_sign_in));
		signInButton.setVisibility(View.VISIBLE);
		signInButton.setImageResource(R.drawable.button_done);
		signInButton.setOnClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // Inflated with a null parent, so the layout params of the XML root are not resolved
	    // against container.
	    View v = inflater.inflate(R.layout.fragment_sign_in_layout, null);
	    emailEditView = (EditText) v.findViewById(R.id.emailEditView);
	    passwordEditView = (EditText) v.findViewById(R.id.passwordEditView);
	    v.findViewById(R.id.forgotPasswordButton).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View view) {
	    		forgotPasswordDialog.show(getFragmentManager(), Constants.TAG_FORGOT_DIALOG);
	    	}
		});
	    // При нажатии на кнопку "Ввод" на клавиатуре выполняется аутентификация
	    passwordEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Only events carrying the Enter key count; an editor action that arrives with a
		        // null event returns false. Because the first click disables signInButton
		        // synchronously, a second Enter event finds the button disabled and is consumed
		        // without starting another sign-in.
		        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		        	if (signInButton.isEnabled()) {
		        		signInButton.performClick();
		        	}
		            handled = true;
		        }
		        return handled;
			}
		});
	    return v;
	}

	private void showKeyboard() {
		emailEditView.requestFocus();
		inputMethodManager.showSoftInput(emailEditView, 0);
	}

	@Override
	public void onClick(View v) {
		// Отключаем кнопку - она снова включится при завершении загрузчика.
		signInButton.setEnabled(false);
		// Перезапускаем загрузчик, чтобы каждая попытка входа выполнялась заново
		getActivity().getSupportLoaderManager().restartLoader(Constants.SIGN_IN_LOADER, null, this);
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		// Shown for every loader id, including an unknown id for which null is returned.
		loadingDialog.show(getFragmentManager(), Constants.TAG_LOADING_DIALOG);
		OriginLoader loader = null;
		switch (id) {
		case Constants.RECOVERY_LOADER:
			// The recovery loader receives the dialog's email field itself, not its text.
			loader = new RecoveryLoader(getActivity(), forgotPasswordDialog.emailEditView);
			break;
		case Constants.SIGN_IN_LOADER:
			FlurryAgent.logEvent("Authorization_Try");
			// The credentials are read when the loader is created. Because onClick uses
			// restartLoader, every click builds a new SignInLoader from the current text.
			loader = new SignInLoader(getActivity(), emailEditView.getText().toString(), passwordEditView.getText().toString());
			break;

		default:
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
		// dismissAllowingStateLoss lets the dismissal go through even after the activity has saved
		// its state.
		loadingDialog.dismissAllowingStateLoss();
		// Включаем кнопку
		signInButton.setEnabled(true);
		
		switch (loader.getId()) {
		case Constants.SIGN_IN_LOADER:
			SignInLoader signInLoader = (SignInLoader) loader;
			// A non-null token means success. Otherwise statusCode picks the message: for example,
			// 401 leads to error_wrong_input, while 200 without a token leads to
			// error_no_internet. Both failure branches log the same Authorization_Failed event.
			if (signInLoader.getToken() != null) {

				FlurryAgent.logEvent("Authorization_Success");
				
				ViewUtils.prepareToast(getActivity(), R.string.toast_success_auth, Toast.LENGTH_LONG).show();
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			else {
				// Сервер отклонил данные для входа - сообщаем о неверном вводе
				if (signInLoader.statusCode != 200) {
					FlurryAgent.logEvent("Authorization_Failed");
					showErrorDialog(R.string.error_wrong_input);
				}
				// Иначе выводим пользователю сообщение об ошибке соединения,
				// но не сбрасываем данные для входа
				else {
					FlurryAgent.logEvent("Authorization_Failed");
					showErrorDialog(R.string.error_no_internet);
				}
			}
			break;
		case Constants.RECOVERY_LOADER:
			RecoveryLoader recoveryLoader = (RecoveryLoader) loader;
			// The result is handed to the reused runnable and posted, and then the loader is
			// abandoned.
			recoveryRunnable.setRecoveryLoader(recoveryLoader);
			HandlerSingleton.getInstance().post(recoveryRunnable);
			recoveryLoader.abandon();
			break;

		default:
			break;
		}
	}

	/**
	 * Showing a DialogFragment commits a fragment transaction; posting it to the shared handler
	 * moves that commit out of the loader callback that calls this method.
	 */
	private void showErrorDialog(final int titleResource) {
		HandlerSingleton.getInstance().post(new Runnable() {
			@Override
			public void run() {
				new ErrorDialog(getString(titleResource)).show(getFragmentManager(), Constants.TAG_ERROR_DIALOG);
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
		// Выполнять здесь нечего
	}

	private class RecoveryRunnable implements Runnable {

		private RecoveryLoader recoveryLoader;

		@Override
		public void run() {
			// Status 200 shows a success toast and 400 shows error_no_email. Any other code, such
			// as 500, shows error_no_internet.
			switch (recoveryLoader.statusCode) {
			case 200:
				ViewUtils.prepareToast(getActivity(), R.string.toast_recovery_complete, Toast.LENGTH_LONG).show();
				break;
			case 400:
				showErrorDialog(R.string.error_no_email);
				break;

			default:
				showErrorDialog(R.string.error_no_internet);
				break;
			}
		}

		public void setRecoveryLoader(RecoveryLoader recoveryLoader) {
			this.recoveryLoader = recoveryLoader;
		}

	}
}
