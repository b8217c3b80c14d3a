/*
 * Stand-in for the pharmacy's refill web service (the real one can't be reached from here).
 * A small HTTP server on 127.0.0.1: a POSTed LandingPageRequest with apiKey and affId is answered
 * with a new random token and a landingUrl on this server carrying it; without them, with an err.
 */
package com.pelnofen.walgreensrefill;

import com.google.gson.Gson;
import com.pelnofen.walgreensrefill.pojos.LandingPageRequest;
import com.pelnofen.walgreensrefill.pojos.LandingPageResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PharmacyService implements HttpHandler {
	public final List<LandingPageRequest> requests = new CopyOnWriteArrayList<LandingPageRequest>();
	private final HttpServer server;

	// port 0 takes a free one
	public PharmacyService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		LandingPageRequest request = new Gson().fromJson(
				new InputStreamReader(exchange.getRequestBody(), "UTF-8"), LandingPageRequest.class);
		requests.add(request);
		LandingPageResponse response = new LandingPageResponse();
		if (request != null && request.apiKey != null && request.affId != null) {
			response.token = UUID.randomUUID().toString();
			response.landingUrl = url("/landing?token=" + response.token);
		} else {
			response.err = "apiKey and affId are required";
		}
		byte[] body = new Gson().toJson(response).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
