/*
 * Holds registration form values: email, name, a notify-me flag kept as a string, and the password
 * entered twice. Only email and password have getters; the other fields are set and never read
 * here.
 */
package ru.elvitra.android.models.queries;

public class RegistrationPost {
    private String email;
    private String name;
    private String notifyMe;
    private String password;
    private String repeatPassword;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifyMe(String notifyMe) {
        this.notifyMe = notifyMe;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepeatPassword(String repeatPassword) {
        this.repeatPassword = repeatPassword;
    }
}
