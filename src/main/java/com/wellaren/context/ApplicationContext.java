/*
 * Sets up the app-wide state once per process: it configures the image library, parses the bundled
 * config, and creates the ForumManager and CredentialStore that every screen reads from this
 * object.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.AppConfig;

import java.util.Scanner;

public class ApplicationContext extends Application {
	public AppConfig config;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		// The image library keeps images in Java memory and decodes them without its native code.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment()
				.setNativeCodeDisabled(true).build());
		try {
			// The \A delimiter makes the whole asset one token; an empty or unparsable file ends
			// in the exception below.
			this.config = AppConfig.parse(new Scanner(getAssets().open("config.json"), "UTF-8")
					.useDelimiter("\\A").next());
		} catch (Exception ex) {
			throw new IllegalStateException("assets/config.json cannot be read", ex);
		}
		// The manager keeps this same list, so the module state it loads is what config.Forums
		// shows.
		this.forumManager = new ForumManager(this.config.Forums);
		this.credentialStore = new CredentialStore(this);
	}
}
