/*
 * Error response body carrying a list of error message strings.
 */
package ru.elvitra.android.models.answers;

import java.util.List;

public class ErrorAnswer {
    private List<String> errors;

    public List<String> getErrors() {
        return errors;
    }
}
