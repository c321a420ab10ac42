/*
 * Serves the roll table activity's prebuilt page views to a ViewPager. Each position maps to the
 * view at that index in pageViews; that view is added to the container when instantiated and
 * removed when destroyed. Because the view itself is the page key, isViewFromObject is an identity
 * check. No adapter state is saved or restored.
 */
package com.valvolio.webdroid;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class RollTablePagerAdapter extends PagerAdapter {
    final RollTableActivity activity;

    RollTablePagerAdapter(RollTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(activity.pageViews.get(position));
    }

    @Override
    public void finishUpdate(View container) {}

    @Override
    public int getCount() {
        // The page count follows pageViews, so that list must not change size without notifying
        // the adapter.
        return activity.pageViews.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(activity.pageViews.get(position));
        return activity.pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means there is no adapter state to keep across recreation.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
