/*
 * Stand-in for the GetResponse API server, which can't be had here: a small working replacement
 * that answers the JSON-RPC call add_contact on a loopback port and keeps each campaign's
 * contacts in memory. Start it with
 *   mvn -q compile exec:java -Dexec.mainClass=com.getresponse.GetResponseServer -Dexec.args=8123
 * and point the app at it with -Dgetresponse.api.url=http://127.0.0.1:8123/
 */
package com.getresponse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetResponseServer {

	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	private final HttpServer server;

	public GetResponseServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				JsonElement request = JsonParser.parseReader(
						new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
				byte[] body = answer(request.getAsJsonObject()).toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized Set<String> getContacts(String campaign) {
		Set<String> emails = contacts.get(campaign);
		return emails == null ? new HashSet<String>() : new HashSet<String>(emails);
	}

	public void stop() {
		server.stop(0);
	}

	synchronized JsonObject answer(JsonObject request) {
		JsonObject response = new JsonObject();
		response.add("id", request.get("id"));
		if (!request.has("method") || !"add_contact".equals(request.get("method").getAsString())) {
			return error(response, -32601, "Method not found");
		}
		// Only the second params entry is read, so the API key sent first is never checked here,
		// unlike the real GetResponse service, which rejects a call with an invalid key.
		JsonObject params = request.getAsJsonArray("params").get(1).getAsJsonObject();
		if (!params.has("campaign") || !params.has("email")) {
			return error(response, -32602, "Missing campaign or email");
		}
		String campaign = params.get("campaign").getAsString();
		if (!contacts.containsKey(campaign)) {
			contacts.put(campaign, new HashSet<String>());
		}
		if (!contacts.get(campaign).add(params.get("email").getAsString())) {
			return error(response, -1, "Contact already added to target campaign");
		}
		JsonObject result = new JsonObject();
		result.addProperty("queued", 1);
		response.add("result", result);
		response.add("error", null);
		return response;
	}

	private static JsonObject error(JsonObject response, int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		response.add("result", null);
		response.add("error", error);
		return response;
	}

	public static void main(String[] args) throws IOException {
		GetResponseServer server = new GetResponseServer(Integer.parseInt(args[0]));
		System.out.println("GetResponse stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}
}
