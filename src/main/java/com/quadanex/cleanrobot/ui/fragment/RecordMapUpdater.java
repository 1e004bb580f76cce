/*
 * Runnable that sets the map view's effective bounds on RecordDetailFragment and then its bitmap.
 * It does nothing when the bitmap is null or already recycled, since a recycled bitmap cannot be
 * drawn.
 */
package com.quadanex.cleanrobot.ui.fragment;

class RecordMapUpdater implements Runnable {

    final RecordDetailFragment fragment;

    RecordMapUpdater(final RecordDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.bitmap != null && !fragment.bitmap.isRecycled()) {
            fragment.mapImage.setEffectiveMap(fragment.getBackgroundBounds());
            fragment.mapImage.setImageBitmap(fragment.bitmap);
        }
    }
}
