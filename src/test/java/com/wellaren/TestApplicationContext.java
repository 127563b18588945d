/*
 * Points the missing folder at the app's cache folder before super.onCreate(), whose startup reads
 * it.
 */
package com.wellaren;

import com.wellaren.context.ApplicationContext;

/** The app as Robolectric hosts it: Robolectric gives it no native library folder, which the
 * image library's loader reads when the app starts. */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
		super.onCreate();
	}
}
