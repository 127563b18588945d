/*
 * Filled by ForumManager.getStatistics. initializeModule also sets an all-null instance, so a
 * module's statistics are not left null.
 */
package com.wellaren.model.forum;

/**
 * The forum's figures; each is null when the forum gives none.
 */
public class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
