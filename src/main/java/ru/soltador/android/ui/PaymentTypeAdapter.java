/*
 * List adapter for payment methods with single selection. checkSingle marks the entry whose code
 * matches. getView paints a checked row with an accent background and a white title, and other
 * rows white with black text. getSelectedType returns the first checked code, and the row image is
 * chosen by the type's code.
 */
package ru.soltador.android.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.soltador.android.R;
import ru.soltador.android.util.model.api.payment.PaymentType;

public class PaymentTypeAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    ArrayList<PaymentType> objects;

    /**
     * The list is stored as given, so checkSingle updates the caller's own entries in place.
     */
    public PaymentTypeAdapter(Context context, ArrayList<PaymentType> types) {
        ctx = context;
        objects = types;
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
        PtAdapterViewHolder holder;

        View view = convertView;
        if (view != null) {
            holder = (PtAdapterViewHolder) view.getTag();
        } else {
            view = lInflater.inflate(R.layout.payment_type_item, parent, false);
            holder = new PtAdapterViewHolder(view);
            view.setTag(holder);
        }

        PaymentType pt = getType(position);

        if(pt.isChecked()){
            // The two-argument getColor exists only from API 23, so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setBackgroundColor(ctx.getResources().getColor(R.color.colorAccent, null));
                holder.title.setTextColor(ctx.getResources().getColor(R.color.white, null));
            } else {
                view.setBackgroundColor(ctx.getResources().getColor(R.color.colorAccent));
                holder.title.setTextColor(ctx.getResources().getColor(R.color.white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setBackgroundColor(ctx.getResources().getColor(R.color.white, ctx.getApplicationContext().getTheme()));
                holder.title.setTextColor(ctx.getResources().getColor(R.color.black, null));
            } else {
                view.setBackgroundColor(ctx.getResources().getColor(R.color.white));
                holder.title.setTextColor(ctx.getResources().getColor(R.color.black));
            }
        }

        // The title is tagged with its position so that a click on it can be mapped back to its
        // entry.
        holder.title.setText(pt.getTitle());
        holder.title.setTag(position);

        // A code not in this switch leaves the image as it was: whatever a recycled row last
        // showed, or the layout's default image on a newly inflated row.
        switch (pt.getCode()){
            case "AC": changeImg(holder.img, R.drawable.payment_ac); break;
            case "AB": changeImg(holder.img, R.drawable.payment_ab); break;
            case "SB": changeImg(holder.img, R.drawable.payment_sb); break;
            case "GP": changeImg(holder.img, R.drawable.payment_gb); break;
            case "PC": changeImg(holder.img, R.drawable.payment_ym); break;
            case "QW": changeImg(holder.img, R.drawable.payment_qw); break;
            case "KV": changeImg(holder.img, R.drawable.payment_kv); break;
        }
        return view;
    }

    public PaymentType getType(int position) {
        return ((PaymentType) getItem(position));
    }

    /**
     * Every entry whose code equals the chosen one is checked and all others are unchecked, so
     * with unique codes exactly one entry stays selected.
     */
    public void checkSingle(int position){
        String code = getType(position).getCode();
        for(PaymentType pt : objects){
            pt.setChecked(pt.getCode().equals(code));
        }
    }

    /**
     * Returns the first checked code in list order, or an empty string when no entry is checked.
     */
    public String getSelectedType() {
        for(PaymentType pt : objects){
            if(pt.isChecked()) return pt.getCode();
        }

        return "";
    }

    /**
     * On API 21 and later, the drawable is resolved against the application context's theme; older
     * devices use the getDrawable overload without a theme.
     */
    public void changeImg ( ImageView img, @DrawableRes  int id ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            img.setImageDrawable(ctx.getResources().getDrawable(id, ctx.getApplicationContext().getTheme()));
        } else {
            img.setImageDrawable(ctx.getResources().getDrawable(id));
        }
    }
}
