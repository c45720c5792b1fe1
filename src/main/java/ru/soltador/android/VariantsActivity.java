/*
 * Shows the exam variants of the selected subject as a grid, with a subject spinner in the toolbar
 * and a navigation drawer. Subjects come from the app's cached map and are loaded first when it is
 * empty. updateSpinner rebuilds the spinner on creation and on every resume, and choosing a
 * subject stores its id in app state and calls updatePage. updatePage fetches the subject's
 * overview while a progress view is faded in over the content, then fills the grid or shows an
 * empty-state view. Tapping a locked variant offers purchase instead of opening it.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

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

import ru.soltador.android.adapter.VariantsAdapter;
import ru.soltador.android.ui.SubjectsSpinnerAdapter;
import ru.soltador.android.util.helper.UIHelper;
import ru.soltador.android.util.model.api.general.Subject;
import ru.soltador.android.util.model.api.variants.Overview;

public class VariantsActivity extends BaseActivity
{
    /**
     * Event name reported to analytics each time the screen is created.
     */
    private static final String PAGE = "variants";

    @Bind(R.id.root)
    View root;

    @Bind(R.id.gridview)
    GridView gridview;

    @Bind(R.id.noVariants)
    View noVariants;

    @Bind(R.id.progress)
    View progress;

    @Bind(R.id.content)
    View content;

    /**
     * Not bound by ButterKnife: updateSpinner looks the spinner up and reassigns it on each call.
     */
    Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_variants);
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
        // Index 1 of the drawer menu is checked to mark this screen, so this depends on the menu's
        // item order.
        navigationView.getMenu().getItem(1).setChecked(true);

        YandexMetrica.reportEvent(PAGE);

        // The network is used only when the subject map is empty; a failure leaves only a snackbar
        // and no spinner items.
        if (app.getSubjects().size() == 0)
        {
            app.updateSubjects(new Callback<List<Subject>>() {
                @Override
                public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response)
                {
                    if (response.isSuccess())
                    {
                        updateSpinner();
                    }
                    else
                    {
                        Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<List<Subject>> call, Throwable t)
                {
                    Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                }
            });
        }
        else
        {
            updateSpinner();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also follows onCreate on first start, so the spinner is built again. Rebuilding
        // here re-selects app.getSubjectId(), which other screens also set. If the subject map is
        // still loading, this gives an empty spinner until the load callback rebuilds it.
        updateSpinner();
    }

    private void updateSpinner()
    {
        final SubjectsSpinnerAdapter spinnerAdapter = new SubjectsSpinnerAdapter(this);
        ArrayList<Subject> subjects = new ArrayList<>(app.getSubjects().values());

        Collections.sort(subjects, new Comparator<Subject>()
        {
            @Override
            public int compare(Subject lhs, Subject rhs)
            {
                // Ascending by sort key: keys 3 and 1 give 1, so the subject with key 1 is placed
                // first.
                return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
            }
        });

        spinnerAdapter.addItems(subjects);
        spinner = (Spinner) findViewById(R.id.spinner_nav);
        spinner.setAdapter(spinnerAdapter);
        // Preselects the stored subject so the choice survives moving between screens.
        spinner.setSelection(spinnerAdapter.getPositionBySubjectId(app.getSubjectId()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                Subject subj = (Subject) spinnerAdapter.getItem(position);
                // The id is stored before the page loads so that other screens and the next
                // updateSpinner see this choice.
                app.setSubjectId(subj.getId());
                updatePage(subj);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {

            }
        });
    }

    private void updatePage(final Subject subject)
    {
        // Every path of the callback below ends in showProgress(false), so the content fades back
        // in after success, HTTP error or failure.
        showProgress(true);

        app.getApi().getVariantsService().getOverview(subject.getId()).enqueue(new Callback<Overview>()
        {
            @Override
            public void onResponse(Call<Overview> call, final Response<Overview> response)
            {
                if (response.isSuccess())
                {
                    // A null variant list hides the grid and shows noVariants; an empty but
                    // non-null list takes this branch and leaves an empty grid.
                    if (response.body().getVariants() != null)
                    {
                        gridview.setVisibility(View.VISIBLE);
                        noVariants.setVisibility(View.GONE);

                        // The overview's paid flag is handed to the adapter, and the click check
                        // reads it back through adapter.isPaid().
                        final VariantsAdapter adapter = new VariantsAdapter(VariantsActivity.this, response.body().getVariants(), response.body().isPaid());
                        gridview.setAdapter(adapter);

                        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                            {
                                // A variant opens when it is free or when access is paid. For
                                // example, a non-free variant shows the locked dialog when isPaid
                                // is false and opens when it is true.
                                if (!(adapter.getItem(position).isFree() || adapter.isPaid()))
                                {
                                    showLockedDialog();
                                }
                                else
                                {
                                    Intent intent = new Intent(VariantsActivity.this, VariantCurrentActivity.class);
                                    // num and subjectAlias are the extra keys
                                    // VariantCurrentActivity reads; the alias is matched there
                                    // against each subject's theme alias.
                                    intent.putExtra("num", adapter.getItem(position).getNum());
                                    intent.putExtra("subjectAlias", subject.getTheme().getAlias());
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    else
                    {
                        gridview.setVisibility(View.GONE);
                        noVariants.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                }

                // Reached after both the success branch and the HTTP-error branch.
                showProgress(false);
            }

            @Override
            public void onFailure(Call<Overview> call, Throwable t)
            {
                showProgress(false);
                Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Explains that access must be bought; the positive button starts Payment1Activity.
     */
    public void showLockedDialog()
    {
        new MaterialDialog.Builder(this)
                .title("Доступ закрыт")
                .content("Чтобы приступить к данному варианту, необходимо купить доступ. Бесплатно доступны первые два варианта.")
                .titleColorRes(R.color.black)
                .contentColor(0xFF555555)
                .backgroundColorRes(R.color.white)
                .positiveText("Купить доступ")
                .negativeText("Закрыть")
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        startActivity(new Intent(VariantsActivity.this, Payment1Activity.class));
                    }
                })
                .show();
    }

    /**
     * content and progress always receive opposite flags, so they are toggled together.
     */
    private void showProgress(boolean show)
    {
        UIHelper.fade(content, !show);
        UIHelper.fade(progress, show);
    }
}
