/*
 * Gives every forum list screen one flow. onCreate reads the module id from the intent and starts
 * a BaseAsyncTask whose background step calls the subclass's load. show then puts the returned
 * rows in the list on the main thread.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.chin.news.update.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.service.common.ServiceResult;
import com.wellaren.task.BaseAsyncTask;

import java.util.List;

/**
 * A screen listing what the forum has for the ARG_MODULE_ID it was started with, loaded off the
 * main thread; the empty view when there is nothing, and the forum's message on failure.
 */
public abstract class ForumListActivity extends AppCompatActivity {
	protected ApplicationContext appContext;
	protected long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_list);
		this.appContext = (ApplicationContext) getApplicationContext();
		// A missing extra gives 0, and load then asks for module 0.
		this.moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		// Started on every onCreate, so a recreated screen loads again.
		new BaseAsyncTask() {
			@Override
			protected Object doInBackground() {
				return load();
			}

			@Override
			protected void onPostExecute(Object result) {
				show((ServiceResult<List<String>>) result);
			}
		}.execute();
	}

	protected abstract ServiceResult<List<String>> load();

	private void show(ServiceResult<List<String>> result) {
		ListView list = (ListView) findViewById(R.id.list);
		// Set before any adapter, so a failure or an empty list leaves the empty view showing.
		list.setEmptyView(findViewById(R.id.empty));
		if (result.success) {
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, result.data));
		} else if (result.message != null) {
			Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
		}
	}
}
