/*
 * Themes the action bar from the app config and adds a StatisticsFragment. All intent extras are
 * passed along, so the fragment gets ARG_MODULE_ID.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.StatisticsFragment;

/**
 * Hosts StatisticsFragment for the ARG_MODULE_ID it was started with.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
				Color.parseColor(((ApplicationContext) getApplicationContext()).config.Theme.ActionBarBgColor)));
		// On recreation the fragment manager restores the fragment already added; adding it again
		// would put a second one in android.R.id.content.
		if (savedInstanceState == null) {
			StatisticsFragment fragment = new StatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
