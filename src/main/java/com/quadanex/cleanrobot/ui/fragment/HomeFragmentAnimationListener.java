/*
 * Animates the home screen's battery icon: each animation frame moves the level from the
 * fragment's batteryLevel toward 4.5 and redraws it through setBatteryImage.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.animation.ValueAnimator;

class HomeFragmentAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final HomeFragment homeFragment;

    HomeFragmentAnimationListener(HomeFragment homefragment) {
        homeFragment = homefragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator) {
        // Linear step from batteryLevel to 4.5, then rounded. For example, level 1 at fraction 0.5
        // gives 1 + 0.5 × 3.5 = 2.75, which rounds to 3.
        int battery = Math.round(homeFragment.batteryLevel + valueanimator.getAnimatedFraction() * (4.5F - homeFragment.batteryLevel));
        homeFragment.setBatteryImage(battery);
    }
}
