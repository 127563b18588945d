/*
 * Stand-in for the image library's request builder, under the name the app calls: a request for
 * a URI or for a drawable resource. The request is the built builder itself.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
	public final Uri uri;
	public final int resId;

	private b_2(Uri uri, int resId) {
		this.uri = uri;
		this.resId = resId;
	}

	public static b_2 a(Uri uri) {
		return new b_2(uri, 0);
	}

	public static b_2 a(int resId) {
		return new b_2(null, resId);
	}

	public b_2 a() {
		return this;
	}
}
