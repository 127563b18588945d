/*
 * Stand-in for the card library's card (it.gmariotti.cardslib), under the name the app calls;
 * no registry serves that name. Only the members the app uses.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context v;

	public b_2(Context context) {
		this.v = context;
	}
}
