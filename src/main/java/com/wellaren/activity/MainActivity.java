/*
 * Builds the launcher screen. onCreate themes the action bar from the app config and fills the
 * drawer with one row per forum module. On a fresh start only, it also shows the first module.
 * Picking a row swaps in an AccountFragment for that module's id and closes the drawer. Sign-in
 * and sign-up results come back to this activity, which rebuilds the drawer and hands the result
 * on to the current account tab.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.chin.news.update.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.AccountFragment;
import com.wellaren.model.forum.ForumModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a drawer listing the forum modules, and the chosen module's account tab.
 */
public class MainActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private ListView drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.appContext = (ApplicationContext) getApplicationContext();
		// Color.parseColor throws on a string it cannot read, so an unreadable ActionBarBgColor
		// stops onCreate here.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(this.appContext.config.Theme.ActionBarBgColor)));

		this.drawer = (ListView) findViewById(R.id.drawer);
		this.drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions match config.Forums indexes because refreshDrawer adds one row per
				// module in list order.
				showModule(appContext.config.Forums.get(position));
				((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
			}
		});
		refreshDrawer();
		// After a recreation the fragment manager restores the tab itself, and showModule would
		// replace it. Forums must hold at least one module, or get(0) throws.
		if (savedInstanceState == null)
			showModule(this.appContext.config.Forums.get(0));
	}

	private void showModule(ForumModule module) {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", module.id);
		AccountFragment fragment = new AccountFragment();
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		setTitle(module.title);
	}

	/** Refills the drawer from the modules and rebuilds the options menu for the sign-in state. */
	public void refreshDrawer() {
		List<String> items = new ArrayList<String>();
		for (ForumModule module : this.appContext.config.Forums) {
			// A signed-in module shows its user name in brackets after the title, as in "Forum
			// (name)".
			items.add(module.isSignedIn() ? module.title + " (" + module.account.userName + ")" : module.title);
		}
		this.drawer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign in (3) and sign up (7) are started here by the account tab, which reloads on 111.
		if (requestCode == 3 || requestCode == 7) {
			refreshDrawer();
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// The result is forwarded whatever the resultCode, after the drawer is rebuilt; with
			// no fragment there is nothing else to refresh.
			if (fragment != null)
				fragment.onActivityResult(111, resultCode, data);
		}
	}
}
