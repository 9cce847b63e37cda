/*
 * Base class for the app's network loaders. Each subclass supplies inBackground, which makes its
 * request and leaves the response in httpResponse. loadInBackground runs that step on the loader
 * thread, logs any exception, and then checks the status. A 401 clears the saved user and cancels
 * the load, and the cancel callback then shows a login dialog after a delay. Any other code is
 * copied to statusCode, or 0 when there is no response.
 */
package ru.elvitra.android.loaders;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import org.apache.http.HttpResponse;

import ru.elvitra.android.R;
import ru.elvitra.android.dialogs.LoginDialog;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;

public abstract class OriginLoader extends AsyncTaskLoader<Void> {

    protected HttpResponse httpResponse;

    private boolean isSessionDown;

    public int statusCode = 200;
    private FragmentActivity activity;

    public OriginLoader(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    protected abstract void inBackground() throws Exception;

    @Override
    public Void loadInBackground() {

        try {
            inBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkStatusCode();

        return null;
    }

    private void checkStatusCode() {
        // Check session
        if (getStatusCode() == 401) {
            isSessionDown = true;
            // Cancelling sends the outcome to onCanceled, where the flag set above brings up the
            // login dialog.
            cancelLoad();

            SharedUtils.saveUser(activity, null);
        } else {
            statusCode = getStatusCode();
        }
    }

    @Override
    public void onCanceled(Void data) {
        super.onCanceled(data);

        if (isSessionDown) {
            HandlerSingleton.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new LoginDialog(activity.getString(R.string.error_need_login)).show(activity.getSupportFragmentManager(), Constants.TAG_LOADING_DIALOG);
                }
            }, Constants.MEDIUM_DELAY);
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Each start of the loader forces a new request.
        forceLoad();
    }

    protected int getStatusCode() {
        return httpResponse != null ? httpResponse.getStatusLine().getStatusCode() : 0;
    }
}
