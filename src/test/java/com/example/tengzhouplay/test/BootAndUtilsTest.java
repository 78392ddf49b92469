/*
 * Checks three pieces under Robolectric. A boot-completed broadcast must start ToActivity and then
 * the portal, and ToActivity must finish as soon as it is created. DownloadXmlTOLocal.downloadXml
 * must save a 200 response body under external storage, return 1 for it, 3 for a 404 and 4 when
 * nothing listens. The toast helper must show nothing for a null context or empty text.
 */
package com.example.tengzhouplay.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.example.tengzhouplay.test.service.ToActivity;
import com.example.tengzhouplay.test.untils.DownloadXmlTOLocal;
import com.example.tengzhouplay.test.untils.UserToast;
import com.example.zibo.quan.NoJSBrightMainActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The boot receiver, the file download and the toast helper. */
@RunWith(RobolectricTestRunner.class)
public class BootAndUtilsTest {

	@Test
	public void bootOpensThePortal() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Running the main looper lets the receiver handle the broadcast, so its startActivity
		// calls are recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// the latest start comes out first
		assertEquals(NoJSBrightMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The intent left after the portal is the earlier start; building ToActivity with it shows
		// that onCreate finishes at once.
		Intent first = shadowOf(app).getNextStartedActivity();
		assertEquals(ToActivity.class.getName(), first.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(ToActivity.class, first).create().get().isFinishing());
	}

	/** Serves one request on the loopback address with the given status and body. */
	private static ServerSocket serveOnce(final String status, final String body) throws Exception {
		// Port 0 lets the system choose a free port; the socket is bound to loopback with a
		// backlog of 1, since only one client connects.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					byte[] buf = new byte[4096];
					String request = "";
					// Reads until the blank line that ends the request headers; anything after it
					// is ignored, and any read failure ends in the catch below.
					while (!request.contains("\r\n\r\n")) {
						request += new String(buf, 0, in.read(buf), "ISO-8859-1");
					}
					byte[] data = body.getBytes("UTF-8");
					OutputStream out = s.getOutputStream();
					// Content-Length and Connection: close let the client read exactly the body
					// and then see the stream end.
					out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + data.length
							+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
					out.write(data);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return server;
	}

	@Test
	public void downloadSavesOkBodiesOnly() throws Exception {
		// The downloader writes only when external storage reports mounted, so the state is set
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "JWZT/XML1");

		ServerSocket server = serveOnce("200 OK", "<list><item>1</item></list>");
		String ok = "http://127.0.0.1:" + server.getLocalPort() + "/list.xml";
		assertEquals(1, DownloadXmlTOLocal.downloadXml(ok));
		assertEquals("<list><item>1</item></list>",
				new String(Files.readAllBytes(new File(dir, ok.hashCode() + ".xml").toPath()), "UTF-8"));
		server.close();

		server = serveOnce("404 Not Found", "missing");
		String missing = "http://127.0.0.1:" + server.getLocalPort() + "/none.xml";
		assertEquals(3, DownloadXmlTOLocal.downloadXml(missing));
		// A 404 writes no file, and the directory still holds only the file from the 200 response.
		assertFalse(new File(dir, missing.hashCode() + ".xml").exists());
		assertEquals(1, dir.list().length);
		server.close();

		// Opening and closing a socket yields a port with no listener, so the connection is
		// refused and downloadXml returns 4.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertEquals(4, DownloadXmlTOLocal.downloadXml("http://127.0.0.1:" + closed.getLocalPort() + "/x.xml"));
	}

	@Test
	public void toastNeedsContextAndText() {
		// Neither a null context nor an empty string may raise a toast, so the shown count stays
		// at 0.
		UserToast.toSetToast(null, "有内容");
		UserToast.toSetToast(RuntimeEnvironment.getApplication(), "");
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
