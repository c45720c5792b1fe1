/*
 * Looks up the list view and the root view of a TheoryListActivity and assigns them to its fields,
 * with ButterKnife's findRequiredView raising an error when an id is absent. Unbind clears both
 * fields so the activity no longer holds the views.
 */
package ru.soltador.android;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class TheoryListActivity$$ViewBinder<T extends ru.soltador.android.TheoryListActivity> implements ButterKnife.ViewBinder<T>
{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
  }

  @Override public void unbind(T target)
  {
    target.listView = null;
    target.root = null;
  }
}
