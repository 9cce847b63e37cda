/*
 * Fetches a list of bookmarks and parses the JSON answer into a Bookmarks object, which callers
 * read through getBookmarkItems once the load is done. A null id asks for the signed-in user's own
 * list and sends the saved token. Any other id is formatted into a by-id address and sent without
 * a token. OriginLoader fills in the status code after this step.
 */
package ru.elvitra.android.loaders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.answers.Bookmarks;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.SharedUtils;

public class BookmarksLoader extends OriginLoader {

    private Activity activity;

    private String id;
    private Bookmarks bookmarkItems;

    public BookmarksLoader(FragmentActivity activity, String id) {
        super(activity);

        this.activity = activity;
        this.id = id;
    }

    @Override
    protected void inBackground() throws Exception {
        HttpGet httpGet;
        if (id == null) {
            httpGet = new HttpGet(HttpUtils.getUrl(activity, activity.getString(R.string.post_bookmarks)));
            httpGet.setHeader(HttpUtils.PARAMETER_COOKIE,
                    String.format(Constants.FORMAT_PARAMETER, HttpUtils.PARAMETER_TOKEN, SharedUtils.getUser(activity).getToken()));
        } else
            httpGet = new HttpGet(HttpUtils.getUrl(activity, activity.getString(R.string.get_bookmarks_by_id, id)));

        DefaultHttpClient httpClient = new DefaultHttpClient();

        httpResponse = httpClient.execute(httpGet);

        // The body is parsed whatever the status, including error answers. bookmarkItems stays
        // null if an exception ends this step first.
        bookmarkItems = HttpUtils.getGson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), Bookmarks.class);
    }

    public Bookmarks getBookmarkItems() {
        return bookmarkItems;
    }
}
