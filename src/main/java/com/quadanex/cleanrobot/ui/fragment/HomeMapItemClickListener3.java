package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Stops cleaning first, then handles the map item at this position with the three labels.
 */
class HomeMapItemClickListener3 implements View.OnClickListener {
    final HomeFragment fragment;
    final int position;
    final TextView firstTextView;
    final TextView secondTextView;
    final TextView editTextView;
    
    HomeMapItemClickListener3(HomeFragment homeFragment,
            int postion, TextView textView10,
            TextView textView11, TextView textView12) {
        this.fragment = homeFragment;
        this.position = postion;
        this.firstTextView = textView10;
        this.secondTextView = textView11;
        this.editTextView = textView12;
    }
    public void onClick(View view) {
        this.fragment.stopClean(this.fragment.activity);
        this.fragment.onMapItemClick(position, firstTextView,
                secondTextView, editTextView);
    }
}
