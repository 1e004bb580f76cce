/*
 * Shows a help page in a WebView, under a title bar with a back arrow. The caller sets helpType
 * through setHelpType before the view is created. The title is the same help string for every
 * type, and the page comes from a fixed support address. Back finishes the activity when it is an
 * ActivityHelp and pops the back stack otherwise.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.login.ActivityHelp;

public class FAQDetailFragment extends BaseFragment {

    private ImageView backButton;
    /**
     * Written by setHelpType and read only in bindViews, which runs during onCreateView.
     */
    private int helpType;
    private TextView titleView;
    private WebView webView;

    private void bindViews(final View view) {
        backButton = view.findViewById(R.id.title_back);
        titleView = view.findViewById(R.id.title_name);
        webView = view.findViewById(R.id.help_web_view);
        int i = helpType;
        if (i == 3290) {
            String string = context.getString(R.string.profile_help_3290);
        } else if (i == 3490) {
            String string2 = context.getString(R.string.profile_help_3490);
        } else if (i == 3690) {
            String string3 = context.getString(R.string.profile_help_3690);
        }
        titleView.setText(context.getString(R.string.profile_help_3590));
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View root = layoutInflater.inflate(R.layout.fragment_faq_detail, viewGroup, false);
        bindViews(root);
        bindClickListeners();
        // A plain WebViewClient keeps followed links loading inside this WebView. WebChromeClient
        // supplies browser callbacks such as JavaScript dialogs, and JavaScript is switched on for
        // the page.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://support.vendor.example/robot-vacuums");
        return root;
    }

    public void setHelpType(final int helpType) {
        this.helpType = helpType;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.title_back) {
            Activity activity2 = activity;
            if (activity2 instanceof ActivityHelp) {
                activity.finish();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }
}
