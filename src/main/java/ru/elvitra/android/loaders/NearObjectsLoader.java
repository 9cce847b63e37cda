/*
 * Requests the objects near a given object and parses the answer into a NearObject. The option
 * string is formatted into the address after the id. The constructor takes the activity last,
 * unlike the other loaders.
 */
package ru.elvitra.android.loaders;

import android.support.v4.app.FragmentActivity;

import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.models.answers.NearObject;
import ru.elvitra.android.utils.HttpUtils;

public class NearObjectsLoader extends OriginLoader {

    private String id;
    private String option;

    private NearObject nearObject;

    public NearObjectsLoader(String id, String option, FragmentActivity activity) {
        super(activity);

        this.id = id;
        this.option = option;
    }

    @Override
    protected void inBackground() throws Exception {
        HttpGet get = new HttpGet(HttpUtils.getUrl(getContext(), getContext().getString(R.string.get_near_objects, id, option)));
        HttpClient httpClient = new DefaultHttpClient();
        httpResponse = httpClient.execute(get);
        nearObject = HttpUtils.getGson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), NearObject.class);
        statusCode = httpResponse.getStatusLine().getStatusCode();
    }

    public NearObject getNearObject() {
        return nearObject;
    }

    /**
     * True when the body parsed into an object. It does not look at the HTTP status, so an error
     * body that parses also counts.
     */
    public boolean isOk() {
        return nearObject != null;
    }
}
