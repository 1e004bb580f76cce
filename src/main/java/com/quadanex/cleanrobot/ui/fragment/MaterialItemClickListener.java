/*
 * Item-click listener that opens the consumable purchase screen, building a MaterialBuyFragment
 * whose arguments carry the whole consumables list and the tapped position, then asking the main
 * activity to switch to it.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadanex.cleanrobot.ui.main.ActivityMain;

class MaterialItemClickListener implements AdapterView.OnItemClickListener {
    final MaterialFragment fragment;

    MaterialItemClickListener(MaterialFragment materialFragment) {
        this.fragment = materialFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MaterialBuyFragment materialBuyFragment = new MaterialBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ConsumablesList", this.fragment.consumablesList);
        // The position indexes into the list put above, so both need to come from the same adapter
        // data.
        bundle.putInt("Position", position);
        materialBuyFragment.setArguments(bundle);
        ((ActivityMain) this.fragment.activity).switchFragment(this.fragment, materialBuyFragment);
    }
}
