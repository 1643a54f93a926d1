/*
 * Stand-in for the app's e-mail registration server, which can't be had here.
 * POST /register with the form field "email": prints the address, appends it to
 * registrations.txt in the working folder and answers 200.
 * Start: java stubs/RegisterServer.java [port]   (port 8080 by default)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class RegisterServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/register", exchange -> {
			String email = "";
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : body.split("&")) {
				if (field.startsWith("email=")) {
					email = URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8);
				}
			}
			if (!"POST".equals(exchange.getRequestMethod()) || email.isEmpty()) {
				exchange.sendResponseHeaders(400, -1);
			} else {
				System.out.println("Registered: " + email);
				Files.writeString(Path.of("registrations.txt"), email + "\n",
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				exchange.sendResponseHeaders(200, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Registration server on http://localhost:" + port + "/register");
	}
}
