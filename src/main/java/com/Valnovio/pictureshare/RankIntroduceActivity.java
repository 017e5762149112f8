/*
 * Shows the rules for points and the ranking list from activity_rank_introduce, in portrait and
 * without a title bar; the back button closes it.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

/**
 * 积分和排行榜的规则说明，从积分页和排行榜的帮助按钮进入。
 */
public class RankIntroduceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_rank_introduce);

		ImageButton back = (ImageButton) findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen opened this one, since nothing else is
				// kept on the back stack for it here.
				finish();
			}
		});
	}
}
