/*
 * Builds the PNG QR code that carries a ticket's upload address. generateQRCode rejects a blank
 * end-point or ticket, gets the address from getContent, and has ZXing encode it as UTF-8 with
 * medium error correction and a two-module margin into a bit matrix of about SIZE pixels. It then
 * paints set modules black and the rest white and writes the image as PNG into a byte array.
 * Encoder, argument and I/O failures become a QRCodeGeneratorException that names the ticket.
 */
package com.calbetra.attachment.dropbox;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Makes the QR code (a PNG image) that a phone scans to send documents to the drop box under a
 * ticket. The code holds the upload address of the ticket:
 * {@code <endpoint>/tickets/<ticket>/upload?category=<category text>}.
 */
public class QRCodeGenerator {

	/** Width and height of the image in pixels. */
	static final int SIZE = 220;

	public byte[] generateQRCode(String endpointUrl, String ticket, String categoryText) throws QRCodeGeneratorException {
		if (endpointUrl == null || endpointUrl.trim().isEmpty()) {
			throw new QRCodeGeneratorException("no drop-box end-point configured");
		}
		if (ticket == null || ticket.trim().isEmpty()) {
			throw new QRCodeGeneratorException("no drop-box ticket");
		}
		// The null and blank checks must come first, because getContent trims the end-point and
		// the ticket and would fail on null.
		final String content = getContent(endpointUrl, ticket, categoryText);
		try {
			final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
			hints.put(EncodeHintType.MARGIN, 2);
			final BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
			// The image takes the matrix's own width and height, which may differ from SIZE;
			// TYPE_BYTE_BINARY stores one bit per pixel.
			final BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// ImageIO.write returns false, rather than throwing, when no writer for the format is
			// installed.
			if (!ImageIO.write(image, "png", out)) {
				throw new QRCodeGeneratorException("no PNG writer available");
			}
			return out.toByteArray();
		} catch (WriterException | IOException | IllegalArgumentException e) {
			throw new QRCodeGeneratorException(String.format("QR code for ticket %s cannot be made: %s", ticket, e.getMessage()), e);
		}
	}

	/** The text held by the QR code: the ticket's upload address. */
	final String getContent(String endpointUrl, String ticket, String categoryText) {
		String base = endpointUrl.trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		// URLEncoder form-encodes a space as "+", which a path reads as a literal plus, so ticket
		// "a b" becomes "a%20b"; the query value keeps "+".
		final StringBuilder sb = new StringBuilder(base).append("/tickets/").append(encode(ticket.trim()).replace("+", "%20"))
				.append("/upload");
		// A null or empty category text leaves out the whole query part.
		if (categoryText != null && !categoryText.isEmpty()) {
			sb.append("?category=").append(encode(categoryText));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
