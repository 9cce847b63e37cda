/*
 * Runs social sign-in in a WebView, loading the VK or Facebook address chosen by EXTRA_ID. The
 * first navigated URL carrying a redirect parameter sets redirectUrl. When the WebView later heads
 * to an address starting with it, finishAuth requests that address with HttpClient in the
 * background and gets a token from HttpUtils.queryGetUser. Success shows a toast, returns
 * RESULT_OK and finishes; failure shows an error dialog.
 */
package ru.elvitra.android.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.dialogs.ErrorDialog;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

public class ProfileBrowserActivity extends OriginMenuActivity {
    public static final int ID_VK = 1;
    public static final int ID_FACEBOOK = 2;

    private static final String REDIRECT = "redirect";

    private String redirectUrl;

    @Override
    protected boolean isProfileActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser_layout);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new CustomWebViewClient());

        String url = null;

        // Any id other than the two constants, including the default 0, leaves url null.
        int id = getIntent().getIntExtra(Constants.EXTRA_ID, 0);
        switch (id) {
            case ID_VK:
                url = HttpUtils.getUrl(ProfileBrowserActivity.this, getString(R.string.get_vk));
                break;
            case ID_FACEBOOK:
                url = HttpUtils.getUrl(ProfileBrowserActivity.this, getString(R.string.get_facebook));
                break;
        }

        webView.loadUrl(url);
    }

    /**
     * Any exception during the request leaves token null, which leads to the error dialog instead
     * of finishing.
     */
    private void finishAuth(final String redirectUrl) {
        Utils.executeTask(new AsyncTask<Void, Void, Void>() {
            private String token;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpGet req = new HttpGet(redirectUrl);

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(req);

                    token = HttpUtils.queryGetUser(httpClient, httpResponse.getStatusLine().getStatusCode(), getApplicationContext(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (token != null) {
                    ViewUtils.prepareToast(getApplicationContext(), R.string.toast_success_auth, Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ErrorDialog errorDialog = new ErrorDialog(getString(R.string.error_no_access));
                    errorDialog.show(getSupportFragmentManager(), Constants.TAG_ERROR_DIALOG);
                }
            }
        });
    }

    private String getRedirectUrl(String url) {
        String redirectUrl = null;

        try {
            String urlParts[] = url.split("&");
            for (String urlPart : urlParts) {
                if (urlPart.contains(REDIRECT)) {
                    redirectUrl = URLDecoder.decode(urlPart.split("=")[1], "UTF-8");

                    break;
                }
            }
        } catch (Exception e) {
            // Do nothing.
        }

        return redirectUrl;
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the progress bar once any page finishes loading.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;

            // Captured once, from the first URL that carries it; later navigations are only
            // prefix-compared against it.
            if (redirectUrl == null) {
                redirectUrl = getRedirectUrl(url);
            }

            // Returning true stops the WebView from loading the callback itself; finishAuth
            // requests it instead.
            if (redirectUrl != null && url.startsWith(redirectUrl)) {
                finishAuth(url);
                result = true;
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }

            return result;
        }
    }
}
