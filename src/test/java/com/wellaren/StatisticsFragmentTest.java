/*
 * Checks the forum statistics screen opened for the module that points at the local server. It
 * covers a reachable server, an unreachable one, and reloads. Each test sets the server's figures
 * before or between loads. It then waits on the card's texts, since the figures arrive only after
 * background work posts back to the main looper.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.chin.news.update.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.StatisticsFragment;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class StatisticsFragmentTest extends ForumTestBase {
	/**
	 * Set by open(), so each test must call open() before card() or any other use of host.
	 */
	private ForumStatisticsActivity host;

	private CardViewNative card() {
		return host.findViewById(R.id.card_statistics_stats);
	}

	private void open() {
		// Passes the id of the module that startForum pointed at the server.
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", module.id);
		host = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheForumsFiguresInOrderAndTheFullValueOnTap() throws Exception {
		server.guestsOnline = 12345;
		open();
		waitFor(() -> card().getVisibility() == View.VISIBLE);
		// These trace to the server's data: 3 distinct thread titles, 5 posts, 3 members and 2
		// distinct authors. Online is nobody signed in plus 12,345 guests, shown with a grouping
		// comma.
		assertEquals(asList("Statistics", "Threads 3", "Posts 5", "Members 3", "Active members 2", "Online 12,345",
				"Guests online 12,345"), texts(card()));
		assertEquals(View.GONE, host.findViewById(R.id.empty).getVisibility());
		tap(card(), "Guests online");
		assertEquals("12,345", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreachableForumShowsTheEmptyViewAndWhy() throws Exception {
		// Stopping the server before open makes the first request fail, and the toast carries the
		// connection error text.
		server.stop();
		open();
		waitFor(() -> host.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, card().getVisibility());
		assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshAndResult111ReloadOneAtATime() throws Exception {
		open();
		waitFor(() -> texts(card()).contains("Guests online 2"));
		Fragment fragment = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Reads the fragment's private task field by reflection, to check whether a second refresh
		// starts a new task.
		Field task = StatisticsFragment.class.getDeclaredField("statisticsTask");
		task.setAccessible(true);

		server.guestsOnline = 5;
		shadowOf(host).clickMenuItem(R.id.menu_refresh);
		Object running = task.get(fragment);
		shadowOf(host).clickMenuItem(R.id.menu_refresh);
		// A refresh while one load is running keeps the same task instead of starting another.
		assertSame(running, task.get(fragment));
		waitFor(() -> texts(card()).contains("Guests online 5"));

		server.guestsOnline = 7;
		// Request code 111 reloads the figures, as the wait for 7 shows.
		fragment.onActivityResult(111, 0, null);
		waitFor(() -> texts(card()).contains("Guests online 7"));
	}
}
