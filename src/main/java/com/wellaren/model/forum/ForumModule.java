/*
 * The first five fields come from AppConfig.parse. config, account and statistics stay null until
 * ForumManager sets them, and the checks below read those fields.
 */
package com.wellaren.model.forum;

/**
 * A forum module of the app: the settings the app owner gives it in the app config, and what has
 * been loaded from its forum.
 */
public class ForumModule {
	public long id;
	public String title;
	public String url;
	public boolean guestSearch;
	public boolean peopleDisabled;

	public ForumConfig config;
	public ForumAccount account;
	public ForumStatistics statistics;

	public boolean canGuestSearch() {
		return this.guestSearch;
	}

	public boolean isPeopleDisabled() {
		return this.peopleDisabled;
	}

	public boolean isSignedIn() {
		return this.account != null;
	}

	public boolean isMessageSupported() {
		// False until the forum config is loaded; messagesEnabled "1" gives true, while "0" or
		// null gives false.
		return this.config != null && "1".equals(this.config.messagesEnabled);
	}

	public boolean isConversationSupported() {
		return this.config != null && "1".equals(this.config.conversationsEnabled);
	}
}
