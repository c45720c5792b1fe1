/*
 * Shows theory theme titles for the selected subject, with a subject spinner in the toolbar and a
 * navigation drawer. On creation it makes sure the app's subject map is filled, fetching it first
 * when empty, and then builds the spinner through updateSpinner. Choosing a spinner entry stores
 * the subject id in shared app state and calls updateList, which requests that subject's themes
 * asynchronously and fills the list view. Tapping a title opens TheoryActivity with the subject
 * and theme ids.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.adapter.DataAdapter;
import ru.soltador.android.ui.SubjectsSpinnerAdapter;
import ru.soltador.android.util.model.api.general.Subject;
import ru.soltador.android.util.model.api.general.Theme;
import ru.soltador.android.util.model.api.theory.TheoryList;

public class TheoryListActivity extends BaseActivity
{
    @Bind(R.id.root)
    View root;

    @Bind(R.id.listView)
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theory_list);

        // Binding must follow setContentView so that root and listView exist; every error snackbar
        // below is anchored on root.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The network is used only when the app's subject map is empty; otherwise the cached map
        // builds the spinner at once.
        if (app.getSubjects().size() == 0)
        {
            app.updateSubjects(new Callback<List<Subject>>() {
                @Override
                public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response)
                {
                    // A non-success response and a transport failure both end in the same generic
                    // snackbar, and the spinner then stays unbuilt.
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

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Index 3 of the drawer menu is checked to mark this screen, so this depends on the menu's
        // item order.
        navigationView.getMenu().getItem(3).setChecked(true);

        YandexMetrica.reportEvent("theory");
    }

    private void updateSpinner()
    {
        final SubjectsSpinnerAdapter spinnerAdapter = new SubjectsSpinnerAdapter(this);
        // Map values are copied into a list so they can be sorted; Collections.sort is stable, so
        // subjects with equal sort keys keep the map's iteration order.
        ArrayList<Subject> subjects = new ArrayList<>(app.getSubjects().values());

        Collections.sort(subjects, new Comparator<Subject>()
        {
            @Override
            public int compare(Subject lhs, Subject rhs)
            {
                // Three-way comparison of the sort keys, ascending: keys 2 and 5 give -1, so the
                // subject with key 2 comes first.
                return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
            }
        });

        spinnerAdapter.addItems(subjects);
        Spinner spinner = (Spinner) findViewById(R.id.spinner_nav);
        spinner.setAdapter(spinnerAdapter);

        // Preselects the subject already stored in app state; updateList is reached only through
        // the listener below, so the list fills only when the spinner reports a selection.
        spinner.setSelection(spinnerAdapter.getPositionBySubjectId(app.getSubjectId()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                Subject subj = (Subject) spinnerAdapter.getItem(position);
                // The id is stored before loading because updateList reads it back from app state
                // and its response check compares against it.
                app.setSubjectId(subj.getId());
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {

            }
        });
    }

    private void updateList()
    {
        // The id is captured at request time, and both the stale-response check and the intent
        // extras use this copy.
        final int subjectId = app.getSubjectId();
        app.getApi().getTheoryService().getTheoryList(subjectId).enqueue(new Callback<TheoryList>()
        {
            @Override
            public void onResponse(Call<TheoryList> call, final Response<TheoryList> response)
            {
                // A list of a subject switched away from meanwhile is dropped.
                if (subjectId != app.getSubjectId()) return;
                if (response.isSuccess())
                {
                    ArrayList<String> titles = new ArrayList<String>();

                    // Titles are added in getThemes order, so a list position matches the theme at
                    // the same index in the response body.
                    for (Theme theme : response.body().getThemes())
                    {
                        titles.add(theme.getTitle());
                    }

                    DataAdapter adapter = new DataAdapter(TheoryListActivity.this, titles);
                    listView.setAdapter(adapter);

                    // The click listener is replaced on each successful load, so clicks always
                    // refer to the response currently shown.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            Intent intent = new Intent(TheoryListActivity.this, TheoryActivity.class);
                            intent.putExtra("subjectId", subjectId);
                            // Maps the clicked position back to a theme id through this callback's
                            // own response; for example, position 2 opens the third theme's id.
                            intent.putExtra("themeId", response.body().getThemes().get(position).getId());
                            startActivity(intent);
                        }
                    });
                }
                else
                {
                    Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<TheoryList> call, Throwable t)
            {
                Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
