/*
 * Feeds a ViewPager three pre-inflated page views: a tip text with two inline icons, then two
 * fixed layouts. The constructor fills the list once through addTipPage. instantiateItem,
 * destroyItem and isViewFromObject all use each View itself as the page key, so the same objects
 * are attached and detached as the user swipes.
 */
package com.quadanex.cleanrobot.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager with the three pages of the first-clean guide (start-clean tip, map editing, room
 * cleaning), built in the constructor.
 */
public class CleanTipPagerAdapter extends PagerAdapter {
	private Activity activity;
	private List<View> viewList;

	public CleanTipPagerAdapter(Activity activity) {
		this.activity = activity;
		viewList = new ArrayList<>( );
		addTipPage();
	}

	/**
	 * Builds tip1, tip2 and tip3 joined by single spaces, and puts one icon over each of the two
	 * joining spaces. With s1 = "Press " (length 6) and an s2 of length 3, the first icon covers
	 * index 6 and the second covers index 6+3+1 = 10.
	 */
	private SpannableString buildTipText(int res1, int res2) {
		String s1 = activity.getString(R.string.home_clean_tip1) + " ";
		String s2 = " " + activity.getString(R.string.home_clean_tip2) + " ";
		String s3 = activity.getString(R.string.home_clean_tip3);
		SpannableString builder = new SpannableString(s1 + " " + s2 + " " + s3);

		Drawable autoDrawable = activity.getResources().getDrawable(res1);
		Drawable spotDrawable = activity.getResources().getDrawable(res2);
		int imSize = activity.getResources().getDimensionPixelSize(R.dimen.home_clean_tip_image_size);
		// Each icon gets an imSize-square box running from -imSize/2 to imSize/2 vertically. The
		// bounds must be set before wrapping, because ImageSpan draws the drawable at its bounds.
		autoDrawable.setBounds(0, -imSize / 2, imSize, imSize / 2);
		spotDrawable.setBounds(0, -imSize / 2, imSize, imSize / 2);
		ImageSpan autoSpan = new ImageSpan(autoDrawable);
		ImageSpan spotSpan = new ImageSpan(spotDrawable);

		builder.setSpan(autoSpan, s1.length(), s1.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(spotSpan, s1.length() + s2.length() + 1, s1.length() + s2.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return builder;
	}

	public void addTipPage() {
		RobotLog.info("FirstCleanPageAdapter", "addView");
		// Clearing first keeps the list at three pages when this is called again.
		viewList.clear();
		// Views are inflated without a parent; each one joins the pager only in instantiateItem.
		View tipView = activity.getLayoutInflater().inflate(R.layout.dialog_start_clean_tip, null);
		TextView tipText = (TextView) tipView.findViewById(R.id.popup_text_message);
		SpannableString title = buildTipText(R.drawable.ic_auto_blue, R.drawable.ic_eco_blue);
		tipText.setText(title);
		viewList.add(tipView);
		viewList.add(activity.getLayoutInflater().inflate(R.layout.dialog_map_edit, null));
		viewList.add(activity.getLayoutInflater().inflate(R.layout.dialog_room_clean, null));
		RobotLog.info("FirstCleanPageAdapter", "mViewList : " + viewList.size());
	}

	@Override
	public int getCount() {
		// A null list reports zero pages instead of failing.
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// An out-of-range position returns null and adds nothing to the container.
		if (viewList != null && viewList.size() > 0 && position < viewList.size()) {
			View view = viewList.get(position);
			container.addView(view);
			return view;
		}

		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the View returned by instantiateItem, and the container is assumed to be a
		// ViewPager.
		View view = (View) object;
		((ViewPager) container).removeView(view);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-instantiate every page on
		// notifyDataSetChanged, which keeps it in step after addTipPage rebuilds the list.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// This works because instantiateItem returns the page view itself as its key.
		return view == o;
	}
}
