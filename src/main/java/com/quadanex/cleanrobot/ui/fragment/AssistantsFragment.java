/*
 * Entry screen for voice assistants. Its Alexa row and its Google Home row each open
 * AssistantsControlFragment, with type 0 or 1 set before the fragment is shown, and a back arrow
 * pops the back stack. Navigation goes through ActivityMain.switchFragment, so the host activity
 * must be of that class.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.main.ActivityMain;

public class AssistantsFragment extends BaseFragment {

    /**
     * Captured in onCreate; the back click calls getFragmentManager() directly instead of using
     * this field.
     */
    private android.support.v4.app.FragmentManager fragmentManager;
    private RelativeLayout rl_alexa;
    private RelativeLayout rl_google_home;
    private ImageView title_back;
    private TextView title_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_assistants, container, false);
        initViews(view);
        bindClickListeners();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragmentManager = getFragmentManager();
    }

    private void initViews(View view) {
        this.title_back = (ImageView) view.findViewById(R.id.title_back);
        this.title_name = (TextView) view.findViewById(R.id.title_name);
        this.rl_google_home = (RelativeLayout) view.findViewById(R.id.assistants_rl_google_home);
        this.rl_alexa = (RelativeLayout) view.findViewById(R.id.assistants_rl_alexa);
        // Only the title is set in code; the two rows are wired for clicks, and their content
        // comes from the layout.
        this.title_name.setText(this.context.getString(R.string.profile_assistants));
    }

    private void bindClickListeners() {
        this.title_back.setOnClickListener(this);
        this.rl_google_home.setOnClickListener(this);
        this.rl_alexa.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The Alexa row falls past this block to the code below it. Every other id returns inside
        // the block, including ids that match nothing.
        if (id != R.id.assistants_rl_alexa) {
            if (id == R.id.assistants_rl_google_home) {
                AssistantsControlFragment fragment = new AssistantsControlFragment();
                // Type 1 makes the control screen load the Google Home title, the actions heading
                // and the command array.
                fragment.setConfigType(1);
                openFragment(fragment);
                return;
            } else if (id == R.id.title_back) {
                getFragmentManager().popBackStack();
                return;
            } else {
                return;
            }
        }
        AssistantsControlFragment fragment2 = new AssistantsControlFragment();
        // Type 0 makes the control screen load the Alexa title, the skills heading and the command
        // array.
        fragment2.setConfigType(0);
        openFragment(fragment2);
    }

    @Override
    public void onMessageReceived(int cmdId, int retCode, String retMessage, byte[] data, int length) {
        super.onMessageReceived(cmdId, retCode, retMessage, data, length);
        if (this.response == null) {
        }
    }

    public void openFragment(BaseFragment fragment) {
        ((ActivityMain) this.activity).switchFragment(this, fragment);
    }
}
