/*
 * Holds a HomeFragment reference as a MapDataParseListener but declares no methods of its own.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.animation.MapDataParseListener;

class HomeFragmentListener implements MapDataParseListener {
    final HomeFragment homeFragment;

    HomeFragmentListener(HomeFragment homefragment) {
        homeFragment = homefragment;
    }
}
