package com.calbetra.lujp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.attachment.dropbox.DropBoxRestfulService;
import com.calbetra.attachment.dropbox.DropBoxRestfulServiceException;
import com.calbetra.attachment.dropbox.QRCodeGenerator;
import com.calbetra.attachment.dropbox.json.DropBoxPage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The drop-box client and the QR code against the stand-in of the drop-box service. */
class DropBoxClientTest {

	HttpServer server;

	@AfterEach
	void stop() {
		server.stop(0);
	}

	String start(Duration ticketLifetime) throws Exception {
		server = stubs.server.StandInServer.start(0, Path.of("stubs/server/data"), ticketLifetime, 3);
		return "http://localhost:" + server.getAddress().getPort() + "/dropbox";
	}

	static String ticket(DropBoxRestfulService service) throws Exception {
		final Response resp = service.requestTicket();
		try {
			return resp.getHeaderString(DropBoxRestfulService.TICKET_HEADER);
		} finally {
			resp.close();
		}
	}

	@Test
	void ticketQrCodePagesAndDocuments() throws Exception {
		final String endpoint = start(Duration.ofHours(1));
		final DropBoxRestfulService service = new DropBoxRestfulService(endpoint);
		final String ticket = ticket(service);

		final BufferedImage qr = ImageIO.read(new ByteArrayInputStream(new QRCodeGenerator().generateQRCode(endpoint, ticket, "Revisionsbericht")));
		final int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
		assertEquals(endpoint + "/tickets/" + ticket + "/upload?category=Revisionsbericht", new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

		final DropBoxPage empty = service.getTocPage(ticket, 1);
		assertEquals(1, empty.getPageCount());
		assertTrue(empty.getDocuments().isEmpty());
		for (int i = 1; i <= 11; i++) {
			AnnexTest.send(endpoint, ticket, "seite" + i + ".pdf", ("%PDF-" + i).getBytes());
		}
		final DropBoxPage first = service.getTocPage(ticket, 1);
		assertEquals(2, first.getPageCount());
		assertEquals(10, first.getDocuments().size());
		final DropBoxPage second = service.getTocPage(ticket, 2);
		assertEquals("seite11.pdf", second.getDocuments().get(0).getName());
		assertEquals(7, second.getDocuments().get(0).getSize());
		assertArrayEquals("%PDF-11".getBytes(), Base64.getDecoder().decode(
				service.getDropBoxDocument(ticket, second.getDocuments().get(0).getId()).getContent()));
		assertThrows(DropBoxRestfulServiceException.class, () -> service.getDropBoxDocument(ticket, "nix"));
		service.releaseResources();
		assertEquals(10, service.getTocPage(ticket, 1).getDocuments().size());
	}

	@Test
	void expiredAndUnknownTicketsAndAnUnreachableService() throws Exception {
		final String endpoint = start(Duration.ofMillis(300));
		final DropBoxRestfulService service = new DropBoxRestfulService(endpoint);
		final String ticket = ticket(service);
		Thread.sleep(400);
		assertEquals(service.getTicketExpiredCode(), service.getTocPage(ticket, 1).getError().getCode());
		assertEquals(service.getTicketCorruptedCode(), service.getTocPage("unbekannt", 1).getError().getCode());
		server.stop(0);
		assertThrows(DropBoxRestfulServiceException.class, () -> ticket(service));
		assertThrows(DropBoxRestfulServiceException.class, () -> new DropBoxRestfulService(null).requestTicket());
	}
}
