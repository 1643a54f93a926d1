/*
 * Checks e-mail addresses against Android's built-in address pattern and sends one as a form POST.
 * The POST runs on a new background thread, so post returns at once; the outcome is only logged.
 */
package land.meditation.meditator.helpers;

import android.util.Log;
import android.util.Patterns;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PostEmail {

	public boolean isValidEmail(String email) {
		// A null address counts as invalid rather than throwing.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public void post(final String email) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// The registration server; a setting, by default on this machine
					String address = System.getProperty("meditator.register.url",
							"http://localhost:8080/register");
					connection = (HttpURLConnection) new URL(
							address).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					OutputStream output = connection.getOutputStream();
					output.write(("email=" + URLEncoder.encode(email, "UTF-8"))
							.getBytes("UTF-8"));
					output.close();
					// Asking for the response code is what sends the request and waits for the
					// server's answer.
					Log.i("info", "Registration sent: " + connection.getResponseCode());
				} catch (Exception e) {
					// Any failure, from a malformed address to a refused connection, is logged and
					// dropped, and the caller is not told.
					Log.e("info", "Registration failed: " + e);
				} finally {
					if (connection != null)
						connection.disconnect(); // also releases its streams
				}
			}
		}).start();
	}
}
