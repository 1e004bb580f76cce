/*
 * Recomputes a consumable's remaining time and percentage from its total and usage times, stores
 * both back on the info object and shows them as text.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.quadanex.cleanrobot.R;

class MaterialRemainingTimeRunnable implements Runnable {
    final MaterialBuyFragment materialBuyFragment;

    MaterialRemainingTimeRunnable(MaterialBuyFragment fragment) {
        this.materialBuyFragment = fragment;
    }

    @Override
    public void run() {
        int totalTime = this.materialBuyFragment.consumablesInfo.getTotalTime();
        int remainingTime = totalTime - this.materialBuyFragment.consumablesInfo.getUsageTime();
        // Usage beyond the total is clamped so that the remaining time never goes below 0.
        if (remainingTime <= 0) {
            remainingTime = 0;
        }
        // Example: total 300 and usage 120 give remaining 180 and 60%; a total of 0 gives a NaN
        // ratio, which Math.round turns into 0.
        int percentage = Math.round((float) remainingTime / totalTime * 100.0f);
        this.materialBuyFragment.consumablesInfo.setRemainingTime(remainingTime);
        this.materialBuyFragment.consumablesInfo.setPercentage(percentage);
        this.materialBuyFragment.percentText.setText(percentage + "%");
        this.materialBuyFragment.remainingText.setText(remainingTime + " " + this.materialBuyFragment.context.getString(R.string.consumables_remaining_time));
    }
}
