/*
 * Loads a profile through ForumManager.getProfile with the ARG_USER_ID extra, under a title taken
 * from ARG_USER_NAME. The title is set after super.onCreate has already started the background
 * load.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.service.common.ServiceResult;

import java.util.List;

/**
 * The profile of the member ARG_USER_NAME, ARG_USER_ID: name and post count.
 */
public class ForumProfileActivity extends ForumListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
	}

	@Override
	protected ServiceResult<List<String>> load() {
		return this.appContext.forumManager.getProfile(this.moduleId, getIntent().getStringExtra("ARG_USER_ID"));
	}
}
