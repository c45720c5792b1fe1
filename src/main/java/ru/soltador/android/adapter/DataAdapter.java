package ru.soltador.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list of plain strings, one row each.
 */
public class DataAdapter extends ArrayAdapter<String> {

    public DataAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
