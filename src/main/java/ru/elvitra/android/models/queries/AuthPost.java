/*
 * Holds a login and a password set through setters; nothing in the class reads them back.
 */
package ru.elvitra.android.models.queries;

public class AuthPost {
    private String login;
    private String password;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
