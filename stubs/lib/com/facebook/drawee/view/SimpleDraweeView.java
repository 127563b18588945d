/*
 * Stand-in for the image library's image view: a request for a drawable shows that drawable; a
 * URL is kept in the controller, not downloaded.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
	private c_2.Controller controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public c_2.Controller getController() {
		return this.controller;
	}

	public void setController(c_2.Controller controller) {
		this.controller = controller;
		if (controller.request != null && controller.request.resId != 0)
			setImageResource(controller.request.resId);
	}
}
