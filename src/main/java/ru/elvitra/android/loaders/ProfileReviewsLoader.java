/*
 * Fetches one page of a user's review timeline and parses it into a UserTimeLine, which callers
 * read through getUserTimeLine. A null id means the signed-in user, and the saved token goes in
 * the cookie header. A non-null id asks for that user's timeline and sends no token. The page size
 * is always Constants.PAGE_SIZE, while offset comes from the caller.
 */
package ru.elvitra.android.loaders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.answers.UserTimeLine;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.SharedUtils;

public class ProfileReviewsLoader extends OriginLoader {

    private String id;
    /**
     * Passed unchanged into the address; this class does no paging arithmetic.
     */
    private int offset;
    private Activity activity;

    private UserTimeLine userTimeLine;

    public ProfileReviewsLoader(FragmentActivity activity, int offset, String id) {
        super(activity);

        this.activity = activity;
        this.offset = offset;
        this.id = id;
    }

    @Override
    protected void inBackground() throws Exception {
        HttpGet httpGet;
        if (id == null) {
            // get_user_time_line takes (PAGE_SIZE, offset), while the by-id form takes
            // (id, PAGE_SIZE, offset). Keep the argument order in step with each string.
            httpGet = new HttpGet(HttpUtils.getUrl(activity, activity.getString(R.string.get_user_time_line, Constants.PAGE_SIZE, offset)));
            httpGet.setHeader(HttpUtils.PARAMETER_COOKIE,
                    String.format(Constants.FORMAT_PARAMETER, HttpUtils.PARAMETER_TOKEN, SharedUtils.getUser(activity).getToken()));
        } else
            httpGet = new HttpGet(HttpUtils.getUrl(activity, activity.getString(R.string.get_user_time_line_by_id, id, Constants.PAGE_SIZE, offset)));

        DefaultHttpClient httpClient = new DefaultHttpClient();

        httpResponse = httpClient.execute(httpGet);

        // Parsed whatever the status. If an exception ends this step first, userTimeLine stays
        // null and OriginLoader only logs it.
        userTimeLine = HttpUtils.getGson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), UserTimeLine.class);
    }

    public UserTimeLine getUserTimeLine() {
        return userTimeLine;
    }
}
