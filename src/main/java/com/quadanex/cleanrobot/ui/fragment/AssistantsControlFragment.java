/*
 * Lists the voice commands of one assistant as ask and response rows and links to that assistant's
 * setup page. The caller picks the assistant with setConfigType before the view is built.
 * initViews then sets the title and heading, loads the matching string array and fills the list
 * through AssistantAdapter. Tapping the control row opens AssistantsConfigureFragment with the
 * same type through the hosting ActivityMain, and the back arrow pops the back stack.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.AssistantAdapter;
import com.quadanex.cleanrobot.bean.VAssistansInfo;
import com.quadanex.cleanrobot.ui.main.ActivityMain;

import java.util.ArrayList;
import java.util.List;

public class AssistantsControlFragment extends BaseFragment {
    /**
     * 0 selects the Alexa strings and 1 the Google Home strings; the value is read only in
     * initViews.
     */
    private int mConfigType;
    /**
     * Rebuilt as a new list each time the view is created, from the string array of the chosen
     * type.
     */
    private List<VAssistansInfo> mItems;
    private ListView mListView;
    private RelativeLayout rl_control;
    private TextView tv_actions;
    private ImageView title_back;
    private TextView title_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_assistants_control, container, false);
        initViews(view);
        bindClickListeners();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews(View view) {
        String[] mRestoreCmd;
        this.title_back = (ImageView) view.findViewById(R.id.title_back);
        this.title_name = (TextView) view.findViewById(R.id.title_name);
        this.tv_actions = (TextView) view.findViewById(R.id.assistants_tv_actions);
        this.rl_control = (RelativeLayout) view.findViewById(R.id.assistants_rl_control);
        this.mListView = (ListView) view.findViewById(R.id.assistants_tv_listview);
        int i = this.mConfigType;
        if (i == 0) {
            this.title_name.setText(this.context.getString(R.string.setting_alexa));
            this.tv_actions.setText(this.context.getString(R.string.setting_va_skills));
            mRestoreCmd = this.context.getResources().getStringArray(R.array.setting_alexa_command);
        } else if (i == 1) {
            this.title_name.setText(this.context.getString(R.string.setting_google_home));
            this.tv_actions.setText(this.context.getString(R.string.setting_va_actions));
            mRestoreCmd = this.context.getResources().getStringArray(R.array.setting_google_home_command);
        } else {
            // For any type other than 0 or 1, no array is loaded, so initViews returns before an
            // adapter is set and the list stays empty.
            mRestoreCmd = null;
        }
        // Created before the null check, so mItems is never null even when no adapter is attached.
        this.mItems = new ArrayList();
        if (mRestoreCmd == null) {
            return;
        }
        // The array holds ask/response pairs
        for (int index = 0; index < mRestoreCmd.length; index += 2) {
            VAssistansInfo info = new VAssistansInfo();
            info.setAsk(mRestoreCmd[index]);
            info.setResponse(mRestoreCmd[index + 1]);
            this.mItems.add(info);
        }
        // Gets the host activity, not the application context held in context.
        AssistantAdapter adapter = new AssistantAdapter(this.activity, this.mItems);
        this.mListView.setAdapter(adapter);
    }

    private void bindClickListeners() {
        this.title_back.setOnClickListener(this);
        // The control row is the link that opens the configuration page for the current type.
        this.rl_control.setOnClickListener(this);
    }

    public void setConfigType(int type) {
        this.mConfigType = type;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.assistants_rl_control) {
            AssistantsConfigureFragment fragment = new AssistantsConfigureFragment();
            // The type is passed on before openFragment, so the new fragment's initViews sees it
            // when its view is built.
            fragment.setConfigType(this.mConfigType);
            openFragment(fragment);
        } else if (id == R.id.title_back) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMessageReceived(int cmdId, int retCode, String retMessage, byte[] data, int length) {
        super.onMessageReceived(cmdId, retCode, retMessage, data, length);
        if (this.response == null) {
        }
    }

    /**
     * Requires the host to be ActivityMain; any other BaseActivity makes this cast throw
     * ClassCastException.
     */
    public void openFragment(BaseFragment fragment) {
        ((ActivityMain) this.activity).switchFragment(this, fragment);
    }
}
