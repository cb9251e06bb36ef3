// A stand-in for Facebook's Graph API (graph.facebook.com), which can't be reached here: the `me`
// call that follows the Facebook login answers the profile of the account that the access token
// belongs to, from stubs/data/facebook/accounts.json; every other Graph call answers a Graph error.
// Installed as the JVM's https handler (HttpURLConnection, as the Facebook SDK uses), it sends the
// other https hosts to the JDK's own handler. It keeps no state besides the data folder.
package facebookstandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FacebookGraphStandIn
{
	private static final String DATA = "facebookstandin.data";

	private FacebookGraphStandIn()
	{
	}

	/**
	 * Answers graph.facebook.com from the data folder from now on (once per JVM; later calls only
	 * change the folder).
	 */
	public static synchronized void install(Path data) throws IOException
	{
		boolean installed = System.getProperty(DATA) != null;
		System.setProperty(DATA, data.toAbsolutePath().toString());
		if (installed)
			return;

		URL jdkHttps = new URL("https://localhost/");
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler()
		{
			@Override
			protected URLConnection openConnection(URL url) throws IOException
			{
				return url.getHost().startsWith("graph.") ? new Answer(url) : new URL(jdkHttps, url.toExternalForm()).openConnection();
			}
		});
	}

	private static final class Answer extends HttpURLConnection
	{
		private final ByteArrayOutputStream mSent = new ByteArrayOutputStream();
		private byte[] mBody;

		Answer(URL url)
		{
			super(url);
		}

		private void answer() throws IOException
		{
			if (mBody != null)
				return;
			// Only the path is checked, so the whole account record comes back whatever the fields
			// parameter asks for, unlike the Graph API, whose me call returns just the requested
			// fields, or id and name by default.
			JsonObject account = url.getPath().endsWith("/me") ? account(parameter("access_token")) : null;
			responseCode = account != null ? 200 : 400;
			if (account != null)
			{
				account.remove("access_token");
				mBody = account.toString().getBytes(StandardCharsets.UTF_8);
			}
			else
				mBody = "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}".getBytes(StandardCharsets.UTF_8);
		}

		private String parameter(String name)
		{
			String query = url.getQuery() != null ? url.getQuery() : "";
			for (String pair : query.split("&"))
			{
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
			return null;
		}

		private static JsonObject account(String accessToken) throws IOException
		{
			Path accounts = Path.of(System.getProperty(DATA), "facebook", "accounts.json");
			for (JsonElement account : JsonParser.parseString(Files.readString(accounts)).getAsJsonArray())
			{
				if (account.getAsJsonObject().get("access_token").getAsString().equals(accessToken))
					return account.getAsJsonObject();
			}
			return null;
		}

		@Override
		public void connect()
		{
			connected = true;
		}

		@Override
		public void disconnect()
		{
		}

		@Override
		public boolean usingProxy()
		{
			return false;
		}

		@Override
		public OutputStream getOutputStream()
		{
			// What the caller writes is kept here and never read, so a posted request body changes
			// nothing, unlike the Graph API, which reads parameters from it.
			return mSent;
		}

		@Override
		public int getResponseCode() throws IOException
		{
			answer();
			return responseCode;
		}

		@Override
		public InputStream getInputStream() throws IOException
		{
			answer();
			if (responseCode >= 400)
				throw new IOException("Graph error " + responseCode);
			return new ByteArrayInputStream(mBody);
		}

		@Override
		public InputStream getErrorStream()
		{
			return responseCode >= 400 ? new ByteArrayInputStream(mBody) : null;
		}

		@Override
		public String getContentType()
		{
			return "application/json; charset=UTF-8";
		}
	}
}
