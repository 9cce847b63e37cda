/*
 * Asks the server to start password recovery for the email typed into a given field. The text is
 * read from the EditText when the background step runs, not when the loader is built. It is then
 * wrapped in a JSON body and POSTed. The answer body is not read, so callers learn the outcome
 * only from statusCode.
 */
package ru.elvitra.android.loaders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.queries.RecoveryPost;
import ru.elvitra.android.utils.HttpUtils;

public class RecoveryLoader extends OriginLoader {

    private EditText emailEditView;
    private Activity activity;

    public RecoveryLoader(FragmentActivity activity, EditText emailEditView) {
        super(activity);

        this.activity = activity;
        this.emailEditView = emailEditView;
    }

    @Override
    protected void inBackground() throws Exception {
        HttpPost httpPost = new HttpPost(HttpUtils.getUrl(activity, activity.getString(R.string.post_recovery_password)));

        RecoveryPost recoveryPost = new RecoveryPost();

        // An empty field is still sent as an empty email; nothing is checked here.
        recoveryPost.setEmail(emailEditView.getText().toString());

        StringEntity stringEntity = new StringEntity(HttpUtils.getGson().toJson(recoveryPost), "UTF-8");
        stringEntity.setContentType(HttpUtils.JSON_TYPE);

        httpPost.setEntity(stringEntity);

        HttpClient httpClient = new DefaultHttpClient();
        httpResponse = httpClient.execute(httpPost);
    }
}
