/*
 * Shows forum statistics for one module as a single card with a list of label and value rows,
 * reloading them off the main thread. The fragment reads the module id from its arguments, looks
 * the module up through the application's forum manager, and starts a LoadStatisticsTask. The task
 * fetches the statistics, first initializing the module when it has none, then builds StatisticRow
 * entries that StatisticsCard turns into row and header cards. The refresh menu item and a
 * returning activity result both start a new task. The theme's PrimaryBgColor value "DARK" picks
 * the dark layouts everywhere, and any other value picks the light ones.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.StatisticRow;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.common.ServiceResult;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.chin.news.update.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that must be created with an arguments bundle holding ARG_MODULE_ID; a missing bundle
 * makes getArguments() return null and onActivityCreated throw, while a missing key yields module
 * id 0.
 */
public final class StatisticsFragment extends Fragment {
    /**
     * Module whose statistics are shown, read from the arguments in onActivityCreated before any
     * task runs.
     */
    protected long moduleId;
    /**
     * Latest load task; the refresh item checks its status so that only one refresh-started load
     * runs at a time.
     */
    private LoadStatisticsTask statisticsTask;
    protected ApplicationContext appContext;
    /**
     * Looked up once per onActivityCreated; its statistics field decides whether loadStatistics
     * initializes the module before fetching.
     */
    private ForumModule forumModule;
    /**
     * Card view inside the activity's hierarchy; it stays hidden until a load produces at least
     * one row.
     */
    private CardViewNative statisticsCard;
    /**
     * Shown instead of the card when a load fails or returns no usable values.
     */
    private TextView emptyView;

    public StatisticsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // The application context is cast to ApplicationContext because config and forumManager
        // are read from it throughout the fragment and its inner classes.
        this.appContext = (ApplicationContext)this.getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null root, so the layout's own parameters decide its size; a theme color
        // other than "DARK" falls back to the light layout.
        return this.appContext.config.Theme.PrimaryBgColor.equals("DARK") ? inflater.inflate(R.layout.forum_statistics_dark, null) : inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.forumModule = this.appContext.forumManager.getModule(this.moduleId);
        // Views are looked up through the activity rather than the fragment view, so they must be
        // in the activity's hierarchy by the time onActivityCreated runs.
        this.statisticsCard = (CardViewNative)this.getActivity().findViewById(R.id.card_statistics_stats);
        // Both views start hidden so that only the progress bar shows until onPostExecute decides
        // which one to reveal.
        this.statisticsCard.setVisibility(View.GONE);
        this.emptyView = (TextView)this.getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);
        this.statisticsTask = new LoadStatisticsTask();
        this.statisticsTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            int contrastColor = ColorUtils.getContrastColor(Color.parseColor(this.appContext.config.Theme.ActionBarBgColor));
            // A white contrast color gets the white icon
            // and any other color gets the black one. A config color that Color.parseColor rejects
            // is logged and the icon from the menu resource stays.
            if(contrastColor == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when there is no task or the last one has finished; while
                // a task is still running the case falls through to default and the tap does
                // nothing.
                if(this.statisticsTask == null || this.statisticsTask.status == BaseAsyncTask.Status.FINISHED) {
                    this.statisticsTask = new LoadStatisticsTask();
                    this.statisticsTask.execute();
                    break;
                }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 reloads without checking whether a task is running, unlike the refresh
        // item, so two loads can overlap and each one updates the views when it finishes.
        if(requestCode == 111) {
            this.statisticsTask = new LoadStatisticsTask();
            this.statisticsTask.execute();
        }

    }


    /**
     * Background load of the module statistics: onPreExecute shows the progress bar,
     * doInBackground fetches, and onPostExecute fills or hides the card and fades the progress bar
     * out.
     */
    private class LoadStatisticsTask extends BaseAsyncTask {
        private LoadStatisticsTask() {
        }

        /**
         * Returns null when any exception occurs, including a null forumModule, and onPostExecute
         * treats that like a failed result.
         */
        private ServiceResult<ForumStatistics> loadStatistics() {
            ServiceResult<ForumStatistics> result = null;

            try {
                // A module with no statistics yet is initialized first, so that getStatistics has
                // data to return.
                if(StatisticsFragment.this.forumModule.statistics == null) {
                    StatisticsFragment.this.appContext.forumManager.initializeModule(StatisticsFragment.this.moduleId);
                }

                result = StatisticsFragment.this.appContext.forumManager.getStatistics(StatisticsFragment.this.moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            try {
                // getView() can be null if the fragment has no view yet; the resulting exception
                // is logged and the load still runs.
                ProgressBar progressBar = (ProgressBar)StatisticsFragment.this.getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected Object doInBackground() {
            return loadStatistics();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object resultObject) {
            // The object is either the ServiceResult from loadStatistics or null, so the cast
            // never sees another type.
            ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>)resultObject;
            // Skips all view work once the fragment is detached, since getString and getActivity
            // need an attached fragment.
            if(StatisticsFragment.this.isAdded()) {
                if(result != null && result.success && result.data != null) {

                    // The default DecimalFormat groups digits by the device locale, so 1234567
                    // becomes "1,234,567" in an English locale.
                    DecimalFormat df = new DecimalFormat();

                    List<StatisticRow> statistics= new ArrayList<StatisticRow>();

                    // Each null count is skipped, and rows appear in a fixed order: threads,
                    // posts, members, active members, total online, guests online. With only
                    // totalPosts and totalOnline set, the list holds two rows.
                    if(result.data.totalThreads != null) {
                        StatisticRow item = new StatisticRow();
                        item.label = StatisticsFragment.this.getString(R.string.total_threads);
                        item.value = df.format(result.data.totalThreads);
                        statistics.add(item);
                    }

                    if(result.data.totalPosts != null) {
                        StatisticRow item = new StatisticRow();
                        item.label = StatisticsFragment.this.getString(R.string.total_posts);
                        item.value = df.format(result.data.totalPosts);
                        statistics.add(item);
                    }

                    if(result.data.totalMembers != null) {
                        StatisticRow item = new StatisticRow();
                        item.label = StatisticsFragment.this.getString(R.string.total_members);
                        item.value = df.format(result.data.totalMembers);
                        statistics.add(item);
                    }

                    if(result.data.activeMembers != null) {
                        StatisticRow item = new StatisticRow();
                        item.label = StatisticsFragment.this.getString(R.string.active_members);
                        item.value = df.format(result.data.activeMembers);
                        statistics.add(item);
                    }

                    if(result.data.totalOnline != null) {
                        StatisticRow item = new StatisticRow();
                        item.label = StatisticsFragment.this.getString(R.string.total_online);
                        item.value = df.format(result.data.totalOnline);
                        statistics.add(item);
                    }

                    if(result.data.guestOnline != null) {
                        StatisticRow item = new StatisticRow();
                        item.label = StatisticsFragment.this.getString(R.string.guest_online);
                        item.value = df.format(result.data.guestOnline);
                        statistics.add(item);
                    }


                    // A successful call whose counts are all null still leaves the list empty and
                    // shows the empty view.
                    if(statistics.size() > 0) {
                        StatisticsCard statisticsCard = new StatisticsCard(StatisticsFragment.this.appContext);
                        statisticsCard.statistics = statistics;
                        statisticsCard.w();

                        // The first successful load attaches the card with setCard; once a card is
                        // attached, later loads hand the new card to a instead.
                        if (StatisticsFragment.this.statisticsCard.getCard() == null) {
                            StatisticsFragment.this.statisticsCard.setCard(statisticsCard);
                        } else {
                            StatisticsFragment.this.statisticsCard.a(statisticsCard);
                        }


                        StatisticsFragment.this.statisticsCard.setVisibility(View.VISIBLE);
                        StatisticsFragment.this.emptyView.setVisibility(View.GONE);
                    }else{
                        StatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
                        StatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null or unsuccessful result, or one without data, hides the card; the
                    // server message is shown only when it is non-empty.
                    StatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
                    StatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);

                    if(result != null && result.message != null && result.message.length() > 0) {
                        Toast.makeText(StatisticsFragment.this.getActivity(), result.message, Toast.LENGTH_LONG).show();
                    }
                }

                // The fade-out runs on both the success and failure paths, so the progress bar
                // shown in onPreExecute is hidden in either case while the view exists.
                try {
                    if(StatisticsFragment.this.getView() != null) {
                        ProgressBar progressBar = (ProgressBar)StatisticsFragment.this.getView().findViewById(R.id.progress);
                        Animation fadeOutAnimation = AnimationUtils.loadAnimation(StatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
                        // The bar is set to GONE only when the animation ends, so it fades instead
                        // of vanishing at once.
                        fadeOutAnimation.setAnimationListener(new ProgressHideListener(progressBar));
                        progressBar.startAnimation(fadeOutAnimation);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

        }

    }

    /**
     * Hides the given progress bar when the animation it is attached to ends.
     */

    final class ProgressHideListener implements Animation.AnimationListener {

        /**
         * Bar captured at animation setup; onAnimationEnd hides this instance, not a fresh lookup.
         */
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Card built from the statistics list: c creates one row per StatisticRow, a(child, view)
     * binds each row, a() builds the header, and d picks the row layout by theme.
     */
    public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        /**
         * Must be set before the card builds its rows, because c iterates it without a null check.
         */
        List<StatisticRow> statistics;
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cardItems;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // The list is rebuilt on each call, so rows always match the current statistics list.
            this.cardItems = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            for(StatisticRow row : statistics) {
                StatisticsRowCard rowCard = new StatisticsRowCard(this);
                rowCard.label = row.label;
                rowCard.value = row.value;
                // Every row gets the same list icon; only label and value differ.
                rowCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
                this.cardItems.add(rowCard);
            }

            return this.cardItems;
        }

        @Override
        protected void b() {
            this.a(false);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            StatisticsHeaderCard headerCard = new StatisticsHeaderCard(this.v);
            headerCard.A = StatisticsFragment.this.getString(R.string.statistics);
            return headerCard;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 child, View view) {
            TextView rowLabel = (TextView)view.findViewById(R.id.row_label);
            TextView rowValue = (TextView)view.findViewById(R.id.row_value);
            ImageView icon = (ImageView)view.findViewById(R.id.icon);

            final StatisticsRowCard rowCard = (StatisticsRowCard)child;

            rowLabel.setText(rowCard.label);

            // Long values are shortened for the row
            if (rowCard.value.length() > 20) {
                // A 25-character value shows its first 19 characters plus "...", 22 characters in
                // all, while a value of exactly 20 characters is shown whole.
                rowValue.setText(rowCard.value.substring(0, 19) + "...");
            } else {
                rowValue.setText(rowCard.value);
            }

            icon.setImageResource(rowCard.iconRes);
            // Tints the row icon with a fixed color at alpha 200 of 255, so it is slightly
            // translucent on both themes.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public int d() {
            return appContext.config.Theme.PrimaryBgColor.equals("DARK") ? R.layout.forum_statistics_cardwithlist_item_dark : R.layout.forum_statistics_cardwithlist_item_light;
        }


        /**
         * Row holding an already formatted label and value; tapping it toasts the full value,
         * which includes any part the row cut off after 19 characters.
         */
        public final class StatisticsRowCard extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowCard(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
                        StatisticsRowCard clickedRow = (StatisticsRowCard)listObject;
                        // The application context is used for the toast, so it still works when
                        // the row is tapped after the activity reference has changed.
                        Toast.makeText(StatisticsFragment.this.appContext, clickedRow.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * Header whose title is the A field, set to the statistics string in a(), and whose
         * optional icon comes from iconUrl.
         */
        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public void a(View view) {
                if(view != null) {
                    SimpleDraweeView headerIcon = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                    if(headerIcon != null) {
                        // A null or empty iconUrl hides the icon view entirely instead of leaving
                        // a blank space.
                        if(TextUtils.isEmpty(this.iconUrl)) {
                            headerIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the current controller as the old one lets Fresco reuse
                                // it when the header view is bound again.
                                headerIcon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.iconUrl)).build())
                                        .setTapToRetryEnabled(false).setOldController(headerIcon.getController()).build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    TextView headerTitle = (TextView)view.findViewById(R.id.card_header_title);
                    if(headerTitle != null) {
                        headerTitle.setText(this.A);
                        // The title color follows the same "DARK" check as the layouts, so the
                        // title contrasts with the chosen background.
                        if(StatisticsFragment.this.appContext.config.Theme.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(StatisticsFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(StatisticsFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                }
            }
        }
    }
}
