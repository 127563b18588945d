/*
 * Stand-in for the card library's card header, under the name the app calls: the layout it
 * inflates, its title A, and a(View) that fills the inflated view.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	protected Context context;
	public int layout;
	public String A;

	public i(Context context, int innerLayout) {
		this.context = context;
		this.layout = innerLayout;
	}

	public void a(View view) {
	}
}
