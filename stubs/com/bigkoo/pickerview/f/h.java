/*
 * Stand-in for the options picker library (com.bigkoo.pickerview), which cannot be had here; the
 * app calls it under these shortened names. This is the options picker: a dialog with one column
 * of options and an OK button. A tap on an option makes it the current one; OK hands the current
 * option to the listener and closes; closing tells the dismiss listener.
 */
package com.bigkoo.pickerview.f;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.d.b_2;
import com.bigkoo.pickerview.d.d;

import java.util.ArrayList;
import java.util.List;

public class h {
    private final d listener;
    private final boolean cyclic;
    private final Dialog dialog;
    private final ListView listView;
    private final TextView okView;
    private final List<Object> items = new ArrayList<>();
    private b_2 dismissListener;
    private int current;

    public h(Context context, d listener, boolean cyclic, boolean cancelable, float lineSpacing) {
        this.listener = listener;
        this.cyclic = cyclic;
        dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(cancelable);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        okView = new TextView(context);
        okView.setText(android.R.string.ok);
        okView.setGravity(Gravity.END);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        okView.setPadding(padding, padding, padding, padding);
        okView.setOnClickListener(v -> {
            l();
            dialog.dismiss();
        });
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDividerHeight((int) (padding * (lineSpacing - 1)));
        listView.setOnItemClickListener((parent, view, position, id) -> current = position);
        layout.addView(okView);
        layout.addView(listView);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(di -> {
            if (dismissListener != null) dismissListener.a(this);
        });
    }

    /** Makes the option at this index the current one. */
    public void b(int index) {
        current = index;
        if (index >= 0 && index < items.size()) listView.setItemChecked(index, true);
    }

    /** The options; each is shown by its text. */
    public void a(List<?> options) {
        items.clear();
        items.addAll(options);
        listView.setAdapter(new ArrayAdapter<>(dialog.getContext(),
                android.R.layout.simple_list_item_single_choice, items));
        b(items.isEmpty() ? 0 : Math.min(Math.max(current, 0), items.size() - 1));
    }

    public void a(b_2 dismissListener) {
        this.dismissListener = dismissListener;
    }

    public boolean h() {
        return dialog.isShowing();
    }

    public void j() {
        dialog.show();
    }

    /** Hands the current option to the listener. */
    public void l() {
        if (listener != null && !items.isEmpty()) {
            int[] chosen = k();
            listener.a(chosen[0], chosen[1], chosen[2], okView);
        }
    }

    /** The current index of each column; this picker has one. */
    public int[] k() {
        int index = current;
        if (!items.isEmpty()) {
            index = cyclic ? ((index % items.size()) + items.size()) % items.size()
                    : Math.max(0, Math.min(index, items.size() - 1));
        }
        return new int[]{index, 0, 0};
    }
}
