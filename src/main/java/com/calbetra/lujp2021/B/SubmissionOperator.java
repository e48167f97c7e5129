/*
 * Sends a declaration to the e-filing service as one JSON POST and turns the reply into a response
 * or an exception. submit reads the end-point, builds the body through body, values, put and
 * sha256, posts it, and then hands the reply text to receipt on a 2xx status or to refusal
 * otherwise. The only shared state is the model properties, which are read on each call. Missing
 * configuration, an unwritable model, transport errors and unreadable successful replies become
 * SubmissionFailedException. An error reply becomes SubmissionRefusedException.
 */
package com.calbetra.lujp2021.B;

import com.calbetra.build.BuildInfo;
import com.calbetra.fk.impl.D.DefaultFormModel.ModelProperties;
import com.calbetra.fk.impl.D.ModelDefinition;
import com.calbetra.fk.impl.D.ModelDefinition.Field;
import com.calbetra.services.logging.Loggable;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonValue;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Submits a declaration with its annexes to the tax office's e-filing service and hands back the
 * receipt.
 * <p>
 * {@code POST <submission.rs.endpoint.url>/submissions} with a JSON body:
 *
 * <pre>
 * {"taxYear": 2021, "personId": "...", "accessCode": "ABCD1234EFGH5678", "metaVersion": "lujp2021.1",
 *  "client": {"name": "lujp", "version": "..."},
 *  "declaration": {"values": {"X_FIRMA": "...", "branches": [{"branchCity": "..."}], ...},
 *                  "data": "&lt;base64 of the stored model&gt;"},
 *  "annexes": [{"name": "...", "category": "...", "size": 123, "sha256": "&lt;hex&gt;", "content": "&lt;base64&gt;"}]}
 * </pre>
 *
 * Success (200 or 201):
 * {@code {"submissionId": "...", "receivedAt": "...", "receipt": {"mimeType": "application/pdf", "content": "<base64>"}}}.
 * Refusal (any other status):
 * {@code {"error": {"code": "INVALID_TAX_YEAR|INVALID_CREDENTIALS|MAX_SUBMISSION_COUNT|OTHER", "message": "..."}}}, thrown
 * as {@link SubmissionRefusedException}; a refusal without a readable code is {@code OTHER}. Anything that keeps the exchange
 * from happening (no end-point, no connection, an unreadable success answer) is thrown as {@link SubmissionFailedException}.
 */
public class SubmissionOperator implements Loggable {

	/** The property (model property or system property) holding the service's base address. */
	public static final String ENDPOINT_KEY = "submission.rs.endpoint.url";

	/**
	 * May be null, in which case ModelSettings takes the end-point from the system property alone.
	 */
	private final ModelProperties properties;

	public SubmissionOperator(ModelProperties properties) {
		this.properties = properties;
	}

	/**
	 * Submits the model and the annexes of the request.
	 *
	 * @param model the declaration
	 * @param request the annexes
	 * @param taxYear the tax year of the declaration
	 * @param personId the person id of the company at the tax office
	 * @param accessCode the access code of the declaration (16 characters, without dashes)
	 */
	public SubmissionResponse submit(com.calbetra.fk.B.D.FormModel model, SubmissionRequest request, int taxYear, String personId, char[] accessCode) throws SubmissionRefusedException, SubmissionFailedException {
		// A system property of the same name takes precedence over the model property; a blank
		// value counts as missing.
		final String endpoint = ModelSettings.of(properties).get(ENDPOINT_KEY);
		if (endpoint == null) {
			throw new SubmissionFailedException(String.format("no e-filing end-point configured (%s)", ENDPOINT_KEY));
		}
		// The body is built before any client is opened, so a model that cannot be written fails
		// without a network call.
		final String body = body(model, request, taxYear, personId, accessCode);

		Client client = null;
		Response resp = null;
		try {
			client = ClientBuilder.newBuilder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).build();
			try {
				// The request goes to the end-point with "submissions" appended as a path segment,
				// using a 15 s connect timeout and a 300 s read timeout.
				resp = client.target(endpoint).path("submissions").request(MediaType.APPLICATION_JSON)
						.post(Entity.entity(body, MediaType.APPLICATION_JSON_TYPE.withCharset("UTF-8")));
			} catch (RuntimeException e) {
				throw new SubmissionFailedException(String.format("e-filing service %s not reachable: %s", endpoint, e.getMessage()), e);
			}
			// The body is read before the status is checked so the text is available to refusal
			// and receipt while the response is still open. A 2xx reply with no body yields "",
			// which receipt rejects as not JSON.
			final String answer = resp.hasEntity() ? resp.readEntity(String.class) : "";
			final int status = resp.getStatus();
			// Any 2xx status counts as success, not only 200 and 201.
			if (resp.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
				throw refusal(status, answer);
			}
			return new SubmissionResponse(status, receipt(answer));
		} catch (SubmissionRefusedException | SubmissionFailedException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new SubmissionFailedException(String.format("e-filing answer unreadable: %s", e.getMessage()), e);
		} finally {
			if (resp != null) {
				resp.close();
			}
			if (client != null) {
				client.close();
			}
		}
	}

	private String body(com.calbetra.fk.B.D.FormModel model, SubmissionRequest request, int taxYear, String personId, char[] accessCode) throws SubmissionFailedException {
		final JsonObjectBuilder root = Json.createObjectBuilder();
		root.add("taxYear", taxYear);
		// A null person id is sent as "", and surrounding spaces are trimmed.
		root.add("personId", personId != null ? personId.trim() : "");
		final char[] code = accessCode != null ? accessCode : new char[0];
		root.add("accessCode", new String(code));
		root.add("metaVersion", model.getMetaVersion());
		final JsonObjectBuilder clientInfo = Json.createObjectBuilder().add("name", "lujp");
		try {
			// If the build version cannot be read, the request still goes out with an empty
			// version string.
			final String version = BuildInfo.getVersion();
			clientInfo.add("version", version != null ? version : "");
		} catch (RuntimeException e) {
			clientInfo.add("version", "");
		}
		root.add("client", clientInfo);

		final JsonObjectBuilder declaration = Json.createObjectBuilder();
		declaration.add("values", values(model));
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Any exception from writing the model, checked or not, is turned into
			// SubmissionFailedException.
			model.write(out);
			declaration.add("data", Base64.getEncoder().encodeToString(out.toByteArray()));
		} catch (Exception e) {
			throw new SubmissionFailedException(String.format("the declaration cannot be written: %s", e.getMessage()), e);
		}
		root.add("declaration", declaration);

		final JsonArrayBuilder annexes = Json.createArrayBuilder();
		// getContent is never null because SubmissionAnnex replaces null with an empty array. An
		// empty annex is therefore sent with size 0 and the hash of zero bytes.
		for (SubmissionAnnex annex : request.getAnnexes().getAnnexes()) {
			annexes.add(Json.createObjectBuilder()
					.add("name", annex.getName() != null ? annex.getName() : "")
					.add("category", annex.getCategoryCode() != null ? annex.getCategoryCode() : "")
					.add("size", annex.getContent().length)
					.add("sha256", sha256(annex.getContent()))
					.add("content", Base64.getEncoder().encodeToString(annex.getContent())));
		}
		root.add("annexes", annexes);
		final String json = root.build().toString();
		// This overwrites the caller's own array, not a copy, so callers must not expect the
		// access code to be intact once the body is built.
		Arrays.fill(code, '\0');
		return json;
	}

	/** The filled values of the model: root fields by id, tables as arrays of rows. */
	private JsonObject values(com.calbetra.fk.B.D.FormModel model) {
		// Fields are visited in the iteration order of the definition's field map, and the JSON
		// keys follow that order.
		final ModelDefinition def = com.calbetra.core.MetaVersions.definition(model.getMetaVersionInfo());
		final JsonObjectBuilder values = Json.createObjectBuilder();
		for (Field field : def.getFields().values()) {
			if (secret(field)) {
				continue;
			}
			if (field.getType() == ModelDefinition.Type.TABLE) {
				final JsonArrayBuilder rows = Json.createArrayBuilder();
				int n = 0;
				// Each row becomes an object of its non-secret columns. A row whose values are all
				// null still adds {}, while a table with no rows is left out entirely.
				for (com.calbetra.fk.B.R.ModelEntity row : model.getRows(field.getId())) {
					final JsonObjectBuilder r = Json.createObjectBuilder();
					for (Field column : def.getTableFields(field.getId()).values()) {
						if (!secret(column)) {
							put(r, column.getId(), model.getValue(row, column.getId()));
						}
					}
					rows.add(r);
					n++;
				}
				if (n > 0) {
					values.add(field.getId(), rows);
				}
			} else {
				put(values, field.getId(), model.getValue(field.getId()));
			}
		}
		return values.build();
	}

	private static boolean secret(Field field) {
		// Locale.ROOT keeps the lowercasing independent of the default locale. For example,
		// "X_AccessCode2" becomes "x_accesscode2" and is withheld.
		final String id = field.getId().toLowerCase(Locale.ROOT);
		return field.getType() == ModelDefinition.Type.LABEL || id.contains("accesscode") || id.contains("password");
	}

	private static void put(JsonObjectBuilder b, String id, Object v) {
		if (v == null) {
			return;
		}
		// Null values are skipped, integral boxed types are sent as long, and big numbers are sent
		// exactly. A Byte, or any other type not listed, falls to the last branch as text.
		if (v instanceof Boolean) {
			b.add(id, (Boolean) v);
		} else if (v instanceof Long || v instanceof Integer || v instanceof Short) {
			b.add(id, ((Number) v).longValue());
		} else if (v instanceof BigInteger) {
			b.add(id, (BigInteger) v);
		} else if (v instanceof BigDecimal) {
			b.add(id, (BigDecimal) v);
		} else if (v instanceof Double || v instanceof Float) {
			final double d = ((Number) v).doubleValue();
			// NaN and infinities have no JSON form and JsonObjectBuilder rejects them, so such
			// fields are left out.
			if (!Double.isNaN(d) && !Double.isInfinite(d)) {
				b.add(id, d);
			}
		} else if (v instanceof TemporalAccessor) {
			// Dates and times are sent as their toString text, e.g. a LocalDate as 2021-12-31.
			b.add(id, v.toString());
		} else {
			final String s = v.toString();
			if (!s.isEmpty()) {
				b.add(id, s);
			}
		}
	}

	private static String sha256(byte[] content) {
		try {
			final byte[] digest = MessageDigest.getInstance("SHA-256").digest(content);
			final StringBuilder sb = new StringBuilder();
			for (byte x : digest) {
				// Each byte is formatted as two lowercase hex digits, with negative bytes taken as
				// unsigned, giving a 64-character string. If the digest cannot be made, "" is sent
				// instead.
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private SubmissionRefusedException refusal(int status, String answer) {
		String code = null;
		String message = null;
		// An empty or non-JSON body, or an "error" that is not an object, throws inside the try
		// and is only logged, leaving code and message null.
		try (JsonReader reader = Json.createReader(new StringReader(answer))) {
			final JsonObject error = reader.readObject().getJsonObject("error");
			if (error != null) {
				code = error.getString("code", null);
				message = error.getString("message", null);
			}
		} catch (RuntimeException e) {
			getLogger().log(Level.FINE, String.format("%s: refusal without JSON body (%s)", getClass().getSimpleName(), e));
		}
		if (message == null) {
			// Without a readable message, e.g. for status 503, the text becomes "e-filing service
			// answered HTTP 503".
			message = String.format("e-filing service answered HTTP %s", status);
		}
		getLogger().log(Level.WARNING, String.format("%s: submission refused (HTTP %s): %s %s", getClass().getSimpleName(), status, code, message));
		// The exception is returned rather than thrown, so submit throws it and it passes through
		// the rethrow catch.
		return new SubmissionRefusedException(code != null ? code : SubmissionRefusedException.OTHER, message);
	}

	private SubmissionReceipt receipt(String answer) throws SubmissionFailedException {
		final JsonObject root;
		try (JsonReader reader = Json.createReader(new StringReader(answer))) {
			// readObject fails when the text is not a JSON object, including a bare array or "".
			root = reader.readObject();
		} catch (RuntimeException e) {
			throw new SubmissionFailedException("e-filing answer is not JSON", e);
		}
		final JsonValue receiptValue = root.get("receipt");
		// "receipt" must be a JSON object with a non-empty string "content"; any other shape fails
		// the submission.
		if (receiptValue == null || receiptValue.getValueType() != JsonValue.ValueType.OBJECT) {
			throw new SubmissionFailedException("e-filing answer holds no receipt");
		}
		final JsonObject receipt = (JsonObject) receiptValue;
		final String content = receipt.getString("content", null);
		if (content == null || content.isEmpty()) {
			throw new SubmissionFailedException("e-filing receipt is empty");
		}
		final byte[] bytes;
		try {
			// The MIME decoder also accepts base64 that is split by line breaks.
			bytes = Base64.getMimeDecoder().decode(content);
		} catch (IllegalArgumentException e) {
			throw new SubmissionFailedException("e-filing receipt is not base64", e);
		}
		// mimeType is optional and passed on as null when it is absent.
		return new SubmissionReceipt(bytes, receipt.getString("mimeType", null));
	}
}
