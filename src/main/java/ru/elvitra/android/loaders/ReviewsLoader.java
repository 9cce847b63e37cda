/*
 * Fetches the reviews of one object by id and parses the answer into a ReviewsResultExtended,
 * which callers read through getReviewsResult. The request carries no token. The status is stored
 * here after parsing and again by OriginLoader.
 */
package ru.elvitra.android.loaders;

import android.support.v4.app.FragmentActivity;

import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.answers.ReviewsResultExtended;
import ru.elvitra.android.utils.HttpUtils;

public class ReviewsLoader extends OriginLoader {

    private String id;
    private ReviewsResultExtended reviewsResult;

    public ReviewsLoader(FragmentActivity activity, String id) {
        super(activity);

        this.id = id;
    }

    @Override
    protected void inBackground() throws Exception {
        HttpGet get = new HttpGet(HttpUtils.getUrl(getContext(), getContext().getString(R.string.get_reviews, id)));
        HttpClient httpClient = new DefaultHttpClient();
        httpResponse = httpClient.execute(get);
        // If the request or the parsing throws, reviewsResult stays null and the statusCode line
        // below is skipped. The base class then sets the code from whatever response exists, or 0.
        reviewsResult = HttpUtils.getGson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), ReviewsResultExtended.class);
        statusCode = httpResponse.getStatusLine().getStatusCode();
    }

    public ReviewsResultExtended getReviewsResult() {
        return reviewsResult;
    }
}
