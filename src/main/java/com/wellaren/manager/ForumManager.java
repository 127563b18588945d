/*
 * Wraps each forum's HTTP API. Every public call goes through post, which sends the held
 * credentials plus any extra fields as a form body to the module's url with the action name
 * appended. It reads back a JSON reply holding success, message and data. Sign-in, config and
 * statistics results are written back onto the shared ForumModule objects, and list replies become
 * display rows. One credential pair is held for all modules.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.common.ServiceResult;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Talks to the modules' forums over HTTP: each call posts form fields, the held user name and
 * password among them, and gets back JSON {success, message, data}.
 */
public class ForumManager {
	/**
	 * One pair serves every module; a null value is left out of every request body.
	 */
	public String userName;
	public String password;
	private final List<ForumModule> modules;

	public ForumManager(List<ForumModule> modules) {
		this.modules = modules;
	}

	/**
	 * A linear scan that returns the first match. An unknown id gives null, and a later module
	 * with a duplicate id is never found.
	 */
	public ForumModule getModule(long id) {
		for (ForumModule module : this.modules) {
			if (module.id == id)
				return module;
		}
		return null;
	}

	public boolean hasCredentials() {
		return this.userName != null && this.password != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void loadConfig(long id) {
		ServiceResult<JSONObject> reply = post(id, "config");
		// A successful reply means post found the module, so getModule below is not null. On
		// failure the module keeps its old config.
		if (reply.success) {
			ForumConfig config = new ForumConfig();
			config.registrationEnabled = text(reply.data, "registrationEnabled");
			config.guestPeopleEnabled = text(reply.data, "guestPeopleEnabled");
			config.messagesEnabled = text(reply.data, "messagesEnabled");
			config.conversationsEnabled = text(reply.data, "conversationsEnabled");
			getModule(id).config = config;
		}
	}

	/** Signs in with the held credentials; with none held it tries nothing. */
	public ServiceResult<ForumAccount> signIn(long id) {
		// This failure carries no message, so list screens show no toast for it.
		if (!hasCredentials())
			return new ServiceResult<ForumAccount>(false, null, null);
		ServiceResult<JSONObject> reply = post(id, "signin");
		ForumAccount account = null;
		if (reply.success) {
			account = new ForumAccount();
			account.userName = text(reply.data, "userName");
			account.userId = text(reply.data, "userId");
			account.avatarUrl = text(reply.data, "avatarUrl");
			// Only a success replaces the account; a failed sign-in leaves any earlier account on
			// the module.
			getModule(id).account = account;
		}
		return new ServiceResult<ForumAccount>(reply.success, account, reply.message);
	}

	/** Registers the held credentials as a new member. */
	public ServiceResult<JSONObject> signUp(long id) {
		return post(id, "signup");
	}

	public boolean signOut(long id) {
		return post(id, "signout").success;
	}

	/** Sets the module up: its config loaded and its statistics no longer null. */
	public void initializeModule(long id) {
		ForumModule module = getModule(id);
		// Loads only while config is null, so clearing it forces a reload; a failed load leaves it
		// null.
		if (module.config == null)
			loadConfig(id);
		if (module.statistics == null)
			module.statistics = new ForumStatistics();
	}

	public ServiceResult<ForumStatistics> getStatistics(long id) {
		ServiceResult<JSONObject> reply = post(id, "statistics");
		if (!reply.success)
			return new ServiceResult<ForumStatistics>(false, null, reply.message);
		ForumStatistics statistics = new ForumStatistics();
		statistics.totalThreads = figure(reply.data, "totalThreads");
		statistics.totalPosts = figure(reply.data, "totalPosts");
		statistics.totalMembers = figure(reply.data, "totalMembers");
		statistics.activeMembers = figure(reply.data, "activeMembers");
		statistics.totalOnline = figure(reply.data, "totalOnline");
		statistics.guestOnline = figure(reply.data, "guestOnline");
		getModule(id).statistics = statistics;
		return new ServiceResult<ForumStatistics>(true, statistics, reply.message);
	}

	/** The titles of the threads whose title or posts contain the query. */
	public ServiceResult<List<String>> search(long id, String query) {
		return rows(post(id, "search", "query", query), "%s", "title");
	}

	public ServiceResult<List<String>> getMembers(long id) {
		return rows(post(id, "members"), "%s", "name");
	}

	public ServiceResult<List<String>> getProfile(long id, String userId) {
		return rows(post(id, "profile", "userId", userId), "%s: %s posts", "name", "posts");
	}

	/** The signed-in member's private messages: sender and subject. */
	public ServiceResult<List<String>> getMessages(long id) {
		return rows(post(id, "messages"), "%s: %s", "from", "subject");
	}

	public ServiceResult<List<String>> getConversations(long id) {
		return rows(post(id, "conversations"), "%s", "title");
	}

	private static String text(JSONObject data, String key) {
		// isNull covers both a missing key and JSON null. Otherwise optString turns a number 1
		// into "1", which matches ForumConfig's strings.
		return data.isNull(key) ? null : data.optString(key);
	}

	private static Long figure(JSONObject data, String key) {
		// A missing or null value gives null rather than optLong's 0, so an absent figure differs
		// from a zero one.
		return data.isNull(key) ? null : data.optLong(key);
	}

	/** One row for each item of the reply's list, its fields put into the format. */
	private static ServiceResult<List<String>> rows(ServiceResult<JSONObject> reply, String format, String... keys) {
		if (!reply.success)
			return new ServiceResult<List<String>>(false, null, reply.message);
		List<String> rows = new ArrayList<String>();
		// A reply with no items array gives an empty list that still counts as success.
		JSONArray items = reply.data.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			Object[] values = new Object[keys.length];
			// A key absent from an item gives null, which %s prints as null. For example, name x
			// and posts 3 with "%s: %s posts" give "x: 3 posts".
			for (int k = 0; k < keys.length; k++)
				values[k] = items.optJSONObject(i).opt(keys[k]);
			rows.add(String.format(format, values));
		}
		return new ServiceResult<List<String>>(true, rows, reply.message);
	}

	/** Posts the fields, and the held credentials, to the forum; any failure is success false. */
	private ServiceResult<JSONObject> post(long id, String action, String... fields) {
		try {
			StringBuilder body = new StringBuilder();
			// Fields are name, value pairs; the credentials go first, then the call's own fields.
			String[] credentials = { "userName", this.userName, "password", this.password };
			for (String[] pairs : new String[][] { credentials, fields }) {
				for (int i = 0; i < pairs.length; i += 2) {
					// A null value drops its pair. With no credentials held and the query news,
					// the body is just query=news&, trailing & included.
					if (pairs[i + 1] != null)
						body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
				}
			}
			// The action is appended straight to url, so url must end where the action name
			// begins.
			HttpURLConnection connection = (HttpURLConnection) new URL(getModule(id).url + action).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// The whole reply is read as one token; an empty body throws and is caught below.
			JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			JSONObject data = reply.optJSONObject("data");
			// getBoolean throws when success is absent, which ends as a failure. A missing data
			// object becomes an empty one, so callers can read keys from it.
			return new ServiceResult<JSONObject>(reply.getBoolean("success"), data != null ? data : new JSONObject(),
					reply.optString("message", null));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return new ServiceResult<JSONObject>(false, null, ex.getMessage());
		}
	}
}
