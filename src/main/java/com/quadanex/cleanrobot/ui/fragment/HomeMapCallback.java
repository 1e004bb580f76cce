package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.animation.GlobalView;

/**
 * Room callback from the map, forwarded to the home fragment.
 */
class HomeMapCallback implements GlobalView.RoomListener {
    final HomeFragment fragment;

    HomeMapCallback(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    /**
     * Callback when room selection changes, delegates to the fragment
     */
    @Override
    public void onRoomSelected(byte roomId, boolean selected) {
        fragment.setRoomSelected(roomId, selected);
    }

    /**
     * Edge selection is ignored. Only room selection changes reach the fragment.
     */
    @Override
    public void onRoomEdgeSelected(int[] edgePoints, byte roomId, int edgeIndex) {
    }
}
