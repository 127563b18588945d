/*
 * Forum server stand-in, not part of the app: a small HTTP server that tests and the start run on
 * this machine. It does the forum's work on its own in-memory data (members, threads with posts,
 * private messages, conversations, who is signed in) and answers the app's form posts with JSON
 * {success, message, data}.
 */
package forum.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumServer {
	public boolean registrationEnabled = true;
	public boolean guestPeopleEnabled = true;
	public boolean messagesEnabled = true;
	public boolean conversationsEnabled = true;
	public int guestsOnline = 2;

	record Member(String id, String name, String password, String avatarUrl) {}
	record Post(String thread, Member author, String text) {}
	record Message(Member from, Member to, String subject) {}
	record Conversation(String title, Set<Member> members) {}

	final List<Member> members = new ArrayList<>();
	final List<Post> posts = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final List<Conversation> conversations = new ArrayList<>();
	final Set<Member> signedIn = new HashSet<>();
	private final HttpServer server;

	public ForumServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		Member alice = join("alice", "alice-pass", url() + "avatars/1.png");
		Member bob = join("bob", "bob-pass", null);
		Member carol = join("carol", "carol-pass", null);
		posts.add(new Post("Welcome to the forum", alice, "Hello everyone, introduce yourselves here."));
		posts.add(new Post("Welcome to the forum", bob, "Hi, I read the news here every day."));
		posts.add(new Post("Android tips", bob, "Turn on dark mode for reading at night."));
		posts.add(new Post("Android tips", alice, "Pull down to refresh the news."));
		posts.add(new Post("Release notes", alice, "Version 2 adds the forum."));
		messages.add(new Message(bob, alice, "Welcome aboard"));
		messages.add(new Message(carol, alice, "Meetup on Friday"));
		messages.add(new Message(alice, bob, "Thanks"));
		conversations.add(new Conversation("Forum rules", Set.of(alice, bob)));
		conversations.add(new Conversation("Moderators", Set.of(alice, carol)));
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private Member join(String name, String password, String avatarUrl) {
		Member member = new Member(String.valueOf(members.size() + 1), name, password, avatarUrl);
		members.add(member);
		return member;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		JSONObject reply;
		synchronized (this) {
			reply = answer(exchange.getRequestURI().getPath().substring(1), form);
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String action, Map<String, String> form) {
		String name = form.get("userName");
		Member byName = members.stream().filter(m -> m.name().equalsIgnoreCase(String.valueOf(name))).findFirst().orElse(null);
		Member member = byName != null && byName.password().equals(form.get("password")) ? byName : null;
		Member session = signedIn.contains(member) ? member : null;
		switch (action) {
		case "config":
			return ok(Map.of("registrationEnabled", flag(registrationEnabled), "guestPeopleEnabled", flag(guestPeopleEnabled),
					"messagesEnabled", flag(messagesEnabled), "conversationsEnabled", flag(conversationsEnabled)));
		case "signin":
			if (member == null)
				return fail("Wrong user name or password.");
			signedIn.add(member);
			Map<String, Object> account = new HashMap<>(Map.of("userId", member.id(), "userName", member.name()));
			account.put("avatarUrl", member.avatarUrl());
			return ok(account);
		case "signout":
			return signedIn.remove(member) ? ok(Map.of()) : fail("You are not signed in.");
		case "signup":
			if (!registrationEnabled)
				return fail("Registration is closed.");
			if (byName != null)
				return fail("The user name " + name + " is already taken.");
			if (name == null || form.get("password") == null)
				return fail("A user name and a password are needed.");
			join(name, form.get("password"), null);
			return ok(Map.of());
		case "statistics":
			Set<String> threads = new LinkedHashSet<>();
			Set<Member> active = new HashSet<>();
			posts.forEach(p -> { threads.add(p.thread()); active.add(p.author()); });
			return ok(Map.of("totalThreads", threads.size(), "totalPosts", posts.size(), "totalMembers", members.size(),
					"activeMembers", active.size(), "totalOnline", signedIn.size() + guestsOnline, "guestOnline", guestsOnline));
		case "search":
			String query = form.getOrDefault("query", "").toLowerCase();
			Set<String> found = new LinkedHashSet<>();
			posts.stream().filter(p -> (p.thread() + "\n" + p.text()).toLowerCase().contains(query)).forEach(p -> found.add(p.thread()));
			return items(found.stream().map(t -> Map.of("title", t)).toList());
		case "members":
			if (!guestPeopleEnabled && session == null)
				return fail("Sign in to see the members.");
			return items(members.stream().map(m -> Map.of("name", m.name())).toList());
		case "profile":
			Member shown = members.stream().filter(m -> m.id().equals(form.get("userId"))).findFirst().orElse(null);
			if (shown == null)
				return fail("No such member.");
			return items(List.of(Map.of("name", shown.name(), "posts", posts.stream().filter(p -> p.author() == shown).count())));
		case "messages":
			if (!messagesEnabled || session == null)
				return fail(messagesEnabled ? "Sign in to read your messages." : "Messages are turned off.");
			return items(messages.stream().filter(m -> m.to() == session)
					.map(m -> Map.of("from", m.from().name(), "subject", m.subject())).toList());
		case "conversations":
			if (!conversationsEnabled || session == null)
				return fail(conversationsEnabled ? "Sign in to read your conversations." : "Conversations are turned off.");
			return items(conversations.stream().filter(c -> c.members().contains(session))
					.map(c -> Map.of("title", c.title())).toList());
		default:
			return fail("Unknown action " + action + ".");
		}
	}

	private static String flag(boolean on) {
		return on ? "1" : "0";
	}

	private static JSONObject items(List<?> items) {
		return ok(Map.of("items", items));
	}

	private static JSONObject ok(Map<String, ?> data) {
		return new JSONObject(Map.of("success", true, "data", new JSONObject(data)));
	}

	private static JSONObject fail(String message) {
		return new JSONObject(Map.of("success", false, "message", message));
	}
}
