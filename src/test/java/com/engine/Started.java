package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torralin.DeathShooter2.Main;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The one way tests start the app: Main through create, start and resume, its posted work run. */
public class Started
{
	/** A loopback port with no server: the pom points the app's HTTP requests there by default. */
	public static final int NO_SERVER = 9;

	/** Sends the app's HTTP and HTTPS requests (through the JVM's standard proxy settings) to a loopback port. */
	public static void proxy(int port)
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + port);
	}

	/**
	 * Serves the handler over TLS with the certificate of src/test/resources/tls.p12 (for the ad config hosts
	 * and 127.0.0.1), which the app's https connections then trust. The https proxy setting points at a tunnel
	 * to it, so a request for a config host reaches it; a https://127.0.0.1 url reaches it directly.
	 */
	public static HttpsServer https(HttpHandler handler) throws Exception
	{
		char[] password = "testpass".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Started.class.getResourceAsStream("/tls.p12"), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", handler);
		server.start();
		final int port = server.getAddress().getPort();
		final ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try
			{
				while (true)
				{
					Socket client = tunnel.accept();
					InputStream in = client.getInputStream();
					// The CONNECT request ends with a blank line.
					for (int last = 0; last != 0x0d0a0d0a && last != -1;)
					{
						last = last << 8 | in.read();
					}
					Socket target = new Socket(InetAddress.getLoopbackAddress(), port);
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
					pipe(in, target);
					pipe(target.getInputStream(), client);
				}
			}
			catch (IOException e)
			{
			}
		});
		accept.setDaemon(true);
		accept.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + tunnel.getLocalPort());
		return server;
	}

	private static void pipe(InputStream from, Socket to)
	{
		Thread copy = new Thread(() -> {
			try
			{
				from.transferTo(to.getOutputStream());
				to.close();
			}
			catch (IOException e)
			{
			}
		});
		copy.setDaemon(true);
		copy.start();
	}

	public static Main start()
	{
		return controller().get();
	}

	/** Starts Main as start() does, for a test that drives its life cycle further. */
	public static ActivityController<Main> controller()
	{
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		idle();
		return controller;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every view of the type in the tree under view, depth first. */
	public static <T> List<T> find(View view, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view))
		{
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	/** The messages logged under the tag, oldest first; the engine stand-in logs under "engine". */
	public static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}
}
