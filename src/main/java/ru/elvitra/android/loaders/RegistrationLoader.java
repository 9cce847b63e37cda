/*
 * Registers a new account by POSTing the registration data as JSON, then records the status and
 * parses the body into an ErrorAnswer. On a 201 it posts work to the main thread that starts a
 * sign-in loader, with this object acting as that loader's callbacks. onCreateLoader builds the
 * SignInLoader from the same email and password that were registered, so registration and sign-in
 * use the same credentials. Nothing happens here when the sign-in load finishes or is reset.
 */
package ru.elvitra.android.loaders;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.answers.ErrorAnswer;
import ru.elvitra.android.models.queries.RegistrationPost;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;

public class RegistrationLoader extends OriginLoader implements LoaderManager.LoaderCallbacks<Void> {

    private FragmentActivity activity;

    private RegistrationPost registrationPost;
    private ErrorAnswer error;

    public RegistrationLoader(FragmentActivity activity, RegistrationPost registrationPost) {
        super(activity);

        this.activity = activity;

        this.registrationPost = registrationPost;
    }

    @Override
    protected void inBackground() throws Exception {
        HttpPost post = new HttpPost(HttpUtils.getUrl(getContext(), getContext().getString(R.string.post_registration)));

        StringEntity jsonEntity = new StringEntity(HttpUtils.getGson().toJson(registrationPost), "UTF-8");
        jsonEntity.setContentType(HttpUtils.JSON_TYPE);

        post.setEntity(jsonEntity);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Makes sure the registration request goes out with no stored cookie.
        httpClient.getCookieStore().clear();

        httpResponse = httpClient.execute(post);

        statusCode = httpResponse.getStatusLine().getStatusCode();
        // The body is parsed as an ErrorAnswer whatever the status, so read getError together with
        // statusCode.
        error = HttpUtils.getGson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), ErrorAnswer.class);

        // Sign in right after a successful registration
        if (statusCode == 201) {
            // SIGN_IN_LOADER must match the case in onCreateLoader. If a loader with that id already
            // exists, LoaderManager reuses it rather than creating a new one. The LoaderManager is
            // used on the main thread only: this one may still be creating this loader there.
            HandlerSingleton.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    activity.getSupportLoaderManager().initLoader(Constants.SIGN_IN_LOADER, null, RegistrationLoader.this);
                }
            });
        }
    }

    public ErrorAnswer getError() {
        return error;
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // Any id other than SIGN_IN_LOADER returns null.
        SignInLoader loader = null;
        switch (id) {
            case Constants.SIGN_IN_LOADER:
                // registrationPost must still hold the email and password at this point. It is
                // read when the sign-in loader is created on the main thread, after the
                // registration load.
                loader = new SignInLoader(activity, registrationPost.getEmail(), registrationPost.getPassword());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {

    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }
}
