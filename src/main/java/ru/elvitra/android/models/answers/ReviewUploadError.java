/*
 * Error body with a single error message string and its getter.
 */
package ru.elvitra.android.models.answers;

public class ReviewUploadError {
    private String error;

    public String getError() {
        return error;
    }
}
