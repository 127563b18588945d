/*
 * Parses the JSON text of assets/config.json into a theme and an ordered list of ForumModule
 * objects. The order of Forums is the drawer order.
 */
package com.wellaren.model;

import com.wellaren.model.forum.ForumModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app config shipped in assets/config.json: the theme and the forum modules.
 */
public class AppConfig {
	public ThemeConfig Theme = new ThemeConfig();
	public List<ForumModule> Forums = new ArrayList<ForumModule>();

	public static class ThemeConfig {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}

	public static AppConfig parse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		AppConfig config = new AppConfig();
		// Theme and both colours are required: getJSONObject and getString throw JSONException
		// when one is missing.
		config.Theme.PrimaryBgColor = json.getJSONObject("Theme").getString("PrimaryBgColor");
		config.Theme.ActionBarBgColor = json.getJSONObject("Theme").getString("ActionBarBgColor");
		JSONArray forums = json.getJSONArray("Forums");
		for (int i = 0; i < forums.length(); i++) {
			JSONObject forum = forums.getJSONObject(i);
			ForumModule module = new ForumModule();
			// id, title and url are required for every module.
			module.id = forum.getLong("id");
			module.title = forum.getString("title");
			module.url = forum.getString("url");
			// Optional flags: an absent key reads as false.
			module.guestSearch = forum.optBoolean("guestSearch");
			module.peopleDisabled = forum.optBoolean("peopleDisabled");
			config.Forums.add(module);
		}
		return config;
	}
}
