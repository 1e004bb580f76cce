package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Map list item click. It refreshes the map UI first, then passes the index and the three labels
 * to confirmStopForMap while cleaning, otherwise to onMapItemClick.
 */
class HomeItemClickListener2 implements AdapterView.OnItemClickListener {
    final HomeFragment fragment;
    final TextView firstTextView;
    final TextView secondTextView;
    final TextView editTextView;
    
    HomeItemClickListener2(HomeFragment homeFragment,
            TextView textView4,
            TextView textView5,
            TextView textView6) {
        this.fragment = homeFragment;
        this.firstTextView = textView4;
        this.secondTextView = textView5;
        this.editTextView = textView6;
    }
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
            long l) {
        this.fragment.refreshMapUi();
        if (this.fragment.isCleaning()) {
            this.fragment.confirmStopForMap(i, this.firstTextView,
                    this.secondTextView, this.editTextView);
        } else {
            this.fragment.onMapItemClick(i, this.firstTextView,
                    this.secondTextView, this.editTextView);
        }
    }
}
