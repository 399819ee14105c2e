/*
 * Stand-in for the Highway server, which can't be had: it serves friends' states, read from a
 * data file (one line a friend: provider id, friend id, the state as JSON text), over HTTP on
 * 127.0.0.1. GET /friends/states?providerId=P&friendIds=a,b answers with a JSON array of the
 * states it holds for those friends under P, leaving out the ones it doesn't.
 */
package com.dralatec.highway.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class HighwayServer {
	/** Starts the server on 127.0.0.1 at the port (0: a free one); server.getAddress() tells it. */
	public static HttpServer start(int port, File dataFile) throws IOException {
		final Map<String, String> states = new HashMap<String, String>();
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+", 3);
			if (fields.length == 3) {
				states.put(fields[0] + "/" + fields[1], fields[2]);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/friends/states", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
					String[] parts = pair.split("=", 2);
					query.put(parts[0], parts.length == 2 ? parts[1] : "");
				}
				StringBuilder body = new StringBuilder("[");
				for (String friendId : String.valueOf(query.get("friendIds")).split(",")) {
					String state = states.get(query.get("providerId") + "/" + friendId);
					if (state != null) {
						body.append(body.length() > 1 ? "," : "").append(state);
					}
				}
				byte[] bytes = body.append("]").toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** main(port, data file): serves until the process ends. */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Highway stand-in on http://" + server.getAddress().getHostString() + ":"
				+ server.getAddress().getPort());
	}
}
