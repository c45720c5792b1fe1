/*
 * Binds the root, grid, empty-state, progress and content views of a VariantsActivity to its
 * fields and casts the grid to GridView. ButterKnife's findRequiredView raises an error when an id
 * is missing. Unbind nulls all five fields so the activity releases the views.
 */
package ru.soltador.android;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

public class VariantsActivity$$ViewBinder<T extends ru.soltador.android.VariantsActivity> implements ButterKnife.ViewBinder<T>
{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
    target.gridview = finder.castView(view, R.id.gridview, "field 'gridview'");
    view = finder.findRequiredView(source, R.id.noVariants, "field 'noVariants'");
    target.noVariants = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
  }

  @Override public void unbind(T target)
  {
    target.root = null;
    target.gridview = null;
    target.noVariants = null;
    target.progress = null;
    target.content = null;
  }
}
