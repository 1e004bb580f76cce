/*
 * Rx consumer that ignores the emitted string: each emission clears the home map controller's
 * background drawable and then refreshes the map.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.graphics.drawable.Drawable;

import io.reactivex.functions.Consumer;

/**
 * Clears the map drawable and refreshes the map.
 */
class MapRefreshConsumer implements Consumer<String> {
    final HomeFragment fragment;

    @Override
    public void accept(String s) {
        fragment.mapController.setBackground((Drawable) null);
        fragment.mapController.refresh();
    }

    MapRefreshConsumer(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

}
