/*
 * Runs HttpTask synchronously against an in-process JDK HttpServer and checks how one answer
 * reaches every callback form of HttpCallback. Those forms are start with complete or failure, the
 * positional callback, onComplete with the response, and onSuccess or onError. Each handler
 * records the method, URI and body of the last request, so the tests can check how GET and POST
 * carry the params.
 */
package com.valmevex.common.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valmevex.app.parser.ResponseParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import android.content.Context;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private HttpServer server;
    private String base;
    private String lastRequest;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/ok", reply(200, "{\"code\":200,\"message\":\"fine\",\"data\":{\"name\":\"Go\"}}"));
        // HTTP 200 with 401 in the body: the error and the complete code follow the body's code,
        // not the status line.
        server.createContext("/refused", reply(200, "{\"code\":401,\"message\":\"wrong password\"}"));
        server.createContext("/broken", reply(500, "{\"code\":500,\"message\":\"server down\"}"));
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpHandler reply(final int status, final String body) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                // The \A delimiter makes next() return the whole body as one token. An empty body
                // has no token, hence the hasNext check.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                // The request is stored in a field because it arrives during run and is read by
                // the test afterwards.
                lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + (scanner.hasNext() ? scanner.next() : "");
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        };
    }

    /** Records what each callback form hears. */
    static class Recorder extends HttpCallback {
        final List<String> heard = new ArrayList<String>();
        Object[] args;
        HttpResponse completed;

        @Override public void onTaskStart() { heard.add("start"); }
        @Override public void onTaskComplete(HttpResponse response) { heard.add("complete " + response.statusCode); }
        @Override public void onTaskFailure(String msg) { heard.add("failure"); }
        /**
         * args[0] is 0 for a parsed success, 1 for a server error and 2 for no connection, as the
         * tests show. args[2] holds the parsed result or null.
         */
        @Override public void callback(Object... args) { this.args = args; heard.add("callback " + args[0]); }
        @Override public void onComplete(Context context, HttpRequest request, HttpResponse response) { completed = response; heard.add("onComplete"); }
        @Override public void onSuccess(Object result) { heard.add("success " + result); }
        @Override public void onError(int code, String msg) { heard.add("error " + code + " " + msg); }
    }

    /**
     * Method 0 sends GET and 1 sends POST, per the request lines checked below. The value a b
     * arrives form-encoded as a+b.
     */
    private Recorder run(String path, int method) {
        HttpRequest request = new HttpRequest();
        request.url = base + path;
        request.method = method;
        request.params = new HashMap<String, String>();
        request.params.put("q", "a b");
        // The parser picks data.name, so the /ok answer parses to Go.
        request.parser = new ResponseParser() {
            @Override
            public Object parse(JSONObject json) {
                return json.optJSONObject("data").optString("name");
            }
        };
        Recorder recorder = new Recorder();
        // run() is called on the test thread, so the request is over when it returns. Idling the
        // main looper then delivers anything the task posted there.
        new HttpTask(RuntimeEnvironment.getApplication(), request, recorder).run();
        shadowOf(getMainLooper()).idle();
        return recorder;
    }

    @Test
    public void parsedAnswerReachesEveryForm() {
        Recorder recorder = run("/ok", 0);
        assertEquals("GET /ok?q=a+b ", lastRequest);
        // The order is fixed: start, positional callback, onComplete, then onSuccess or onError,
        // and complete last.
        assertEquals("[start, callback 0, onComplete, success Go, complete 200]", recorder.heard.toString());
        assertEquals("Go", recorder.args[2]);
        assertEquals(Boolean.TRUE, recorder.completed.status.success);
        assertEquals("Go", ((Result<?>) recorder.completed).data);
    }

    @Test
    public void serverErrorsReachEveryFormWithTheirCodeAndMessage() {
        Recorder recorder = run("/refused", 1);
        // POST puts the params in the body and leaves the query empty, so nothing trails after the
        // body.
        assertEquals("POST /refused q=a+b", lastRequest);
        assertEquals("[start, callback 1, onComplete, error 401 wrong password, complete 401]", recorder.heard.toString());
        assertNull(recorder.args[2]);

        recorder = run("/broken", 0);
        assertEquals("[start, callback 1, onComplete, error 500 server down, complete 500]", recorder.heard.toString());
    }

    @Test
    public void unreachableServerIsAFailure() {
        server.stop(0);
        Recorder recorder = run("/ok", 0);
        // No connection gives code -1 with the network message, and onTaskFailure takes the place
        // of onTaskComplete.
        assertEquals("[start, callback 2, onComplete, error -1 网络连接失败，请检查网络后重试, failure]", recorder.heard.toString());
        assertEquals(Boolean.FALSE, recorder.completed.status.success);
    }
}
