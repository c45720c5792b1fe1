/*
 * List adapter that shows payable subjects as checkboxes. The checked state lives on each entry's
 * inner subject object, not in the views. getView draws that state and the paid status,
 * uncheckAll, toggleChecked and checkSingle change it, and getCheckedCount and getSubjectsString
 * read it back. None of the state methods calls notifyDataSetChanged, so visible rows redraw only
 * when the list is refreshed.
 */
package ru.soltador.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.ArrayList;

import ru.soltador.android.R;
import ru.soltador.android.util.model.api.payment.PaymentSubject;

public class PaymentSubjectAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    ArrayList<PaymentSubject> objects;

    public PaymentSubjectAdapter(Context context, ArrayList<PaymentSubject> products) {
        ctx = context;
        objects = products;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PsAdapterViewHolder holder;

        View view = convertView;
        // A recycled row already carries its holder in its tag, so the child view lookups run only
        // once for each inflated row.
        if (view != null) {
            holder = (PsAdapterViewHolder) view.getTag();
        } else {
            view = lInflater.inflate(R.layout.subject_item, parent, false);
            holder = new PsAdapterViewHolder(view);
            view.setTag(holder);
        }

        PaymentSubject p = getSubject(position);


        holder.checkBox.setOnCheckedChangeListener(myCheckChangList);
        holder.checkBox.setText(p.getSubject().getTheme().getName());
        holder.checkBox.setChecked(p.getSubject().isChecked());
        // Tagging the checkbox with its position lets a handler map it back to its entry.
        holder.checkBox.setTag(position);

        // The two paid lines are shown only for a subject that is paid, not a trial, and has an
        // expiry date; otherwise both are hidden.
        if(p.isPaid() && !p.isTrial() && p.getExpired()!=null){
            holder.timeText.setText("уже оплачено");
            holder.timeText2.setText("до " + p.getExpired());
        } else {
            holder.timeText.setVisibility(View.GONE);
            holder.timeText2.setVisibility(View.GONE);
        }

        return view;
    }

    public PaymentSubject getSubject(int position) {
        return ((PaymentSubject) getItem(position));
    }

    CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
        }
    };

    public void uncheckAll(){
        for(PaymentSubject sub : objects){
            sub.getSubject().setChecked(false);
        }
    }

    public void toggleChecked(int position) {
        getSubject(position).getSubject().toggleChecked();
    }

    /**
     * Compares by subject id instead of position: every entry with the chosen id ends up checked
     * and all others unchecked.
     */
    public void checkSingle(int position){
        int id = getSubject(position).getSubject().getId();
        for(PaymentSubject sub : objects){
            sub.getSubject().setChecked(sub.getSubject().getId()==id);
        }
    }

    public int getCheckedCount(){
        int ret = 0;
        for(PaymentSubject sub : objects){
            if(sub.getSubject().isChecked()) ret++;
        }
        return ret;
    }

    /**
     * Joins the checked ids in list order with single spaces, so ids 3 and 7 checked give "3 7",
     * and no checked ids give an empty string.
     */
    public String getSubjectsString(){
        String ret = "";
        for(PaymentSubject sub : objects){
            if(sub.getSubject().isChecked()) {
                ret+=sub.getSubject().getId()+" ";
            }
        }
        // drop the trailing space, if any
        if(ret.isEmpty()) return ret;
        return ret.substring(0,ret.length()-1);
    }
}
