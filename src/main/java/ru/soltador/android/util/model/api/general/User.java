package ru.soltador.android.util.model.api.general;

/**
 * Gson model of a user. userType stays null until the intro's class step sets it.
 */
public class User {

    private int id;
    private String username;
    private String email;
    private String gender;
    private String userType;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
