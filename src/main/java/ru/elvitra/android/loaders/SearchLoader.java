/*
 * Runs a text search limited to the currently selected agglomeration and parses the answer into a
 * SearchResult. GetBuilder assembles the address from the search endpoint, the URL-encoded query
 * and the agglomeration id as the scope. HttpUtils.getUrl then makes that address absolute.
 */
package ru.elvitra.android.loaders;

import android.support.v4.app.FragmentActivity;

import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.builders.GetBuilder;
import ru.elvitra.android.models.answers.SearchResult;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.SharedUtils;

public class SearchLoader extends OriginLoader {

    private String query;
    private SearchResult searchResult;

    public SearchLoader(FragmentActivity activity, String query) {
        super(activity);

        this.query = query;
    }

    @Override
    protected void inBackground() throws Exception {
        GetBuilder getBuilder = new GetBuilder(getContext().getString(R.string.get_search_objects));
        // Encoding stops spaces and symbols from breaking the address; for example "red square"
        // becomes "red+square". A null query throws here, and OriginLoader only logs it.
        getBuilder.add(HttpUtils.PARAMETER_QUERY, URLEncoder.encode(query, "UTF-8"));
        getBuilder.add(HttpUtils.PARAMETER_SCOPE, SharedUtils.getSelectedAgglomeration(getContext()).getId());

        HttpGet get = new HttpGet(HttpUtils.getUrl(getContext(), getBuilder.build()));
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpResponse = httpClient.execute(get);
        searchResult = HttpUtils.getGson().fromJson(new InputStreamReader(httpResponse.getEntity().getContent()), SearchResult.class);
        statusCode = httpResponse.getStatusLine().getStatusCode();
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

}
