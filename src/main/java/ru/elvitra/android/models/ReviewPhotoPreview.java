/*
 * Serializable holder for the URL of one review photo preview.
 */
package ru.elvitra.android.models;

import java.io.Serializable;

public class ReviewPhotoPreview implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
