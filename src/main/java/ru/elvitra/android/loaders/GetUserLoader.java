/*
 * Loads one user's profile by id with a GET that carries no token, and parses the JSON body into
 * the public user field. The status code and any 401 handling come from OriginLoader after this
 * step returns.
 */
package ru.elvitra.android.loaders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.User;
import ru.elvitra.android.utils.HttpUtils;

public class GetUserLoader extends OriginLoader {

    private Activity activity;
    private String id;

    /**
     * Stays null when the request or the parsing throws, because OriginLoader only logs the
     * exception.
     */
    public User user;

    public GetUserLoader(FragmentActivity activity, String id) {
        super(activity);

        this.activity = activity;
        this.id = id;
    }

    @Override
    protected void inBackground() throws Exception {
        HttpGet httpGet = new HttpGet(HttpUtils.getUrl(activity, activity.getString(R.string.get_user_info, id)));

        DefaultHttpClient httpClient = new DefaultHttpClient();

        httpResponse = httpClient.execute(httpGet);

        user = HttpUtils.getGson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), User.class);
    }
}
