/*
 * Shows a forum module's account screen as two cards: one with account actions that depend on
 * sign-in state, and one with forum-wide links. When the activity is created, a load task runs. It
 * loads the module config if it is absent. If there is no account, it gives the forum manager
 * credentials from the credential store and signs in. Its post-execute step then builds fresh
 * cards from the module state and fades out the progress bar. The refresh menu item, a result with
 * request code 111, and the sign-out task each start that same load again, and card taps launch
 * other forum activities carrying the module id.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.chin.news.update.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners itself, so the action view wired up in onCreateOptionsMenu
 * reports submits, text changes and close events straight back to this fragment.
 */
public final class AccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Looked up from the activity in onActivityCreated and kept hidden until the first load
	 * attaches a card.
	 */
	private CardViewNative forumCard;
	private CardViewNative accountCard;
	/**
	 * Cast from the activity's application context in onCreate; supplies theme config, the forum
	 * manager and the credential store to every other method.
	 */
	protected ApplicationContext appContext;
	/**
	 * Fetched once by moduleId; both cards read its sign-in state and config each time they are
	 * rebuilt, so a reload reflects any change made since.
	 */
	private ForumModule forumModule;
	/**
	 * The most recent load; the refresh item checks its status so repeated taps during a load do
	 * not stack loads.
	 */
	private AccountLoadTask loadTask;
	/**
	 * Read from the ARG_MODULE_ID argument and passed on as the same extra to every activity this
	 * screen launches.
	 */
	protected long moduleId;

	private SearchView searchView;
	/**
	 * Stays null until the options menu is built; onQueryTextSubmit collapses it after starting a
	 * search.
	 */
	protected MenuItem searchItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and neither refresh nor search
		// appears.
		setHasOptionsMenu(true);

		// Must be set here, because onCreateView reads the theme from it immediately afterwards.
		this.appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The theme match is an exact, case-sensitive string compare, so any value other than
		// "DARK" selects the light layout.
		if (this.appContext.config.Theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// check arguments
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");

		// init data
		this.forumModule = this.appContext.forumManager.getModule(this.moduleId);

		// init views
		this.accountCard = (CardViewNative) getActivity().findViewById(
				R.id.card_account);
		// The cards stay hidden until AccountLoadTask's post-execute step attaches content and
		// makes them visible, so an empty card frame is never shown.
		this.accountCard.setVisibility(View.GONE);

		this.forumCard = (CardViewNative) getActivity().findViewById(
				R.id.card_forum);
		this.forumCard.setVisibility(View.GONE);

		// The load starts only after forumModule and both card views are set, because its
		// post-execute step writes into those views and the cards read the module.
		this.loadTask = new AccountLoadTask();
		this.loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
			this.searchItem = menu.findItem(R.id.menu_search);
			// Search is hidden unless the host is MainActivity and either guests may search or the
			// user is signed in. For example, guest search off and signed out gives hidden; signed
			// in inside MainActivity gives shown.
			if ((!this.forumModule.canGuestSearch() && !this.forumModule.isSignedIn())
					|| !(getActivity() instanceof MainActivity)) {
				this.searchItem.setVisible(false);
			} else {
				this.searchItem.setVisible(true);
				this.searchView = (SearchView) this.searchItem.getActionView();
				// This inner catch means a failure while configuring the search view is only
				// logged; the icon tinting below still runs.
				try {
					this.searchView.setIconifiedByDefault(true);
					this.searchView.setQueryHint(getString(R.string.search_hint));
					// The searchable configuration is looked up for the host activity's component,
					// so it comes from that activity's declaration rather than from the fragment.
					SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						ComponentName componentName = getActivity()
								.getComponentName();
						SearchableInfo searchInfo = searchManager
								.getSearchableInfo(componentName);
						this.searchView.setSearchableInfo(searchInfo);
					}

					this.searchView.setOnQueryTextListener(this);
					this.searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Color.parseColor throws on an unparsable string; the outer catch logs it, and
				// the menu keeps the icons from the inflated resource.
				int color = Color.parseColor(this.appContext.config.Theme.ActionBarBgColor);
				int contrastColor = ColorUtils.getContrastColor(color);

				// White icons are chosen only when the contrast helper returns exactly white; any
				// other result gives black icons. Icons are set only in this branch, so when
				// search is hidden the refresh icon stays as inflated.
				if (contrastColor == Color.WHITE) {
					menuRefresh
							.setIcon(R.drawable.ic_refresh_white_24dp);
					this.searchItem
							.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					menuRefresh
							.setIcon(R.drawable.ic_refresh_black_24dp);
					this.searchItem
							.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only if none exists or the last one finished, so taps made while
			// loading are ignored.
			if (this.loadTask == null
					|| this.loadTask.status == BaseAsyncTask.Status.FINISHED) {
				this.loadTask = new AccountLoadTask();
				this.loadTask.execute();
			}
			break;

		default:
			break;
		}

		// The superclass result is returned even after a refresh, so this method never reports the
		// item as consumed on its own.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload; results with any other code are ignored here.
		if (requestCode == 111) {
			this.loadTask = new AccountLoadTask();
			this.loadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		// Returning false leaves the SearchView's default close handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query and module id travel as extras, and ForumSearchActivity reads them under these
		// exact keys.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", this.moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		// Collapsing after launch closes the search box, so it is not still open when the user
		// comes back.
		searchItem.collapseActionView();
		// Returning true marks the submit as handled, so the SearchView does not also fire its own
		// search intent.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

	// /////////////////////////////////////////////////////
	final class HideProgressListener implements Animation.AnimationListener {
		/**
		 * The bar whose visibility is switched off once the fade animation ends.
		 */
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// A fade animation alone leaves the view laid out and visible again afterwards, so
			// GONE at the end is what actually removes the progress bar.
			progressBar.setVisibility(View.GONE);
		}

	}

	// ///////////////////////////////////////////////////'
	private final class SignOutTask extends BaseAsyncTask {
		private boolean succeeded;

		@Override
		protected void onPostExecute(Object result) {
			try {
				// The rebuild is skipped if the fragment was detached while signing out, since
				// getString and the views would no longer be usable.
				if (AccountFragment.this.isAdded()) {
					// signOut has run and the held credentials are cleared, so a reload now shows
					// the signed-out items instead of signing straight back in.
					AccountFragment.this.loadTask = new AccountLoadTask();
					AccountFragment.this.loadTask.execute();
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		@Override
		protected Object doInBackground() {

			// Asks the manager to sign this module out, then nulls the manager's held user name
			// and password, so the reload that follows finds no credentials held in memory.
			this.succeeded = AccountFragment.this.appContext.forumManager
					.signOut(AccountFragment.this.moduleId);
			// clear the cached credentials
			ForumManager forumManager = AccountFragment.this.appContext.forumManager;
			forumManager.userName = null;
			forumManager.password = null;
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	// /////////////////////////////////////////////
	public final class ForumCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		/**
		 * Rebuilt from scratch by each c() call.
		 */
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// The header title is the forum string. iconUrl is not assigned here, so the header's
			// a(View) hides its icon.
			ForumCardHeader header = new ForumCardHeader(this.v);
			header.A = getString(R.string.forum);
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// A fresh list on every call keeps a rebuild from adding duplicate rows.
			this.items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			ForumModule module = AccountFragment.this.forumModule;
			// People appears only when the config is loaded, people is not disabled, and either
			// guests are allowed ("1" exactly, with null meaning no) or the user is signed in.
			// With a null config, the card has only Statistics.
			if (module.config != null
					&& !module.isPeopleDisabled()
					&& ((module.config.guestPeopleEnabled != null && module.config.guestPeopleEnabled
							.equals("1")) || module.isSignedIn())) {
				ForumCardItem item = new ForumCardItem(this);
				item.label = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;

				this.items.add(item);
			}

			// Statistics is added unconditionally, so this card always has at least one row.
			ForumCardItem item2 = new ForumCardItem(this);
			item2.label = getString(R.string.statistics);
			item2.action = "STATISTICS";
			item2.iconRes = R.drawable.ic_view_list_grey600_18dp;

			this.items.add(item2);

			return this.items;
		}

		public final class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {

			public String iconUrl;

			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// A null view is ignored, so nothing below has to check it.
				if (view == null)
					return;

				SimpleDraweeView imageView = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (imageView != null) {
					// A null or empty URL hides the icon instead of starting an image request.
					if (TextUtils.isEmpty(this.iconUrl)) {
						imageView.setVisibility(View.GONE);
					} else {
						try {
							// Passing the old controller lets Fresco reuse it for the new request;
							// a bad URI throws and is only logged, leaving the icon as it was.
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder
											.newBuilderWithSource(Uri.parse(this.iconUrl)).build())
									.setTapToRetryEnabled(false)
									.setOldController(imageView.getController()).build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				TextView title = (TextView) view
						.findViewById(R.id.card_header_title);
				if (title != null) {
					// Shows the text that ForumCard's a() assigned, coloured to match the theme.
					title.setText(this.A);
					if (AccountFragment.this.appContext.config.Theme.PrimaryBgColor
							.equals("DARK"))
						title.setTextColor(AccountFragment.this.appContext
								.getResources().getColor(
										R.color.theme_dark_title));
					else
						title.setTextColor(AccountFragment.this.appContext
								.getResources().getColor(
										R.color.theme_light_title));
				}

			}

		}

		/**
		 * A row's click listener is registered in its constructor and dispatches on the action
		 * string; an action with no matching branch does nothing.
		 */
		public final class ForumCardItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public String action;
			public int iconRes;

			public ForumCardItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
						ForumCardItem item = (ForumCardItem) card;

						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(
									AccountFragment.this.appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									AccountFragment.this.moduleId);
							AccountFragment.this.appContext
									.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(
									AccountFragment.this.appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									AccountFragment.this.moduleId);
							AccountFragment.this.appContext
									.startActivity(intent);
						}
					}
				});
			}
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 child, View view) {
			// Fills the row layout chosen by d() from the item's fields. The icon tint has alpha
			// 200 out of 255, so it is partly translucent.
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			ForumCardItem item = (ForumCardItem) child;
			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			// Selects the item row layout with the same exact "DARK" compare used for the fragment
			// layout.
			if (AccountFragment.this.appContext.config.Theme.PrimaryBgColor
					.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			return R.layout.forum_account_cardwithlist_item_light;
		}

	}

	/**
	 * Rows are chosen by sign-in state. For example, signed out with registration set to "1" gives
	 * Sign in and Sign up. Signed in, with messages supported but conversations not, gives
	 * Messages, Profile and Sign out.
	 */
	public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			AccountCardHeader header = new AccountCardHeader(this.v);

			// The user name and avatar are shown only when signed in with a non-empty user name.
			// Otherwise the title falls back to the generic account string and avatarUrl stays
			// null, so the header shows a default avatar.
			if (AccountFragment.this.forumModule.isSignedIn()) {
				if (!TextUtils
						.isEmpty(AccountFragment.this.forumModule.account.userName)) {
					header.A = AccountFragment.this.forumModule.account.userName;
					header.avatarUrl = AccountFragment.this.forumModule.account.avatarUrl;
				} else {
					header.A = getString(R.string.account);
				}
			} else {
				header.A = getString(R.string.account);
			}

			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// A fresh list on every call, so rebuilding after sign-in or sign-out never keeps rows
			// from the previous state.
			this.items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			// The order of these checks fixes the row order on screen.
			if (!AccountFragment.this.forumModule.isSignedIn()) {
				AccountCardItem item1 = new AccountCardItem(this);
				item1.label = getString(R.string.sign_in);
				item1.action = "SIGNIN";
				item1.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(item1);
			}

			if (!AccountFragment.this.forumModule.isSignedIn()) {
				// A null config or a null flag counts as registration disabled; only the exact
				// string "1" enables the sign-up row.
				boolean registrationEnabled = AccountFragment.this.forumModule.config != null
						&& AccountFragment.this.forumModule.config.registrationEnabled != null
						&& AccountFragment.this.forumModule.config.registrationEnabled.equals("1");
				if (registrationEnabled) {
					AccountCardItem item1 = new AccountCardItem(this);
					item1.label = getString(R.string.sign_up);
					item1.action = "SIGNUP";
					item1.iconRes = R.drawable.ic_person_grey600_18dp;
					this.items.add(item1);
				}
			}

			if (AccountFragment.this.forumModule.isSignedIn()
					&& AccountFragment.this.forumModule.isMessageSupported()) {
				AccountCardItem item1 = new AccountCardItem(this);
				item1.label = getString(R.string.messages);
				item1.action = "MESSAGE";
				item1.iconRes = R.drawable.ic_message_grey600_18dp;
				this.items.add(item1);
			}

			if (AccountFragment.this.forumModule.isSignedIn()
					&& AccountFragment.this.forumModule.isConversationSupported()) {
				AccountCardItem item1 = new AccountCardItem(this);
				item1.label = getString(R.string.conversations);
				item1.action = "CONVERSATION";
				item1.iconRes = R.drawable.ic_message_grey600_18dp;
				this.items.add(item1);
			}

			if (AccountFragment.this.forumModule.isSignedIn()) {
				AccountCardItem item1 = new AccountCardItem(this);
				item1.label = getString(R.string.profile);
				item1.action = "PROFILE";
				item1.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				this.items.add(item1);
			}

			if (AccountFragment.this.forumModule.isSignedIn()) {
				AccountCardItem item1 = new AccountCardItem(this);
				item1.label = getString(R.string.sign_out);
				item1.action = "SIGNOUT";
				item1.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(item1);
			}

			return this.items;
		}

		public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view == null)
					return;

				SimpleDraweeView imageView = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (imageView != null) {
					try {
						// With no avatar URL, a bundled default avatar that matches the theme is
						// loaded, so the icon is never left blank.
						if (TextUtils.isEmpty(this.avatarUrl)) {
							if (AccountFragment.this.appContext.config.Theme.PrimaryBgColor
									.equals("DARK")) {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(
												R.drawable.default_avatar_dark).build())
										.setTapToRetryEnabled(false)
										.setOldController(imageView.getController()).build());
							} else {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(
												R.drawable.default_avatar_light).build())
										.setTapToRetryEnabled(false)
										.setOldController(imageView.getController()).build());
							}
						} else {
							// Any exception while building a request, such as from a bad URI, is
							// logged by the catch below and the title is still set.
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder
											.newBuilderWithSource(Uri.parse(this.avatarUrl)).build())
									.setTapToRetryEnabled(false)
									.setOldController(imageView.getController()).build());
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}

				TextView title = (TextView) view
						.findViewById(R.id.card_header_title);
				if (title != null) {
					title.setText(this.A);
					if (AccountFragment.this.appContext.config.Theme.PrimaryBgColor
							.equals("DARK"))
						title.setTextColor(AccountFragment.this.appContext
								.getResources().getColor(
										R.color.theme_dark_title));
					else
						title.setTextColor(AccountFragment.this.appContext
								.getResources().getColor(
										R.color.theme_light_title));
				}
			}

		}

		public final class AccountCardItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public String action;
			public int iconRes;

			/**
			 * The listener is attached once in the constructor. It resolves the tapped row's
			 * action at click time, so each row's behaviour depends only on its action string.
			 */
			public AccountCardItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
						AccountCardItem item = (AccountCardItem) card;

						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(
									AccountFragment.this.appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									AccountFragment.this.moduleId);
							AccountFragment.this.appContext
									.startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(
									AccountFragment.this.appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									AccountFragment.this.moduleId);
							AccountFragment.this.appContext
									.startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(
									AccountFragment.this.appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									AccountFragment.this.moduleId);
							AccountFragment.this.appContext
									.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(
									AccountFragment.this.appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									AccountFragment.this.moduleId);
							AccountFragment.this.appContext
									.startActivity(intent);
						} else if (item.action.equals("PROFILE")) {
							// Profile opens only if the module is still signed in when tapped;
							// otherwise the tap does nothing.
							if (AccountFragment.this.forumModule.isSignedIn()) {
								Intent intent = new Intent(
										AccountFragment.this.appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID",
										AccountFragment.this.moduleId);
								intent.putExtra("ARG_USER_NAME",
										AccountFragment.this.forumModule.account.userName);
								intent.putExtra("ARG_USER_ID",
										AccountFragment.this.forumModule.account.userId);
								AccountFragment.this.appContext
										.startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(
									AccountFragment.this.appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									AccountFragment.this.moduleId);
							// Sign-in is started from the host activity with request code 3, and
							// sign-up below with code 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(
									AccountFragment.this.appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									AccountFragment.this.moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// A confirmation dialog guards sign-out; No has no listener, so it
							// only dismisses.
							new AlertDialog.Builder(getActivity())
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes),
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {

													// save
													AccountFragment.this.forumModule.account = null;
													// The stored user name and password are cleared on
													// the UI thread before SignOutTask starts, so any
													// later load reading the store gets nulls.
													AccountFragment.this.appContext.credentialStore
															.setUserName(AccountFragment.this.forumModule,
																	null);
													AccountFragment.this.appContext.credentialStore
															.setPassword(AccountFragment.this.forumModule,
																	null);

													// SignOutTask's post-execute step reloads the cards
													// once the sign-out has run.
													new SignOutTask()
															.execute();

													// The drawer is refreshed only when the host is
													// MainActivity.
													if (getActivity() instanceof MainActivity)
														((MainActivity) getActivity())
																.refreshDrawer();
												}
											})
									.setNegativeButton(getString(R.string.no),
											null).show();
						}
					}
				});
			}
		}

		/**
		 * Fills each row the same way as ForumCard's version, with the same translucent tint.
		 */
		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 child, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			AccountCardItem item = (AccountCardItem) child;
			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			// Selects the item row layout with the same exact "DARK" compare as the rest of the
			// screen.
			if (AccountFragment.this.appContext.config.Theme.PrimaryBgColor
					.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			return R.layout.forum_account_cardwithlist_item_light;
		}

	}

	// /////////////////////////////////////////////////////
	private final class AccountLoadTask extends BaseAsyncTask {

		@Override
		protected void onPostExecute(Object result) {
			// The result is not read here: after a failed restore, the cards are still built from
			// whatever state the module is in.
			if (AccountFragment.this.isAdded()) {
				AccountCard accountCard = new AccountCard(
						AccountFragment.this.appContext);
				accountCard.w();
				// On the first load the new card is attached with setCard; once the view already
				// holds a card, the replacement goes through the view's a(...) call instead.
				if (AccountFragment.this.accountCard.getCard() == null) {
					AccountFragment.this.accountCard.setCard(accountCard);
				} else {
					AccountFragment.this.accountCard.a(accountCard);
				}
				AccountFragment.this.accountCard.setVisibility(View.VISIBLE);

				ForumCard forumCard = new ForumCard(
						AccountFragment.this.appContext);
				forumCard.w();
				if (AccountFragment.this.forumCard.getCard() == null) {
					AccountFragment.this.forumCard.setCard(forumCard);
				} else {
					AccountFragment.this.forumCard.a(forumCard);
				}
				AccountFragment.this.forumCard.setVisibility(View.VISIBLE);

				try {
					// getView can be null once the view is torn down, and then the fade is
					// skipped.
					if (getView() != null) {
						ProgressBar progressBar = (ProgressBar) getView()
								.findViewById(R.id.progress);

						Animation animationFadeOut = AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.fade_out_fast);
						animationFadeOut
								.setAnimationListener(new HideProgressListener(
										progressBar));
						// The fade runs first, and HideProgressListener sets the bar to GONE when
						// it ends.
						progressBar.startAnimation(animationFadeOut);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected Object doInBackground() {

			return restoreSession();
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Loads the module config if it is missing. Then, if there is no account, it puts stored
		 * credentials into the manager only when the manager holds none, and signs in. The result
		 * is true if nothing threw, even if signIn did not produce an account, and false after
		 * logging an exception.
		 */
		private Boolean restoreSession() {
			try {
				if (AccountFragment.this.forumModule.config == null) {
					AccountFragment.this.appContext.forumManager
							.loadConfig(AccountFragment.this.moduleId);
				}

				// account
				if (AccountFragment.this.forumModule.account == null) {
					// Credentials already held by the manager win over stored ones; the store is
					// read only when the manager reports none.
					if (!AccountFragment.this.appContext.forumManager.hasCredentials()) {
						String username = AccountFragment.this.appContext.credentialStore
								.getUserName(AccountFragment.this.forumModule);
						String password = AccountFragment.this.appContext.credentialStore
								.getPassword(AccountFragment.this.forumModule);
						AccountFragment.this.appContext.forumManager.setCredentials(username,
								password);
					}
					// signIn is called even when the store returned null credentials; its outcome
					// shows up only through the module's state.
					AccountFragment.this.appContext.forumManager
							.signIn(AccountFragment.this.moduleId);
				}
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			try {
				// A missing view makes this throw; the exception is logged, and the load still
				// goes ahead without showing the bar.
				ProgressBar progressBar = (ProgressBar) getView()
						.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}
}
