// Stand-in for the outside servers of the tax declaration (update feed, sign-in logout, support page, tax calculator, DropBox REST service, tax office e-filing endpoint); localhost, on the project's classpath (JSON by javax.json, PDF by PDFBox, HTML escaping by Guava).
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import com.google.common.html.HtmlEscapers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * One small HTTP server, bound to the loopback address, standing in for the outside servers the
 * program talks to.
 * <p>
 * Start with the project's classpath: {@code mvn -q test-compile exec:java@standin} (pom.xml: main
 * arguments {@code [port] [dataDir]}, port 8090, data dir {@code stubs/server/data}); tickets live one
 * hour, a person id may submit 3 times. In-process (tests): {@link #start(int, Path)}, port 0 = a free
 * port; stop with {@code server.stop(0)}.
 * <p>
 * Endpoints:
 * <ul>
 * <li>{@code GET /update/<year>/descriptor.xml}: {@code <dataDir>/update-descriptor.xml} as it is, read on every request</li>
 * <li>{@code GET /sso/logout}, {@code GET /support/}: small HTML pages</li>
 * <li>{@code GET /taxcalculator?year=&name=&begin=&end=&variant=&taxation=&municipality=}: HTML page with the
 * parameters it received</li>
 * <li>{@code POST /dropbox/tickets}, {@code GET /dropbox/tickets/<t>/toc?page=<n>},
 * {@code GET /dropbox/tickets/<t>/documents/<id>}, {@code POST /dropbox/tickets/<t>/documents},
 * {@code GET /dropbox/tickets/<t>/upload?category=<text>} (what the phone does)</li>
 * <li>{@code POST /efiling/submissions}: checks the declaration and answers with a PDF receipt computed from it</li>
 * <li>{@code GET /webtop-host.js}: the host stand-in script of webtop mode ({@code stubs/webtop-host/webtop-host.js})</li>
 * </ul>
 */
public class StandInServer {

	public static final int DEFAULT_PORT = 8090;
	public static final String DEFAULT_DATA_DIR = "stubs/server/data";
	public static final Duration TICKET_LIFETIME = Duration.ofHours(1);
	public static final int MAX_SUBMISSIONS = 3;
	public static final int TAX_YEAR = 2021;
	public static final String DESCRIPTOR_FILE = "update-descriptor.xml";
	public static final String ACCOUNTS_FILE = "efiling-accounts.properties";
	static final int DOCUMENTS_PER_PAGE = 10;
	static final int MAX_BODY = 256 * 1024 * 1024;
	static final ZoneId ZONE = ZoneId.of("Europe/Zurich");

	public static void main(String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
		final Path dataDir = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
		final HttpServer server = start(port, dataDir);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop(0);
			log("stand-in server stopped");
		}, "standin-shutdown"));
		log(String.format("stand-in server on http://localhost:%d/ (data %s, ticket lifetime %s, max. %d submissions per person id); Ctrl-C stops it",
				server.getAddress().getPort(), dataDir.toAbsolutePath().normalize(), TICKET_LIFETIME, MAX_SUBMISSIONS));
	}

	/**
	 * Starts the server on the loopback address. Port 0 = a free port ({@code server.getAddress().getPort()}).
	 * Each server keeps its own tickets and submission counts; stop it with {@code server.stop(0)}.
	 */
	public static HttpServer start(int port, Path dataDir) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final AtomicInteger threads = new AtomicInteger();
		final ExecutorService executor = Executors.newCachedThreadPool(r -> {
			final Thread t = new Thread(r, "standin-" + threads.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		final StandInServer handler = new StandInServer(dataDir);
		server.createContext("/", handler::handle);
		server.start();
		return server;
	}

	static synchronized void log(String line) {
		System.out.println(OffsetDateTime.now(ZONE).truncatedTo(ChronoUnit.MILLIS).toLocalTime() + " " + line);
		System.out.flush();
	}

	// ---------------------------------------------------------------------------------- state

	private final Path dataDir;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
	private final Map<String, Integer> submissionCounts = new LinkedHashMap<>();
	private final AtomicInteger submissionSequence = new AtomicInteger();

	StandInServer(Path dataDir) {
		this.dataDir = dataDir;
	}

	/** A drop-box ticket with the documents sent under it. */
	static final class Ticket {
		final String id;
		final Instant expires;
		final Map<String, Document> documents = new LinkedHashMap<>();
		int nextId = 1;

		Ticket(String id, Instant expires) {
			this.id = id;
			this.expires = expires;
		}
	}

	static final class Document {
		final String id;
		final String name;
		final String mimeType;
		final byte[] content;

		Document(String id, String name, String mimeType, byte[] content) {
			this.id = id;
			this.name = name;
			this.mimeType = mimeType;
			this.content = content;
		}
	}

	/** An answer: status, content type, body, extra headers. */
	static final class Answer {
		final int status;
		final String contentType;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Answer(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		Answer header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	static Answer json(int status, Map<String, Object> value) {
		return new Answer(status, "application/json; charset=UTF-8",
				Json.createObjectBuilder(value).build().toString().getBytes(StandardCharsets.UTF_8));
	}

	static Answer error(int status, String code, String message) {
		return json(status, map("error", map("code", code, "message", message)));
	}

	static Answer html(int status, String title, String body) {
		final String page = "<!DOCTYPE html>\n<html lang=\"de\"><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:1.5em;max-width:48em}table{border-collapse:collapse}"
				+ "td,th{border:1px solid #ccc;padding:.25em .5em;text-align:left}.note{color:#a33}</style></head><body>\n"
				+ body + "\n</body></html>\n";
		return new Answer(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static Answer text(int status, String text) {
		return new Answer(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, Object> map(Object... keyValues) {
		final Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	// ---------------------------------------------------------------------------------- dispatch

	void handle(HttpExchange exchange) throws IOException {
		final long started = System.nanoTime();
		final String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
		final String path = exchange.getRequestURI().getRawPath();
		final String query = exchange.getRequestURI().getRawQuery();
		Answer answer;
		try {
			answer = route(exchange, method, path, query);
		} catch (BadRequest e) {
			answer = path.startsWith("/efiling/") ? error(400, "OTHER", e.getMessage()) : error(400, "BAD_REQUEST", e.getMessage());
		} catch (Exception e) {
			log("  failure: " + e);
			answer = error(500, "INTERNAL", String.valueOf(e));
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", answer.contentType);
			exchange.getResponseHeaders().set("Cache-Control", "no-store");
			exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
			exchange.getResponseHeaders().set("Access-Control-Expose-Headers", "Drop-Box-Ticket");
			answer.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
			final boolean noBody = answer.body.length == 0 || "HEAD".equals(method) || answer.status == 204;
			exchange.sendResponseHeaders(answer.status, noBody ? -1 : answer.body.length);
			if (!noBody) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(answer.body);
				}
			}
		} finally {
			exchange.close();
			log(String.format("%s %s%s -> %d (%d bytes, %d ms)", method, path, query != null ? "?" + query : "", answer.status,
					answer.body.length, (System.nanoTime() - started) / 1_000_000));
		}
	}

	static final Pattern DESCRIPTOR = Pattern.compile("/update/(\\d{4})/descriptor\\.xml");
	static final Pattern TICKET_PATH = Pattern.compile("/dropbox/tickets/([^/]+)(/.*)?");

	Answer route(HttpExchange exchange, String method, String path, String query) throws IOException, BadRequest {
		if ("OPTIONS".equals(method)) {
			return new Answer(204, "text/plain", new byte[0]).header("Access-Control-Allow-Methods", "GET, POST, OPTIONS")
					.header("Access-Control-Allow-Headers", "Content-Type");
		}
		final boolean get = "GET".equals(method) || "HEAD".equals(method);
		final boolean post = "POST".equals(method);
		final Map<String, String> params = queryParams(query);
		if (DESCRIPTOR.matcher(path).matches()) {
			return get ? descriptor() : notAllowed("GET");
		}
		if (path.equals("/sso/logout")) {
			return get ? logout() : notAllowed("GET");
		}
		if (path.equals("/support") || path.equals("/support/")) {
			return get ? support() : notAllowed("GET");
		}
		if (path.equals("/taxcalculator") || path.equals("/taxcalculator/")) {
			return get ? taxCalculator(params) : notAllowed("GET");
		}
		if (path.equals("/webtop-host.js")) {
			return get ? webtopHost() : notAllowed("GET");
		}
		if (path.equals("/dropbox/tickets") || path.equals("/dropbox/tickets/")) {
			return post ? newTicket() : notAllowed("POST");
		}
		final Matcher m = TICKET_PATH.matcher(path);
		if (m.matches()) {
			final String ticket = decode(m.group(1));
			final String rest = m.group(2) == null ? "" : m.group(2);
			if (rest.equals("/toc")) {
				return get ? toc(ticket, params.get("page")) : notAllowed("GET");
			}
			if (rest.equals("/upload")) {
				return get ? uploadPage(ticket, params.get("category")) : notAllowed("GET");
			}
			if (rest.equals("/documents") || rest.equals("/documents/")) {
				return post ? addDocument(ticket, readBody(exchange)) : notAllowed("POST");
			}
			if (rest.startsWith("/documents/")) {
				return get ? document(ticket, decode(rest.substring("/documents/".length()))) : notAllowed("GET");
			}
		}
		if (path.equals("/efiling/submissions") || path.equals("/efiling/submissions/")) {
			return post ? submit(readBody(exchange)) : notAllowed("POST");
		}
		if (path.startsWith("/efiling/") || path.startsWith("/dropbox/")) {
			return error(404, "NOT_FOUND", "no such resource: " + path);
		}
		return text(404, "not found: " + path + "\n");
	}

	static Answer notAllowed(String allowed) {
		return error(405, "METHOD_NOT_ALLOWED", "allowed: " + allowed).header("Allow", allowed);
	}

	static final class BadRequest extends Exception {
		private static final long serialVersionUID = 1L;

		BadRequest(String message) {
			super(message);
		}
	}

	static byte[] readBody(HttpExchange exchange) throws IOException, BadRequest {
		try (InputStream in = exchange.getRequestBody()) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				if (out.size() + n > MAX_BODY) {
					throw new BadRequest("request body larger than " + MAX_BODY + " bytes");
				}
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	static Map<String, String> queryParams(String rawQuery) {
		final Map<String, String> params = new LinkedHashMap<>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			final int eq = pair.indexOf('=');
			final String key = decodeQuery(eq < 0 ? pair : pair.substring(0, eq));
			final String value = eq < 0 ? "" : decodeQuery(pair.substring(eq + 1));
			params.putIfAbsent(key, value);
		}
		return params;
	}

	/** A query part: '+' is a blank. */
	static String decodeQuery(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** A path segment: '+' stays. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String esc(String s) {
		return s == null ? "" : HtmlEscapers.htmlEscaper().escape(s);
	}

	// ---------------------------------------------------------------------------------- pages

	Answer logout() {
		return html(200, "Abgemeldet", "<h1>Sie sind abgemeldet</h1><p>Sie haben sich erfolgreich abgemeldet.</p>"
				+ "<p class=\"note\">Stand-in für den Anmeldedienst (Logout-Ziel).</p>");
	}

	Answer support() {
		return html(200, "Support", "<h1>Support</h1><p>Bei Fragen zur Steuererklärung für juristische Personen wenden Sie sich an die "
				+ "Dienststelle Steuern des Kantons Luzern.</p><ul><li>Telefon: siehe Website der Dienststelle Steuern</li>"
				+ "<li>Öffnungszeiten: Montag bis Freitag, 08.00–11.45 und 13.30–17.00 Uhr</li></ul>"
				+ "<p class=\"note\">Stand-in für die Support-Seite.</p>");
	}

	/**
	 * Unlike a real tax calculator, this page computes no tax and only lists the escaped query
	 * parameters it received.
	 */
	Answer taxCalculator(Map<String, String> params) {
		final StringBuilder sb = new StringBuilder("<h1>Steuerrechner</h1>");
		sb.append("<p class=\"note\">Stand-in: kein echter Steuerrechner. Die Seite zeigt, was sie empfangen hat.</p>");
		sb.append("<h2>Empfangene Parameter</h2><table><tr><th>Parameter</th><th>Wert</th></tr>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(esc(e.getValue())).append("</td></tr>");
		}
		sb.append("</table>");
		return html(200, "Steuerrechner (Stand-in)", sb.toString());
	}

	// ---------------------------------------------------------------------------------- update feed

	Answer descriptor() throws IOException {
		final Path file = dataDir.resolve(DESCRIPTOR_FILE);
		if (!Files.isRegularFile(file)) {
			return text(404, "no update descriptor: " + file.toAbsolutePath() + "\n");
		}
		return new Answer(200, "application/xml", Files.readAllBytes(file));
	}

	// ---------------------------------------------------------------------------------- webtop host script

	Answer webtopHost() throws IOException {
		final List<Path> candidates = new ArrayList<>();
		final Path parent = dataDir.toAbsolutePath().normalize().getParent();
		if (parent != null && parent.getParent() != null) {
			candidates.add(parent.getParent().resolve("webtop-host").resolve("webtop-host.js"));
		}
		candidates.add(Paths.get("stubs", "webtop-host", "webtop-host.js"));
		for (Path p : candidates) {
			if (Files.isRegularFile(p)) {
				return new Answer(200, "application/javascript; charset=UTF-8", Files.readAllBytes(p));
			}
		}
		return text(404, "webtop-host.js not found (tried " + candidates + ")\n");
	}

	// ---------------------------------------------------------------------------------- drop box

	String newId(int bytes) {
		final byte[] b = new byte[bytes];
		random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	Answer newTicket() {
		final Instant now = Instant.now();
		// forget tickets that expired more than a day ago
		tickets.values().removeIf(t -> t.expires.plus(Duration.ofDays(1)).isBefore(now));
		final Ticket ticket = new Ticket(newId(18), now.plus(TICKET_LIFETIME));
		tickets.put(ticket.id, ticket);
		log("  new ticket " + ticket.id + ", valid until " + OffsetDateTime.ofInstant(ticket.expires, ZONE));
		return json(201, map("ticket", ticket.id, "expiresAt", OffsetDateTime.ofInstant(ticket.expires, ZONE).toString()))
				.header("Drop-Box-Ticket", ticket.id).header("Location", "/dropbox/tickets/" + ticket.id);
	}

	/** The ticket, or the error answer for an unknown or expired one. */
	Object ticket(String id) {
		final Ticket ticket = tickets.get(id);
		if (ticket == null) {
			return error(404, "TICKET_CORRUPTED", "unknown drop-box ticket: " + id);
		}
		if (!Instant.now().isBefore(ticket.expires)) {
			return error(410, "TICKET_EXPIRED", "the drop-box ticket expired at " + OffsetDateTime.ofInstant(ticket.expires, ZONE));
		}
		return ticket;
	}

	Answer toc(String id, String pageParam) throws BadRequest {
		final Object t = ticket(id);
		if (t instanceof Answer) {
			return (Answer) t;
		}
		final Ticket ticket = (Ticket) t;
		int page = 1;
		if (pageParam != null && !pageParam.isBlank()) {
			try {
				page = Integer.parseInt(pageParam.trim());
			} catch (NumberFormatException e) {
				throw new BadRequest("page must be a number: " + pageParam);
			}
			if (page < 1) {
				throw new BadRequest("page numbers start at 1: " + page);
			}
		}
		final List<Object> documents = new ArrayList<>();
		final int pageCount;
		synchronized (ticket) {
			final List<Document> all = new ArrayList<>(ticket.documents.values());
			pageCount = Math.max(1, (all.size() + DOCUMENTS_PER_PAGE - 1) / DOCUMENTS_PER_PAGE);
			for (int i = (page - 1) * DOCUMENTS_PER_PAGE; i < Math.min(all.size(), page * DOCUMENTS_PER_PAGE); i++) {
				final Document d = all.get(i);
				documents.add(map("id", d.id, "name", d.name, "size", (long) d.content.length, "mimeType", d.mimeType));
			}
		}
		return json(200, map("page", page, "pageCount", pageCount, "documents", documents));
	}

	Answer document(String id, String documentId) {
		final Object t = ticket(id);
		if (t instanceof Answer) {
			return (Answer) t;
		}
		final Ticket ticket = (Ticket) t;
		final Document d;
		synchronized (ticket) {
			d = ticket.documents.get(documentId);
		}
		if (d == null) {
			return error(404, "DOCUMENT_NOT_FOUND", "no document " + documentId + " under this ticket");
		}
		return json(200, map("id", d.id, "name", d.name, "mimeType", d.mimeType, "size", (long) d.content.length, "content",
				Base64.getEncoder().encodeToString(d.content)));
	}

	Answer addDocument(String id, byte[] body) throws BadRequest {
		final Object t = ticket(id);
		if (t instanceof Answer) {
			return (Answer) t;
		}
		final Ticket ticket = (Ticket) t;
		final JsonObject doc = object(parse(body), "body");
		final String name = string(doc, "name", true).trim();
		final String content = string(doc, "content", true);
		String mimeType = string(doc, "mimeType", false);
		if (name.isEmpty() || name.contains("/") || name.contains("\\")) {
			throw new BadRequest("name must be a plain file name: " + name);
		}
		final byte[] bytes = base64(content, "content");
		if (bytes.length == 0) {
			throw new BadRequest("the document is empty");
		}
		if (mimeType == null || mimeType.isBlank()) {
			mimeType = "application/octet-stream";
		}
		final String documentId;
		synchronized (ticket) {
			documentId = "d" + ticket.nextId++;
			ticket.documents.put(documentId, new Document(documentId, name, mimeType.trim(), bytes));
		}
		log(String.format("  ticket %s: document %s %s (%s, %d bytes)", id, documentId, name, mimeType, bytes.length));
		return json(201, map("id", documentId, "name", name, "size", (long) bytes.length, "mimeType", mimeType.trim()));
	}

	static JsonValue parse(byte[] body) throws BadRequest {
		try (JsonReader reader = Json.createReader(new StringReader(new String(body, StandardCharsets.UTF_8)))) {
			return reader.readValue();
		} catch (JsonException e) {
			throw new BadRequest("malformed JSON: " + e.getMessage());
		}
	}

	/** The member, or null if it is missing or JSON null. */
	static JsonValue member(JsonObject object, String key) {
		final JsonValue v = object.get(key);
		return v == null || v.getValueType() == JsonValue.ValueType.NULL ? null : v;
	}

	static JsonObject object(JsonValue value, String what) throws BadRequest {
		if (value == null || value.getValueType() != JsonValue.ValueType.OBJECT) {
			throw new BadRequest(what + " must be a JSON object");
		}
		return value.asJsonObject();
	}

	static JsonArray array(JsonValue value, String what) throws BadRequest {
		if (value == null || value.getValueType() != JsonValue.ValueType.ARRAY) {
			throw new BadRequest(what + " must be a JSON array");
		}
		return value.asJsonArray();
	}

	static String string(JsonObject object, String key, boolean required) throws BadRequest {
		final JsonValue v = member(object, key);
		if (v == null) {
			if (required) {
				throw new BadRequest(key + " is missing");
			}
			return null;
		}
		if (v.getValueType() != JsonValue.ValueType.STRING) {
			throw new BadRequest(key + " must be a string");
		}
		return ((JsonString) v).getString();
	}

	/** A number member, or null if it is none. */
	static BigDecimal number(JsonObject object, String key) {
		final JsonValue v = member(object, key);
		return v != null && v.getValueType() == JsonValue.ValueType.NUMBER ? ((JsonNumber) v).bigDecimalValue() : null;
	}

	static byte[] base64(String content, String what) throws BadRequest {
		try {
			return Base64.getDecoder().decode(content.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new BadRequest(what + " is not base64: " + e.getMessage());
		}
	}

	Answer uploadPage(String id, String category) {
		final Object t = ticket(id);
		if (t instanceof Answer) {
			final boolean expired = ((Answer) t).status == 410;
			return html(((Answer) t).status, "Beilagen senden", "<h1>Beilagen senden</h1><p>"
					+ (expired ? "Dieser QR-Code ist abgelaufen. Bitte erzeugen Sie in der Steuererklärung einen neuen."
							: "Dieser QR-Code ist ungültig.")
					+ "</p><p class=\"note\">Stand-in für die DropBox (Handy-Seite).</p>");
		}
		final String body = "<h1>Beilagen senden</h1>"
				+ "<p>Kategorie: <b id=\"category\">" + esc(category == null || category.isBlank() ? "(keine)" : category) + "</b></p>"
				+ "<p class=\"note\">Stand-in für die DropBox: diese Seite tut, was das Handy nach dem Scannen des QR-Codes tut.</p>"
				+ "<p><input type=\"file\" id=\"files\" multiple accept=\"application/pdf,image/jpeg,image/png,image/tiff\"> "
				+ "<button id=\"send\" type=\"button\">Senden</button></p><ul id=\"log\"></ul>"
				+ "<h2>Bereits gesendet</h2><ul id=\"sent\"></ul>\n"
				+ "<script>\n"
				+ "(function () {\n"
				+ "  var log = document.getElementById('log');\n"
				+ "  function line(list, text) { var li = document.createElement('li'); li.textContent = text; list.appendChild(li); }\n"
				+ "  function refresh(page) {\n"
				+ "    page = page || 1;\n"
				+ "    if (page === 1) { document.getElementById('sent').innerHTML = ''; }\n"
				+ "    fetch('toc?page=' + page).then(function (r) { return r.json(); }).then(function (toc) {\n"
				+ "      (toc.documents || []).forEach(function (d) { line(document.getElementById('sent'), d.name + ' (' + d.size + ' Bytes, ' + d.mimeType + ')'); });\n"
				+ "      if (toc.pageCount > page) { refresh(page + 1); }\n"
				+ "    });\n"
				+ "  }\n"
				+ "  function read(file) {\n"
				+ "    return new Promise(function (resolve, reject) {\n"
				+ "      var reader = new FileReader();\n"
				+ "      reader.onload = function () { var url = reader.result; resolve(url.substring(url.indexOf(',') + 1)); };\n"
				+ "      reader.onerror = function () { reject(reader.error); };\n"
				+ "      reader.readAsDataURL(file);\n"
				+ "    });\n"
				+ "  }\n"
				+ "  function send(file) {\n"
				+ "    return read(file).then(function (content) {\n"
				+ "      return fetch('documents', { method: 'POST', headers: { 'Content-Type': 'application/json' },\n"
				+ "        body: JSON.stringify({ name: file.name, content: content, mimeType: file.type || 'application/octet-stream' }) });\n"
				+ "    }).then(function (r) { return r.json().then(function (j) {\n"
				+ "      line(log, file.name + ': ' + (r.status === 201 ? 'gesendet (' + j.id + ')' : 'Fehler ' + r.status + ' ' + (j.error ? j.error.code + ' ' + j.error.message : '')));\n"
				+ "    }); }, function (e) { line(log, file.name + ': Fehler ' + e); });\n"
				+ "  }\n"
				+ "  document.getElementById('send').addEventListener('click', function () {\n"
				+ "    var files = Array.prototype.slice.call(document.getElementById('files').files);\n"
				+ "    if (files.length === 0) { line(log, 'Keine Datei gewählt.'); return; }\n"
				+ "    files.reduce(function (p, f) { return p.then(function () { return send(f); }); }, Promise.resolve())\n"
				+ "      .then(function () { document.getElementById('files').value = ''; refresh(); });\n"
				+ "  });\n"
				+ "  refresh();\n"
				+ "})();\n"
				+ "</script>";
		return html(200, "Beilagen senden", body);
	}

	// ---------------------------------------------------------------------------------- e-filing

	static final Pattern HEX64 = Pattern.compile("[0-9a-fA-F]{64}");

	Answer submit(byte[] body) throws BadRequest, IOException {
		final JsonObject root = object(parse(body), "body");
		// shape of the request
		final BigDecimal taxYear = number(root, "taxYear");
		if (taxYear == null) {
			throw new BadRequest("taxYear must be a number");
		}
		final String personId = string(root, "personId", true).trim();
		final String accessCode = string(root, "accessCode", true);
		final String metaVersion = string(root, "metaVersion", false);
		String clientText = "";
		if (member(root, "client") != null) {
			final JsonObject client = object(root.get("client"), "client");
			clientText = (nz(string(client, "name", false)) + " " + nz(string(client, "version", false))).trim();
		}
		final JsonObject declaration = object(root.get("declaration"), "declaration");
		final JsonObject values = object(declaration.get("values"), "declaration.values");
		final byte[] data = base64(string(declaration, "data", true), "declaration.data");
		final List<JsonValue> annexList = member(root, "annexes") == null ? Collections.emptyList() : array(root.get("annexes"), "annexes");
		final List<String[]> annexes = new ArrayList<>();
		int index = 0;
		for (JsonValue a : annexList) {
			index++;
			final JsonObject annex = object(a, "annexes[" + index + "]");
			final String name = string(annex, "name", true);
			final String category = nz(string(annex, "category", false));
			final BigDecimal size = number(annex, "size");
			final String sha = string(annex, "sha256", true).trim();
			final byte[] content = base64(string(annex, "content", true), "content of annex " + index);
			if (size == null) {
				throw new BadRequest("size of annex " + index + " (" + name + ") must be a number");
			}
			if (size.compareTo(BigDecimal.valueOf(content.length)) != 0) {
				throw new BadRequest(String.format("annex %d (%s): size %s does not match its content (%d bytes)", index, name,
						size.toPlainString(), content.length));
			}
			if (!HEX64.matcher(sha).matches()) {
				throw new BadRequest("sha256 of annex " + index + " (" + name + ") is not 64 hex digits");
			}
			final String actual = sha256(content);
			if (!actual.equalsIgnoreCase(sha)) {
				throw new BadRequest(String.format("annex %d (%s): sha256 %s does not match its content (%s)", index, name, sha, actual));
			}
			annexes.add(new String[] { name, category, String.valueOf(content.length) });
		}
		// tax year
		if (taxYear.compareTo(BigDecimal.valueOf(TAX_YEAR)) != 0) {
			return error(422, "INVALID_TAX_YEAR", "this service takes declarations of the tax year " + TAX_YEAR + ", not " + taxYear.toPlainString());
		}
		// credentials
		final String account = account(personId, accessCode);
		if (account == null) {
			return error(401, "INVALID_CREDENTIALS", "person id and access code do not match");
		}
		// submission count, then the receipt
		final String submissionId;
		final int count;
		synchronized (submissionCounts) {
			final int before = submissionCounts.getOrDefault(account, 0);
			if (before >= MAX_SUBMISSIONS) {
				return error(429, "MAX_SUBMISSION_COUNT",
						String.format("person id %s has already submitted %d times (at most %d)", personId, before, MAX_SUBMISSIONS));
			}
			count = before + 1;
			submissionCounts.put(account, count);
			submissionId = String.format("LU%d-%s-%04d", TAX_YEAR, newId(6).toUpperCase(Locale.ROOT).replace('-', 'X').replace('_', 'Y'),
					submissionSequence.incrementAndGet());
		}
		final OffsetDateTime receivedAt = OffsetDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS);
		final String firmValue = values.getString("X_FIRMA", "");
		final String firm = !firmValue.isBlank() ? firmValue.trim() : "(keine Angabe)";
		final byte[] receipt = receipt(submissionId, receivedAt, personId, firm, metaVersion, clientText, annexes, sha256(data), count);
		log(String.format("  submission %s: person id %s, firm %s, %d annexes, %d/%d", submissionId, personId, firm, annexes.size(), count,
				MAX_SUBMISSIONS));
		return json(201, map("submissionId", submissionId, "receivedAt", receivedAt.toString(), "receipt",
				map("mimeType", "application/pdf", "content", Base64.getEncoder().encodeToString(receipt))));
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static String normalizeId(String s) {
		return s.replaceAll("[\\s.\\-]", "").toUpperCase(Locale.ROOT);
	}

	/**
	 * The account (normalized person id) whose access code matches, read from the accounts file on
	 * every call; null if none. Person ids and access codes are compared without '-', '.', blanks and case.
	 */
	String account(String personId, String accessCode) throws IOException {
		final Path file = dataDir.resolve(ACCOUNTS_FILE);
		if (!Files.isRegularFile(file)) {
			log("  no accounts file " + file.toAbsolutePath());
			return null;
		}
		final Properties accounts = new Properties();
		try (java.io.Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			accounts.load(reader);
		}
		final String id = normalizeId(personId);
		final String code = normalizeId(accessCode);
		if (id.isEmpty() || code.isEmpty()) {
			return null;
		}
		for (String key : accounts.stringPropertyNames()) {
			if (normalizeId(key).equals(id) && normalizeId(accounts.getProperty(key)).equals(code)) {
				return id;
			}
		}
		return null;
	}

	static String sha256(byte[] bytes) {
		try {
			final StringBuilder sb = new StringBuilder(64);
			for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------------------------- receipt PDF

	static byte[] receipt(String submissionId, OffsetDateTime receivedAt, String personId, String firm, String metaVersion, String client,
			List<String[]> annexes, String declarationSha, int count) throws IOException {
		final List<String[]> lines = new ArrayList<>(); // {font F1|F2, size, text}
		lines.add(new String[] { "F2", "18", "Quittung" });
		lines.add(new String[] { "F1", "11", "Elektronische Einreichung der Steuererklärung " + TAX_YEAR + " für juristische Personen" });
		lines.add(new String[] { "F1", "9", "(Stand-in der Dienststelle Steuern des Kantons Luzern, kein amtliches Dokument)" });
		lines.add(new String[] { "F1", "6", "" });
		lines.add(new String[] { "F1", "11", "Einreichungs-Nr.: " + submissionId });
		lines.add(new String[] { "F1", "11", "Eingegangen am: " + receivedAt.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"))
				+ " (" + receivedAt + ")" });
		lines.add(new String[] { "F1", "11", "Personen-Id: " + personId });
		for (String part : wrap("Firma: " + firm, 85)) {
			lines.add(new String[] { "F1", "11", part });
		}
		if (metaVersion != null && !metaVersion.isBlank()) {
			lines.add(new String[] { "F1", "11", "Version der Erklärung: " + metaVersion });
		}
		if (!client.isEmpty()) {
			lines.add(new String[] { "F1", "11", "Programm: " + client });
		}
		lines.add(new String[] { "F1", "11", "Einreichung Nr. " + count + " dieser Personen-Id" });
		lines.add(new String[] { "F1", "6", "" });
		lines.add(new String[] { "F2", "12", "Beilagen: " + annexes.size() });
		int i = 0;
		for (String[] annex : annexes) {
			i++;
			final String text = i + ". " + annex[0] + (annex[1].isEmpty() ? "" : " [" + annex[1] + "]") + ", " + annex[2] + " Bytes";
			for (String part : wrap(text, 90)) {
				lines.add(new String[] { "F1", "10", part });
			}
		}
		lines.add(new String[] { "F1", "6", "" });
		lines.add(new String[] { "F2", "12", "SHA-256 der Erklärungsdaten:" });
		lines.add(new String[] { "F1", "10", declarationSha });
		return pdf(lines, "Quittung " + submissionId);
	}

	static List<String> wrap(String text, int width) {
		final List<String> parts = new ArrayList<>();
		String rest = text;
		while (rest.length() > width) {
			int cut = rest.lastIndexOf(' ', width);
			if (cut < width / 2) {
				cut = width;
			}
			parts.add(rest.substring(0, cut).trim());
			rest = "    " + rest.substring(cut).trim();
		}
		parts.add(rest);
		return parts;
	}

	/**
	 * The text lines (font F1 Helvetica or F2 Helvetica-Bold, size, text) on A4 pages (PDFBox), several if
	 * needed; the content streams are left uncompressed.
	 */
	static byte[] pdf(List<String[]> lines, String title) throws IOException {
		try (PDDocument document = new PDDocument()) {
			document.getDocumentInformation().setTitle(title);
			document.getDocumentInformation().setProducer("StandInServer");
			document.getDocumentInformation().setCreationDate(GregorianCalendar.from(ZonedDateTime.now(ZONE)));
			PDPageContentStream stream = null;
			float y = 0;
			try {
				for (String[] line : lines) {
					final float size = Float.parseFloat(line[1]);
					final float lead = size * 1.4f;
					if (stream == null || y - lead < 60) {
						if (stream != null) {
							stream.close();
						}
						final PDPage page = new PDPage(PDRectangle.A4);
						document.addPage(page);
						stream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.OVERWRITE, false);
						y = PDRectangle.A4.getHeight() - 60;
					}
					y -= lead;
					if (!line[2].isEmpty()) {
						final PDType1Font font = "F2".equals(line[0]) ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
						stream.beginText();
						stream.setFont(font, size);
						stream.newLineAtOffset(56, y);
						stream.showText(clean(line[2], font));
						stream.endText();
					}
				}
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		}
	}

	/** The text with '?' for each character that the font cannot show. */
	static String clean(String text, PDType1Font font) {
		final StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			try {
				font.encode(String.valueOf(c));
				sb.append(c);
			} catch (IOException | IllegalArgumentException e) {
				sb.append('?');
			}
		}
		return sb.toString();
	}
}
