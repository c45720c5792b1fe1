/*
 * Entry screen that routes by login state. Without a session it opens LoginActivity. With one, it
 * sends the push token, loads app data, and opens PlanActivity if the intro is finished or
 * IntroActivity otherwise. A pushId extra is first reported as a click. When offline, or when the
 * load fails, the user stays here with a Snackbar; offline adds a retry action that calls
 * loadAppData again.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Response;

import ru.soltador.android.util.model.api.general.App;

public class MainActivity extends BaseActivity {

    View root;
    final static String QUERY = "6YBr07zxRqUuJW3ZCTNcUXdMGHawttkIo8tn9SEJTUEvFD0yYPHXNE9h8YXwJLsUkjgE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The extra must be a decimal integer string. parseInt throws NumberFormatException for
        // any other value.
        String pushId = getIntent().getStringExtra("pushId");
        if(pushId != null) {
            if (app.getApi().isLogged()) {
                // Both callbacks are empty, so the result of the click report is ignored either
                // way.
                app.getApi().getPushService().log("click", Integer.parseInt(pushId)).enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }

                });
            }
        }

        root = findViewById(R.id.root);
        // A user without a session still gets here after the push check, which only reports the
        // click when logged in.
        if(!app.getApi().isLogged()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        else {
            // getToken returns null until Firebase has generated a token. In that case no update
            // is sent this time.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                app.getApi().getPushService().updateToken(token).enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
            }
            loadAppData();
        }
    }

    private void loadAppData() {
        if(!app.isOnline()) {
            // The indefinite Snackbar stays until the user taps its action. Each retry checks
            // connectivity again before requesting.
            Snackbar.make(root, R.string.internet_connection_error, Snackbar.LENGTH_INDEFINITE).setAction("Повторить", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAppData();
                }
            }).setActionTextColor(getResources().getColor(R.color.white)).show();
        }
        else {
            app.getApi().getAppService().getAppData().enqueue(new retrofit2.Callback<App>() {
                        @Override
                        public void onResponse(Call<App> call, Response<App> response) {
                            if (response.isSuccess()) {
                                app.setAppData(response.body());
                                // Once the app data is stored, app.getIntro().isFinished() chooses
                                // the next screen. A non-successful response keeps the user here
                                // with no retry action.
                                startActivity(new Intent(MainActivity.this, app.getIntro().isFinished() ? PlanActivity.class : IntroActivity.class));
                                finish();
                            } else {
                                Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<App> call, Throwable t) {
                            Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }
}
