/*
 * Drives MainActivity's account tab, and the forum screens it opens, under Robolectric against the
 * server, app and module from ForumTestBase. open() builds a fresh MainActivity each time, so that
 * load picks up any earlier changes to server flags, module state, stored credentials or the
 * theme. Tests clear module.config or module.account first, so the forum config and session are
 * fetched again. Card items are compared as lists of their texts, and the screens a card starts
 * are built and read row by row.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chin.news.update.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.forum.account.AccountFragment;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AccountFragmentTest extends ForumTestBase {
	private MainActivity main;

	private CardViewNative accountCard() {
		return main.findViewById(R.id.card_account);
	}

	private CardViewNative forumCard() {
		return main.findViewById(R.id.card_forum);
	}

	private void open() throws InterruptedException {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric adds the window as not visible to the user; images load only in a shown one.
		main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		// The forum card turning visible is the sign that the tab finished its load.
		waitFor(() -> forumCard().getVisibility() == View.VISIBLE);
	}

	/**
	 * Stores credentials only; they take effect when the next load restores the session. The
	 * password is the name plus -pass, which the server accepts, as the sign-in test shows.
	 */
	private void signInAs(String userName) {
		app.credentialStore.setUserName(module, userName);
		app.credentialStore.setPassword(module, userName + "-pass");
	}

	private void waitForAccount(String... texts) throws InterruptedException {
		waitFor(() -> texts(accountCard()).equals(asList(texts)));
	}

	/** Starts the screen the intent names and gives the rows it lists. */
	private List<String> screen(Intent intent) throws Exception {
		// The class comes from the intent's component, so any ForumListActivity subclass can be
		// read.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		ListView list = screen.findViewById(R.id.list);
		// ForumListActivity sets the empty view only in show, so either condition means the load
		// ended; a failed load returns no rows.
		waitFor(() -> list.getAdapter() != null || list.getEmptyView() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		return rows;
	}

	/**
	 * Compares the image request held by the view's controller with one built from the expected
	 * request.
	 */
	private static boolean requests(SimpleDraweeView view, ImageRequest request) {
		return ((PipelineDraweeController) view.getController())
				.isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(request).build());
	}

	private Intent opened(String label) {
		// People and Statistics sit on the forum card and the rest on the account card; the
		// started intent is taken from the application's shadow.
		tap(label.matches("People|Statistics") ? forumCard() : accountCard(), label);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void guestSeesTheItemsTheForumAllowsInTheTheme() throws Exception {
		open();
		// With the default server flags, a guest gets both sign-in items and the People item.
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(accountCard()));
		assertEquals(asList("Forum", "People", "Statistics"), texts(forumCard()));

		server.registrationEnabled = false;
		server.guestPeopleEnabled = false;
		// Clearing config makes initializeModule fetch it again, so the next open reads the
		// changed flags.
		module.config = null;
		app.config.Theme.PrimaryBgColor = "DARK";
		open();
		assertEquals(asList("Account", "Sign in"), texts(accountCard()));
		assertEquals(asList("Forum", "Statistics"), texts(forumCard()));
		// With PrimaryBgColor set to DARK, the card title takes R.color.theme_dark_title.
		assertEquals(main.getResources().getColor(R.color.theme_dark_title),
				((TextView) accountCard().findViewById(R.id.card_header_title)).getCurrentTextColor());
	}

	@Test
	public void storedCredentialsRestoreTheSession() throws Exception {
		server.guestPeopleEnabled = false;
		signInAs("alice");
		open();
		// guestPeopleEnabled off hides People only from guests, so it stays for a signed-in
		// member.
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(accountCard()));
		assertEquals(asList("Forum", "People", "Statistics"), texts(forumCard()));
		SimpleDraweeView avatar = accountCard().findViewById(R.id.card_header_ico);
		// The avatar is requested from the server's avatars path.
		assertTrue(requests(avatar, ImageRequest.fromUri(server.url() + "avatars/1.png")));

		server.messagesEnabled = false;
		server.conversationsEnabled = false;
		module.config = null;
		module.account = null;
		// Drops the loaded config, the account and the held pair, so the next open signs in afresh
		// from the store as another member.
		app.forumManager.setCredentials(null, null);
		signInAs("bob");
		open();
		assertEquals(asList("bob", "Profile", "Sign out"), texts(accountCard()));
		SimpleDraweeView defaultAvatar = accountCard().findViewById(R.id.card_header_ico);
		// This member gets the bundled default avatar resource rather than a server URL.
		assertTrue(requests(defaultAvatar,
				ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()));
		// The image actually loads only because open made the window visible.
		waitFor(() -> defaultAvatar.getHierarchy().hasImage());
	}

	private void submit(Activity screen, String userName, String password) {
		((EditText) screen.findViewById(R.id.user_name)).setText(userName);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.submit).performClick();
	}

	@Test
	public void signInChecksThePasswordAndStoresTheCredentials() throws Exception {
		open();
		tap(accountCard(), "Sign in");
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		// Built from the started intent, so the screen gets ARG_MODULE_ID.
		Activity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();

		submit(signIn, "alice", "");
		// The empty password is caught before any task runs, so the toast is there at once.
		assertEquals("Enter a user name and a password", ShadowToast.getTextOfLatestToast());
		submit(signIn, "alice", "wrong");
		waitFor(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signIn.isFinishing());
		// A refused sign-in leaves no account on the module.
		assertFalse(module.isSignedIn());

		submit(signIn, "alice", "alice-pass");
		waitFor(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("alice-pass", app.credentialStore.getPassword(module));
		// Delivers the result as for request code 3, so MainActivity rebuilds the drawer and the
		// tab reloads.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitForAccount("alice", "Messages", "Conversations", "Profile", "Sign out");
		assertEquals("Forum (alice)", ((ListView) main.findViewById(R.id.drawer)).getAdapter().getItem(0));
	}

	@Test
	public void signUpRegistersANewMemberAndSignsIn() throws Exception {
		open();
		tap(accountCard(), "Sign up");
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		Activity signUp = Robolectric.buildActivity(ForumSignUpActivity.class, started.intent).setup().get();

		submit(signUp, "Bob", "secret");
		// The sign-up failure is returned as is, so the forum's message for a taken name is shown.
		waitFor(() -> "The user name Bob is already taken.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signUp.isFinishing());

		submit(signUp, "dave", "dave-pass");
		waitFor(signUp::isFinishing);
		// Success saves the new member's credentials just as a sign-in does.
		assertEquals("dave", app.credentialStore.getUserName(module));
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitForAccount("dave", "Messages", "Conversations", "Profile", "Sign out");
		assertEquals(asList("alice", "bob", "carol", "dave"), screen(opened("People")));
	}

	@Test
	public void signOutAsksThenDropsTheAccountEverywhere() throws Exception {
		signInAs("alice");
		open();
		tap(accountCard(), "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A wait whose condition holds at once, before checking that cancelling changed nothing.
		waitFor(() -> true);
		assertTrue(module.isSignedIn());
		assertEquals("alice", app.credentialStore.getUserName(module));

		tap(accountCard(), "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForAccount("Account", "Sign in", "Sign up");
		assertNull(app.credentialStore.getUserName(module));
		// Sign-out clears the stored name and the pair held by the manager.
		assertNull(app.forumManager.password);
		assertEquals("Forum", ((ListView) main.findViewById(R.id.drawer)).getAdapter().getItem(0));
		// The forum ended the session: only its guests are online.
		assertEquals(Long.valueOf(2), app.forumManager.getStatistics(module.id).data.totalOnline);

		// The account tab may be hosted by an activity other than MainActivity.
		signInAs("alice");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new AccountFragment();
		// Uses the same arguments as the tab in main, so this one targets the same module.
		fragment.setArguments(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments());
		// commitNow adds the fragment at once, so its card can be looked up on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		CardViewNative card = host.findViewById(R.id.card_account);
		waitFor(() -> texts(card).contains("Sign out"));
		tap(card, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> texts(card).equals(asList("Account", "Sign in", "Sign up")));
	}

	@Test
	public void refreshReloadsTheCardsOnceAtATime() throws Exception {
		open();
		signInAs("alice");
		// loadTask is private, so reflection is used to read which task is running.
		Field loadTask = AccountFragment.class.getDeclaredField("loadTask");
		loadTask.setAccessible(true);
		Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		Object running = loadTask.get(fragment);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// A second refresh during a load keeps the running task instead of starting another.
		assertSame(running, loadTask.get(fragment));
		// signInAs ran after open, so only the refresh can have brought in the signed-in items.
		waitForAccount("alice", "Messages", "Conversations", "Profile", "Sign out");
	}

	@Test
	public void searchFollowsTheRulesAndOpensTheResults() throws Exception {
		open();
		Menu menu = shadowOf(main).getOptionsMenu();
		MenuItem search = menu.findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_refresh_white_24dp,
				shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		// Submitting the query starts the search screen with the module id and the query as
		// extras.
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("news", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("news", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
		assertEquals(asList("Welcome to the forum", "Android tips"), screen(intent));

		module.guestSearch = false;
		open();
		assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		app.config.Theme.ActionBarBgColor = "#FFEB3B";
		signInAs("alice");
		open();
		search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		// #FFEB3B is a light bar colour (brightness about 220.9 by ColorUtils' formula), and the
		// test expects the black icon on it.
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
	}

	@Test
	public void theCardsOpenTheForumsScreens() throws Exception {
		signInAs("alice");
		open();
		assertEquals(asList("bob: Welcome aboard", "carol: Meetup on Friday"), screen(opened("Messages")));
		assertEquals(asList("Forum rules", "Moderators"), screen(opened("Conversations")));
		Intent profile = opened("Profile");
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		// The profile screen is titled by ARG_USER_NAME and lists a single "name: N posts" row.
		assertEquals(asList("alice: 3 posts"), screen(profile));
		assertEquals(asList("alice", "bob", "carol"), screen(opened("People")));
		// The statistics screen is checked only for the module id it is started with.
		assertEquals(1, opened("Statistics").getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("Settings",
				Robolectric.buildActivity(ForumSettingsActivity.class).setup().get().getTitle().toString());

		// Without a session the forum refuses the messages: the empty view and its message.
		module.account = null;
		// Ends the session on the server, so the next messages request fails.
		app.forumManager.signOut(module.id);
		assertEquals(asList(), screen(new Intent(app, ForumMessageActivity.class).putExtra("ARG_MODULE_ID", module.id)));
		assertEquals("Sign in to read your messages.", ShadowToast.getTextOfLatestToast());
	}
}
