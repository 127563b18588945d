/*
 * Base for Robolectric tests that run the app against a local ForumServer. Before each test a
 * fresh server starts, and the first configured forum module is pointed at it. After the test the
 * server stops. Subclasses drive the UI and use waitFor to pump the main looper until a condition
 * holds. They read or tap cards through texts and tap, which both expect a header view followed by
 * one view per row.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chin.news.update.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;

import forum.standin.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the forum stand-in on this machine and points the app's forum address at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	protected ForumServer server;
	protected ApplicationContext app;
	protected ForumModule module;

	@Before
	public void startForum() throws Exception {
		// Port 0 lets the system choose a free port, and url() reports the port actually bound, so
		// parallel runs do not clash.
		server = new ForumServer(0);
		server.start();
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		module = app.config.Forums.get(0);
		// Changes the shared app config, so every request the app makes for this module during the
		// test goes to this server.
		module.url = server.url();
	}

	@After
	public void stopForum() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background tasks do their work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs queued main-looper tasks, so results that background work posts back are
			// applied before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Fails the test once about 10 seconds have passed, instead of looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The card's header title, then each row's label and value. */
	protected static List<String> texts(CardViewNative card) {
		List<String> texts = new ArrayList<String>();
		if (card.getChildCount() == 0)
			return texts;
		texts.add(((TextView) card.findViewById(R.id.card_header_title)).getText().toString());
		for (int i = 1; i < card.getChildCount(); i++) {
			TextView value = (TextView) card.getChildAt(i).findViewById(R.id.row_value);
			// A row labelled Threads with value 3 gives "Threads 3"; a row with an empty value
			// gives just its label.
			texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText()
					+ (value.length() > 0 ? " " + value.getText() : ""));
		}
		return texts;
	}

	protected static void tap(CardViewNative card, String label) {
		// Starts at 1 to skip the header. Only the first row whose label matches exactly is
		// clicked.
		for (int i = 1; i < card.getChildCount(); i++) {
			View row = card.getChildAt(i);
			if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}
}
