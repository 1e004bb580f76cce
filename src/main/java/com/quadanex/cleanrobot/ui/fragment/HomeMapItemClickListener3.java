/*
 * Captures the position and the three TextViews when the listener is built. On click it passes the
 * fragment's activity to stopClean, and onMapItemClick is called right after stopClean returns.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Stops cleaning first, then handles the map item at this position with the three buttons.
 */
class HomeMapItemClickListener3 implements View.OnClickListener {
    final HomeFragment fragment;
    final int position;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;
    
    HomeMapItemClickListener3(HomeFragment homeFragment,
            int position, TextView editText,
            TextView addNewText, TextView doneText) {
        this.fragment = homeFragment;
        this.position = position;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }
    public void onClick(View view) {
        this.fragment.stopClean(this.fragment.activity);
        this.fragment.onMapItemClick(position, editText,
                addNewText, doneText);
    }
}
