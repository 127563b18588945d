/*
 * Overrides signIn to post signup first. A failed sign-up is returned as is, so its message is
 * shown; a success signs in with the same held credentials.
 */
package com.wellaren.activity.forum;

import com.wellaren.manager.ForumManager;
import com.wellaren.service.common.ServiceResult;

/**
 * Registers a new member on the forum of ARG_MODULE_ID, then signs in as that member.
 */
public class ForumSignUpActivity extends ForumSignInActivity {
	@Override
	protected ServiceResult<?> signIn(ForumManager forumManager) {
		ServiceResult<?> signedUp = forumManager.signUp(this.moduleId);
		return signedUp.success ? forumManager.signIn(this.moduleId) : signedUp;
	}
}
