package ru.soltador.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.soltador.android.R;

/**
 * Caches a payment-type row's views and is stored in the row's tag, so recycled rows skip
 * findViewById.
 */
public class PtAdapterViewHolder {
     TextView title;
     ImageView img;

     public PtAdapterViewHolder(View view) {
          title = view.findViewById(R.id.title);
          img = view.findViewById(R.id.img);
     }
}
