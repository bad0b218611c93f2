/*
 * Covers how HttpClient turns reply status codes into exception types, and how HttpComExt behaves
 * against a local HttpServer. In those server tests, a 401 triggers one retry with the sid that
 * the MAIN module supplies, unread replies do not block later requests, and a 401 with no new sid
 * reaches the caller. Servers bind to port 0 so that the system picks a free port. tearDown stops
 * the server and removes the MAIN handler that the retry test registers.
 */
package com.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.ICommonInterObserver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpErrorMappingTest {
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		CommonInterfaceManager.INSTANCE.unregisterModel(CIConst.MAIN_MODELID);
	}

	/**
	 * Returns the exception that handleResponseStatusCode throws for a reply with this status and
	 * a small JSON body, or null when none is thrown.
	 */
	private static HttpException mapped(int status) {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
		response.setEntity(new StringEntity("{\"msg\":\"m\"}", "UTF-8"));
		try {
			new HttpClient().handleResponseStatusCode(status, new Response(response));
			return null;
		} catch (HttpException e) {
			return e;
		}
	}

	@Test
	public void statusCodesMapToTheExceptionsCallersCatch() {
		assertSame(null, mapped(200));
		HttpException auth = mapped(401);
		assertTrue(auth instanceof HttpAuthException);
		assertEquals(401, auth.getStatusCode());
		// A 401's message starts with the cause text for 401, followed by the body.
		assertEquals("{\"msg\":\"m\"}", auth.getMessage().substring(HttpBaseClient.getCause(401).length()).trim());
		assertTrue(mapped(503) instanceof HttpServerException);
		// A 400's message is only the body.
		assertEquals("{\"msg\":\"m\"}", mapped(400).getMessage().trim());
		HttpException other = mapped(404);
		// A status with no dedicated type gives HttpException itself, not a subclass.
		assertSame(HttpException.class, other.getClass());
		assertEquals(404, other.getStatusCode());
	}

	@Test
	public void a401IsRetriedOnceWithTheNewSidOfTheReLogin() throws Exception {
		final List<String> queries = new ArrayList<String>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String query = ex.getRequestURI().getQuery();
				queries.add(query);
				String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
				byte[] body = "{\"ok\":1}".getBytes("UTF-8");
				// The reply succeeds only when both the query and the PHPSESSID cookie carry the
				// new sid; everything else is 401, so the first request, with sid=old, is always
				// refused.
				ex.sendResponseHeaders(query.contains("sid=new") && cookie.contains("PHPSESSID=new") ? 200 : 401,
						body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.MAIN_MODELID, new ICommonInterObserver() {
			@Override
			public int onCommonInterModelProc(int requestId, BaseCommonStruct data) {
				// obj2 is where the handler puts the new sid that HttpComExt retries with.
				data.obj2 = "new";
				return CIConst.COM_RET_OK;
			}
		});
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a?sid=old&x=1";
		Response response = new HttpComExt("old").get(url);
		assertEquals("{\"ok\":1}", response.asString().trim());
		// Exactly two requests: the retry replaces sid=old with sid=new and keeps the other
		// parameters in place.
		assertEquals("[sid=old&x=1, sid=new&x=1]", queries.toString());
	}

	/**
	 * The reply bodies are never read; if each one held on to its connection, a later get would
	 * wait and the time limit would fail the test.
	 */
	@Test(timeout = 20000)
	public void repliesThatCallersDoNotReadFreeTheirConnection() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = "{\"ok\":1}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		HttpComExt com = new HttpComExt("s");
		for (int i = 0; i < 4; i++) {
			com.get("http://127.0.0.1:" + server.getAddress().getPort() + "/chunk?sid=s");
		}
	}

	@Test
	public void a401WithoutNewSidReachesTheCaller() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// A length of -1 tells HttpServer there is no body.
				ex.sendResponseHeaders(401, -1);
				ex.close();
			}
		});
		server.start();
		try {
			// No MAIN handler is registered here, so no new sid can be obtained.
			new HttpComExt("old").get("http://127.0.0.1:" + server.getAddress().getPort() + "/a?sid=old");
			fail("401 must reach the caller when no module gives a new sid");
		} catch (HttpAuthException e) {
			assertEquals(401, e.getStatusCode());
		}
	}
}
