/*
 * Stand-in for the image library's controller builder, under the name the app calls. The
 * controller it builds holds the image request for a SimpleDraweeView to show.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
	private b_2 request;

	public static final class Controller {
		public final b_2 request;

		Controller(b_2 request) {
			this.request = request;
		}
	}

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	public c_2 a(boolean tapToRetry) {
		return this;
	}

	public c_2 a(Controller oldController) {
		return this;
	}

	public Controller c() {
		return new Controller(this.request);
	}
}
