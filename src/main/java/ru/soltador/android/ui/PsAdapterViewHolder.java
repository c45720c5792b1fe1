/*
 * Holds the checkbox and the two text views of one subject_item row, looked up once so
 * PaymentSubjectAdapter can reuse them when a row is recycled.
 */
package ru.soltador.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.soltador.android.R;

public class PsAdapterViewHolder {
     CheckBox checkBox;
     TextView timeText;
     TextView timeText2;

     public PsAdapterViewHolder(View view) {
          timeText = view.findViewById(R.id.timeText);
          timeText2 = view.findViewById(R.id.timeText2);
          checkBox = view.findViewById(R.id.checkBox1);
     }
}
