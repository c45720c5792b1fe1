/*
 * Callback handed the HTTP 401 response after the stored token is cleared.
 */
package ru.soltador.android.api;

import okhttp3.Response;

public interface OnLogoutListener {

  void call(Response response);
}
