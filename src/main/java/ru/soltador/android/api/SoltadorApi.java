/*
 * Builds one OkHttp client and one Retrofit instance, exposes typed service proxies for each
 * backend area, and holds the session token. Every request passes through an interceptor that
 * attaches the token and appends an MD5 sign parameter. On an HTTP 401 the interceptor clears the
 * token and notifies the OnLogoutListener. The token lives both in a field, read on each request,
 * and in default SharedPreferences under "token": the constructor restores it, the login paths set
 * and save it, and logout or a 401 removes it. Callers get a service through its getter and
 * enqueue calls themselves.
 */
package ru.soltador.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import org.apache.commons.codec.binary.Hex;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.soltador.android.api.service.AppService;
import ru.soltador.android.api.service.AuthService;
import ru.soltador.android.api.service.BadgeService;
import ru.soltador.android.api.service.IntroService;
import ru.soltador.android.api.service.NotificationService;
import ru.soltador.android.api.service.PaymentService;
import ru.soltador.android.api.service.PlanQuizService;
import ru.soltador.android.api.service.PlanService;
import ru.soltador.android.api.service.PollService;
import ru.soltador.android.api.service.PushService;
import ru.soltador.android.api.service.ReviewsService;
import ru.soltador.android.api.service.ThemeQuizService;
import ru.soltador.android.api.service.ThemesService;
import ru.soltador.android.api.service.TheoryService;
import ru.soltador.android.api.service.VariantsService;
import ru.soltador.android.util.model.api.Token;
import ru.soltador.android.util.model.api.VkRegisterParams;

public class SoltadorApi {

  private AppService appService;
  private AuthService authService;
  private TheoryService theoryService;
  private PlanService planService;
  private ThemesService themesService;
  private VariantsService variantsService;
  private IntroService introService;
  private PaymentService paymentService;
  private PlanQuizService planQuizService;
  private ThemeQuizService themeQuizService;
  private PollService pollService;
  private BadgeService badgeService;
  private PushService pushService;
  private ReviewsService reviewsService;
  private NotificationService notificationService;

  private SharedPreferences prefs;

  /**
   * Read by the interceptor on each request, so a token set by login applies to the next call
   * without rebuilding the client; null means logged out.
   */
  private String token = null;

  /**
   * Fixed false here, which leaves out body logging and selects the production base URL.
   */
  private boolean debug = false;

  public SoltadorApi(Context context, final OnLogoutListener onLogoutListener) {
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.addInterceptor(new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request request = signRequest(original, token);
        Response response = chain.proceed(request);
        // The 401 response is still returned after the token is cleared and the listener runs, so
        // the original call's callback sees it too; the listener runs on whatever thread is
        // executing the call.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
          removeToken();
          onLogoutListener.call(response);
        }
        return response;
      }
    });

    if (debug) {
      HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
      logger.setLevel(HttpLoggingInterceptor.Level.BODY);
      httpClient.addInterceptor(logger);
    }
    // One-minute connect and read timeouts apply to every service.
    httpClient.connectTimeout(1, TimeUnit.MINUTES);
    httpClient.readTimeout(1, TimeUnit.MINUTES);
    OkHttpClient client = httpClient.build();

    // Dates are read and written as yyyy-MM-dd HH:mm:ss, and Java field names map to snake_case
    // JSON keys, e.g. highFinalScore to high_final_score.
    Gson gson = new GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create();

    // A soltador.api.url system property overrides the built-in base URL; Retrofit requires the
    // base URL to end with a slash so relative endpoint paths resolve under it.
    final Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(System.getProperty("soltador.api.url", debug ? SoltadorApiConstant.BASE_URL_DEBUG : SoltadorApiConstant.BASE_URL))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build();

    appService = retrofit.create(AppService.class);
    authService = retrofit.create(AuthService.class);
    theoryService = retrofit.create(TheoryService.class);
    planService = retrofit.create(PlanService.class);
    themesService = retrofit.create(ThemesService.class);
    variantsService = retrofit.create(VariantsService.class);
    introService = retrofit.create(IntroService.class);
    paymentService = retrofit.create(PaymentService.class);
    planQuizService = retrofit.create(PlanQuizService.class);
    themeQuizService = retrofit.create(ThemeQuizService.class);
    pollService = retrofit.create(PollService.class);
    badgeService = retrofit.create(BadgeService.class);
    pushService = retrofit.create(PushService.class);
    reviewsService = retrofit.create(ReviewsService.class);
    notificationService = retrofit.create(NotificationService.class);

    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // An empty stored string counts as no token, so the field stays null and isLogged reports
    // false.
    String prefToken = prefs.getString("token", null);
    if (prefToken != null && !prefToken.isEmpty()) {
      token = prefToken;
    }
  }

  public String getToken() {
    return token;
  }

  public void login(String email, String password, Callback<Token> callback) {
    login(getAuthService().login(email, password), callback);
  }

  public void register(String email, String password, Callback<Token> callback) {
    login(getAuthService().register(email, password), callback);
  }

  public void login(VkRegisterParams params, Callback<Token> callback) {
    login(getAuthService().register(params.getMap()), callback);
  }

  /**
   * Shared by the three public entry points. On success the token field is set, then persisted,
   * and only then does the caller's callback run, so isLogged is already true inside it. Failed or
   * unsuccessful responses leave the existing token untouched.
   */
  public void login(Call<Token> call, final Callback<Token> callback) {
    call.enqueue(new Callback<Token>() {

      @Override
      public void onResponse(Call<Token> call, retrofit2.Response<Token> response) {
        if (response.isSuccess()) {
          token = response.body().getToken();
          saveToken();
        }
        callback.onResponse(call, response);
      }

      @Override
      public void onFailure(Call<Token> call, Throwable t) {
        callback.onFailure(call, t);
      }
    });
  }

  private void saveToken() {
    prefs.edit().putString("token", token).apply();
  }

  private void removeToken() {
    token = null;
    prefs.edit().remove("token").apply();
  }

  /**
   * The token is cleared only after the push-token deletion completes, whether it succeeds or
   * fails, so the delete request itself still carries the Authorization header. Unlike a 401, this
   * path does not call the OnLogoutListener.
   */
  public void logout() {
    getPushService().deleteToken().enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
        removeToken();
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        removeToken();
      }
    });
  }

  public Boolean isLogged() {
    return token != null && !token.isEmpty();
  }

  public AppService getAppService() {
    return appService;
  }

  public AuthService getAuthService() {
    return authService;
  }

  public TheoryService getTheoryService() {
    return theoryService;
  }

  public PlanService getPlanService() {
    return planService;
  }

  public IntroService getIntroService() {
    return introService;
  }

  public PaymentService getPaymentService() {
    return paymentService;
  }

  public PlanQuizService getPlanQuizService() {
    return planQuizService;
  }

  public ThemeQuizService getThemeQuizService() {
    return themeQuizService;
  }

  public PollService getPollService() {
    return pollService;
  }

  public BadgeService getBadgeService() {
    return badgeService;
  }

  public VariantsService getVariantsService() {
    return variantsService;
  }

  public PushService getPushService() {
    return pushService;
  }

  public ReviewsService getReviewsService() {
    return reviewsService;
  }

  public ThemesService getThemesService() {
    return themesService;
  }

  public NotificationService getNotificationService() {
    return notificationService;
  }

  // Adds the bearer token and a "sign" parameter holding the MD5 of the URL, the body and a salt.
  private static Request signRequest(Request request, String token) throws IOException {
    Request.Builder b = request.newBuilder();
    // Paths containing /register, which covers both register endpoints, never get the header, and
    // neither does any request made while no token is held.
    if (!request.url().encodedPath().contains("/register") && token != null) {
      b = b.header("Authorization", "Bearer " + token);
    }
    Request signedRequest;
    if (request.method().equals("POST")) {
      // The body is copied into an in-memory buffer so its text can be hashed; readUtf8 drains
      // that buffer, which is then reused to build the new body.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Sink sink = Okio.sink(baos);
      BufferedSink bufferedSink = Okio.buffer(sink);

      request.body().writeTo(bufferedSink);

      // Spaces become %20 and the ends are trimmed before hashing, and this altered text, not the
      // original body, is what gets sent.
      String data = bufferedSink.buffer().readUtf8().replace(" ", "%20").trim();

      // Digest input is the full URL, then the body, then a fixed salt, hashed with MD5 and
      // hex-encoded in lowercase.
      String toEnc = request.url().toString() + data + "SIGN_SALT_PLACEHOLDER";
      MessageDigest mdEnc = null;
      try {
        mdEnc = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
      String md5 = new String(Hex.encodeHex(mdEnc.digest(toEnc.getBytes())));
      // E.g. the body a=1 b becomes a=1%20b&sign=<hex>, and an empty body becomes just sign=<hex>.
      String parameter = (data.isEmpty() ? "" : (data + "&")) + "sign=" + md5;
      bufferedSink.writeString(parameter, Charset.defaultCharset());
      RequestBody newRequestBody = RequestBody.create(request.body().contentType(), bufferedSink.buffer().readUtf8());

      // When the original body was empty, the new body is still form data, so the form-urlencoded
      // content type is set explicitly.
      if (data.isEmpty()) {
        b = b.header("Content-Type", "application/x-www-form-urlencoded");
      }
      signedRequest = b.post(newRequestBody).build();
    } else {
      // Non-POST requests hash only the URL plus the salt and carry the sign as a query parameter:
      // .../plan becomes .../plan?sign=<hex>, and .../plan?id=5 becomes .../plan?id=5&sign=<hex>.
      String toEnc = request.url().toString() + "SIGN_SALT_PLACEHOLDER";
      MessageDigest mdEnc = null;
      try {
        mdEnc = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
      String md5 = new String(Hex.encodeHex(mdEnc.digest(toEnc.getBytes())));
      String url = request.url().toString();
      b.url(url + (url.contains("?") ? "&" : "?") + "sign=" + md5);
      signedRequest = b.build();
    }

    return signedRequest;
  }
}
