/*
 * Shows the setup instructions for one voice assistant, picking a text and image layout from a
 * type number that the caller sets through setConfigType before the fragment is shown.
 * onCreateView inflates the layout, fills it in initViews for that type, and wires the back arrow,
 * whose click pops the back stack. Type 0 gives the Alexa texts and image, and type 1 gives the
 * Google Home texts with a fourth line and an extra image. Any other value leaves the layout as it
 * was inflated.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;

public class AssistantsConfigureFragment extends BaseFragment {

    /**
     * Captured in onCreate, but the back click looks the manager up again through
     * getFragmentManager() instead of reading this field.
     */
    private android.support.v4.app.FragmentManager fragmentManager;
    private ImageView iv_assistants;
    private ImageView iv_assistants_alexa;
    /**
     * Holds 0 or 1 to select the assistant. It is read only in initViews, so a change after the
     * view is built shows only when the view is built again.
     */
    private int mConfigType;
    private ImageView title_back;
    private TextView title_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs the base logging hook and discards its result, because this class inflates its own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_assistants_configure, container, false);
        initViews(view);
        // Listeners are bound after initViews because title_back is assigned there; in the reverse
        // order the field would still be null.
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
        this.iv_assistants = (ImageView) view.findViewById(R.id.assistants_configure_image);
        this.iv_assistants_alexa = (ImageView) view.findViewById(R.id.assistants_configure_image_alexa);
        ImageView iv_assistants_op = (ImageView) view.findViewById(R.id.assistants_configure_iv_2);
        TextView tv_01 = (TextView) view.findViewById(R.id.assistants_configure_tv_1);
        TextView tv_02 = (TextView) view.findViewById(R.id.assistants_configure_tv_2);
        TextView tv_03 = (TextView) view.findViewById(R.id.assistants_configure_tv_3);
        TextView tv_04 = (TextView) view.findViewById(R.id.assistants_configure_tv_4);
        TextView tv_update = (TextView) view.findViewById(R.id.assistants_configure_tv_update);
        // With a value other than 0 or 1, neither branch runs and the title, images and texts keep
        // their layout defaults.
        int i = this.mConfigType;
        if (i == 0) {
            this.title_name.setText(this.context.getString(R.string.setting_va_configuration_alexa));
            // Alexa uses its own image and hides the extra image and the fourth text line.
            this.iv_assistants.setVisibility(View.GONE);
            this.iv_assistants_alexa.setVisibility(View.VISIBLE);
            iv_assistants_op.setVisibility(View.GONE);
            tv_04.setVisibility(View.GONE);
            tv_01.setText(R.string.setting_va_configuration_alexa_1);
            tv_02.setText(R.string.setting_va_configuration_alexa_2);
            tv_03.setText(R.string.setting_va_configuration_alexa_3);
            tv_update.setText(R.string.setting_va_configuration_alexa_update_tip);
        } else if (i == 1) {
            this.title_name.setText(this.context.getString(R.string.setting_va_configuration_google_home));
            // Google Home shows the main image, the extra image and all four lines, which undoes
            // every visibility change the Alexa branch makes.
            this.iv_assistants.setVisibility(View.VISIBLE);
            this.iv_assistants_alexa.setVisibility(View.GONE);
            tv_04.setVisibility(View.VISIBLE);
            iv_assistants_op.setVisibility(View.VISIBLE);
            tv_01.setText(R.string.setting_va_configuration_google_home_1);
            tv_02.setText(R.string.setting_va_configuration_google_home_2);
            tv_03.setText(R.string.setting_va_configuration_google_home_3);
            tv_04.setText(R.string.setting_va_configuration_google_home_4);
            tv_update.setText(R.string.setting_va_configuration_google_home_update_tip);
        }
    }

    private void bindClickListeners() {
        // The fragment is its own listener; onClick tells the views apart by id.
        this.title_back.setOnClickListener(this);
    }

    public void setConfigType(int type) {
        this.mConfigType = type;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            // Pops the top entry of the fragment back stack.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMessageReceived(int cmdId, int retCode, String retMessage, byte[] data, int length) {
        // The base class routes the message to the activity and refreshes response; this screen
        // takes no further action on it.
        super.onMessageReceived(cmdId, retCode, retMessage, data, length);
        if (this.response == null) {
        }
    }
}
