/*
 * Collects e-mail and password for sign-in or registration, or gets a VK token and signs in with
 * it. All three paths share loginCallback: success opens MainActivity and finishes this screen,
 * and failure brings the form back with the backend's message or a generic error. While a request
 * runs, the form is faded out and a progress view is faded in.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.helper.UIHelper;
import ru.soltador.android.util.model.api.Token;
import ru.soltador.android.util.model.api.VkRegisterParams;

/**
 * Sign in or register with e-mail and password, or sign in with VK. The token is kept by the API
 * client, and MainActivity routes on from there.
 */
public class LoginActivity extends BaseActivity {

    // IntroVkActivity asks VK to allow the group's messages.
    private static final String[] VK_SCOPES = {VKScope.EMAIL, VKScope.MESSAGES};

    View root;
    View loginForm;
    View loginProgress;
    EditText email;
    EditText password;

    private final Callback<Token> loginCallback = new Callback<Token>() {
        @Override
        public void onResponse(Call<Token> call, Response<Token> response) {
            if (response.isSuccess()) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            } else {
                showError(errorMessage(response));
            }
        }

        @Override
        public void onFailure(Call<Token> call, Throwable t) {
            // A network or parsing failure carries no message, so showError falls back to
            // error_unknown.
            showError(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        root = findViewById(R.id.root);
        loginForm = findViewById(R.id.loginForm);
        loginProgress = findViewById(R.id.loginProgress);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);

        findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress shows before the call starts; showError is what brings the form back.
                showProgress(true);
                // The e-mail is trimmed of spaces, but the password is sent exactly as typed.
                app.getApi().login(email.getText().toString().trim(), password.getText().toString(), loginCallback);
            }
        });
        findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                app.getApi().register(email.getText().toString().trim(), password.getText().toString(), loginCallback);
            }
        });
        findViewById(R.id.vkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VK's sign-in returns through onActivityResult below.
                VKSdk.login(LoginActivity.this, VK_SCOPES);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult reports whether the result was VK's, and only then does this
        // callback run.
        boolean vk = VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                showProgress(true);
                // The VK token is wrapped in VkRegisterParams and goes through the same
                // loginCallback.
                app.getApi().login(new VkRegisterParams(token), loginCallback);
            }

            @Override
            public void onError(VKError error) {
                // A user who closed VK's page has seen no error.
                if (error == null || error.errorCode != VKError.VK_CANCELED) {
                    showError(null);
                }
            }
        });
        if (!vk) {
            // Results that are not VK's go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showProgress(boolean show) {
        // Form and progress always move opposite ways: one fades in as the other fades out.
        UIHelper.fade(loginForm, !show);
        UIHelper.fade(loginProgress, show);
    }

    /** Shows the form again, as it was, with the message or error_unknown. */
    private void showError(String message) {
        showProgress(false);
        if (message != null) {
            Snackbar.make(root, message, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
        }
    }

    /** The backend's reply to a refused request: {"message": "..."}; null when it has none. */
    private static String errorMessage(Response<Token> response) {
        try {
            // optString gives an empty string when the key is absent, and that is turned into null
            // here. A missing body, an unreadable body or non-JSON text throws, and that also
            // yields null.
            String message = new JSONObject(response.errorBody().string()).optString("message");
            return message.isEmpty() ? null : message;
        } catch (Exception e) {
            return null;
        }
    }
}
