/*
 * Request body that carries a single email address.
 */
package ru.elvitra.android.models.queries;

public class RecoveryPost {
    private String email;

    public void setEmail(final String email) {
        this.email = email;
    }
}
