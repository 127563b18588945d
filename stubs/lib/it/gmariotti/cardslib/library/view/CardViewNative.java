/*
 * Stand-in for the card library's card view: shows a card as its header, then one view per row
 * from the card's row layout; a tap on a row calls that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return this.card;
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		a_2 list = (a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (list.header != null) {
			View header = inflater.inflate(list.header.layout, this, false);
			list.header.a(header);
			addView(header);
		}
		for (final a_2.c_2 row : list.rows) {
			View view = list.a(row, inflater.inflate(list.d(), this, false));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (row.listener != null)
						row.listener.a(row);
				}
			});
			addView(view);
		}
	}

	/** Replaces the card shown with a new one. */
	public void a(b_2 card) {
		setCard(card);
	}
}
