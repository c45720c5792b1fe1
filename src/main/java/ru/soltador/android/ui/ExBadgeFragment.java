/*
 * Fragment that shows one badge. newInstance resolves the badge's drawable and packs it, with the
 * name, the description and a scale factor, into the fragment arguments. onCreateView reads these
 * back to fill an inflated layout and applies the scale to its root.
 */
package ru.soltador.android.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.soltador.android.R;
import ru.soltador.android.util.model.api.general.Badge;

public class ExBadgeFragment extends Fragment {

    public static Fragment newInstance(Context c, Badge badge, float scale) {

        // Looks up a drawable named badge_<setId>_<setNum> at runtime, so set 2, number 5 gives
        // badge_2_5. getIdentifier returns 0 when no drawable has that name, and onCreateView
        // handles that case.
        int id = c.getResources().getIdentifier("badge_" + badge.getBadgeSetId() + "_" + (badge.getBadgeSetNum()), "drawable", c.getPackageName());
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("name", badge.getName());
        b.putString("desc", badge.getDescription());
        b.putFloat("scale", scale);
        // Passing the data as arguments lets the framework recreate the fragment with the same
        // values after a configuration change.
        return Fragment.instantiate(c, ExBadgeFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is no parent to attach the view to, so no view is built.
        if (container == null) {
            return null;
        }
        LinearLayout l = (LinearLayout) inflater.inflate(R.layout.badge, container, false);
        ImageView im = l.findViewById(R.id.badgeImg);
        int id = getArguments().getInt("id");
        // The theme-aware getDrawable overload exists only from API 21. A badge without a
        // bundled drawable (id 0) shows no image.
        if (id == 0) {
            im.setImageDrawable(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            im.setImageDrawable(getResources().getDrawable(id, getContext().getTheme()));
        } else {
            im.setImageDrawable(getResources().getDrawable(id));
        }
        TextView name = l.findViewById(R.id.badgeName);
        name.setText(getArguments().getString("name"));
        TextView desc = l.findViewById(R.id.badgeDesc);
        desc.setText(getArguments().getString("desc"));
        // The scale shrinks side pages. ExViewPagerAdapter later changes it during swipes, finding
        // the view by the same root id.
        ScaleLinearLayout root = l.findViewById(R.id.root);
        float scale = getArguments().getFloat("scale");
        root.setScaleBoth(scale);
        return l;
    }
}
