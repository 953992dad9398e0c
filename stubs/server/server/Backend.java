/*
 * Stand-in for the app's server, Constants.RootUrl (http://www.paintbox.example/artbox/), which
 * can't be had. It is a small JDK HTTP server on a free loopback port that the JVM's proxy
 * settings point at; it answers every path the app calls from a JSON data file loaded at start
 * and from what the app sends (users, sessions, favourites, wishes, uploads, feedback). It is not
 * the real server: it knows only what the app's own code shows of it.
 *
 * Data file: one JSON object, one array per kind of record. The keys of each kind (the models'
 * Gson field names follow these; other keys are the server's own):
 *   users       id, username, password, nickname, headimg, studio, belong   (User; password is never answered)
 *   sessions    sessionid, userid                                            (login and register add one)
 *   infos       id, title, cover, views, content                             (Information: the topic feed)
 *   news        id, title, cover, views, type, content                       (Information: art-exam and studio news)
 *   ads         id, title, cover, type, content                              (AdMode)
 *   photos      id, name, des, views, type, ... (the Photo keys)             (Photo)
 *   albums      name, cover, des, imgnum, type, images                       (GalleryImg)
 *   colleges    the College keys, locationId (province code), introduct and major (the two text pages)
 *   studios     id, name, type, cover, province, year, stunum, address, phone, views, locationId,
 *               introduct, major, images, excellentWorks                     (Studio)
 *   eadresses, exams, majors, offers, intros, bizIntros
 *               id, title, sid (the school's or studio's id), content        (UniversityForm)
 *   wishes      id, uname, content, cdateString, bg, pid                     (BlessWall; newest first)
 *   pushes      id, title, cdateString, cuserid, content                     (PushMsg)
 *   favourites  userid, kind (school, studio, info or file), id
 *   feedbacks   feedback, contact, cdateString
 * "images" and "excellentWorks" hold photo ids; answers give the Photo records in their place.
 * Picture bytes (phone/idownload.do, phone/adownload.do ?fileid=) are the uploaded file with that
 * id, else a small solid-colour PNG made from the id.
 *
 * A path is routed by its last two segments, so "artbox//phone/x.do" and any root reach it; a path
 * that ends in a name/value pair (".../id/q1") by the two before it, with that pair as a parameter.
 * GET and POST are alike; parameters come from the query, a url-encoded body or a multipart body.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class Backend {

	/** One answer: status, content type and body. */
	private record Answer(int status, String type, byte[] body) {
	}

	/** A file part of a multipart body. */
	private record Upload(String type, byte[] bytes) {
	}

	/** The parameters and uploaded files of one request. */
	private record Req(Map<String, String> params, Map<String, Upload> files) {
		String get(String name) {
			return params.get(name);
		}

		boolean has(String name) {
			return params.get(name) != null && !params.get(name).isEmpty();
		}
	}

	private static final Gson GSON = new Gson();

	private final JsonObject db;
	private final Map<String, Function<Req, Answer>> routes = new HashMap<>();
	private final Map<String, Upload> files = new HashMap<>();
	private final HttpServer http;
	private int uploadCount;

	/** Starts the server on the data file and points the JVM's HTTP proxy at it. */
	public static Backend start(Path dataFile) throws IOException {
		return startJson(Files.readString(dataFile, StandardCharsets.UTF_8));
	}

	/** Starts the server on data given as a JSON string (the data-file format). */
	public static Backend startJson(String json) throws IOException {
		Backend backend = new Backend(JsonParser.parseString(json).getAsJsonObject());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		System.clearProperty("http.nonProxyHosts");
		return backend;
	}

	private Backend(JsonObject data) throws IOException {
		db = data;
		table();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** A copy of the records of one kind as they are now. */
	public synchronized JsonArray records(String kind) {
		return list(kind).deepCopy();
	}

	/** Stops the server and clears the proxy settings that point at it. */
	public void stop() {
		String port = String.valueOf(port());
		http.stop(0);
		if (port.equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The paths, one answer shape each. */
	private void table() {
		// ---- studio room, collected rooms, hot professions, question library, album images
		// Kinds: studios (as above, plus topalbumid: the banner's album id, circleid: the circle whose
		// posts the room shows); posts (the MainForumItem keys: id, type, title, content, subtime,
		// praiseNum, commentNum, display, imgs [{id, url}], user {id, username}, circle {id, title});
		// albums (as above, plus id); hotProfs and questionLib (id, title, content: its page). An image's url is its file id.
		// Lists answer {"data": [...], "cursor": the next page's cursor, "0" at the end}; the cursor
		// is an offset (from "0"), num the page size (10 by default).
		// A photo id as an ImageMode: id, url (the file id of its picture), desc.
		Function<JsonElement, JsonObject> image = id -> {
			JsonObject photo = find("photos", id.getAsString());
			JsonObject out = new JsonObject();
			out.addProperty("id", id.getAsString());
			out.addProperty("url", id.getAsString());
			out.addProperty("desc", photo == null ? "" : str(photo, "des"));
			return out;
		};
		// studioId: {"data": the studio as a StudioMode, its pictures as imgs, its circle's posts as posts}, or {}
		routes.put("phone/room.do", r -> {
			JsonObject studio = find("studios", r.get("studioId"));
			JsonObject out = new JsonObject();
			if (studio == null) {
				return json(out);
			}
			JsonObject room = new JsonObject();
			String[] keys = {"id=id", "name=name", "starttime=year", "scale=stunum", "address=address", "tel=phone",
					"popularity=views", "desc=introduct", "topalbumid=topalbumid", "circleid=circleid"};
			for (String key : keys) {
				room.addProperty(key.split("=")[0], str(studio, key.split("=")[1]));
			}
			JsonArray imgs = new JsonArray();
			if (studio.has("images")) {
				studio.getAsJsonArray("images").forEach(id -> imgs.add(image.apply(id)));
			}
			room.add("imgs", imgs);
			JsonArray posts = new JsonArray();
			for (JsonElement e : list("posts")) {
				JsonObject post = e.getAsJsonObject();
				if (!str(studio, "circleid").isEmpty() && post.has("circle")
						&& str(post.getAsJsonObject("circle"), "id").equals(str(studio, "circleid"))) {
					posts.add(stamped(post));
				}
			}
			room.add("posts", posts);
			out.add("data", room);
			return json(out);
		});
		// uid (the user's id), cursor, num: the studios the user collected, as listed above
		routes.put("phone/collectRooms.do", r -> {
			JsonObject user = find("users", r.get("uid"));
			List<JsonObject> found = new ArrayList<>();
			for (String id : user == null ? new ArrayList<String>() : favouriteIds(user, "studio")) {
				if (find("studios", id) != null) {
					found.add(find("studios", id));
				}
			}
			return json(cursorPage(r, found));
		});
		routes.put("phone/hotProfs.do", r -> json(cursorPage(r, select("hotProfs", new String[0], r))));
		routes.put("phone/questionLib.do", r -> json(cursorPage(r, select("questionLib", new String[0], r))));
		// albumid: {"data": the album's pictures as ImageMode}
		routes.put("phone/albumImages.do", r -> {
			JsonObject album = find("albums", r.get("albumid"));
			JsonArray images = new JsonArray();
			if (album != null && album.has("images")) {
				album.getAsJsonArray("images").forEach(id -> images.add(image.apply(id)));
			}
			JsonObject out = new JsonObject();
			out.add("data", images);
			return json(out);
		});
		// ---- end of the studio-room block
		// {"state": any rows, "total": matches, "rows": [...]}
		rows("phone/infos.do", "infos");
		rows("phone/newsList.do", "news", "type=type");
		rows("phone/adwares.do", "ads", "type=type");
		rows("phone/wish.do", "wishes");
		rows("phone/pnewsList.do", "pushes");
		rows("phone/eadress.do", "eadresses");
		rows("phone/offerList.do", "offers", "sid=sid");
		rows("intro/introList.do", "intros", "sid=sid");
		rows("bizIntro/introList.do", "bizIntros", "bizId=sid");
		// {"data": {<name>: [...], "total": matches}}
		data("school/qlist.do", "colleges", "collegeList", "locationId=locationId", "pname~name");
		data("studio/qlist.do", "studios", "studiosList", "locationId=locationId", "pname~name");
		data("phone/albums.do", "albums", "data", "type=type");
		data("exam/examList.do", "exams", "list", "sid=sid", "ename~title");
		data("major/majorList.do", "majors", "list");
		// {"code": "1" saved, "01" already saved, "02" log in again, "0" no such record}
		favourite("phone/cSchool.do", "school", "schoolid");
		favourite("phone/cStudio.do", "studio", "studioid");
		favourite("phone/cInfo.do", "info", "infoid");
		favourite("phone/cFile.do", "file", "fileid");
		// {"code": "1", "data": {<name>: [...]}} or {"code": "02"}
		favourites("phone/getCSchool.do", "school", "schools");
		favourites("phone/getCStudio.do", "studio", "studios");
		favourites("phone/getCInfo.do", "info", "infos");
		favourites("phone/getCFile.do", "file", "images");
		// HTML pages made from one record
		detail("phone/infoContent.do", "beanid", r -> "content", "infos", "news");
		detail("phone/newsDetail.do", "beanid", r -> "content", "news", "infos");
		detail("phone/adwareContent.do", "beanid", r -> "content", "ads");
		detail("phone/eadressContent.do", "beanid", r -> "content", "eadresses");
		detail("exam/examDetail.do", "examId", r -> "content", "exams");
		detail("major/majorDetail.do", "majorId", r -> "content", "majors");
		detail("phone/offerDetail.do", "beanid", r -> "content", "offers");
		detail("intro/introDetail.do", "beanid", r -> "content", "intros");
		detail("bizIntro/introDetail.do", "introId", r -> "content", "bizIntros");
		detail("school/detailText.action", "collegeId", r -> "3".equals(r.get("type")) ? "major" : "introduct", "colleges");
		detail("studio/detailText.action", "studioId", r -> "3".equals(r.get("type")) ? "major" : "introduct", "studios");
		detail("studio/intro", "studioid", r -> "introduct", "studios");
		detail("college/examDetail", "id", r -> "content", "questionLib");
		detail("college/specDetail", "id", r -> "content", "hotProfs");
		// picture bytes
		routes.put("phone/idownload.do", this::download);
		routes.put("phone/adownload.do", this::download);
		// users and what they send
		routes.put("phone/phoneLogin.do", this::login);
		routes.put("phone/addUser.do", this::register);
		routes.put("phone/editUser.do", this::editUser);
		routes.put("phone/upload.do", this::upload);
		routes.put("phone/acount.do", this::count);
		routes.put("phone/awish.do", this::wish);
		routes.put("phone/feedback.do", this::feedback);
		views("school/addSViews.do", "colleges", "sid");
		views("studio/updateViews.do", "studios", "studioId");
		// ---- forum. Kinds, each with the keys its model reads:
		//   circles    id, title, desc                                          (CircleMode, the circle header)
		//   posts      id, type, title, content, subtime, pv, praiseNum, commentNum, shareNum, display,
		//              circle {id, title}, user {id, username, photo}, imgs [{id, url}]   (MainForumItem, Forum)
		//   replies    id, postId, content, subtime, user, imgs, origcomment {content}, origuser {username}  (ReplyMode)
		//   questions  id, username, uphoto, desc, subtime, score, marked, user {id, ...}, imgs  (MainQuestionItem)
		// Each answered post, reply and question carries timeStamp, the server's time (as subtime).
		// An image's url is its file id (a picture of phone/idownload.do). Lists page by cursor (the
		// offset, "0" first) and num, and answer {"data": [...], "cursor": the next offset, or "0" at the end}.
		// posts.do gives a circle's posts (circleId) or else the posts of the user uid.
		routes.put("phone/posts.do", r -> json(cursorPage(r, stamped(r.has("circleId") ? owned("posts", "circle", r.get("circleId"))
				: owned("posts", "user", r.get("uid"))))));
		routes.put("phone/questions.do", r -> json(cursorPage(r, stamped(owned("questions", "user", r.get("uid"))))));
		routes.put("phone/replies.do", r -> {
			JsonObject out = cursorPage(r, stamped(owned("replies", "postId", r.get("postId"))));
			JsonObject post = find("posts", r.get("postId"));
			out.add("post", post == null ? null : stamped(post));
			return json(out);
		});
		routes.put("phone/circle.do", r -> {
			JsonObject out = new JsonObject();
			out.add("data", find("circles", r.get("circleId")));
			return json(out);
		});
		routes.put("phone/addPost.do", this::addPost);
		routes.put("phone/addReply.do", this::addReply);
	}

	/** A copy of the record with timeStamp: the server's time now. */
	private static JsonObject stamped(JsonObject rec) {
		JsonObject copy = rec.deepCopy();
		copy.addProperty("timeStamp", now());
		return copy;
	}

	private static List<JsonObject> stamped(List<JsonObject> records) {
		List<JsonObject> out = new ArrayList<>();
		records.forEach(rec -> out.add(stamped(rec)));
		return out;
	}

	/** The records of a kind whose key (or the id of the object under it: circle, user) is this id. */
	private List<JsonObject> owned(String kind, String key, String id) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : list(kind)) {
			JsonObject rec = e.getAsJsonObject();
			String value = rec.has(key) && rec.get(key).isJsonObject() ? str(rec.getAsJsonObject(key), "id") : str(rec, key);
			if (value.equals(id)) {
				found.add(rec);
			}
		}
		return found;
	}

	/** One page from the offset in cursor, num long, and the next cursor ("0" when none is left). */
	private JsonObject cursorPage(Req r, List<JsonObject> found) {
		JsonObject out = new JsonObject();
		int from = Math.min(found.size(), r.has("cursor") ? Integer.parseInt(r.get("cursor")) : 0);
		int to = Math.min(found.size(), from + (r.has("num") ? Integer.parseInt(r.get("num")) : 10));
		out.add("data", array(found.subList(from, to)));
		out.addProperty("cursor", to < found.size() ? String.valueOf(to) : "0");
		return out;
	}

	/** sessionid, circleId, title, content and files file0, file1, ...: the post goes first; code "1", "02" log in again, "0" a field or the circle missing. */
	private Answer addPost(Req r) {
		JsonObject user = user(r);
		JsonObject circle = find("circles", r.get("circleId"));
		if (user == null) {
			return code("02");
		}
		if (circle == null || !r.has("title") || !r.has("content")) {
			return code("0");
		}
		JsonObject post = new JsonObject();
		post.addProperty("id", nextId("posts"));
		post.addProperty("type", "0");
		post.addProperty("title", r.get("title"));
		post.addProperty("content", r.get("content"));
		post.addProperty("subtime", now());
		post.addProperty("pv", "0");
		post.addProperty("praiseNum", "0");
		post.addProperty("commentNum", "0");
		post.addProperty("shareNum", "0");
		JsonObject brief = new JsonObject();
		brief.addProperty("id", str(circle, "id"));
		brief.addProperty("title", str(circle, "title"));
		post.add("circle", brief);
		post.add("user", author(user));
		post.add("imgs", uploads(r));
		JsonArray ordered = new JsonArray();
		ordered.add(post);
		ordered.addAll(list("posts"));
		db.add("posts", ordered);
		return code("1");
	}

	/** sessionid, postId (or only the commentId answered), content and files: the reply goes last and the post counts it. */
	private Answer addReply(Req r) {
		JsonObject user = user(r);
		JsonObject comment = find("replies", r.get("commentId"));
		JsonObject post = find("posts", r.has("postId") || comment == null ? r.get("postId") : str(comment, "postId"));
		if (user == null) {
			return code("02");
		}
		if (post == null || !r.has("content")) {
			return code("0");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("id", nextId("replies"));
		reply.addProperty("postId", str(post, "id"));
		reply.addProperty("content", r.get("content"));
		reply.addProperty("subtime", now());
		reply.add("user", author(user));
		reply.add("imgs", uploads(r));
		if (comment != null) {
			JsonObject orig = new JsonObject();
			orig.addProperty("content", str(comment, "content"));
			reply.add("origcomment", orig);
			JsonObject origUser = new JsonObject();
			origUser.addProperty("username", str(comment.getAsJsonObject("user"), "username"));
			reply.add("origuser", origUser);
		}
		list("replies").add(reply);
		int count = str(post, "commentNum").matches("\\d+") ? Integer.parseInt(str(post, "commentNum")) : 0;
		post.addProperty("commentNum", String.valueOf(count + 1));
		return code("1");
	}

	/** A user as a post or reply shows them: id, username (the nickname), photo. */
	private static JsonObject author(JsonObject user) {
		JsonObject out = new JsonObject();
		out.addProperty("id", str(user, "id"));
		out.addProperty("username", str(user, "nickname"));
		out.addProperty("photo", str(user, "headimg"));
		return out;
	}

	/** Stores the request's files file0, file1, ... and gives them as images {id, url}. */
	private JsonArray uploads(Req r) {
		JsonArray imgs = new JsonArray();
		for (int i = 0; r.files().containsKey("file" + i); i++) {
			String id = "upload" + (++uploadCount);
			files.put(id, r.files().get("file" + i));
			JsonObject img = new JsonObject();
			img.addProperty("id", id);
			img.addProperty("url", id);
			imgs.add(img);
		}
		return imgs;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		Map<String, Upload> uploads = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, uploads);
		} else {
			form(new String(body, StandardCharsets.UTF_8), params);
		}
		List<String> segments = new ArrayList<>();
		for (String s : ex.getRequestURI().getPath().split("/")) {
			if (!s.isEmpty()) {
				segments.add(s);
			}
		}
		int n = segments.size();
		Function<Req, Answer> route = n < 2 ? null : routes.get(segments.get(n - 2) + "/" + segments.get(n - 1));
		if (route == null && n >= 4) {
			// ".../studio/intro/studioid/t1": routed by the two segments before a name/value pair
			route = routes.get(segments.get(n - 4) + "/" + segments.get(n - 3));
			params.put(segments.get(n - 2), segments.get(n - 1));
		}
		Answer answer;
		synchronized (this) {
			answer = route == null ? new Answer(404, "text/plain;charset=UTF-8", "no such path".getBytes(StandardCharsets.UTF_8))
					: route.apply(new Req(params, uploads));
		}
		ex.getResponseHeaders().set("Content-Type", answer.type());
		ex.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
		ex.getResponseBody().write(answer.body());
		ex.close();
	}

	// ---- answer shapes

	private void rows(String path, String kind, String... filters) {
		routes.put(path, r -> {
			List<JsonObject> found = select(kind, filters, r);
			JsonObject out = new JsonObject();
			List<JsonObject> shown = page(found, r);
			out.addProperty("state", !shown.isEmpty());
			out.addProperty("total", found.size());
			out.add("rows", array(shown));
			return json(out);
		});
	}

	private void data(String path, String kind, String name, String... filters) {
		routes.put(path, r -> {
			List<JsonObject> found = select(kind, filters, r);
			JsonObject data = new JsonObject();
			data.add(name, array(page(found, r)));
			data.addProperty("total", found.size());
			JsonObject out = new JsonObject();
			out.add("data", data);
			return json(out);
		});
	}

	private void favourite(String path, String kind, String idParam) {
		routes.put(path, r -> {
			JsonObject user = user(r);
			String id = r.get(idParam);
			String code;
			if (user == null) {
				code = "02";
			} else if (target(kind, id) == null) {
				code = "0";
			} else if (favouriteIds(user, kind).contains(id)) {
				code = "01";
			} else {
				JsonObject fav = new JsonObject();
				fav.addProperty("userid", str(user, "id"));
				fav.addProperty("kind", kind);
				fav.addProperty("id", id);
				list("favourites").add(fav);
				code = "1";
			}
			return code(code);
		});
	}

	private void favourites(String path, String kind, String name) {
		routes.put(path, r -> {
			JsonObject user = user(r);
			if (user == null) {
				return code("02");
			}
			List<JsonObject> found = new ArrayList<>();
			for (String id : favouriteIds(user, kind)) {
				JsonObject rec = target(kind, id);
				if (rec != null) {
					found.add(rec);
				}
			}
			JsonObject data = new JsonObject();
			data.add(name, array(page(found, r)));
			data.addProperty("total", found.size());
			JsonObject out = new JsonObject();
			out.addProperty("code", "1");
			out.add("data", data);
			return json(out);
		});
	}

	private void detail(String path, String idParam, Function<Req, String> bodyKey, String... kinds) {
		routes.put(path, r -> {
			JsonObject rec = null;
			for (String kind : kinds) {
				if (rec == null) {
					rec = find(kind, r.get(idParam));
				}
			}
			if (rec == null) {
				return html(404, "没有找到", "");
			}
			return html(200, rec.has("title") ? str(rec, "title") : str(rec, "name"), str(rec, bodyKey.apply(r)));
		});
	}

	private void views(String path, String kind, String idParam) {
		routes.put(path, r -> {
			JsonObject rec = find(kind, r.get(idParam));
			JsonObject out = new JsonObject();
			out.addProperty("state", rec != null);
			if (rec != null) {
				int views = str(rec, "views").matches("\\d+") ? Integer.parseInt(str(rec, "views")) + 1 : 1;
				rec.addProperty("views", views);
				out.addProperty("views", views);
			}
			return json(out);
		});
	}

	// ---- single paths

	private Answer download(Req r) {
		String id = r.get("fileid") == null ? "" : r.get("fileid");
		Upload file = files.get(id);
		if (file == null) {
			file = new Upload("image/png", png(id));
			files.put(id, file);
		}
		return new Answer(200, file.type(), file.bytes());
	}

	/** code "1" with uinfo and sessionid, or code "0". */
	private Answer login(Req r) {
		for (JsonElement e : list("users")) {
			JsonObject user = e.getAsJsonObject();
			if (str(user, "username").equals(r.get("username")) && str(user, "password").equals(r.get("password"))) {
				return loggedIn(user);
			}
		}
		return code("0");
	}

	/** username, password, nickname: code "1" (logged in, as login answers), "01" name taken, "0" a field missing. */
	private Answer register(Req r) {
		if (!r.has("username") || !r.has("password")) {
			return code("0");
		}
		for (JsonElement e : list("users")) {
			if (str(e.getAsJsonObject(), "username").equals(r.get("username"))) {
				return code("01");
			}
		}
		JsonObject user = new JsonObject();
		user.addProperty("id", nextId("users"));
		user.addProperty("username", r.get("username"));
		user.addProperty("password", r.get("password"));
		user.addProperty("nickname", r.has("nickname") ? r.get("nickname") : r.get("username"));
		user.addProperty("headimg", "");
		user.addProperty("studio", "");
		user.addProperty("belong", "");
		list("users").add(user);
		return loggedIn(user);
	}

	/** sessionid and the fields to change: state true with uinfo, or state false with code "02". */
	private Answer editUser(Req r) {
		JsonObject user = user(r);
		JsonObject out = new JsonObject();
		out.addProperty("state", user != null);
		if (user == null) {
			out.addProperty("code", "02");
			return json(out);
		}
		for (String key : new String[] {"nickname", "studio", "belong", "headimg"}) {
			if (r.has(key)) {
				user.addProperty(key, r.get(key));
			}
		}
		out.addProperty("uinfo", GSON.toJson(open(user)));
		return json(out);
	}

	/** multipart mfile: the new file's id in errorMsg. */
	private Answer upload(Req r) {
		Upload file = r.files().get("mfile");
		JsonObject out = new JsonObject();
		out.addProperty("state", file != null);
		if (file == null) {
			out.addProperty("errorMsg", "");
			return json(out);
		}
		String id = "upload" + (++uploadCount);
		files.put(id, file);
		out.addProperty("errorMsg", id);
		return json(out);
	}

	/** The favourite counts: uiCount news, usCount schools, ustCount studios, ufCount images. */
	private Answer count(Req r) {
		JsonObject user = user(r);
		if (user == null) {
			return code("02");
		}
		JsonObject out = new JsonObject();
		out.addProperty("code", "1");
		out.addProperty("uiCount", String.valueOf(favouriteIds(user, "info").size()));
		out.addProperty("usCount", String.valueOf(favouriteIds(user, "school").size()));
		out.addProperty("ustCount", String.valueOf(favouriteIds(user, "studio").size()));
		out.addProperty("ufCount", String.valueOf(favouriteIds(user, "file").size()));
		return json(out);
	}

	/** uname, content, bg: the wish goes first on the wall. */
	private Answer wish(Req r) {
		JsonObject out = new JsonObject();
		out.addProperty("success", r.has("content"));
		if (r.has("content")) {
			JsonObject wish = new JsonObject();
			wish.addProperty("id", nextId("wishes"));
			wish.addProperty("uname", r.get("uname"));
			wish.addProperty("content", r.get("content"));
			wish.addProperty("cdateString", now());
			wish.addProperty("bg", r.get("bg"));
			wish.addProperty("pid", "");
			JsonArray wishes = list("wishes");
			JsonArray ordered = new JsonArray();
			ordered.add(wish);
			ordered.addAll(wishes);
			db.add("wishes", ordered);
		}
		return json(out);
	}

	/** feedback, contact: stored, code "1". */
	private Answer feedback(Req r) {
		JsonObject rec = new JsonObject();
		rec.addProperty("feedback", r.get("feedback"));
		rec.addProperty("contact", r.get("contact"));
		rec.addProperty("cdateString", now());
		list("feedbacks").add(rec);
		return code("1");
	}

	// ---- data

	private JsonArray list(String kind) {
		if (!db.has(kind)) {
			db.add(kind, new JsonArray());
		}
		return db.getAsJsonArray(kind);
	}

	private JsonObject find(String kind, String id) {
		for (JsonElement e : list(kind)) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The records of a kind that pass the filters: "param=key" equal, "param~key" contains; an absent parameter passes all. */
	private List<JsonObject> select(String kind, String[] filters, Req r) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : list(kind)) {
			JsonObject rec = e.getAsJsonObject();
			boolean pass = true;
			for (String filter : filters) {
				String[] f = filter.split("[=~]");
				if (r.has(f[0])) {
					String value = str(rec, f[1]);
					pass &= filter.contains("~") ? value.contains(r.get(f[0])) : value.equals(r.get(f[0]));
				}
			}
			if (pass) {
				found.add(rec);
			}
		}
		return found;
	}

	/** One page: pageNumber/pageSize or page/rows (from 1, size 10 by default); no page number gives all. */
	private static List<JsonObject> page(List<JsonObject> found, Req r) {
		String number = r.has("pageNumber") ? r.get("pageNumber") : r.get("page");
		if (number == null) {
			return found;
		}
		String size = r.has("pageSize") ? r.get("pageSize") : r.has("rows") ? r.get("rows") : "10";
		int n = Integer.parseInt(size);
		int from = Math.min(found.size(), (Integer.parseInt(number) - 1) * n);
		return found.subList(from, Math.min(found.size(), from + n));
	}

	/** The record a favourite of this kind points at. */
	private JsonObject target(String kind, String id) {
		switch (kind) {
		case "school":
			return find("colleges", id);
		case "studio":
			return find("studios", id);
		case "info":
			return find("infos", id) != null ? find("infos", id) : find("news", id);
		default:
			return find("photos", id);
		}
	}

	private List<String> favouriteIds(JsonObject user, String kind) {
		List<String> ids = new ArrayList<>();
		for (JsonElement e : list("favourites")) {
			JsonObject fav = e.getAsJsonObject();
			if (str(fav, "userid").equals(str(user, "id")) && str(fav, "kind").equals(kind)) {
				ids.add(str(fav, "id"));
			}
		}
		return ids;
	}

	/** The user of the request's sessionid, or null. */
	private JsonObject user(Req r) {
		for (JsonElement e : list("sessions")) {
			if (str(e.getAsJsonObject(), "sessionid").equals(r.get("sessionid"))) {
				return find("users", str(e.getAsJsonObject(), "userid"));
			}
		}
		return null;
	}

	private Answer loggedIn(JsonObject user) {
		JsonObject session = new JsonObject();
		session.addProperty("sessionid", UUID.randomUUID().toString());
		session.addProperty("userid", str(user, "id"));
		list("sessions").add(session);
		JsonObject out = new JsonObject();
		out.addProperty("code", "1");
		out.addProperty("uinfo", GSON.toJson(open(user)));
		out.addProperty("sessionid", str(session, "sessionid"));
		return json(out);
	}

	/** A record as answered: photo ids replaced by the photos, no password. */
	private JsonObject open(JsonObject rec) {
		JsonObject out = rec.deepCopy();
		out.remove("password");
		for (String key : new String[] {"images", "excellentWorks"}) {
			if (out.has(key) && out.get(key).isJsonArray()) {
				JsonArray photos = new JsonArray();
				for (JsonElement id : out.getAsJsonArray(key)) {
					JsonObject photo = find("photos", id.getAsString());
					if (photo == null) {
						photo = new JsonObject();
						photo.addProperty("id", id.getAsString());
					}
					photos.add(photo);
				}
				out.add(key, photos);
			}
		}
		return out;
	}

	private JsonArray array(List<JsonObject> recs) {
		JsonArray out = new JsonArray();
		for (JsonObject rec : recs) {
			out.add(open(rec));
		}
		return out;
	}

	private String nextId(String kind) {
		int max = 0;
		for (JsonElement e : list(kind)) {
			String id = str(e.getAsJsonObject(), "id");
			if (id.matches("\\d+")) {
				max = Math.max(max, Integer.parseInt(id));
			}
		}
		return String.valueOf(max + 1);
	}

	private static String str(JsonObject rec, String key) {
		return rec.has(key) && !rec.get(key).isJsonNull() ? rec.get(key).getAsString() : "";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- wire

	private static Answer json(JsonObject out) {
		return new Answer(200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	private static Answer code(String code) {
		JsonObject out = new JsonObject();
		out.addProperty("code", code);
		return json(out);
	}

	private static Answer html(int status, String title, String text) {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
		return new Answer(status, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 64x64 PNG of one colour, chosen by the id. */
	private static byte[] png(String id) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void form(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> uploads) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int next = indexOf(body, mark, at + mark.length);
			int headEnd = indexOf(body, blank, at);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String head = new String(body, at + mark.length, headEnd - at - mark.length, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(body, headEnd + blank.length, next - 2);
			Matcher name = NAME.matcher(head);
			if (name.find()) {
				if (head.contains("filename=")) {
					Matcher type = TYPE.matcher(head);
					uploads.put(name.group(1), new Upload(type.find() ? type.group(1) : "application/octet-stream", value));
				} else {
					params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
