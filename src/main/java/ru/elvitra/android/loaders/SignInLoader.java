/*
 * Signs in by posting the login and password as a JSON body to the auth endpoint. The same HTTP
 * client and the response status then go to HttpUtils.queryGetUser, which returns the token that
 * getToken exposes after inBackground runs.
 */
package ru.elvitra.android.loaders;

import android.support.v4.app.FragmentActivity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.queries.AuthPost;
import ru.elvitra.android.utils.HttpUtils;

public class SignInLoader extends OriginLoader {

    private String login;
    private String password;
    private String token;

    public SignInLoader(FragmentActivity fragmentActivity, String login, String password) {
        super(fragmentActivity);
        this.login = login;
        this.password = password;
    }

    @Override
    protected void inBackground() throws Exception {
        HttpPost httpPost = new HttpPost(HttpUtils.getUrl(getContext(), getContext().getString(R.string.post_auth)));
        AuthPost authPost = new AuthPost();
        authPost.setLogin(login);
        authPost.setPassword(password);
        StringEntity entity = new StringEntity(HttpUtils.getGson().toJson(authPost), "UTF-8");
        entity.setContentType(HttpUtils.JSON_TYPE);
        httpPost.setEntity(entity);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // The cookie store is cleared first, so the post carries no cookies stored in this client.
        httpClient.getCookieStore().clear();
        httpResponse = httpClient.execute(httpPost);
        statusCode = httpResponse.getStatusLine().getStatusCode();
        // The client that made the post is passed on, so a follow-up request can reuse cookies the
        // auth response set.
        token = HttpUtils.queryGetUser(httpClient, statusCode, getContext(), null);
    }

    public String getToken() {
        return token;
    }

}
