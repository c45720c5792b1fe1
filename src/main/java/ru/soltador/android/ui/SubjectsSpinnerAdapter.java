/*
 * Feeds a Spinner with Subject rows labelled by their theme's name. Subjects arrive through
 * addItems, which appends them and notifies the spinner to redraw. The collapsed row and the
 * drop-down rows inflate different platform layouts but share one binding helper.
 * getPositionBySubjectId maps a stored subject id back to a row for selection.
 */
package ru.soltador.android.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.soltador.android.R;
import ru.soltador.android.util.model.api.general.Subject;

/**
 * The subjects of the toolbar spinner, shown by their names.
 */
public class SubjectsSpinnerAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Only addItems changes this list, and it appends, so rows keep their insertion order across
     * calls.
     */
    private final List<Subject> items = new ArrayList<>();

    public SubjectsSpinnerAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<Subject> subjects) {
        items.addAll(subjects);
        notifyDataSetChanged();
    }

    /** The position of the subject with this id, or 0 when the list has none. */
    public int getPositionBySubjectId(int subjectId) {
        // The first match wins when ids repeat. Example: ids [5, 9] give 1 for id 9, while id 7
        // gives 0, the same as a match on the first subject.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == subjectId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are only ever appended, so a position keeps naming the same subject.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = text(android.R.layout.simple_spinner_item, position, convertView, parent);
        // The spinner sits on the toolbar.
        view.setTextColor(ContextCompat.getColor(context, R.color.white));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * A recycled view is cast to TextView and only its text is reset, so any colour set by getView
     * stays on it.
     */
    private TextView text(int layout, int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(items.get(position).getTheme().getName());
        return view;
    }
}
