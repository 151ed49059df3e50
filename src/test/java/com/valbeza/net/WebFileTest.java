/*
 * Runs WebFile, Downloader and CgiEmail against a com.sun HttpServer on a loopback port that is
 * started before each test and stopped after it. Fixed contexts serve an HTML page behind Basic
 * auth, a 5000-byte binary, a small file tree with its listing, a handler that stalls for four
 * seconds, and a sink that records the query CgiEmail sends. Some tests add their own contexts
 * through serve. The gets map counts GET requests per path, so a test can tell whether a file was
 * fetched again.
 */
package com.valbeza.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** WebFile, Downloader and CgiEmail against an HTTP server on this machine. */
public class WebFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The page holds a title, a comment, plain text, one linked anchor and an image, so the parse
     * checks have something of each kind.
     */
    private static final String Page = "<html><head><title>Test Page</title></head><body><!-- a note -->"
            + "<p>Hello <a href=\"next.html\">next</a><img src=\"pic.gif\"></p></body></html>";
    /**
     * Filled with 7s in start; it is only ever compared byte for byte.
     */
    private static final byte[] Data = new byte[5000];

    private HttpServer server;
    private String base;
    /**
     * Updated under its own lock because handlers run on the server's threads, not the test
     * thread.
     */
    private final Map<String, Integer> gets = new HashMap<String, Integer>();
    /**
     * Path and raw query of the last request to the cgiemail context; it stays null until
     * CgiEmail's request arrives.
     */
    private String formQuery;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound once
        // the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpContext page = server.createContext("/page.html", handler(Page.getBytes("UTF-8"), "text/html"));
        // Only this context requires credentials; a request without matching ones gets 401 from
        // the authenticator.
        page.setAuthenticator(new BasicAuthenticator("test") {
            public boolean checkCredentials(String user, String password) {
                return user.equals("ann") && password.equals("secret");
            }
        });
        Arrays.fill(Data, (byte) 7);
        server.createContext("/data.bin", handler(Data, "application/octet-stream"));
        final Map<String, String> files = new HashMap<String, String>();
        // The listing names files relative to /files/ and uses CRLF line ends, while the tests
        // expect the saved text files to have LF ends.
        files.put("/files/list.txt", "a.txt\r\nsub/b.txt\r\n");
        files.put("/files/a.txt", "one\r\ntwo\r\n");
        files.put("/files/sub/b.txt", "bee");
        server.createContext("/files/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                byte[] body = files.get(path).getBytes("UTF-8");
                // HEAD requests get headers only (length -1 means no body) and are not counted, so
                // gets reflects real downloads.
                boolean head = ex.getRequestMethod().equals("HEAD");
                if (!head) {
                    synchronized (gets) {
                        gets.put(path, gets.containsKey(path) ? gets.get(path) + 1 : 1);
                    }
                }
                ex.getResponseHeaders().set("Content-Type", "text/plain");
                // A fixed Last-Modified lets the second Downloader run judge its local copies as
                // up to date.
                ex.getResponseHeaders().set("Last-Modified", "Tue, 01 Dec 2026 10:00:00 GMT");
                ex.sendResponseHeaders(200, head ? -1 : body.length);
                OutputStream out = ex.getResponseBody();
                if (!head) {
                    out.write(body);
                }
                out.close();
            }
        });
        server.createContext("/slow", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                try {
                    // Sleeps well past the one-second maxWait used by the timeout test, so only
                    // WebFile's own timeout can end that request early.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.createContext("/cgi-bin/cgiemail/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The raw query is kept undecoded, so the assertion sees form encoding such as +
                // for a space.
                formQuery = ex.getRequestURI().getPath() + '?' + ex.getRequestURI().getRawQuery();
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Sends the body with its exact length as Content-Length.
     */
    private static HttpHandler handler(final byte[] body, final String type) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        };
    }

    @Test
    public void getsAPageWithBasicAuthAndParsesIt() {
        WebFile refused = new WebFile();
        refused.getPage(base + "/page.html");
        // Without credentials the authenticator answers 401, which WebFile reports as its return
        // code.
        assertEquals(401, refused.getHttpReturnCode());

        WebFile web = new WebFile();
        web.setUsername("ann");
        web.setPassword("secret");
        web.getPage(base + "/page.html");
        assertTrue(web.getStatus(), web.isOk());
        assertEquals("Test Page", web.getTitle());
        assertEquals("next.html", web.getAnchors()[0].getHref());
        boolean comment = false, text = false;
        // Elements may come wrapped in HtmlElement or bare; unwrapping covers both so the page's
        // comment and text are found either way.
        for (Object e : web.getElements()) {
            Object value = e instanceof HtmlElement ? ((HtmlElement) e).getValue() : e;
            comment |= value instanceof HtmlComment;
            text |= value instanceof HtmlText;
        }
        assertTrue(comment && text);
    }

    @Test
    public void downloadsAFileReportingProgress() throws Exception {
        // One-element arrays let the anonymous listener store values that the test reads after
        // getFile returns.
        final long[] received = {0};
        final boolean[] done = {false};
        WebFile web = new WebFile();
        web.setWebFileProgress(new WebFileProgress() {
            public void setUrl(URL url) {
            }

            public void setTotalBytes(long totalBytes) {
            }

            public void setBytesReceived(long bytesReceived) {
                received[0] = bytesReceived;
            }

            public void setDone(boolean d) {
                done[0] = d;
            }
        });
        File f = new File(tmp.getRoot(), "data.bin");
        web.getFile(base + "/data.bin", f);
        assertTrue(web.getStatus(), web.isOk());
        assertTrue(Arrays.equals(Data, Files.readAllBytes(f.toPath())));
        // The last progress report must equal the full 5000 bytes.
        assertEquals(Data.length, received[0]);
        assertTrue(done[0]);
        assertFalse(web.isTimedOut());
    }

    @Test
    public void theTimeoutThreadEndsARequestToAStalledServer() {
        WebFile web = new WebFile();
        web.setMaxWait(1000);
        long start = System.currentTimeMillis();
        web.getFile(base + "/slow", new File(tmp.getRoot(), "slow"));
        // With maxWait of 1000 ms against a 4000 ms stall, returning in under 3500 ms shows that
        // the timeout ended the request, not the server.
        assertTrue(System.currentTimeMillis() - start < 3500);
        assertFalse(web.isOk());
    }

    @Test
    public void downloadsTheListedFilesAndSkipsThemWhenUpToDate() throws Exception {
        final boolean[] done = {false};
        final int[] total = {0};
        File dir = new File(tmp.getRoot(), "dl");
        Downloader downloader = new Downloader(dir);
        downloader.setDownloaderStatus(new DownloaderStatus() {
            public void setFilename(String filename) {
            }

            public void setFileIndex(int fileIndex) {
            }

            public void setTotalFileCount(int totalFileCount) {
                total[0] = totalFileCount;
            }

            public void setDone(boolean d) {
                done[0] = d;
            }
        });
        downloader.setUrlVectorFromUrl(base + "/files/list.txt");
        downloader.run();
        assertTrue(done[0]);
        // The listing has two entries, so the status listener is given a total of 2.
        assertEquals(2, total[0]);
        // The CRLF line ends of the served file become LF in the saved copy.
        assertEquals("one\ntwo\n", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), "UTF-8"));
        assertEquals("bee", new String(Files.readAllBytes(new File(dir, "sub/b.txt").toPath()), "UTF-8"));

        Downloader again = new Downloader(dir);
        again.setUrlVectorFromUrl(base + "/files/list.txt");
        again.run();
        // The second run finds matching Last-Modified values and skips a.txt, so only the first
        // run's GET is counted.
        assertEquals(Integer.valueOf(1), gets.get("/files/a.txt"));
    }

    @Test
    public void cgiEmailPostsItsFormToTheFeedbackServer() throws Exception {
        // System properties point CgiEmail at this server; finally clears them so later tests do
        // not inherit them.
        System.setProperty("valbeza.feedback.host", "127.0.0.1");
        System.setProperty("valbeza.feedback.port", String.valueOf(server.getAddress().getPort()));
        try {
            Properties form = new Properties();
            form.setProperty("name", "Ann Lee");
            // CgiEmail sends from its own thread; the join, limited to ten seconds, waits for that
            // request before formQuery is checked.
            new CgiEmail(form, "status.txt").getThread().join(10000);
            // CgiEmail appends an ipAddress field after the form's own fields, here the loopback
            // address.
            assertEquals("/cgi-bin/cgiemail/status.txt?name=Ann+Lee&ipAddress=127.0.0.1", formQuery);
        } finally {
            System.clearProperty("valbeza.feedback.host");
            System.clearProperty("valbeza.feedback.port");
        }
    }

    /** Serves a body with a status and headers (name, value, ...); chunked sends it with no length. */
    private void serve(String path, final int code, final byte[] body, final boolean chunked, final String... headers) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // headers holds name and value pairs, so its length must be even.
                for (int i = 0; i < headers.length; i += 2) {
                    ex.getResponseHeaders().set(headers[i], headers[i + 1]);
                }
                // A length of 0 makes the server use chunked transfer encoding with no
                // Content-Length.
                ex.sendResponseHeaders(code, chunked ? 0 : body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    @Test
    public void followsARedirectAndMakesASecondRequestOnTheSameWebFile() throws Exception {
        // The 302 Location is a path on the same server, which WebFile has to resolve against the
        // request URL.
        serve("/moved", 302, "moved here".getBytes("UTF-8"), false, "Location", "/data.bin");
        WebFile web = new WebFile();
        File f = new File(tmp.getRoot(), "moved.bin");
        web.getFile(base + "/moved", f);
        assertTrue(web.getStatus(), web.isOk());
        assertTrue(Arrays.equals(Data, Files.readAllBytes(f.toPath())));

        // Reusing the same WebFile shows that nothing from the redirected request carries over
        // into the next one.
        web.getFile(base + "/files/a.txt", f);
        assertTrue(web.getStatus(), web.isOk());
        assertEquals("one\r\ntwo\r\n", new String(Files.readAllBytes(f.toPath()), "UTF-8"));

        // A Location with an unknown scheme cannot be followed, so the page fetch must not report
        // ok.
        serve("/bad", 302, new byte[0], false, "Location", "nosuch:place");
        web.getPage(base + "/bad");
        assertFalse(web.isOk());
    }

    @Test
    public void getsAPageAtTheServerRoot() throws Exception {
        // base has no trailing slash, yet the request must reach the root context.
        serve("/", 200, Page.getBytes("UTF-8"), false, "Content-Type", "text/html");
        WebFile web = new WebFile();
        web.getPage(base);
        assertTrue(web.getStatus(), web.isOk());
        assertEquals("Test Page", web.getTitle());
    }

    @Test
    public void readsAChunkedReplyWithoutWaitingForTheDeadline() throws Exception {
        // Both replies are chunked and end when the stream closes; the final timing check shows
        // they finish before the 3000 ms maxWait rather than running into it.
        serve("/chunked.html", 200, Page.getBytes("UTF-8"), true, "Content-Type", "text/html");
        serve("/chunked.bin", 200, Data, true, "Content-Type", "application/octet-stream");
        long start = System.currentTimeMillis();
        WebFile web = new WebFile();
        web.setMaxWait(3000);
        web.getPage(base + "/chunked.html");
        assertTrue(web.getStatus(), web.isOk());
        assertEquals("Test Page", web.getTitle());

        WebFile file = new WebFile();
        file.setMaxWait(3000);
        File f = new File(tmp.getRoot(), "chunked.bin");
        file.getFile(base + "/chunked.bin", f);
        assertTrue(file.getStatus(), file.isOk());
        assertTrue(Arrays.equals(Data, Files.readAllBytes(f.toPath())));
        assertTrue(System.currentTimeMillis() - start < 3000);
    }

    @Test
    public void parsesAPageWhoseTypeNamesACharset() throws Exception {
        // A charset parameter after the media type must not stop the body from being parsed as
        // HTML.
        serve("/charset.html", 200, Page.getBytes("UTF-8"), false, "Content-Type", "text/html; charset=UTF-8");
        WebFile web = new WebFile();
        web.getPage(base + "/charset.html");
        assertEquals("Test Page", web.getTitle());
        assertEquals("next.html", web.getAnchors()[0].getHref());
    }

    @Test
    public void anAnchorWithoutHrefIsAnAnchorOfItsOwn() throws Exception {
        String page = "<html><body><a href=\"one.html\">one</a> <a name=\"here\">two</a></body></html>";
        serve("/named.html", 200, page.getBytes("UTF-8"), false, "Content-Type", "text/html");
        WebFile web = new WebFile();
        web.getPage(base + "/named.html");
        HtmlAnchor[] anchors = web.getAnchors();
        assertEquals(2, anchors.length);
        assertEquals("one", anchors[0].getText());
        assertEquals("one.html", anchors[0].getHref());
        assertEquals("two", anchors[1].getText());
        // An anchor with only a name still counts, and its href is empty rather than null.
        assertEquals("", anchors[1].getHref());
    }

    @Test
    public void loadsAListWithoutLengthAndRetriesAFailedFileUnderItsListedName() throws Exception {
        // The listing is sent chunked, so Downloader must read it without a Content-Length.
        serve("/retry/list.txt", 200, "c.txt\r\nd.txt\r\n".getBytes("UTF-8"), true, "Content-Type", "text/plain");
        // c.txt fails its first request (the header check), d.txt its second (the download itself)
        final Map<String, Integer> calls = new HashMap<String, Integer>();
        server.createContext("/retry/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                byte[] body = "see\r\n".getBytes("UTF-8");
                int call = calls.containsKey(path) ? calls.get(path) : 0;
                calls.put(path, call + 1);
                // HEAD requests are counted too, so each failure falls on whichever request
                // Downloader makes at that position for the file.
                boolean fail = call == (path.endsWith("c.txt") ? 0 : 1);
                ex.getResponseHeaders().set("Last-Modified", "Tue, 01 Dec 2026 10:00:00 GMT");
                // Failed replies and HEAD replies carry no body.
                ex.sendResponseHeaders(fail ? 503 : 200, fail || ex.getRequestMethod().equals("HEAD") ? -1 : body.length);
                OutputStream out = ex.getResponseBody();
                if (!fail && !ex.getRequestMethod().equals("HEAD")) {
                    out.write(body);
                }
                out.close();
            }
        });
        File dir = new File(tmp.getRoot(), "retry");
        Downloader downloader = new Downloader(dir);
        downloader.setUrlVectorFromUrl(base + "/retry/list.txt");
        downloader.run();
        assertEquals("see\n", new String(Files.readAllBytes(new File(dir, "c.txt").toPath()), "UTF-8"));
        assertEquals("see\n", new String(Files.readAllBytes(new File(dir, "d.txt").toPath()), "UTF-8"));
        // Both files arrive under their listed names after the retry, and besides Downloader's
        // Last-Modified record no other file is left in the directory.
        assertEquals(new TreeSet<String>(Arrays.asList("c.txt", "d.txt", Downloader.LastModifiedFilename)),
                new TreeSet<String>(Arrays.asList(dir.list())));
    }
}
