/*
 * Holds fixed values for the API layer: the two base URLs that SoltadorApi chooses between, an
 * integer group id, and string path segments. The segments are grouped by backend area, with
 * related ones sharing prefixes such as UT_, INTRO_, PAYMENT_, POLL_REVIEW_ and BADGES_.
 */
package ru.soltador.android.api;

public class SoltadorApiConstant {

  public static final int VK_GROUP_ID = 87675783;

  /**
   * Both URLs end with a slash, which Retrofit requires of a base URL; the debug one uses plain
   * HTTP.
   */
  public static final String BASE_URL = "https://service.example/m/api/v1/";
  public static final String BASE_URL_DEBUG = "http://dev.service.example/m/api/v1/";

  public static final String GENERAL = "general";
  public static final String PROFILE = "profile";

  /**
   * SoltadorApi.signRequest leaves out the Authorization header for any path containing /register,
   * such as one built from REGISTER or REGISTER_VK.
   */
  public static final String LOGIN = "login";
  public static final String REGISTER = "register";
  public static final String REGISTER_VK = "register/vk";

  public static final String SUBJECTS = "subjects";

  public static final String THEORY = "theories";

  public static final String PLAN = "plan";
  public static final String UT = "ut";
  public static final String UT_ANSWER = "answer";
  public static final String UT_RESULT = "result";
  public static final String UT_SHOW_HINT = "show_hint";
  public static final String UT_START_TIME = "starttime";
  public static final String UT_CLEAR = "clear";
  public static final String UT_NEXT = "next";
  public static final String UT_OPEN_TASK = "task";

  public static final String INTRO = "intro";
  public static final String INTRO_TARGET = "target";
  public static final String INTRO_PLAN = "plan";
  public static final String INTRO_OVERVIEW = "overview";
  public static final String INTRO_FINISH = "finish";

  public static final String PAYMENT = "payment";
  public static final String PAYMENT_TARIFFS = "tariffs";
  public static final String PAYMENT_PROMOCODE = "promocode";
  public static final String PAYMENT_BONUS = "bonus";
  public static final String PAYMENT_ORDER = "order";

  public static final String POLL = "poll";

  public static final String POLL_REVIEW = "poll/review";
  public static final String POLL_REVIEW_SHOW = "show";
  public static final String POLL_REVIEW_LOG = "log";

  public static final String BADGES = "badges";
  public static final String BADGES_NOTIFY = "notify";

}
