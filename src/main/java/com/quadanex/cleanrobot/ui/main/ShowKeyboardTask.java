/*
 * Makes the name field focusable, focuses it and asks the input method to show the keyboard with
 * flag 2, InputMethodManager.SHOW_FORCED.
 */
package com.quadanex.cleanrobot.ui.main;

class ShowKeyboardTask implements Runnable {
    final ActivityCleanPlan plan;

    ShowKeyboardTask(ActivityCleanPlan plan) {
        this.plan = plan;
    }

    @Override
    public void run() {
        plan.nameEdit.setFocusable(true);
        plan.nameEdit.requestFocus();
        plan.inputMethodManager.showSoftInput(plan.nameEdit, 2);
    }
}
