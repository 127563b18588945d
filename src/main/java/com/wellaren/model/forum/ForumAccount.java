/*
 * Filled by ForumManager.signIn; a key missing from the reply leaves its field null.
 */
package com.wellaren.model.forum;

/**
 * The member signed in to a forum.
 */
public class ForumAccount {
	public String userName;
	public String userId;
	public String avatarUrl;
}
