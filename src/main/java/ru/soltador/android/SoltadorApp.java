/*
 * Starts VK and Metrica, builds the single API client and holds state the screens share: app data
 * with its intro, the subjects map, the tariff list and the chosen subject id. The subject id is
 * kept in default preferences. The other values live only in memory and are gone when the process
 * ends.
 */
package ru.soltador.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.vk.sdk.VKSdk;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;

import ru.soltador.android.api.OnLogoutListener;
import ru.soltador.android.api.SoltadorApi;
import ru.soltador.android.util.model.api.general.App;
import ru.soltador.android.util.model.api.general.Subject;
import ru.soltador.android.util.model.api.intro.Intro;
import ru.soltador.android.util.model.api.payment.Tariff;

/**
 * The application: one API client for every screen and the data the screens share.
 */
public class SoltadorApp extends Application {

    private SoltadorApi api;
    private App appData;
    private Intro intro;
    /**
     * Starts empty and is never replaced, only cleared and refilled, so callers get the same map
     * every time. The intro and tariffs stay null until set.
     */
    private Map<Integer, Subject> subjects = new HashMap<>();
    private List<Tariff> tariffs;

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
        // Placeholder API key: Metrica accepts only a key in the UUID form.
        YandexMetrica.activate(this, YandexMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000").build());

        // A 401 has already dropped the token: the user signs in again.
        api = new SoltadorApi(this, new OnLogoutListener() {
            @Override
            public void call(Response response) {
                Intent intent = new Intent(SoltadorApp.this, LoginActivity.class);
                // NEW_TASK is required to start an activity from the application context;
                // CLEAR_TASK removes every screen left behind.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    public SoltadorApi getApi() {
        return api;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives a null info, which counts as offline.
        return info != null && info.isConnected();
    }

    public App getAppData() {
        return appData;
    }

    public void setAppData(App appData) {
        this.appData = appData;
        // Overwrites any intro set earlier with the one inside the app data.
        this.intro = appData.getIntro();
    }

    public Intro getIntro() {
        return intro;
    }

    public void setIntro(Intro intro) {
        this.intro = intro;
    }

    public int getSubjectId() {
        // Returns 0 until setSubjectId has run once, and the value survives restarts.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("subjectId", 0);
    }

    public void setSubjectId(int subjectId) {
        // apply writes in the background, but the new value is readable at once.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("subjectId", subjectId).apply();
    }

    public Map<Integer, Subject> getSubjects() {
        return subjects;
    }

    public void updateSubjects(final Callback<List<Subject>> callback) {
        api.getAppService().getSubjects().enqueue(new Callback<List<Subject>>() {
            @Override
            public void onResponse(Call<List<Subject>> call, retrofit2.Response<List<Subject>> response) {
                if (response.isSuccess()) {
                    // The map is rebuilt only on success; a refused or failed call leaves the old
                    // entries.
                    subjects.clear();
                    for (Subject subject : response.body()) {
                        // Keyed by getId, so a repeated id keeps the later subject.
                        subjects.put(subject.getId(), subject);
                    }
                }
                // The caller is told after the map is refilled, with the same response, so its
                // success branch can read getSubjects directly.
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<Subject>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    public List<Tariff> getTariffs() {
        return tariffs;
    }

    public void setTariffs(List<Tariff> tariffs) {
        this.tariffs = tariffs;
    }
}
