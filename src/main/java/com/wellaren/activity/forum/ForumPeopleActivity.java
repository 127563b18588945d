/*
 * Lists the forum's member names from ForumManager.getMembers, loaded through ForumListActivity's
 * background task.
 */
package com.wellaren.activity.forum;

import com.wellaren.service.common.ServiceResult;

import java.util.List;

public class ForumPeopleActivity extends ForumListActivity {
	@Override
	protected ServiceResult<List<String>> load() {
		return this.appContext.forumManager.getMembers(this.moduleId);
	}
}
