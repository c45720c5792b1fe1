/*
 * Shows the study plan screen for the subject chosen in the toolbar spinner. onCreate loads the
 * subject list if the app holds none; updateSpinner then fills the spinner, and each selection
 * stores the subject id and calls updatePage. updatePage fetches an Overview from the plan service
 * and fans it out to the quest lists, the active quest card, the plan items, the target and date
 * labels, the intro and payment overlays, badges and the first notification. The fields
 * currentQuest, activeThemeId, planDueDate and planTarget hold what the click handlers later read.
 * Changing the due date or target sends both to rebuildPlan, which redraws only the plan items.
 */
package ru.soltador.android;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.ui.ExViewPagerAdapter;
import ru.soltador.android.ui.SubjectsSpinnerAdapter;
import ru.soltador.android.util.dialog.DatePickerFragment;
import ru.soltador.android.util.helper.UIHelper;
import ru.soltador.android.util.model.api.general.Badge;
import ru.soltador.android.util.model.api.general.Notification;
import ru.soltador.android.util.model.api.general.Subject;
import ru.soltador.android.util.model.api.intro.Intro;
import ru.soltador.android.util.model.api.payment.PaymentSubject;
import ru.soltador.android.util.model.api.plan.Item;
import ru.soltador.android.util.model.api.plan.Overview;
import ru.soltador.android.util.model.api.plan.Quest;
import ru.soltador.android.util.type.PathDate;

public class PlanActivity extends BaseActivity {
    @Bind(R.id.unitHeader)
    TextView unitHeader;
    @Bind(R.id.unitProgress)
    TextView unitProgress;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.needScoreProgressBar)
    ProgressBar needScoreProgressBar;
    @Bind(R.id.highScoreProgressBar)
    ProgressBar highScoreProgressBar;

    @Bind(R.id.activeQuestHeader)
    TextView activeQuestHeader;
    @Bind(R.id.needScore)
    TextView needScoreText;
    @Bind(R.id.highScore)
    TextView highScoreText;
    @Bind(R.id.tryCount)
    TextView tryCountText;

    @Bind(R.id.lockedItems)
    LinearLayout lockedItems;
    @Bind(R.id.passedItems)
    LinearLayout passedItems;

    @Bind(R.id.planLayout)
    LinearLayout planLayout;
    @Bind(R.id.planDate)
    TextView planDate;
    @Bind(R.id.planTarget)
    TextView planTargetText;

    @Bind(R.id.showTheory)
    Button showTheory;

    @Bind(R.id.overlayMask)
    View overlayMask;
    @Bind(R.id.introTutor)
    View introTutor;

    @Bind(R.id.notifyBar)
    View notifyBar;
    @Bind(R.id.notifyText)
    TextView notifyText;

    @Bind(R.id.notifyLayout)
    View notifyLayout;
    @Bind(R.id.notifyTitle)
    TextView notifyTitle;
    @Bind(R.id.notifyContent)
    TextView notifyContent;
    @Bind(R.id.notifyImg)
    ImageView notifyImg;
    @Bind(R.id.okButton)
    Button okButton;
    @Bind(R.id.disableButton)
    Button disableButton;
    @Bind(R.id.cancelButton)
    Button cancelButton;
    @Bind(R.id.notifyClose)
    View notifyClose;


    @Bind(R.id.scrollview)
    ScrollView scrollview;

    @Bind(R.id.planProgress)
    View planProgress;

    @Bind(R.id.card_view)
    View mainCardView;
    @Bind(R.id.planDateControls)
    View planDateControls;
    @Bind(R.id.planTargetControls)
    View planTargetControls;
    @Bind(R.id.controlDivider)
    View controlDivider;
    @Bind(R.id.planMainHeader)
    TextView planMainHeader;
    @Bind(R.id.planDateText)
    TextView planDateText;

    @Bind(R.id.badgeLayout)
    View badgeLayout;
    @Bind(R.id.badgeTitle)
    TextView badgeTitle;
    @Bind(R.id.badgeSubtitle)
    TextView badgeSubtitle;
    @Bind(R.id.badgeButton)
    Button badgeButton;

    /**
     * Quest shown in the active card, set on each page load by updateActiveQuest. startQuiz and
     * the c_next_quest OK button read its name for the quiz title. It is null before the first
     * load.
     */
    Quest currentQuest;
    Overview currentOv;
    /**
     * Filled by updateSpinner, not by the binder. showBadges and closeBadges use it; that holds
     * because they run only after a page load started from this spinner.
     */
    Spinner spinner;

    /**
     * Id of the active quest when it has theory, otherwise 0; showTheory opens TheoryActivity only
     * for a positive value.
     */
    int activeThemeId;

    /**
     * Indexed by an item's typeId minus one, so typeId 1 shows start and 8 shows finish. typeId
     * must lie in 1 to 8.
     */
    int[] planTypes = {R.drawable.start, R.drawable.unit, R.drawable.unit, R.drawable.bonus, R.drawable.bonus,
            R.drawable.control, R.drawable.ege, R.drawable.finish};

    /**
     * One of these exclamations is picked at random as the badge overlay title each time
     * showBadges runs.
     */
    String[] badgeTitles = {"БУУУУУМ!", "Хобана!", "ВАУ!!!!", "ОГОГО!!!", "Бах!", "Еееееееее!",
        "Бум!", "ТАДАМ!", "ТА-ДА-ДА-ДАМ!", "Хоп хей лалалэй!", "Ух ты!!!!!"};

    /**
     * Plan due date from the last overview. The date listener changes this same Date object in
     * place, and both the picker and rebuildPlan read it.
     */
    Date planDueDate;
    /**
     * Target score from the overview or the target picker, sent to the server by rebuildPlan. For
     * grade-based subjects it still holds a score, which is mapped to a grade label for display.
     */
    int planTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        // Must follow setContentView, because the binder searches the layout that call inflated; a
        // missing id fails here.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // With no cached subjects, the spinner is filled only after the subject list arrives. On
        // an error or failure only a snackbar appears and no page load starts, since updatePage is
        // reached only through the spinner.
        if (app.getSubjects().size() == 0) {
            app.updateSubjects(new Callback<List<Subject>>() {
                @Override
                public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response) {
                    if (response.isSuccess()) {
                        updateSpinner();
                    } else {
                        Snackbar.make(scrollview, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<List<Subject>> call, Throwable t) {
                    Snackbar.make(scrollview, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                }
            });
        } else {
            updateSpinner();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState aligns the toggle's drawer indicator with the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.getMenu().getItem(0).setChecked(true);

        // Reports the plan event to analytics on every onCreate, so a recreated activity reports
        // it again.
        YandexMetrica.reportEvent("plan");


    }

    /**
     * Rebuilds the spinner from the app's subject map, ordered by sort key, selects the saved
     * subject and installs the listener that loads pages.
     */
    private void updateSpinner() {
        final SubjectsSpinnerAdapter spinnerAdapter = new SubjectsSpinnerAdapter(this);
        ArrayList<Subject> subjects = new ArrayList(app.getSubjects().values());
        Collections.sort(subjects, new Comparator<Subject>() {
            @Override
            public int compare(Subject lhs, Subject rhs) {
                // Orders ascending by getSort: keys 3, 1, 2 become 1, 2, 3. Equal keys return 0,
                // and since Collections.sort is stable they keep their map order.
                return lhs.getSort() < rhs.getSort() ? -1: (lhs.getSort() == rhs.getSort() ? 0 : 1);
            }
        });
        spinnerAdapter.addItems(subjects);

        spinner = (Spinner) findViewById(R.id.spinner_nav);
        spinner.setAdapter(spinnerAdapter);
        // Selects the saved subject before the listener is attached; the listener, not this call,
        // is what calls updatePage.
        spinner.setSelection(spinnerAdapter.getPositionBySubjectId(app.getSubjectId()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Subject subj = (Subject) spinnerAdapter.getItem(position);
                // The subject id is stored on the app before loading, because rebuildPlan, the
                // target picker and showTheory read it from there rather than from the spinner.
                app.setSubjectId(subj.getId());
                updatePage(subj.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    /**
     * Fetches the overview for subject id and, on success, redraws every part of the screen from
     * it. A non-success response or a failure goes to showError, which hides the content.
     */
    private void updatePage(int id) {
        showProgress(true);

        app.getApi().getPlanService().getOverview(id).enqueue(new Callback<Overview>() {
            @Override
            public void onResponse(Call<Overview> call, Response<Overview> response) {
                if (response.isSuccess()) {
                    Overview ov = response.body();
                    // The intro state is stored first because introTutorEnable reads it from the
                    // app later in this callback.
                    app.setIntro(ov.getIntro());

                    currentOv = ov;

                    unitHeader.setText(ov.getUnitName());

                    if (ov.isReviewDialogNeedToShow()) {
                        showRateDialog();
                    }

                    // The notify text is HTML, and LinkMovementMethod makes its links tappable. An
                    // empty or missing text hides the bar.
                    if (ov.getNotify() != null && !ov.getNotify().isEmpty()) {
                        notifyText.setText(Html.fromHtml(ov.getNotify()));
                        notifyText.setMovementMethod(LinkMovementMethod.getInstance());
                        notifyBar.setVisibility(View.VISIBLE);
                    } else {
                        notifyBar.setVisibility(View.GONE);
                    }

                    Resources res = getResources();
                    // Progress within the unit appears only when the unit has more than one quest.
                    // With 1 passed of 3, the label gets 2 and 3 and the bar stands at 1 of 3.
                    if (ov.getUnitQuestTotal() > 1) {
                        unitProgress.setVisibility(View.VISIBLE);
                        unitProgress.setText(String.format(res.getString(R.string.quest_num), ov.getUnitQuestPassed() + 1, ov.getUnitQuestTotal()));
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(ov.getUnitQuestTotal());
                        progressBar.setProgress(ov.getUnitQuestPassed());
                    } else {
                        unitProgress.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }

                    ArrayList<Quest> passedQuests = new ArrayList<>();
                    ArrayList<Quest> lockedQuests = new ArrayList<>();
                    // Starts as a new Quest so updateActiveQuest gets an object even when no quest
                    // has status active. With several active quests the loop keeps the last.
                    Quest activeQuest = new Quest();
                    // A status other than active, locked or passed puts the quest in no list.
                    for (Quest quest: ov.getQuests()) {
                        if (quest.getStatus().equals("active"))
                            activeQuest = quest;
                        if (quest.getStatus().equals("locked"))
                            lockedQuests.add(quest);
                        if (quest.getStatus().equals("passed"))
                            passedQuests.add(quest);
                    }

                    // Numbering follows the passed count. With 2 passed quests, those are numbered
                    // 1 and 2, the active quest 3, and locked quests 4, 5 and so on.
                    updatePassedQuests(passedQuests);
                    updateActiveQuest(activeQuest, passedQuests.size() + 1);
                    updateLockedQuests(lockedQuests, passedQuests.size() + 1);

                    planDueDate = ov.getPlanDueDateAsDate();
                    updatePlanDate();

                    planTarget = ov.getPlanTarget();
                    String text = "";
                    // Themes whose isEge is true show the target as a score with a plural form.
                    // Other themes map score bands to grades: 75 gives 4, and 100 gives 5+. A
                    // score outside 50 to 100 leaves the text empty.
                    if (ov.getTheme().isEge()) {
                        text = res.getQuantityString(R.plurals.plan_target_text, planTarget, planTarget);
                    } else {
                        if (planTarget >= 50 && planTarget < 60)
                            text = "3";
                        else if (planTarget >= 60 && planTarget < 70)
                            text = "4-";
                        else if (planTarget >= 70 && planTarget < 80)
                            text = "4";
                        else if (planTarget >= 80 && planTarget < 90)
                            text = "5-";
                        else if (planTarget >= 90 && planTarget < 100)
                            text = "5";
                        else if (planTarget == 100)
                            text = "5+";
                    }
                    planTargetText.setText(text);

                    updatePlan(ov.getPlan());

                    // Both headers insert the exam name chosen by isEge into fixed text.
                    planMainHeader.setText(String.format("План подготовки к %s", ov.getTheme().isEge() ? "ЕГЭ":"ОГЭ"));
                    planDateText.setText(String.format("Сдаю %s: ", ov.getTheme().isEge() ? "ЕГЭ":"ОГЭ"));

                    // For unit type 5, the main card, both plan controls, the divider and the plan
                    // header are hidden. Any other type shows them again; this is needed because
                    // views keep their visibility between loads.
                    if (ov.getUnitTypeId() == 5) {
                        mainCardView.setVisibility(View.GONE);
                        planDateControls.setVisibility(View.GONE);
                        planTargetControls.setVisibility(View.GONE);

                        controlDivider.setVisibility(View.GONE);
                        planMainHeader.setVisibility(View.GONE);

                    } else {
                        mainCardView.setVisibility(View.VISIBLE);
                        planDateControls.setVisibility(View.VISIBLE);
                        planTargetControls.setVisibility(View.VISIBLE);

                        controlDivider.setVisibility(View.VISIBLE);
                        planMainHeader.setVisibility(View.VISIBLE);
                    }

                    // showProgress(true) faded out overlayMask; paymentEnable below fades it back
                    // in when the subject is unpaid.
                    showProgress(false);

                    introTutorEnable();

                    paymentEnable(ov.getPayment());

                    // Returns to the top after the content has been replaced.
                    scrollview.fullScroll(ScrollView.FOCUS_UP);

                    if (ov.getNewBadges().size() > 0) {
                        showBadges(ov.getNewBadges());
                    }

                    if (ov.getNotifications().size() > 0) {
                        // Only the first notification is shown, and the payment's paid flag
                        // decides whether its OK button may open a quiz. With no notifications, a
                        // panel left from an earlier load fades out.
                        showNotification(ov.getNotifications().get(0), ov.getPayment().isPaid());
                    } else {
                        UIHelper.fadeOut(notifyLayout);
                    }

                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<Overview> call, Throwable t) {
                showError();
            }
        });
    }

    /**
     * Fills and fades in the notification panel for types c_next_quest, c_paywall and default, and
     * fades it out for any other type. The panel views are shared across calls, so every listener
     * is set anew here. Each action first reports to the notification service, then fades the
     * panel out.
     */
    private void showNotification(final Notification n, final boolean isPaid) {
        String[] types = new String[] {"c_next_quest", "c_paywall", "default"};
        if (!Arrays.asList(types).contains(n.getNtype())) {
            UIHelper.fadeOut(notifyLayout);
        } else {

            notifyTitle.setText(n.getTitle());
            notifyContent.setText(Html.fromHtml(n.getContent()));

            // An empty OK label leaves the button with the text it already had, possibly from an
            // earlier notification.
            if (n.getButtonOk() != null && !TextUtils.isEmpty(n.getButtonOk()))
                okButton.setText(n.getButtonOk());

            if (n.getButtonCancel() != null && !TextUtils.isEmpty(n.getButtonCancel())) {
                cancelButton.setText(n.getButtonCancel());
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            // The image path is appended to a fixed host with .svg replaced by .png, and Picasso
            // loads it into notifyImg asynchronously.
            Picasso.with(app.getApplicationContext()).load("https://app.example" + n.getImg().replace(".svg", ".png"))
                    .into(notifyImg);

            if (n.getNtype().equals("c_next_quest")) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the notification name with action ok. The response is ignored in
                        // both callbacks, so the panel closes whether or not the report succeeds.
                        app.getApi().getNotificationService().notifyClose(n.getName(), "ok", 2).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {}
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {}
                        });
                        // The quiz opens only for a paid subject; for an unpaid one the panel just
                        // closes.
                        if (isPaid) {
                            Intent intent = new Intent(PlanActivity.this, QuizActivity.class);
                            if (currentQuest != null)
                                intent.putExtra("title", currentQuest.getName());
                            startActivity(intent);
                        }
                        UIHelper.fadeOut(notifyLayout);
                    }
                });

                // Both c_next_quest and c_paywall show the disable button, which reports the
                // disable action; default hides it.
                disableButton.setText("Отключить личного помощника");
                disableButton.setVisibility(View.VISIBLE);
                disableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        app.getApi().getNotificationService().notifyClose(n.getName(), "disable", 2).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {}
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {}
                        });
                        UIHelper.fadeOut(notifyLayout);
                    }
                });

            }


            if (n.getNtype().equals("c_paywall")) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        app.getApi().getNotificationService().notifyClose(n.getName(), "ok", 2).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {}
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {}
                        });
                        // The paywall notification's OK opens the first payment screen.
                        startActivity(new Intent(PlanActivity.this, Payment1Activity.class));
                        UIHelper.fadeOut(notifyLayout);
                    }
                });

                disableButton.setText("Отключить личного помощника");
                disableButton.setVisibility(View.VISIBLE);
                disableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        app.getApi().getNotificationService().notifyClose(n.getName(), "disable", 2).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {}
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {}
                        });
                        UIHelper.fadeOut(notifyLayout);
                    }
                });

            }

            if (n.getNtype().equals("default")) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        app.getApi().getNotificationService().notifyClose(n.getName(), "ok", 2).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {}
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {}
                        });
                        UIHelper.fadeOut(notifyLayout);
                    }
                });
                disableButton.setVisibility(View.GONE);
            }

            // Cancel and the close control are wired for every accepted type, reporting cancel or
            // close respectively.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.getApi().getNotificationService().notifyClose(n.getName(), "cancel", 2).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {}
                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {}
                    });
                    UIHelper.fadeOut(notifyLayout);
                }
            });

            notifyClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.getApi().getNotificationService().notifyClose(n.getName(), "close", 2).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {}
                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {}
                    });
                    UIHelper.fadeOut(notifyLayout);
                }
            });

            // The panel appears only after its text, image and handlers are in place.
            UIHelper.fadeIn(notifyLayout);
        }
    }

    /**
     * Shows the badge overlay with a random title, a count subtitle and a pager of the new badges.
     * It hides the subject spinner until closeBadges runs.
     */
    private void showBadges(List<Badge> badges) {
        // a badge of set 10 is moved to the front
        Badge toMoveUp = null;
        for (Badge badge: badges)
            if (badge.getBadgeSetId() == 10) {
                toMoveUp = badge;
                break;
            }
        // Moves the set 10 badge to index 0 by adjacent swaps, keeping the others in order: A, B,
        // C with C in set 10 becomes A, C, B and then C, A, B.
        if (toMoveUp != null)
            while (badges.indexOf(toMoveUp) != 0) {
                int i = badges.indexOf(toMoveUp);
                Collections.swap(badges, i, i - 1);
            }

        UIHelper.fadeIn(badgeLayout);
        spinner.setVisibility(View.GONE);

        String title = badgeTitles[new Random().nextInt(badgeTitles.length)];
        badgeTitle.setText(title);

        // Picks the plural form matching the number of badges and inserts that number.
        String text = getResources().getQuantityString(R.plurals.badge_title, badges.size(), badges.size());
        badgeSubtitle.setText(text);

        ViewPager pager;
        pager = (ViewPager) findViewById(R.id.badgeVP);
        ExViewPagerAdapter adapter = new ExViewPagerAdapter(this, pager, badges, getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Drops the adapters of earlier loads, which would go on following the pages.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(adapter);
        pager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one built, so neighbouring badges
        // are ready as the pager is swiped.
        pager.setOffscreenPageLimit(3);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // A negative margin pulls pages together so neighbours show beside the current one. On a
        // 1080 px wide screen at density 3, 200 dp is 600 px and the margin is -480, so each page
        // starts 600 px after the previous.
        pager.setPageMargin(-Math.round(width - getResources().getDisplayMetrics().density * 200F));
    }

    /**
     * Fades out the badge overlay, shows the spinner again and calls badgeClose on the badge
     * service; the result is ignored.
     */
    @OnClick(R.id.badgeButton)
    public void closeBadges(View view) {
        UIHelper.fadeOut(badgeLayout);
        spinner.setVisibility(View.VISIBLE);

        app.getApi().getBadgeService().badgeClose().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {}
            @Override
            public void onFailure(Call<Void> call, Throwable t) {}
        });
    }

    private void updatePlanDate() {
        // Shows a two-digit day and month and a four-digit year separated by dots; Locale.US keeps
        // Western digits whatever the device locale.
        planDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(planDueDate));
    }

    /**
     * Fills the active quest card and remembers the quest in currentQuest and its theory id in
     * activeThemeId for the click handlers.
     */
    private void updateActiveQuest(Quest quest, int questNum) {

        Resources res = getResources();

        currentQuest = quest;

        activeQuestHeader.setText(String.format(res.getString(R.string.active_quest_num), questNum, quest.getName()));
        needScoreText.setText(String.format(res.getString(R.string.need_score_text), quest.getPassScore()));
        highScoreText.setText(String.format(res.getString(R.string.high_score_text), quest.getHighScore()));
        tryCountText.setText(String.format(res.getString(R.string.try_count_text), quest.getTryCount()));

        // Both bars run to 100, so pass and high scores are drawn on that scale; a score of 70
        // fills seven tenths.
        needScoreProgressBar.setMax(100);
        needScoreProgressBar.setProgress(quest.getPassScore());
        highScoreProgressBar.setMax(100);
        highScoreProgressBar.setProgress(quest.getHighScore());

        if (quest.isHasTheory()) {
            showTheory.setVisibility(View.VISIBLE);
            // The quest id is narrowed to int for the intent extra.
            activeThemeId = (int) quest.getId();
        }
        else {
            showTheory.setVisibility(View.GONE);
            activeThemeId = 0;
        }
    }

    /**
     * Rebuilds the locked list from scratch. start is the active quest's number, so the first
     * locked quest is numbered start + 1.
     */
    private void updateLockedQuests(ArrayList<Quest> quests, int start) {
        LayoutInflater inflater = getLayoutInflater();

        lockedItems.removeAllViews();

        for (int i = 0; i < quests.size(); i++) {
            Quest quest = quests.get(i);
            // Inflating with a null parent drops the item root's layout_ attributes, and addView
            // then gives it lockedItems' default layout params.
            View vi = inflater.inflate(R.layout.locked_quest_item, null);
            TextView t = (TextView) vi.findViewById(R.id.lockedQuestHeader);
            t.setText(String.format(getResources().getString(R.string.active_quest_num), start + i + 1, quest.getName()));
            lockedItems.addView(vi);
        }
    }

    /**
     * Rebuilds the passed list, numbered from 1 in list order.
     */
    private void updatePassedQuests(ArrayList<Quest> quests) {
        LayoutInflater inflater = getLayoutInflater();

        passedItems.removeAllViews();

        for (int i = 0; i < quests.size(); i++) {
            Quest quest = quests.get(i);
            View vi = inflater.inflate(R.layout.passed_quest_item, null);
            // The passed item layout reuses the lockedQuestHeader id for its title view.
            TextView t = (TextView) vi.findViewById(R.id.lockedQuestHeader);
            t.setText(String.format(getResources().getString(R.string.active_quest_num), i + 1, quest.getName()));
            passedItems.addView(vi);
        }

    }

    /**
     * Builds a dialog with a number picker for the target. OK stores the new target, updates its
     * label and calls rebuildPlan, while Cancel changes nothing.
     */
    public void showTargetPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        LayoutInflater inflater = getLayoutInflater();
        View titleView = inflater.inflate(R.layout.dialog_title, null);

        TextView t = (TextView) titleView.findViewById(R.id.dialogHeader);
        t.setText("Укажи свою цель");

        builder.setCustomTitle(titleView);

        View dialoglayout = inflater.inflate(R.layout.dialog, null);
        final NumberPicker np =(NumberPicker)dialoglayout.findViewById(R.id.numberPicker1);

        // Subjects 10 and 11 pick a grade, with values 1 to 6 showing 3 through 5+; other subjects
        // pick a score from 50 to 100.
        if (app.getSubjectId() == 10 || app.getSubjectId() == 11) {
            np.setMinValue(1);
            np.setMaxValue(6);
            np.setDisplayedValues(new String[]{"3", "4-", "4", "5-", "5", "5+"});
            // Maps a score to the picker position by integer division: 70 gives (70 - 40) / 10 =
            // 3, shown as 4; 55 gives 1, shown as 3; 100 gives 6, shown as 5+.
            np.setValue(Math.round((planTarget - 40) / 10));
        } else {
            np.setMinValue(50);
            np.setMaxValue(100);
            np.setValue(planTarget);
        }
        np.setWrapSelectorWheel(false);

        builder.setView(dialoglayout);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picker values below 50 can only be grade positions, so they are turned back into
                // scores: position 3 gives 3 * 10 + 40 = 70. A value of 50 or more is already a
                // score.
                planTarget = np.getValue() < 50 ? np.getValue() * 10 + 40 : np.getValue();

                Resources res = getResources();
                String text = "";

                // Score picks get the plural score label. Grade picks map back through the same
                // bands as updatePage, so 70 shows 4.
                if (np.getValue() >= 50) {
                    text = res.getQuantityString(R.plurals.plan_target_text, planTarget, planTarget);
                } else {
                    if (planTarget >= 50 && planTarget < 60)
                        text = "3";
                    else if (planTarget >= 60 && planTarget < 70)
                        text = "4-";
                    else if (planTarget >= 70 && planTarget < 80)
                        text = "4";
                    else if (planTarget >= 80 && planTarget < 90)
                        text = "5-";
                    else if (planTarget >= 90 && planTarget < 100)
                        text = "5";
                    else if (planTarget == 100)
                        text = "5+";
                }
                planTargetText.setText(text);
                rebuildPlan();
            }
        });

        builder.setNegativeButton("Отмена", null);

        builder.show();

    }

    /**
     * Replaces the plan list with one row per item, skipping types 4 and 5. Each row shows a
     * title, a due date and a type image, plus a grey filter for locked items.
     */
    private void updatePlan(List<Item> items) {

        LayoutInflater inflater = getLayoutInflater();

        planLayout.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.getTypeId() == 4 || item.getTypeId() == 5)
                continue;
            View vi = inflater.inflate(R.layout.plan_item, null);

            TextView headerText = (TextView) vi.findViewById(R.id.planHeader);
            headerText.setText(item.getTitle());

            TextView dueDateText = (TextView) vi.findViewById(R.id.planDueDate);
            if (item.getDueDate() != null) {
                // Type 8 shows its date text as is, while other types prefix it with До. A missing
                // date hides the field.
                if (item.getTypeId() == 8)
                    dueDateText.setText(item.getDueDate());
                else
                    dueDateText.setText("До " + item.getDueDate());
            } else {
                dueDateText.setText("");
                dueDateText.setVisibility(View.GONE);
            }

            ImageView im = (ImageView) vi.findViewById(R.id.imageView);
            // Passed items other than type 1 show the rock image instead of their type image.
            if (item.getTypeId() != 1 && item.getStatus().equals("passed"))
                changeImageForView(im, R.drawable.rock);
            else
                changeImageForView(im, planTypes[(int) item.getTypeId() - 1]);

            // Saturation 0 turns the image to greyscale for locked items. Other rows get no
            // filter, since each row is newly inflated.
            if (item.getStatus().equals("locked")) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                im.setColorFilter(filter);
            }

            planLayout.addView(vi);
        }
    }

    /**
     * API 21 and above resolve the drawable against the application theme; older versions use the
     * single-argument getDrawable.
     */
    private void changeImageForView(ImageView im, @DrawableRes int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            im.setImageDrawable(getResources().getDrawable(id, getApplicationContext().getTheme()));
        } else {
            im.setImageDrawable(getResources().getDrawable(id));
        }
    }

    @OnClick(R.id.planDateControls)
    public void onPlanDateClick(View view) {
        showDatePicker();
    }

    @OnClick(R.id.planTargetControls)
    public void onPlanTargetClick(View view) {
        showTargetPicker();
    }

    /**
     * Seeds the picker with planDueDate split by Calendar; month is zero-based, so May is passed
     * as 4. The choice comes back through ondate.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        date.setStyle(DatePickerFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog);

        Calendar calender = Calendar.getInstance();
        calender.setTime(planDueDate);

        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);

        date.setCallBack(ondate);
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Builds a Calendar for now and replaces only year, month and day, so the time of day stays
     * the current one. Writing into planDueDate keeps the same Date object; the label and the plan
     * are then refreshed.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            planDueDate.setTime(c.getTimeInMillis());
            updatePlanDate();
            rebuildPlan();
        }
    };

    /**
     * Asks the plan service for a plan rebuilt from the subject id, planTarget and planDueDate,
     * and on success redraws only the plan items. The quests, target label and date are not
     * touched, and errors show a snackbar.
     */
    public void rebuildPlan() {
        app.getApi().getPlanService().rebuild(app.getSubjectId(), planTarget, new PathDate(planDueDate)).enqueue(new Callback<List<Item>>() {
            @Override
            public void onResponse(Call<List<Item>> call, Response<List<Item>> response) {
                if (response.isSuccess()) {
                    updatePlan(response.body());
                    Snackbar.make(scrollview, R.string.plan_rebuilded, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(scrollview, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Item>> call, Throwable t) {
                Snackbar.make(scrollview, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Opens the quiz, passing the active quest's name as title once a page has loaded.
     */
    @OnClick(R.id.startQuiz)
    public void startQuiz(View view) {
        Intent intent = new Intent(this, QuizActivity.class);
        if (currentQuest != null)
            intent.putExtra("title", currentQuest.getName());
        startActivity(intent);
    }

    /**
     * Does nothing when the active quest has no theory, since activeThemeId is then 0.
     */
    @OnClick(R.id.showTheory)
    public void showTheory(View view) {
        if (activeThemeId > 0) {
            Intent intent = new Intent(this, TheoryActivity.class);
            intent.putExtra("themeId", activeThemeId);
            intent.putExtra("subjectId", app.getSubjectId());
            startActivity(intent);
        }
    }

    /**
     * Fades overlayMask in when the subject is unpaid and out when it is paid.
     */
    private void paymentEnable(PaymentSubject payment) {
        UIHelper.fade(overlayMask, !payment.isPaid());
    }

    /**
     * While the intro is unfinished, the toolbar is hidden and the intro tutor faded in;
     * introButton reverses both. A finished intro fades the tutor out but leaves the toolbar's
     * visibility as it was.
     */
    private void introTutorEnable() {
        if (!app.getIntro().isFinished())
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        UIHelper.fade(introTutor, !app.getIntro().isFinished());
    }

    @OnClick(R.id.paymentButton)
    public void paymentButton(View view) {
        startActivity(new Intent(this, Payment1Activity.class));
    }

    /**
     * While loading, the content fades out, the progress view fades in, and the overlay is forced
     * out. On false only the first two swap back, leaving the overlay to paymentEnable.
     */
    private void showProgress(boolean show) {
        UIHelper.fade(scrollview, !show);
        UIHelper.fade(planProgress, show);
        if (show)
            UIHelper.fadeOut(overlayMask);
    }

    /**
     * Fades out content, progress, overlay and tutor together, so only the snackbar is left to
     * explain the empty screen.
     */
    private void showError() {
        UIHelper.fadeOut(scrollview);
        UIHelper.fadeOut(planProgress);
        UIHelper.fadeOut(overlayMask);
        UIHelper.fadeOut(introTutor);

        Snackbar.make(scrollview, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
    }

    @OnClick(R.id.introButton)
    public void introButton(View view) {
        // Marks the intro finished on the server and hides the tutor at once, without waiting for
        // the reply; the result is ignored.
        app.getApi().getIntroService().finish().enqueue(new Callback<Intro>() {
            @Override
            public void onResponse(Call<Intro> call, Response<Intro> response) { }

            @Override
            public void onFailure(Call<Intro> call, Throwable t) { }
        });
        introTutor.setVisibility(View.GONE);
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
    }

    /**
     * Asks whether the user likes the app and follows up: yes leads to a store review prompt, no
     * to an email prompt. Each answer is logged with reviewLog, the step first and then the
     * agreement. So yes, then no on the second dialog, logs (1, true) and (2, false).
     */
    public void showRateDialog() {
        new MaterialDialog.Builder(this)
                .title("Нам важно твое мнение")
                .content("Тебе нравится Экзамер?")
                .titleColorRes(R.color.black)
                .contentColor(0xff555555)
                .backgroundColorRes(R.color.white)
                .positiveText("Да!")
                .negativeText("Не очень")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        app.getApi().getPollService().reviewLog(1, false).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {

                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });

                        new MaterialDialog.Builder(PlanActivity.this)
                                .title("Нам важно твое мнение")
                                .content("Напиши, пожалуйста, нам на почту, что именно тебе не нравится. Мы очень ценим каждый отзыв - это позволяет нам стать лучше.")
                                .titleColorRes(R.color.black)
                                .contentColor(0xff555555)
                                .backgroundColorRes(R.color.white)
                                .positiveText("Написать письмо")
                                .negativeText("Не сейчас")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        app.getApi().getPollService().reviewLog(2, false).enqueue(new Callback<Void>() {
                                            @Override
                                            public void onResponse(Call<Void> call, Response<Void> response) {

                                            }

                                            @Override
                                            public void onFailure(Call<Void> call, Throwable t) {

                                            }
                                        });
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        app.getApi().getPollService().reviewLog(2, true).enqueue(new Callback<Void>() {
                                            @Override
                                            public void onResponse(Call<Void> call, Response<Void> response) {

                                            }

                                            @Override
                                            public void onFailure(Call<Void> call, Throwable t) {

                                            }
                                        });

                                        // Opens a mail app through a mailto link with a prefilled
                                        // subject.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            "mailto:info@app.example?subject=Android%20приложение.%20Негатив")));

                                    }
                                })
                                .show();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        app.getApi().getPollService().reviewLog(1, true).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {

                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });

                        new MaterialDialog.Builder(PlanActivity.this)
                                .title("Как насчет отзыва в Google Play?")
                                .content("Оставь, пожалуйста, честный отзыв в Google Play — это поможет другим ребятам лучше понимать, зачем им Экзамер.")
                                .titleColorRes(R.color.black)
                                .contentColor(0xff555555)
                                .backgroundColorRes(R.color.white)
                                .positiveText("Оставить отзыв")
                                .negativeText("Нет, спасибо")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        app.getApi().getPollService().reviewLog(2, false).enqueue(new Callback<Void>() {
                                            @Override
                                            public void onResponse(Call<Void> call, Response<Void> response) {

                                            }

                                            @Override
                                            public void onFailure(Call<Void> call, Throwable t) {

                                            }
                                        });
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        app.getApi().getPollService().reviewLog(2, true).enqueue(new Callback<Void>() {
                                            @Override
                                            public void onResponse(Call<Void> call, Response<Void> response) {

                                            }

                                            @Override
                                            public void onFailure(Call<Void> call, Throwable t) {

                                            }
                                        });

                                        // The market scheme opens the app's store page by package
                                        // name.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.soltador.android")));

                                    }
                                })
                                .show();
                    }
                })
                .show();

        // Logs that the dialog was shown right after show, independent of any answer.
        app.getApi().getPollService().reviewShow().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });

    }

}
