/*
 * Lists thread titles matching the ARG_SEARCH_QUERY extra, which is sent to ForumManager.search as
 * the query form field.
 */
package com.wellaren.activity.forum;

import com.wellaren.service.common.ServiceResult;

import java.util.List;

public class ForumSearchActivity extends ForumListActivity {
	@Override
	protected ServiceResult<List<String>> load() {
		return this.appContext.forumManager.search(this.moduleId, getIntent().getStringExtra("ARG_SEARCH_QUERY"));
	}
}
