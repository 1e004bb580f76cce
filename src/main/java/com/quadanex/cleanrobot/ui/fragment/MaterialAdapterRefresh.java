/*
 * Runnable that notifies the material fragment's adapter of a data change so its list redraws.
 */
package com.quadanex.cleanrobot.ui.fragment;

class MaterialAdapterRefresh implements Runnable {
    final MaterialFragment fragment;

    MaterialAdapterRefresh(MaterialFragment materialFragment) {
        this.fragment = materialFragment;
    }

    @Override
    public void run() {
        this.fragment.adapter.notifyDataSetChanged();
    }
}
