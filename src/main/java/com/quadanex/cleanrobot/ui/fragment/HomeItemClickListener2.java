package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Map list item click. It refreshes the map UI first, then passes the index and the three buttons
 * to confirmStopForMap while cleaning, otherwise to onMapItemClick.
 */
class HomeItemClickListener2 implements AdapterView.OnItemClickListener {
    final HomeFragment fragment;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;
    
    HomeItemClickListener2(HomeFragment homeFragment,
            TextView editText,
            TextView addNewText,
            TextView doneText) {
        this.fragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
            long l) {
        this.fragment.refreshMapUi();
        if (this.fragment.isCleaning()) {
            this.fragment.confirmStopForMap(i, this.editText,
                    this.addNewText, this.doneText);
        } else {
            this.fragment.onMapItemClick(i, this.editText,
                    this.addNewText, this.doneText);
        }
    }
}
