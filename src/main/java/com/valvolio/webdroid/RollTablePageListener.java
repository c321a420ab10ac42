/*
 * Keeps the roll table's page indicators in step with the page selected in the pager; scroll
 * events are ignored.
 */
package com.valvolio.webdroid;

import android.support.v4.view.ViewPager;

class RollTablePageListener implements ViewPager.OnPageChangeListener {

    final RollTableActivity activity;

    RollTablePageListener(RollTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Gives the selected indicator the focused background and every other one the plain
        // background. For example, with three indicators and position 1, index 1 is focused and 0
        // and 2 are plain. position must be a valid index into indicatorViews.
        for (int i = 0; i < activity.indicatorViews.length; i ++) {
            activity.indicatorViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
            if (position != i) {
                activity.indicatorViews[i].setBackgroundResource(R.drawable.page_indicator);
            }
        }
    }
}
