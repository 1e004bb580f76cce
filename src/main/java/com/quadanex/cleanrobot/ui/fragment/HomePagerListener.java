package com.quadanex.cleanrobot.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Only onPageSelected acts on page changes. The scroll and state callbacks are left empty.
 */
class HomePagerListener implements ViewPager.OnPageChangeListener {
    final RelativeLayout bottomLayout;
    final LinearLayout indicatorLayout;
    final HomeFragment fragment;

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    HomePagerListener(HomeFragment homeFragment, LinearLayout linearLayout, RelativeLayout relativeLayout) {
        this.fragment = homeFragment;
        this.indicatorLayout = linearLayout;
        this.bottomLayout = relativeLayout;
    }

    @Override
    public void onPageSelected(int i) {
        this.fragment.showPageDots(this.indicatorLayout, i);
        // The bottom layout shows only on page 2. Elsewhere it is INVISIBLE, so it keeps its
        // space in the layout.
        if (i == 2) {
            this.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            this.bottomLayout.setVisibility(View.INVISIBLE);
        }
    }
}
