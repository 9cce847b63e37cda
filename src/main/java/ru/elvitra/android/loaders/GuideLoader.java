/*
 * Fetches the guide blocks for a numeric id and parses the answer into the public guideBlocks
 * field. The constructor turns the id into a string once, and that string is formatted into the
 * address. The status code is stored here and again by OriginLoader afterwards.
 */
package ru.elvitra.android.loaders;

import android.support.v4.app.FragmentActivity;

import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.answers.GuideBlocks;
import ru.elvitra.android.utils.HttpUtils;

public class GuideLoader extends OriginLoader {

    private String id;

    public GuideBlocks guideBlocks;

    public GuideLoader(FragmentActivity activity, long id) {
        super(activity);

        this.id = String.valueOf(id);
    }

    @Override
    protected void inBackground() throws Exception {
        HttpGet httpGet = new HttpGet(HttpUtils.getUrl(getContext(), getContext().getString(R.string.get_guide, id)));

        HttpClient httpClient = new DefaultHttpClient();

        httpResponse = httpClient.execute(httpGet);

        guideBlocks = HttpUtils.getGson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), GuideBlocks.class);

        // Skipped if parsing throws; OriginLoader still records the code afterwards.
        statusCode = httpResponse.getStatusLine().getStatusCode();
    }
}
