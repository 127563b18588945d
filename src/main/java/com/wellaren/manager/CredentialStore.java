/*
 * Keeps each module's user name and password in a private SharedPreferences file, keyed by the
 * module id. Reads give null when nothing was stored.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The user name and password kept for each forum module; null clears them.
 */
public class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		this.preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumModule module) {
		// Module id 1 uses the keys user_name_1 and password_1.
		return this.preferences.getString("user_name_" + module.id, null);
	}

	public String getPassword(ForumModule module) {
		return this.preferences.getString("password_" + module.id, null);
	}

	public void setUserName(ForumModule module, String userName) {
		// apply writes to disk in the background, while the new value can be read at once.
		this.preferences.edit().putString("user_name_" + module.id, userName).apply();
	}

	public void setPassword(ForumModule module, String password) {
		this.preferences.edit().putString("password_" + module.id, password).apply();
	}
}
