package ru.soltador.android.util.model.api;

/**
 * Gson model of the login and register reply: the bearer token for later calls.
 */
public class Token {

    private String token;

    public String getToken() {
        return token;
    }
}
