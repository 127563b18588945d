/*
 * Filled by ForumManager.loadConfig; a null field never equals "1", so ForumModule treats it as
 * off.
 */
package com.wellaren.model.forum;

/**
 * The forum's own config, as "1" or "0" strings.
 */
public class ForumConfig {
	public String registrationEnabled;
	public String guestPeopleEnabled;
	public String messagesEnabled;
	public String conversationsEnabled;
}
