/*
 * Pager adapter that builds one ExBadgeFragment per badge. As a page-change listener, it scales
 * the page being left and the page coming in while a swipe is in progress. It finds those pages'
 * views through the FragmentManager, using the tags the pager adapter gives its fragments.
 */
package ru.soltador.android.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

import ru.soltador.android.R;
import ru.soltador.android.util.model.api.general.Badge;

public class ExViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    private FragmentManager fm;
    private List<Badge> badges;

    private ViewPager wp;

    public ExViewPagerAdapter(Context context, ViewPager wp, List<Badge> badges, FragmentManager fm) {
        super(fm);
        this.fm = fm;
        this.context = context;
        this.wp = wp;
        this.badges = badges;
    }

    @Override
    public Fragment getItem(int position) {
        // the page at position 1 starts at full size, the others at 0.7f
        float scale = position == 1 ? 1.0f : 0.7f;
        return ExBadgeFragment.newInstance(context, badges.get(position), scale);
    }

    @Override
    public int getCount() {
        return badges.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        ScaleLinearLayout cur = getRootView(position);
        // Scale changes linearly with the swipe offset. At offset 0.5 both the current page and
        // the next page are 0.85; at 1.0 they reach 0.7 and 1.0.
        cur.setScaleBoth(1 - 0.3f * positionOffset);
        // The last page has no next page to grow.
        if (position < (badges.size() - 1)) {
            ScaleLinearLayout next = getRootView(position + 1);
            next.setScaleBoth(0.7f + 0.3f * positionOffset);
        }
    }

    private ScaleLinearLayout getRootView(int position) {
        return ((ScaleLinearLayout) fm.findFragmentByTag(this.getFragmentTag(position))
                .getView().findViewById(R.id.root));
    }

    /**
     * Rebuilds the tag that FragmentPagerAdapter gives the fragments it adds, made from the
     * pager's view id and the position.
     */
    private String getFragmentTag(int pos) {
        return "android:switcher:" + wp.getId() + ":" + pos;
    }
}
