/*
 * Runs the launcher end to end. Nothing is printed until both waits pass, so the output and the
 * screenshot show the loaded forum card and the avatar.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.chin.news.update.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: the launcher under Robolectric against the forum stand-in; prints what the
 * account tab shows and writes a screenshot to target/start.png.
 */
public class Start extends ForumTestBase {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Reports the app window as visible to its view root before the waits, so view work that
		// depends on visibility can run.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		CardViewNative accountCard = activity.findViewById(R.id.card_account);
		CardViewNative forumCard = activity.findViewById(R.id.card_forum);
		// Waits for the forum card first and then the avatar, so the printed texts and the image
		// include both.
		waitFor(() -> forumCard.getVisibility() == View.VISIBLE);
		SimpleDraweeView avatar = accountCard.findViewById(R.id.card_header_ico);
		waitFor(() -> avatar.getHierarchy().hasImage());
		System.out.println("Forum at " + server.url() + "\nAccount card: " + texts(accountCard)
				+ "\nForum card: " + texts(forumCard));
		View screen = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view, so the bitmap matches the window. A zero
		// width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The first draw starts the avatar's fade-in; the second shows it faded in.
		screen.draw(new Canvas(bitmap));
		// Advances the looper's simulated clock instead of sleeping, so the animation's timed
		// steps run before the second draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and opening it fails if the target folder
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
