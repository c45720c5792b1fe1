/*
 * Binds a list of Variant objects to adapter-view cells, where each cell shows the variant number
 * and either a lock or a row of three stars whose fill and tint come from the best final score.
 * getView reuses recycled views through a ViewHolder kept in the view tag. On every bind it resets
 * the stars, then picks one of three backgrounds (empty, locked or passed) and applies it last.
 * The isPaid flag, fixed at construction, unlocks every variant whatever its own free flag says.
 */
package ru.soltador.android.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.soltador.android.R;
import ru.soltador.android.util.helper.UIHelper;
import ru.soltador.android.util.model.api.variants.Variant;

public class VariantsAdapter extends BaseAdapter {

  private Context mContext;
  private List<Variant> variants;
  /**
   * When true, non-free variants are shown unlocked; there is no setter, so changing it needs a
   * new adapter.
   */
  private boolean isPaid;

  public VariantsAdapter(Context context, List<Variant> objects, boolean isPaid) {
    mContext = context;
    variants = objects;
    this.isPaid = isPaid;
  }

  @Override
  public Variant getItem(int position) {
    return variants.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are just positions, so they are not stable across changes to the list.
    return position;
  }

  @Override
  public View getView(int position, View v, ViewGroup viewGroup) {
    ViewHolder holder;

    // A null view means no recycled cell is available: inflate with attachToRoot false so the
    // parent AdapterView adds it, and cache the child lookups in the holder.
    if (v == null) {
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = inflater.inflate(R.layout.item_variant, viewGroup, false);
      holder = new ViewHolder();
      holder.root = v.findViewById(R.id.root);
      holder.starLine = v.findViewById(R.id.starLine);
      holder.lockLine = v.findViewById(R.id.lockLine);
      holder.num = (TextView) v.findViewById(R.id.num);
      holder.star1 = (ImageView) v.findViewById(R.id.star1);
      holder.star2 = (ImageView) v.findViewById(R.id.star2);
      holder.star3 = (ImageView) v.findViewById(R.id.star3);
      v.setTag(holder);
    } else {
      holder = (ViewHolder) v.getTag();
    }

    final Variant variant = getItem(position);
    holder.num.setText(String.valueOf(variant.getNum()));

    // Start from the empty background and white outlined stars on every bind, because a recycled
    // view still carries the previous row's tint and star images.
    int resId = R.drawable.variant_cell_bg_empty;
    holder.star1.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
    holder.star2.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
    holder.star3.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
    emptyStar(holder.star1);
    emptyStar(holder.star2);
    emptyStar(holder.star3);

    // Locked only when the variant is not free and the user has not paid; the star row is hidden
    // and the stars stay in their reset state.
    if (!variant.isFree() && !isPaid) {
      resId = R.drawable.variant_cell_bg_locked;
      holder.starLine.setVisibility(View.GONE);
      holder.lockLine.setVisibility(View.VISIBLE);
    } else {
      holder.starLine.setVisibility(View.VISIBLE);
      holder.lockLine.setVisibility(View.GONE);
      // A null score means never finished, so the cell keeps the empty background and white
      // outlines. One star fills above 0, two from 50 and three from 80; e.g. 65 fills star1 and
      // star2, and 0 still shows the passed background and gold outlines but no filled star.
      if (variant.getHighFinalScore() != null) {
        resId = R.drawable.variant_cell_bg_passed;
        holder.star1.setColorFilter(ContextCompat.getColor(mContext, R.color.gold_star));
        holder.star2.setColorFilter(ContextCompat.getColor(mContext, R.color.gold_star));
        holder.star3.setColorFilter(ContextCompat.getColor(mContext, R.color.gold_star));
        if (variant.getHighFinalScore() > 0) {
          fillStar(holder.star1);
        }
        if (variant.getHighFinalScore() >= 50) {
          fillStar(holder.star2);
        }
        if (variant.getHighFinalScore() >= 80) {
          fillStar(holder.star3);
        }
      }
    }

    // Context.getDrawable exists from API 21; older devices use the deprecated
    // Resources.getDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      holder.root.setBackground(mContext.getDrawable(resId));
    } else {
      holder.root.setBackground(mContext.getResources().getDrawable(resId));
    }
    return v;
  }

  private void fillStar(ImageView star) {
    UIHelper.setDrawable(star, R.drawable.ic_star, mContext);
  }

  private void emptyStar(ImageView star) {
    UIHelper.setDrawable(star, R.drawable.ic_star_border, mContext);
  }

  @Override
  public int getCount() {
    return variants.size();
  }

  public boolean isPaid() {
    return isPaid;
  }

  static class ViewHolder {
    View root;
    View starLine;
    View lockLine;
    TextView num;
    ImageView star1;
    ImageView star2;
    ImageView star3;
  }
}
