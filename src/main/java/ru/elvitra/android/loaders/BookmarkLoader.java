/*
 * Adds or removes one bookmark on the server for the signed-in user, picking the endpoint from the
 * isAdd flag given at construction. The background step sends a POST with the saved token in the
 * cookie header and a JSON body that holds only the id. On a 201 or 204 answer it passes the same
 * client, status code and token to HttpUtils.queryGetUser. OriginLoader runs this step and checks
 * the status afterwards.
 */
package ru.elvitra.android.loaders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.queries.BookmarkPost;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.SharedUtils;

public class BookmarkLoader extends OriginLoader {

    private Activity activity;

    private String id;
    private boolean isAdd;

    public BookmarkLoader(FragmentActivity activity, String id, boolean isAdd) {
        super(activity);

        this.activity = activity;
        this.id = id;
        this.isAdd = isAdd;
    }

    @Override
    protected void inBackground() throws Exception {
        HttpPost httpPost;
        // true picks the add endpoint and false the remove endpoint; both requests get the same
        // header and body.
        if (isAdd)
            httpPost = new HttpPost(HttpUtils.getUrl(activity, activity.getString(R.string.post_bookmark_add)));
        else
            httpPost = new HttpPost(HttpUtils.getUrl(activity, activity.getString(R.string.post_bookmark_remove)));

        httpPost.setHeader(HttpUtils.PARAMETER_COOKIE, String.format(Constants.FORMAT_PARAMETER, HttpUtils.PARAMETER_TOKEN, SharedUtils.getUser(activity).getToken()));

        DefaultHttpClient httpClient = new DefaultHttpClient();

        BookmarkPost bookmarkPost = new BookmarkPost();
        bookmarkPost.setId(id);

        StringEntity stringEntity = new StringEntity(HttpUtils.getGson().toJson(bookmarkPost), "UTF-8");
        stringEntity.setContentType(HttpUtils.JSON_TYPE);

        httpPost.setEntity(stringEntity);
        httpResponse = httpClient.execute(httpPost);

        // Only these two codes lead to the follow-up call. A 401 is handled by OriginLoader after
        // this method returns.
        if (getStatusCode() == 201 || getStatusCode() == 204) {
            HttpUtils.queryGetUser(httpClient, getStatusCode(), activity, SharedUtils.getUser(activity).getToken());
        }
    }
}
