/*
 * Stand-in for the card library's card with a list of rows, under the name the app calls.
 * Subclasses give the header (a()), set the card up (b()), give the rows (c()), the row layout
 * (d()) and fill each row view (a(row, view)); w() builds the card from them.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public i header;
	public List<c_2> rows;
	public boolean flag;

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract int d();

	public abstract View a(c_2 row, View view);

	public void a(boolean flag) {
		this.flag = flag;
	}

	public void w() {
		this.header = a();
		b();
		this.rows = c();
	}

	/** A row of the list. */
	public static class c_2 {
		public d_2 listener;
	}

	/** A row made with its parent card; a(d_2) sets what a tap on it calls. */
	public static class a_3 extends c_2 {
		public a_3(b_2 parentCard) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	/** What a tap on a row calls. */
	public interface d_2 {
		void a(c_2 row);
	}
}
