/*
 * Shows a PDF from the app's assets in a PDFView with a back button. setType and setLanguage
 * choose the document: type 2 selects the user manual and its title, and any other type selects
 * the FAQ. Both values are read when the view is built, so they must be set before onCreateView.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LocaleUtil;

public class UserManualFragment extends BaseFragment {
    private ImageView titleBack;
    private TextView titleName;
    private PDFView pdfView;

    private String language;
    private int manualType;

    private void bindViews(View view) {
        titleBack = (ImageView) view.findViewById(R.id.title_back);
        titleName = (TextView) view.findViewById(R.id.title_name);
        pdfView = (PDFView) view.findViewById(R.id.user_manual_pdf_view);

        // Type 2 is the user manual. Every other value, including 0 when setType is never called,
        // gives the FAQ title.
        if (manualType == 2) {
            titleName.setText(context.getString(R.string.help_problem_title_5));
        } else {
            titleName.setText(context.getString(R.string.help_problem_title_0));
        }
        // The asset name is built once here, so later calls to setType or setLanguage do not
        // reload the shown document.
        pdfView.fromAsset(getPdfFileName()).load();
    }

    /**
     * Language indexes 3 to 7 map to es, de, fr, pt and it; any other index falls back to en. For
     * example, index 4 with type 2 gives "user_manual_de.pdf", and with type 0 gives "faq_de.pdf".
     * A language chosen through setLanguage takes the place of the app's.
     */
    private String getPdfFileName() {
        String lang = "en";
        switch (LocaleUtil.getLanguageIndex()) {
            case 3:
                lang = "es";
                break;
            case 4:
                lang = "de";
                break;
            case 5:
                lang = "fr";
                break;
            case 6:
                lang = "pt";
                break;
            case 7:
                lang = "it";
                break;
            default:
                lang = "en";
                break;
        }
        if (language != null) {
            lang = language;
        }
        if (manualType == 2) {
            return "user_manual_" + lang + ".pdf";
        }
        return "faq_" + lang + ".pdf";
    }

    private void setClickListeners() {
        titleBack.setOnClickListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.fragment_user_manual, container, false);
        bindViews(view);
        setClickListeners();
        return view;
    }

    /**
     * Call before the fragment's view is created, since bindViews reads the type only once.
     */
    public void setType(int type) {
        manualType = type;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_back) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * UserManualsFragment passes one of its six codes; for example "fr" with type 2 yields
     * "user_manual_fr.pdf".
     */
    public void setLanguage(String language) {
        this.language = language;
    }
}
