/*
 * Sends an HTTP POST with an empty body to one fixed address. It reads the whole response body
 * into memory and returns it as UTF-8 text, throwing IOException for any status of 400 or above.
 */
package br.com.syteto.ws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls one address of the web service with an HTTP POST and returns the answer as text.
 */
public class WebClient {

	private final String url;

	public WebClient(String url) {
		this.url = url;
	}

	public String post() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Opening and closing the output stream at once sends the POST with an empty body.
			connection.getOutputStream().close();
			// Error statuses become an IOException carrying the code and the address.
			if (connection.getResponseCode() >= 400)
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// The loop ends when read returns -1 at end of stream; a blocking read into a
			// non-empty buffer does not return 0.
			for (int dados; (dados = input.read(chunk)) > 0;) {
				outputStream.write(chunk, 0, dados);
			}
			// The bytes are decoded as UTF-8 whatever charset the server declares.
			return outputStream.toString("UTF-8");
		} finally {
			// The connection is released on success and on every exception.
			connection.disconnect();
		}
	}
}
