/*
 * Shows the user's themes for the selected subject in good, bad and unsorted sections, each row
 * with a knowledge label, stars, task counters and buttons for theory and quizzes. onCreate sets
 * up the toolbar and drawer, then loads subjects if app has none and fills the subject spinner.
 * Picking a subject stores its id in app and calls updatePage, which fetches the overview and
 * hands each non-empty list to updateThemes to rebuild that section's rows. Payment state from the
 * same response decides whether a row's quiz button opens the quiz or showPaymentDialog.
 */
package ru.soltador.android;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.ui.SubjectsSpinnerAdapter;
import ru.soltador.android.util.model.api.general.Subject;
import ru.soltador.android.util.model.api.payment.PaymentSubject;
import ru.soltador.android.util.model.api.themes.Theme;
import ru.soltador.android.util.model.api.themes.ThemesList;
import ru.soltador.android.util.model.api.themes.ThemesResult;

public class ThemesActivity extends BaseActivity {

    /**
     * Containers that updateThemes clears and refills with one inflated row per theme.
     */
    @Bind(R.id.goodContent) LinearLayout goodContent;
    @Bind(R.id.badContent) LinearLayout badContent;
    @Bind(R.id.unsortedContent) LinearLayout unsortedContent;
    /**
     * Section blocks that updatePage shows or hides depending on whether the matching theme list
     * has entries.
     */
    @Bind(R.id.good) View good;
    @Bind(R.id.bad) View bad;
    @Bind(R.id.unsorted) View unsorted;
    @Bind(R.id.scrollview) ScrollView scrollview;

    /**
     * Assigned in updateSpinner rather than by binding, so it stays null until subjects are
     * available.
     */
    Spinner spinner;

    /**
     * Ten knowledge labels from lowest to highest, picked in updateThemes by level / 10 with level
     * 100 clamped to 99. So levels 0 to 100 map to indices 0 to 9: level 57 gives index 5, and
     * both 95 and 100 give index 9.
     */
    String[] titles = {"нет знаний", "очень мало знаний", "проблески знаний", "мало знаний",
            "обычные знания", "неплохие знания", "приличные знания",
            "хорошие знания", "отличные знания", "идеальные знания"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the third drawer item as the current screen.
        navigationView.getMenu().getItem(2).setChecked(true);

        // Subjects are fetched only when app holds none. updateSpinner runs after a successful
        // fetch, while an unsuccessful or failed one leaves the spinner unset and shows an error
        // snackbar.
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

        // Statistics
        YandexMetrica.reportEvent("themes");
    }

    /**
     * Fills the toolbar spinner with app's subjects sorted by ascending sort value, preselects the
     * subject id stored in app, and makes each selection store its id and reload the page.
     * updatePage is called only from this listener, so the first page load depends on the spinner
     * reporting its initial selection.
     */
    private void updateSpinner() {
        final SubjectsSpinnerAdapter spinnerAdapter = new SubjectsSpinnerAdapter(this);
        ArrayList<Subject> subjects = new ArrayList<>(app.getSubjects().values());
        Collections.sort(subjects, new Comparator<Subject>() {
            @Override
            public int compare(Subject lhs, Subject rhs) {
                // Three-way comparison on getSort, so subjects with sort values 3, 1, 2 come out
                // as 1, 2, 3.
                return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
            }
        });
        spinnerAdapter.addItems(subjects);
        spinner = (Spinner) findViewById(R.id.spinner_nav);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(spinnerAdapter.getPositionBySubjectId(app.getSubjectId()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Subject subj = (Subject) spinnerAdapter.getItem(position);
                // The chosen id is saved in app before loading, so a theory screen opened from a
                // row receives it as subjectId.
                app.setSubjectId(subj.getId());
                updatePage(subj.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });
    }

    /**
     * Requests the theme overview for subject id and redraws the three sections. An unsuccessful
     * response returns without changing anything, while a network failure shows an error snackbar;
     * existing rows stay on screen in both cases.
     */
    private void updatePage(int id) {
        app.getApi().getThemesService().getOverview(id).enqueue(new Callback<ThemesResult>() {
            @Override
            public void onResponse(Call<ThemesResult> call, Response<ThemesResult> response) {
                if (!response.isSuccess()) {
                    return;
                }
                ThemesList tl = response.body().getThemes();
                // A list that is null or has no entries hides its whole section instead of calling
                // updateThemes, so its old rows remain in the hidden container.
                if (tl.getGood() != null && tl.getGood().length > 0) {
                    good.setVisibility(View.VISIBLE);
                    updateThemes(goodContent, tl.getGood(), response.body().getPayment());
                } else {
                    good.setVisibility(View.GONE);
                }
                if (tl.getBad() != null && tl.getBad().length > 0) {
                    bad.setVisibility(View.VISIBLE);
                    updateThemes(badContent, tl.getBad(), response.body().getPayment());
                } else {
                    bad.setVisibility(View.GONE);
                }
                if (tl.getUnsorted() != null && tl.getUnsorted().length > 0) {
                    unsorted.setVisibility(View.VISIBLE);
                    updateThemes(unsortedContent, tl.getUnsorted(), response.body().getPayment());
                } else {
                    unsorted.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ThemesResult> call, Throwable t) {
                Snackbar.make(scrollview, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Replaces the rows in layout with one theme_item view per theme in items, using payment to
     * choose the tasks-left text and the quiz button action. Clearing first keeps rows from piling
     * up when the user switches subjects.
     */
    private void updateThemes(LinearLayout layout, Theme[] items, PaymentSubject payment) {
        LayoutInflater inflater = getLayoutInflater();
        layout.removeAllViews();
        Resources res = getResources();
        for (final Theme item: items) {
            View vi = inflater.inflate(R.layout.theme_item, null);
            ((TextView) vi.findViewById(R.id.name)).setText(item.getName());

            // Fully paid access hides the tasks-left counter. A trial shows getTrialTasksExpired,
            // and no payment shows a count of 0. The value serves both as the plural quantity and
            // as the format argument.
            if (payment.isPaid() && !payment.isTrial()) {
                vi.findViewById(R.id.tasksLeft).setVisibility(View.GONE);
            } else {
                String text = res.getQuantityString(R.plurals.task_left,
                        payment.isPaid() ? item.getTrialTasksExpired() : 0,
                        payment.isPaid() ? item.getTrialTasksExpired() : 0);
                ((TextView) vi.findViewById(R.id.tasksLeft)).setText(text);
            }

            ((TextView) vi.findViewById(R.id.taskAmount)).setText(
                    res.getQuantityString(R.plurals.task_amount,
                            item.getTaskTotal(),
                            item.getTaskCorrect(),
                            item.getTaskTotal())
            );
            ((TextView) vi.findViewById(R.id.knowledge)).setText(
                    titles[(int) Math.floor((item.getLevel() == 100 ? 99 : item.getLevel()) / 10)]);

            // Stars turn gold cumulatively at levels above 0, 20, 40, 60 and 90, so a level of 50
            // lights the first three and 95 lights all five.
            if (item.getLevel() > 0)
                ((ImageView) vi.findViewById(R.id.star1)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gold_star));
            if (item.getLevel() > 20)
                ((ImageView) vi.findViewById(R.id.star2)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gold_star));
            if (item.getLevel() > 40)
                ((ImageView) vi.findViewById(R.id.star3)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gold_star));
            if (item.getLevel() > 60)
                ((ImageView) vi.findViewById(R.id.star4)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gold_star));
            if (item.getLevel() > 90)
                ((ImageView) vi.findViewById(R.id.star5)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.gold_star));

            // The theory screen gets this theme's id and the subject id stored in app, read at
            // click time.
            vi.findViewById(R.id.showTheory).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ThemesActivity.this, TheoryActivity.class);
                    intent.putExtra("themeId", item.getId());
                    intent.putExtra("subjectId", app.getSubjectId());
                    startActivity(intent);
                }
            });

            // Quizzes open when payment.isPaid() holds, trial or not, or when the theme's trial
            // counter is nonzero without payment. Otherwise the button only offers the payment
            // dialog.
            if (payment.isPaid() || item.getTrialTasksExpired() != 0) {
                vi.findViewById(R.id.startQuiz).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ThemesActivity.this, ThemeQuizActivity.class);
                        // ThemeQuizActivity receives the theme name as its title, not a subject
                        // id.
                        intent.putExtra("themeId", item.getId());
                        intent.putExtra("title", item.getName());
                        startActivity(intent);
                    }
                });
            }
            else {
                vi.findViewById(R.id.startQuiz).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPaymentDialog();
                    }
                });
            }
            // Each row is added after all its views and listeners are set, keeping the order of
            // items.
            layout.addView(vi);
        }
    }

    /**
     * Shows a dialog saying access is closed. The positive button opens Payment1Activity and the
     * negative one only dismisses. It is reached from the quiz buttons of locked themes.
     */
    public void showPaymentDialog() {
        new MaterialDialog.Builder(this)
                .title("Доступ закрыт")
                .content("Для прорешивания задач по данной теме необходимо оплатить доступ")
                .titleColorRes(R.color.black)
                .contentColor(0xFF555555)
                .backgroundColorRes(R.color.white)
                .positiveText("Купить доступ")
                .negativeText("Отмена")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(ThemesActivity.this, Payment1Activity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

}
