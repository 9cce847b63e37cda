/*
 * Loads the details of one object by id and parses them into a DetailObject. It also holds a flag
 * that the caller sets and reads back; the load itself does not check it.
 */
package ru.elvitra.android.loaders;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.answers.DetailObject;
import ru.elvitra.android.utils.HttpUtils;

public class ObjectDetailLoader extends OriginLoader {

    private String id;
    private DetailObject detailObject;

    private boolean isNeedUpdateReviews;

    public ObjectDetailLoader(FragmentActivity activity, String id) {
        super(activity);

        this.id = id;
    }

    @Override
    public void inBackground() throws Exception {
        // A null or empty id skips the request. httpResponse then stays null, so OriginLoader
        // stores status 0 and detailObject remains null.
        if (TextUtils.isEmpty(id))
            return;

        HttpGet get = new HttpGet(HttpUtils.getUrl(getContext(), getContext().getString(R.string.get_object, id)));
        HttpClient httpClient = new DefaultHttpClient();
        httpResponse = httpClient.execute(get);
        detailObject = HttpUtils.getGson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), DetailObject.class);
        statusCode = httpResponse.getStatusLine().getStatusCode();
    }

    public DetailObject getDetailObject() {
        return detailObject;
    }

    /**
     * Only stores the flag; nothing in the load depends on it.
     */
    public void setOnlyUpdateReviews(boolean isNeedUpdateReviews) {
        this.isNeedUpdateReviews = isNeedUpdateReviews;
    }

    public boolean isNeedUpdateReviews() {
        return isNeedUpdateReviews;
    }
}
