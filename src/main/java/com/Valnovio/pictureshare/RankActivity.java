/*
 * Shows one of four ranking screens inside this screen's container. Two flags choose which: week
 * versus month, and class versus person. Each of the four tab listeners flips one flag, updates
 * the indicator or label colors, and calls setTab, which maps the flag pair to an index.
 * initActivity then clears the container and embeds the matching child activity's window through
 * the local activity manager. Both flags start true, so onCreate opens the class week screen at
 * index 0.
 */
package com.Valnovio.pictureshare;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class RankActivity extends ActivityGroup {

	LinearLayout tab_1 = null;
	LinearLayout tab_2 = null;
	LinearLayout tab_3 = null;
	LinearLayout tab_4 = null;
	private LinearLayout left_indicator = null;
	private LinearLayout right_indicator = null;
	private TextView table_name = null;
	private TextView class_rank = null;
	private TextView person_rank = null;

	private Context context = this;
	/**
	 * True selects the weekly ranking and false the monthly one; tab 1 and tab 2 set it.
	 */
	boolean weekRank = true;
	/**
	 * True selects the class ranking and false the per-person one; tab 3 and tab 4 set it.
	 */
	boolean classRank = true;

	private LinearLayout container = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_rank);

		// Holds the decor view of the current child activity; initActivity replaces its content on
		// every switch.
		container = (LinearLayout) findViewById(R.id.containerBody);

		ImageButton help_bt = (ImageButton) findViewById(R.id.help);
		help_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RankIntroduceActivity.class);
				startActivity(intent);
			}
		});

		table_name = (TextView) findViewById(R.id.name);
		class_rank = (TextView) findViewById(R.id.class_id);
		person_rank = (TextView) findViewById(R.id.person_id);
		left_indicator = (LinearLayout) findViewById(R.id.left_indicator);
		right_indicator = (LinearLayout) findViewById(R.id.right_indicator);

		ImageButton back = (ImageButton) findViewById(R.id.back_button);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RankActivity.this.finish();
			}
		});

		tab_1 = (LinearLayout) findViewById(R.id.tab1);
		tab_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				weekRank = true;
				setTab();
				// The left indicator marks the week tab, and after each click only one of the two
				// indicators is visible.
				left_indicator.setVisibility(LinearLayout.VISIBLE);
				right_indicator.setVisibility(LinearLayout.INVISIBLE);
			}
		});

		tab_2 = (LinearLayout) findViewById(R.id.tab2);
		tab_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				weekRank = false;
				setTab();
				right_indicator.setVisibility(LinearLayout.VISIBLE);
				left_indicator.setVisibility(LinearLayout.INVISIBLE);
			}
		});

		tab_3 = (LinearLayout) findViewById(R.id.tab3);
		tab_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				classRank = true;
				setTab();
				// Green marks the selected class label and white the other one; tab 4 does the
				// reverse.
				class_rank.setTextColor(context.getResources().getColor(
						R.color.green));
				person_rank.setTextColor(context.getResources().getColor(
						R.color.white));
			}
		});

		tab_4 = (LinearLayout) findViewById(R.id.tab4);
		tab_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				classRank = false;
				setTab();
				person_rank.setTextColor(context.getResources().getColor(
						R.color.green));
				class_rank.setTextColor(context.getResources().getColor(
						R.color.white));
			}
		});

		// Index 0 matches the starting flag values, both true, so the first screen agrees with the
		// mapping in setTab.
		initActivity(0);

	}

	private void initActivity(int i) {
		// The container is cleared first so it shows only the newly started child's view instead
		// of stacking views.
		container.removeAllViews();
		Window subActivity;
		switch (i) {
		case 0:
			subActivity = this.getLocalActivityManager().startActivity(
					"ClassWeekActivity",
					new Intent(context, ClassWeekActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// 把其中activity的内容添加到容器控件中
			container.addView(subActivity.getDecorView());
			break;
		case 1:
			subActivity = this.getLocalActivityManager().startActivity(
					"ClassMonthActivity",
					new Intent(context, ClassMonthActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// 把其中activity的内容添加到容器控件中
			container.addView(subActivity.getDecorView());
			break;
		case 2:
			subActivity = this.getLocalActivityManager().startActivity(
					"PersonWeekActivity",
					new Intent(context, PersonWeekActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// 把其中activity的内容添加到容器控件中
			container.addView(subActivity.getDecorView());
			break;
		case 3:
			subActivity = this.getLocalActivityManager().startActivity(
					"PersonMonthActivity",
					new Intent(context, PersonMonthActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// 把其中activity的内容添加到容器控件中
			container.addView(subActivity.getDecorView());
			break;

		// An index outside 0 to 3 leaves the container empty, because it was already cleared.
		default:
			break;
		}

	}

	/**
	 * Maps the flag pair to a child index: week class is 0, month class 1, week person 2 and month
	 * person 3. For example, clicking tab 2 while classRank is true sets weekRank to false and
	 * lands on index 1, the class month screen with the class label. The four branches cover every
	 * combination, so exactly one of them runs.
	 */
	void setTab() {

		if (weekRank && classRank) {
			table_name.setText(R.string.class_text);
			initActivity(0);
		} else if (!weekRank && classRank) {
			table_name.setText(R.string.class_text);
			initActivity(1);
		} else if (weekRank && !classRank) {
			table_name.setText(R.string.name);
			initActivity(2);
		} else if (!weekRank && !classRank) {
			table_name.setText(R.string.name);
			initActivity(3);
		}

	}

}
