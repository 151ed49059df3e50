/*
 * Retrieves the resource named by a URL string over a raw TCP socket, going through a proxy when
 * system properties name one. Each public get method sets a mode flag and calls getRequest.
 * getRequest resolves the host, opens the socket and streams, writes the request headers, and
 * reads the status line and header fields into an HtmlTag. It then streams the body to a file,
 * tokenizes text into anchors, images, title and body text, or leaves the stream open for the
 * caller. Every byte read passes through nextByte, which checks a wall-clock deadline and counts
 * bytes that endOfContent compares with Content-length. A 301 or 302 reply that should be followed
 * recurses into the same get method with the resolved Location.
 */
package com.valbeza.net;

import com.valbeza.io.Log;
import com.valbeza.util.Base64;
import com.valbeza.util.PropertyList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Fetches one URL over a plain socket with an HTTP/1.0 request. It reads the status line and
 * headers, then parses text into title, body text, anchors, images and elements, writes the body
 * to a file, or hands back the input stream. Only init calls resetPage, so parse state carries
 * over between requests on one instance.
 */
public class WebFile {

    /**
     * Sent unchanged as the User-Agent request header by requestPage.
     */
    public static final String UserAgent = "ExampleAgent 1.0";

    /**
     * Method names written at the start of the request line by requestPage.
     */
    public static final String HTTPGet = "GET";
    public static final String HTTPPost = "POST";
    public static final String HTTPHead = "HEAD";
    /**
     * Port used when the URL or the proxy properties give none, that is when the port comes back
     * as -1.
     */
    static final int HTTPSocket = 80;
    /**
     * Fixed capacity of the links, anchors and images arrays; entries beyond this count are
     * dropped rather than the arrays being grown.
     */
    static final int MaxLinks = 2000;
    /**
     * Delimiter sets for StringTokenizer, which refreshTokens builds with returnDelims true, so
     * each delimiter character also comes back as its own token; this set splits text around tags
     * and comment markers.
     */
    static final String DefaultDelimiters = " \t\r\n<>!-";
    /**
     * Used inside a tag, so that '=', '"' and '>' arrive as tokens separate from attribute names
     * and values.
     */
    static final String TagDelimiters = " \t\r\n=\">";
    /**
     * Used by scanString so that only a backslash or a double quote splits a quoted value, which
     * keeps its spaces inside one token.
     */
    static final String StringDelimiters = "\\\"";
    /**
     * Number of body-text characters that getLeadingText returns, and the length that ends a
     * summary parse.
     */
    static final int LeadingTextLength = 250;
    static final long OneSecond = 1000;
    /**
     * Five minutes in milliseconds: 5 * 1000 * 60 = 300000. resetPage copies it into maxWait.
     */
    static final long DefaultMaxWait = 5 * OneSecond * 60;
    /**
     * Inclusive range of status codes that pageResponseOk and proxyAuthOk treat as success.
     */
    static final int MinOkReturnCode = 200;
    static final int MaxOkReturnCode = 299;
    /**
     * The two codes to which proxyAuthOk answers by sending a Proxy-Authorization line.
     */
    static final int BadRequest = 400;
    static final int AuthRequired = 407;
    /**
     * File that receiveData writes when no receiveFilename has been set; the name is relative to
     * the working directory.
     */
    static final String TempFilename = "qzhttpqz";

    static final boolean debug = false;
    static final boolean debugHTTP = false;
    static final boolean debugParse = false;

    /**
     * isOk and isTimedOut compare status with these exact strings, so any other status text counts
     * as a failure.
     */
    static final String OkStatus = "Ok";
    static final String TimedOutStatus = "Timed out";
    /**
     * The only codes checked by isPermanentlyRedirected and isTemporarilyRedirected; no other 3xx
     * code leads to a redirect.
     */
    static final int PermanentlyMovedCode = 301;
    static final int TemporarilyMovedCode = 302;

    /**
     * Human-readable outcome of the latest request. It is OkStatus unless some step replaced it
     * with an error message.
     */
    String status;
    boolean headerOnly;	// only get the HTTP header for this page
    boolean summaryOnly;	// get only leading text
    boolean dataOnly;
    boolean inputStreamOnly;
    /**
     * startTimestamp is the base of the timeout deadline; the other timestamps are milestones
     * whose differences the get*Time methods report.
     */
    long startTimestamp;
    long startTime;
    long dnsTime;
    long connectionTime;
    long headerTime;
    long dataTime;
    /**
     * Milliseconds after startTimestamp before timedOut reports true.
     */
    long maxWait;

    Socket socket;
    /**
     * Built from the socket and the deadline that timeOutTime gives. close stops it, and so does
     * openConnection when the streams cannot be opened.
     */
    HTTPTimeoutThread timeoutThread;

    InputStream ins;
    BufferedInputStream bins;
    DataInputStream inStream;
    OutputStream outs;
    BufferedOutputStream bouts;
    PrintStream outStream;
    /**
     * Set once a read fails or a chunk read returns no bytes. It makes endOfContent true and stops
     * nextByte from reading.
     */
    boolean connectionClosed;
    /**
     * Bytes consumed from the response. It is reset after the header, so it counts body bytes only
     * and can be compared with contentLength.
     */
    int contentCount;
    /**
     * Lines read since the header; logError adds it to messages so a parse error can be located.
     */
    int lineCount;
    /**
     * Delimiter set passed to the next tokens.nextToken call; nextToken(String) and scanString
     * change it.
     */
    String currentDelimiters;
    String urlString;
    URL url;
    /**
     * Addresses that dnsOk found for a named host; left unchanged when the host starts with a
     * digit.
     */
    InetAddress[] inetAddresses;
    int httpReturnCode;
    String httpReturnCodeDescription;

    String server;
    String serverDate;
    String lastModified;
    String ifModifiedSince;
    String contentType;
    /**
     * -1 means unknown, and then only a closed connection ends endOfContent.
     */
    long contentLength;
    /**
     * Raw text of every line that refreshTokens has handed to the tokenizer, in the order
     * received.
     */
    StringBuffer html;

    String title;
    /**
     * Text gathered while in body or title. scanAnchor and scanTitle clear it, so each of them
     * captures only its own text.
     */
    StringBuffer bodyText;
    /**
     * Body text saved when an anchor starts; at the anchor's end it is restored, with the anchor
     * text appended.
     */
    String preAnchorBodyText;

    /**
     * Set when a </html> tag is seen in HTML content; once set, nextLine reads nothing more.
     */
    boolean endOfHTML;

    String webPageUsername;
    String webPagePassword;

    String proxyUsername;
    String proxyPassword;

    /**
     * Location header value, which may be relative; getRedirectedLocation resolves it against url.
     */
    String redirectedLocation;
    boolean followRedirections;
    boolean followPermanentRedirections;

    boolean pageTimedOut;

    byte[] data;

    /**
     * Count of valid entries at the front of links; scanUrl is the only method that adds to it.
     */
    int linkCount;
    String[] links;
    /**
     * Keeps the too-many-links error to one report; only initFlags, called from the constructors,
     * sets it back to false.
     */
    boolean reportedTooManyLinks;

    /**
     * inTitle and inBody decide through bodyTextOk whether text is kept; inAnchor is a nesting
     * count that goes up at each anchor start and down at a matching end.
     */
    boolean inTitle;
    boolean inBody;
    int inAnchor;
    /**
     * The anchor being filled; it is stored in anchors when its end tag is scanned.
     */
    HtmlAnchor anchor;
    int anchorCount;
    HtmlAnchor[] anchors;

    int inImage;
    int imageCount;
    HtmlImage[] images;

    /**
     * The current raw line and its tokenizer. A single pushed-back token is returned before any
     * new token is read.
     */
    String htmlLine;
    StringTokenizer tokens;
    String pushedBackToken;

    /**
     * Tag named httpHeader whose attribute pairs are the response header fields, with the name
     * taken from before the colon and the value from after it.
     */
    HtmlTag httpResponseHeaderTag;
    /**
     * HtmlElement entries in document order, one for each tag, comment or saved run of text.
     */
    List elements;

    /**
     * Target path for receiveData; it stays set for later requests on this instance.
     */
    String receiveFilename;

    //
    // logging and debugging
    //
    Log webPageLog;
    Log httpLog;
    Log htmlTokensLog;
    /**
     * Optional; only the Log constructor sets it, and logError skips writing to it when it is
     * null.
     */
    Log errorLog;

    /**
     * Receives the URL, the total byte count and the bytes received as a download proceeds; it may
     * be null.
     */
    WebFileProgress webFileProgress;	// progress monitoring

    /**
     * Opens the three named logs and resets all per-page state, then clears urlString.
     */
    void init() {
        webPageLog = new Log("webfile");
        httpLog = new Log("webhttp");
        htmlTokensLog = new Log("htmltokens");

        resetPage();
        urlString = "";
    }

    /**
     * Returns each per-request field to its starting value, with both redirect-following flags set
     * to true, and allocates fresh result arrays and a fresh element list.
     */
    void resetPage() {
        status = OkStatus;
        headerOnly = false;
        summaryOnly = false;
        dataOnly = false;
        inputStreamOnly = false;
        socket = null;
        timeoutThread = null;
        ins = null;
        bins = null;
        inStream = null;
        outs = null;
        bouts = null;
        outStream = null;
        connectionClosed = false;
        contentCount = 0;
        lineCount = 0;
        startTimestamp = 0;
        startTime = 0;
        dnsTime = 0;
        connectionTime = 0;
        headerTime = 0;
        dataTime = 0;
        maxWait = DefaultMaxWait;
        currentDelimiters = DefaultDelimiters;

        url = null;
        endOfHTML = false;
        pageTimedOut = false;

        httpReturnCode = 0;
        httpReturnCodeDescription = "";
        server = "";
        serverDate = "";
        lastModified = "";
        ifModifiedSince = "";
        contentType = "unknown";
        contentLength = -1;

        redirectedLocation = "";
        followRedirections = true;
        followPermanentRedirections = true;

        html = new StringBuffer("");

        bodyText = new StringBuffer("");
        title = "";

        // Each array holds MaxLinks slots; the get methods copy out only the counted prefix.
        links = new String[MaxLinks];
        anchors = new HtmlAnchor[MaxLinks];
        images = new HtmlImage[MaxLinks];
        httpResponseHeaderTag = null;
        elements = new Vector();

    }

    //
    // getHeader - Get only the HTTP header for this page
    //
    public void getHeader(String newUrlString) {
        setUrlString(newUrlString);

        getHeader();
    }

    /**
     * Sends HEAD, so the reply carries only headers and neither the parse step nor the file step
     * runs. The flag stays set on the instance after the call.
     */
    public void getHeader() {
        headerOnly = true;

        // A followed redirect recurses with the resolved Location; each hop is one more recursive
        // call.
        if (!getRequest() && shouldRedirect()) {
            getHeader(getRedirectedLocation());
        }
    }

    //
    // getSummary - Get only the leading text and links and anchors for this page
    //
    public void getSummary(String newUrlString) {
        setUrlString(newUrlString);

        getSummary();
    }

    /**
     * Parses the same way as getPage, but parseDone stops as soon as the leading text reaches
     * LeadingTextLength characters.
     */
    public void getSummary() {
        summaryOnly = true;

        // A failed request that is not a followed redirect just returns; callers read isOk or
        // getStatus to learn the outcome.
        if (!getRequest() && shouldRedirect()) {
            getSummary(getRedirectedLocation());
        }
    }

    //
    // getPage - Get the contents of a page
    //
    public void getPage(String newUrlString) {
        setUrlString(newUrlString);

        getPage();
    }

    /**
     * Fetches the page and parses text content; for a non-text content type only the header is
     * read.
     */
    public void getPage() {
        if (!getRequest() && shouldRedirect()) {
            getPage(getRedirectedLocation());
        }
    }

    //
    // getFile - get a document and save to file
    //
    public void getFile(String newUrlString, String path) {
        // The path is kept in receiveFilename, which receiveData opens with FileOutputStream,
        // replacing any file already there.
        receiveFilename = path;
        setUrlString(newUrlString);

        getData();
    }

    public void getFile(String newUrlString, File f) {
        receiveFilename = f.getPath();
        setUrlString(newUrlString);

        getData();
    }

    //
    // getData - Get the contents of a 'page' that is binary or text
    //
    public void getData(String newUrlString) {
        setUrlString(newUrlString);

        getData();
    }

    /**
     * Streams the body to receiveFilename, or to TempFilename when none is set, without parsing
     * it.
     */
    public void getData() {
        dataOnly = true;
        // A getHeader before this on the same WebFile (as Downloader does) must not turn it into a HEAD
        headerOnly = false;

        if (!getRequest() && shouldRedirect()) {
            getData(getRedirectedLocation());
        }
    }

    //
    // getInputStream - get input stream to be obtained from Web page
    //
    public InputStream getInputStream(String newUrlString) {
        setUrlString(newUrlString);
        return getInputStream();
    }

    /**
     * getRequest skips close in this mode, so inStream is still open and the caller reads from it
     * and later calls close. The result is null when no connection was opened.
     */
    public InputStream getInputStream() {
        inputStreamOnly = true;
        if (!getRequest() && shouldRedirect()) {
            getData(getRedirectedLocation());
        }

        return inStream;
    }

    //
    // performance timings
    //
    public long getDnsTime() {
        // Each timing is the gap between two milestones, clamped to 0 when the later one is
        // smaller. For example, on a new instance whose DNS lookup failed, dnsTime is still 0,
        // which is below startTime, so 0 is returned.
        long dt = 0;
        if (dnsTime >= startTime) {
            dt = dnsTime - startTime;
        }
        return dt;
    }

    /**
     * Time to open the socket and streams, measured from the end of the DNS step.
     */
    public long getConnectionTime() {
        long ct = 0;
        if (connectionTime >= dnsTime) {
            ct = connectionTime - dnsTime;
        }
        return ct;
    }

    /**
     * Time from the open connection to the end of the header, including writing the request.
     */
    public long getHeaderTime() {
        long ht = 0;
        if (headerTime >= connectionTime) {
            ht = headerTime - connectionTime;
        }
        return ht;
    }

    /**
     * Time spent receiving or parsing the body after the header.
     */
    public long getDataTime() {
        long dt = 0;
        if (dataTime >= headerTime) {
            dt = dataTime - headerTime;
        }
        return dt;
    }

    //
    // do the work to get a request
    //	return true if the request was successful
    //
    boolean getRequest() {
        // Returns true only when the status was 2xx, the mode is not inputStreamOnly, any file
        // write succeeded, and the body did not fall short of a positive Content-length. A 3xx or
        // error reply returns false, and callers then test shouldRedirect; status holds the
        // reason.
        boolean requestOk = false;
        // Stays true on the parse and header-only paths, which have no success flag of their own.
        boolean receivedDataOk = true;

        String host;
        int port;
        boolean needProxyAuth;
        String proxyAuth;

        httpReturnCode = 0;
        httpReturnCodeDescription = "";
        // A redirect hop or a second request on this instance starts from a fresh response.
        status = OkStatus;
        connectionClosed = false;
        endOfHTML = false;
        pageTimedOut = false;
        contentLength = -1;
        contentCount = 0;

        if (headerOnly) {
            log("Getting head");
        } else {
            log("Getting page");
        }
        log("            for " + urlString);

        // A string that is not a valid URL is retried as a file URL. A null result skips all
        // remaining steps, and the method returns false.
        url = makeUrl(urlString);

        if (url != null) {
            log("url is " + url.toString());

            needProxyAuth = false;
            proxyAuth = "";
            // With a proxy, the socket goes to the host and port from system properties, and
            // requestPage puts the full URL on the request line.
            if (isProxySet()) {
                host = getProxyHost();
                port = getProxyPort();

                // Both proxy credentials must be non-empty; they are joined as user:password and
                // Base64 encoded for Basic authentication.
                if (proxyUsername != null && proxyUsername.length() > 0 &&
                    proxyPassword != null && proxyPassword.length() > 0) {
                    needProxyAuth = true;
                    proxyAuth = proxyUsername + ':' + proxyPassword;
                    proxyAuth = Base64.toString(proxyAuth.getBytes());

                    log("Authorization: Basic (hidden)");
                }

                log("using proxy");
            } else {
                host = url.getHost();
                port = url.getPort();
            }

            // url.getPort returns -1 when the URL names no port, and getProxyPort returns -1 when
            // no port property parses.
            if (port == -1) {
                port = HTTPSocket;
            }

            log("host is " + host);
            log("port is " + port);

            // startTimestamp is the base of the deadline, so it must be set before openConnection
            // builds the timeout thread from timeOutTime.
            startTimestamp = new Date().getTime();
            startTime = System.currentTimeMillis();

            if (dnsOk(host)) {
                dnsTime = new Date().getTime();
                if (openConnection(urlString, host, port)) {
                    boolean ok;

                    connectionTime = System.currentTimeMillis();
                    // The request is written before any response is read. When proxy credentials
                    // exist, the reply is first checked for a proxy challenge.
                    requestPage();

                    ok = false;
                    if (needProxyAuth) {
                        ok = proxyAuthOk(proxyAuth);
                    } else {
                        ok = pageResponseOk();
                    }

                    if (ok) {
                        headerTime = System.currentTimeMillis();
                        // Nothing reads the body here in inputStreamOnly mode, so the stream is
                        // left for the caller.
                        if (!inputStreamOnly) {
                            if (dataOnly) {
                                receivedDataOk = receiveData();
                            } else if (contentIsText() && !headerOnly) {
                                parse();
                            }

                            dataTime = System.currentTimeMillis();

                            // A short body is flagged only when a positive Content-length was
                            // announced. For example, a length of 1000 with 600 bytes read gives
                            // Data incomplete. A </html> that ended parsing early does not count
                            // as short.
                            if (contentLength > 0 && contentCount < contentLength &&
                                !headerOnly && !inputStreamOnly && !endOfHTML) {
                                status = "Data incomplete";
                                logError(status);
                            } else if (receivedDataOk) {
                                requestOk = true;
                            }
                        }
                    }
                }

                // Runs on every path after DNS succeeds except inputStreamOnly, including failed
                // connects and non-2xx replies.
                if (!inputStreamOnly) {
                    close();
                }
            }
        }

        return requestOk;
    }

    //
    // request status
    //
    public boolean isOk() {
        log("isOk " + status);
        // Only the exact OkStatus text counts, so a 2xx reply whose body came up short is not ok.
        return status.equals(OkStatus);
    }

    public boolean isTimedOut() {
        log("isTimedOut " + status);
        return status.equals(TimedOutStatus);
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long newMax) {
        maxWait = newMax;
    }

    public String getStatus() {
        return new String(status);
    }

    /**
     * Copies the string; passing null throws NullPointerException from the String constructor.
     */
    public void setUrlString(String newUrlString) {
        urlString = new String(newUrlString);
    }

    public String getUrlString() {
        return urlString;
    }

    public URL getURL() {
        return url;
    }

    public void setUsername(String newWebPageUsername) {
        webPageUsername = new String(newWebPageUsername);
    }

    public String getUsername() {
        return webPageUsername;
    }

    public void setPassword(String newWebPagePassword) {
        webPagePassword = new String(newWebPagePassword);
    }

    public String getPassword() {
        return webPagePassword;
    }

    public void setProxyUsername(String newProxyUsername) {
        proxyUsername = new String(newProxyUsername);
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyPassword(String newProxyPassword) {
        proxyPassword = new String(newProxyPassword);
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setInetAddresses(InetAddress[] newAddrs) {
        inetAddresses = newAddrs;
    }

    public InetAddress[] getInetAddresses() {
        return inetAddresses;
    }

    /**
     * Null until a status line with two spaces has been parsed. Later requests that fail before
     * that point leave the previous tag in place.
     */
    public HtmlTag getHttpResponseHeader() {
        return httpResponseHeaderTag;
    }

    public void setServer(String newServer) {
        server = new String(newServer);
    }

    public String getServer() {
        return server;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setLastModified(String newLastModified) {
        lastModified = new String(newLastModified);
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setIfModifiedSince(String newIfModifiedSince) {
        ifModifiedSince = new String(newIfModifiedSince);
    }

    public String getIfModifiedSince() {
        return ifModifiedSince;
    }

    public void setContentType(String newContentType) {
        contentType = new String(newContentType);
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentLength(long newContentLength) {
        contentLength = newContentLength;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * Bytes read after the header in the current request.
     */
    public long getContentCount() {
        return contentCount;
    }

    //
    //	HTTP return code and description should be returned by the webserver,
    //	such as "200 Ok"
    //
    public int getHttpReturnCode() {
        return httpReturnCode;
    }

    public String getHttpReturnCodeDescription() {
        return httpReturnCodeDescription;
    }

    /**
     * True for 301 or 302 only.
     */
    public boolean isRedirected() {
        boolean result = false;
        if (isPermanentlyRedirected() || isTemporarilyRedirected()) {
            result = true;
        }
        return result;
    }

    public boolean isTemporarilyRedirected() {
        boolean result = false;
        if (getHttpReturnCode() == TemporarilyMovedCode) {
            result = true;
        }
        return result;
    }

    public boolean isPermanentlyRedirected() {
        boolean result = false;
        if (getHttpReturnCode() == PermanentlyMovedCode) {
            result = true;
        }
        return result;
    }

    //
    // getRedirectedLocation - determines the absolute location of a page that has been
    //	temporarily or permanently redirected, given the current url and the relative location.
    //
    public String getRedirectedLocation() {
        String newUrlString;

        try {
            if (redirectedLocation != null && redirectedLocation.length() > 0) {
                log("Getting redirected location for " + redirectedLocation);
            }

            URL inUrl = new URL(getURL(), redirectedLocation);
            newUrlString = inUrl.toString();
            log("                   new location " + newUrlString);
        } catch (MalformedURLException e) {
            logError("Redirected to bad url \"" + redirectedLocation + '"', e);
            newUrlString = "";
        }

        return newUrlString;
    }

    public boolean getFollowRedirections() {
        return followRedirections;
    }

    public void setFollowRedirections(boolean f) {
        followRedirections = f;
    }

    public boolean getFollowPermanentRedirections() {
        return followPermanentRedirections;
    }

    public void setFollowPermanentRedirections(boolean f) {
        followPermanentRedirections = f;
    }

    /**
     * A 301 is followed when either flag is set, because isRedirected covers 301 too; a 302 is
     * followed only when followRedirections is set. Setting followRedirections false on its own
     * still follows a 301 while followPermanentRedirections stays true.
     */
    boolean shouldRedirect() {
        boolean result = false;
        if ((isPermanentlyRedirected() && followPermanentRedirections) ||
                (isRedirected() && followRedirections)) {
            result = true;
        }
        return result;
    }

    public void setHTML(String newHTML) {
        // Replaces the raw text buffer; openConnection resets it for each request, and
        // refreshTokens appends later lines to it.
        html = new StringBuffer(newHTML);
    }

    public String getHTML() {
        return html.toString();
    }

    public void setTitle(String newTitle) {
        title = new String(newTitle);
    }

    public String getTitle() {
        return new String(title);
    }

    public void setWebFileProgress(WebFileProgress newStatus) {
        webFileProgress = newStatus;
    }

    public WebFileProgress getWebFileProgress() {
        return webFileProgress;
    }

    /**
     * Trimmed copy of the text collected since the last clear; scanTitle, scanEndTitle and
     * scanAnchor all clear it.
     */
    public String getBodyText() {
        return new String(bodyText).trim();
    }

    //
    // getLeadingText - get LeadingTextLength characters of text from page.
    //
    public String getLeadingText() {
        String leadingText;

        // Takes the first LeadingTextLength characters before trimming, so leading whitespace
        // counts against the limit; for example, 300 characters give substring(0, 250), and that
        // is then trimmed.
        if (bodyText.length() > LeadingTextLength) {
            leadingText = new String(bodyText.toString().substring(0, LeadingTextLength));
        } else {
            leadingText = new String(bodyText.toString());
        }

        return leadingText.trim();
    }

    public String[] getLinks() {
        // Returns a new array of exactly linkCount entries, holding the stored strings.
        String[] newLinks = new String[linkCount];
        for (int i = 0; i < linkCount; i++) {
            newLinks[i] = links[i];
        }

        return newLinks;
    }

    public HtmlAnchor[] getAnchors() {
        // The entries are the same HtmlAnchor objects the parser stored, so changing one changes
        // the instance's own anchor.
        HtmlAnchor[] newAnchors = new HtmlAnchor[anchorCount];
        for (int i = 0; i < anchorCount; i++) {
            newAnchors[i] = anchors[i];
        }

        return newAnchors;
    }

    public boolean getHeaderOnly() {
        return headerOnly;
    }

    public boolean getSummaryOnly() {
        return summaryOnly;
    }

    public String getReceiveFilename() {
        return receiveFilename;
    }

    public void setReceiveFilename(String path) {
        receiveFilename = path;
    }

    public List getElements() { //HtmlElement
        // Returns the list itself, not a copy, and later parsing on this instance keeps appending
        // to it.
        return elements;
    }

    public boolean contentIsHTML() {
        boolean result = false;
        // The header's parameters were dropped when it was remembered, so "text/html; charset=..."
        // matches. A missing header gives "".
        if (contentType.equalsIgnoreCase("www/source") ||
            contentType.equalsIgnoreCase("text/html")) {
            result = true;
        }
        return result;
    }

    public boolean contentIsText() {
        // Decides whether getRequest parses the body; plain text is tokenized in the same way as
        // HTML.
        boolean result = false;
        if (contentType.equalsIgnoreCase("www/source") ||
                contentType.equalsIgnoreCase("text/html") ||
                contentType.equalsIgnoreCase("text/plain")) {
            result = true;
        }
        return result;
    }

    public boolean contentIsImage() {
        boolean result = false;
        if (contentType.equalsIgnoreCase("video/mpeg") ||
                contentType.equalsIgnoreCase("image/jpeg") ||
                contentType.equalsIgnoreCase("image/x-tiff") ||
                contentType.equalsIgnoreCase("image/x-rgb") ||
                contentType.equalsIgnoreCase("image/x-xbm") ||
                contentType.equalsIgnoreCase("image/gif") ||
                contentType.equalsIgnoreCase("application/postscript")) {
            result = true;
        }
        return result;
    }

    public boolean contentIsBinary() {
        return contentType.equalsIgnoreCase("application/bin");
    }

    boolean dnsOk(String host) {
        // Returns true when a connection may be tried. A host whose first character is a digit is
        // taken as a numeric address with no lookup. Any other host needs getLocalHost to succeed
        // and getAllByName to resolve, and every resolved address is recorded in inetAddresses. A
        // null or empty host fails with Unknown local host.
        boolean ok = false;

        if (host != null && host.length() > 0) {
            log("checking DNS for host " + host);
            try {
                char c = host.charAt(0);
                if ( (c >= '0') &&  (c <= '9')) {
                    // if host starts with a number, assume it's an IP address
                    ok = true;
                } else {
                    // check DNS for the IP address
                    InetAddress.getLocalHost();
                    // Only a failure of this lookup reports a DNS error; a getLocalHost failure
                    // above falls through to the outer catch as Unknown local host.
                    try {
                        inetAddresses = InetAddress.getAllByName(host);
                        ok = true;

                        int homes = inetAddresses.length;
                        if (homes > 1) {
                            logHTTP(host + " is a multi-homed host with " + homes +
                                    " addresses.");
                        }

                        for (int i = 0; i < homes; i++) {
                            logHTTP(host + " address: " + inetAddresses[i]);
                        }
                    } catch (UnknownHostException une) {
                        status = "Unknown host (DNS error)";
                        logError(status + ": " + host + ": " + une);
                    }
                }
            } catch (Exception unknownLocal) {
                status = "Unknown local host";
                logError(status, unknownLocal);
            }
        } else {
            status = "Unknown local host";
            logError(status);
        }

        return ok;
    }

    boolean openConnection(String urlString, String host, int port) {
        // Returns true only when the socket and both streams exist; each kind of failure sets its
        // own status text.
        boolean connected = false;

        logHTTP("Opening connection");

        // Raw text starts empty for each connection, so html holds only this response's body
        // lines.
        html = new StringBuffer("");

        //
        // open socket connection
        //
        try {
            logHTTP("Contacting HTTP server at " + host);

            socket = new Socket(host, port);
            // HTTPTimeoutThread receives the open socket and the absolute deadline from
            // timeOutTime.
            timeoutThread = new HTTPTimeoutThread(socket, timeOutTime());

            //
            // open I/O streams
            //
            try {
                logHTTP("Opening streams");
                ins = socket.getInputStream();
                // The bins and bouts fields stay null; only these local buffered wrappers feed
                // inStream and outStream.
                BufferedInputStream binStream = new BufferedInputStream(ins);
                inStream = new DataInputStream(binStream);

                outs = socket.getOutputStream();
                BufferedOutputStream boutStream = new BufferedOutputStream(outs);
                outStream = new PrintStream(boutStream);

                connected = true;
            } catch (IOException e) {
                status = "Unable to create HTTP stream";
                logError(status, e);
            }
        } catch (UnknownHostException e) {
            // UnknownHostException and SocketException are subclasses of IOException, so they have
            // to be caught before the general Exception catch.
            status = "Unknown host";
            logError(": " + host);
        } catch (SocketException e) {
            status = "HTTP server not available";
            logError(status + " at " + host);
        } catch (Exception e) {
            status = "Unable to create socket";
            logError(status, e);
        }

        // A watcher made for a socket whose streams failed is stopped here; getRequest still calls
        // close afterwards.
        if (timeoutThread != null && !connected) {
            timeoutThread.stop();
        }

        return connected;
    }

    void requestPage() {
        // Writes the request line and headers through output, which ends each line with CRLF, and
        // then a blank line that ends the header block.
        int length = 0;
        String content = "";
        String method;
        String requestUrl;

        if (headerOnly) {
            method = HTTPHead;
        } else {
            method = HTTPGet;
        }

        //
        // request the file
        //
        if (isProxySet()) {
            //
            // use full url for use with proxies
            //
            requestUrl = url.toString();
        } else {
            // Without a proxy, the request target is the path and query only, with any #fragment
            // removed; a URL with no path asks for "/".
            requestUrl = trimReference(url.getFile());
            if (requestUrl.length() == 0) {
                requestUrl = "/";
            }
        }

        log("request url is " + requestUrl);

        // HTTP/1.0, so the reply is neither chunked nor kept alive and its body ends at
        // Content-length or when the server closes.
        output(method + ' ' + requestUrl + " HTTP/1.0");
        // Host carries only the host name, even when the URL names a port.
        output("Host:" + url.getHost());
        // Sent only when setIfModifiedSince gave a non-empty value, which is passed on unchanged;
        // a 304 reply then falls outside 2xx and the request returns false.
        if (getIfModifiedSince() != null && getIfModifiedSince().length() > 0) {
            output("If-Modified-Since: " + getIfModifiedSince());
        }
        // File downloads accept any type. Page requests list every type the content checks
        // recognize, plus two generic binary types.
        if (dataOnly) {
            acceptMimeType("*/*");
        } else {
            acceptMimeType("www/source");
            acceptMimeType("text/html");
            acceptMimeType("text/plain");
            acceptMimeType("video/mpeg");
            acceptMimeType("image/jpeg");
            acceptMimeType("image/x-tiff");
            acceptMimeType("image/x-rgb");
            acceptMimeType("image/x-xbm");
            acceptMimeType("image/gif");
            acceptMimeType("application/postscript");
            acceptMimeType("application/bin");
            acceptMimeType("application/octet-stream");
        }
        output("User-Agent: " + UserAgent);
        // Basic credentials for the page itself, sent on every request when both are non-empty;
        // output hides the value in the log.
        if (webPageUsername != null && webPageUsername.length() > 0 &&
            webPagePassword != null && webPagePassword.length() > 0) {
            String webPageAuth = webPageUsername + ':' + webPagePassword;
            output("Authorization: Basic " + Base64.toString(webPageAuth.getBytes()));
        }
        // Only a POST carries a body, framed by Content-type and Content-length lines before the
        // blank line.
        if (method.equalsIgnoreCase(HTTPPost)) {
            output("Content-type: text/html");
            output("Content-length: " + length);
            output("");
            outStream.print(content);
            outStream.flush();
        } else {
            output("");
        }

        StringBuffer logMsg = new StringBuffer("Sent ");
        logMsg.append(method);
        logMsg.append(" request for ");
        logMsg.append(urlString);
        logHTTP(logMsg.toString());
    }

    void acceptMimeType(String mimeType) {
        output("Accept: " + mimeType);
    }

    boolean pageResponseOk() {
        // Reads the status line and headers through getReturnCode and answers true only for codes
        // 200 through 299. For a 3xx the header fields, Location included, are still stored for
        // the redirect check.
        boolean responseOk = false;

        logHTTP("Getting HTTP response");

        try {
            //
            // get the response code
            //	RFC 1945:
            //	HTTP-Response	= Simple-Response | Full-Response
            //	Full-response	= Status-Line
            //			  *( General-Header
            //			   | Response-Header
            //			   | Entity-Header ) CRLF
            // [ Entity-Body ]
            //	Simple-Response = [ Entity-Body ]
            //	Status-Line	= HTTP-Version Status-Code Reason-Phrase CRLF
            //	HTTP-Version 	= "HTTP" "/" 1*DIGIT "." 1*DIGIT
            //	Status-Code	= 3DIGIT
            //	Reason-Phrase	= *<TEXT, excluding CR, LF>
            //
            httpReturnCode = getReturnCode();

            if (httpReturnCode >= MinOkReturnCode &&
                    httpReturnCode <= MaxOkReturnCode) {
                responseOk = true;
            }
        } catch (Exception e) {
            status = "Bad HTTP header";
            logError(status, e);
        }

        // The counts start again here, so contentCount measures the body alone against
        // Content-length.
        lineCount = 0;
        contentCount = 0;

        logHTTP("Finished getting HTTP response; ok: " + responseOk);
        return responseOk;
    }

    public boolean proxyAuthOk(String proxyAuth) {
        // Used when proxy credentials exist. A 2xx is accepted directly; a 400 or 407 makes it
        // write a Proxy-Authorization line on the same connection and read a new status line. Any
        // other code returns false.
        boolean responseOk = false;

        logHTTP("Checking for proxy authorization request");

        try {
            boolean authNeeded;
            authNeeded = false;
            //
            // get the response code
            //
            httpReturnCode = getReturnCode();
            logHTTP("httpReturnCode: " + httpReturnCode);
            if (httpReturnCode >= MinOkReturnCode && httpReturnCode <= MaxOkReturnCode) {
                responseOk = true;
                logHTTP("good response; no authorization needed");
            } else if (httpReturnCode == BadRequest || httpReturnCode == AuthRequired) {
                responseOk = true;
                authNeeded = true;
                logHTTP("authorization required");
            }

            if (authNeeded) {
                String auth = "Proxy-Authorization: Basic " + proxyAuth;
                output(auth);
                logHTTP("Sent: Proxy-Authorization");
                // The outcome of the second status line replaces the first, so the final answer
                // depends on the proxy's reply to the added line.
                responseOk = pageResponseOk();
            }
        } catch (Exception e) {
            status = "Got invalid HTTP status: " + httpReturnCode;
            logError(status, e);
        }

        return responseOk;
    }

    //
    // get the response code
    //	RFC 1945:
    //	HTTP-Response	= Simple-Response | Full-Response
    //	Full-response	= Status-Line
    //			  *( General-Header
    //			   | Response-Header
    //			   | Entity-Header ) CRLF
    // [ Entity-Body ]
    //	Simple-Response = [ Entity-Body ]
    //	Status-Line	= HTTP-Version Status-Code Reason-Phrase CRLF
    //	HTTP-Version 	= "HTTP" "/" 1*DIGIT "." 1*DIGIT
    //	     or
    //	HTTP-Version 	= "HTTP" "/" DIGIT "." DIGIT
    //	Status-Code	= 3DIGIT
    //	Reason-Phrase	= *<TEXT, excluding CR, LF>
    //
    private final int getReturnCode() {
        // Reads the first line and takes the text between the first and second spaces as the code
        // and the rest as the description; "HTTP/1.0 404 Not Found" gives 404 and "Not Found". A
        // non-numeric code gives -1 through getNumber. A line with fewer than two spaces, such as
        // "HTTP/1.0 200", leaves the code at 0 and skips the header scan, and no line at all also
        // gives 0.
        int returnCode = 0;
        try {
            int j;

            String line = nextLineTrimmed();
            if (line != null) {
                int i = line.indexOf(' ');
                if (i >= 0) {
                    j = line.indexOf(' ', i + 1);
                } else {
                    j = -1;
                }
                if (i >= 0 && j >= 0) {
                    try {
                        returnCode = getNumber(line.substring(i + 1, j));
                        httpReturnCodeDescription = line.substring(j + 1).trim();
                        logHTTP("HTTP return code: \"" + returnCode + ' ' + httpReturnCodeDescription + '"');

                        // Only codes outside 2xx other than 400 and 407 change status here. A 301
                        // therefore sets the Bad HTTP return code text while its Location is still
                        // stored, and the next hop's getRequest resets status.
                        if (returnCode >= MinOkReturnCode && returnCode <= MaxOkReturnCode) {
                            logHTTP("good return code");
                        } else if (returnCode == AuthRequired) {
                            logHTTP("authorization required");
                        } else if (returnCode == BadRequest) {
                            logHTTP("bad request");
                        } else {
                            status = "Bad HTTP return code: " + line;
                            logHTTP(status);
                            logError(status);
                        }
                        // scanHeader returns null when no header line comes before the blank line,
                        // and that null is handed to HtmlTag as is.
                        List attribs = scanHeader(); //may be null
                        httpResponseHeaderTag = new HtmlTag("httpHeader", attribs);
                        rememberHeader(httpResponseHeaderTag);

                    } catch (Exception e) {
                        if (line == null) {
                            status = "HTTP header incomplete";
                            logError(status);
                        } else {
                            status = "Got invalid HTTP status: " + line;
                            logError(status, e);
                        }
                    }
                } else {
                    status = "Got invalid HTTP status: " + line;
                    logError(status);
                }
            }
        } catch (Exception e) {
            status = "Bad HTTP header";
            logError(status, e);
        }

        // Header lines and bytes are not counted as content.
        lineCount = 0;
        contentCount = 0;

        return returnCode;
    }

    //-------------------------------------------------
    // finished with web page
    //-------------------------------------------------
    public void close() {

        // Closes the input, then the output, stops the watcher and closes the socket, nulling each
        // stream and the socket so a repeated call skips them. An IOException partway through
        // skips the remaining steps.
        try {

            if (inStream != null) {
                inStream.close();
                inStream = null;
            }

            if (ins != null) {
                ins.close();
                ins = null;
            }

            if (outStream != null) {
                outStream.close();
                outStream = null;
            }

            if (outs != null) {
                outs.close();
                outs = null;
            }

            if (timeoutThread != null) {
                timeoutThread.stop();
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            logError(e);
        }

        logHTTP("Connection closed");

    }

    //
    // parse - pull out anchors, images, title and body text
    //
    void parse() {

        // Loops until parseDone. Each pass collects text up to the next tag, reads one tag, and
        // updates title, body, anchor and image state by the tag's name. Tags with other names are
        // still recorded in elements by scanTag.
        logParse("Starting parse");

        while (!parseDone()) {

            scanToTagStart();

            HtmlTag tag = scanTag();
            if (tag != null) {
                if (tag.nameIs("a") || tag.nameIs("anchor") || tag.nameIs("area")) {
                    scanAnchor(tag);
                } else if (tag.nameIs("/a") || tag.nameIs("/anchor") || tag.nameIs("/area")) {
                    scanEndAnchor();
                } else if (tag.nameIs("img")) {
                    scanImage(tag);
                } else if (tag.nameIs("title")) {
                    scanTitle();
                } else if (tag.nameIs("/title")) {
                    scanEndTitle();
                } else if (tag.nameIs("body")) {
                    scanBody();
                } else if (tag.nameIs("/body")) {
                    scanEndBody();
                } else if (tag.nameIs("/html")) {
                    // </html> ends parsing only for HTML types; in text/plain it is ignored and
                    // the rest is still read.
                    if (contentIsHTML()) {
                        endOfHTML = true;
                        //
                        // else ignore premature end of html page
                        //
                    }
                }
            }
            webPageLog.flush();

            // Yields between tags so other threads can run during a long parse.
            Thread.yield();
        }

        logParse("Ending parse");
    }

    boolean parseDone() {
        //-------------------------------------------------
        //   check various end conditions
        //-------------------------------------------------
        boolean result;
        boolean done;

        // Stops on </html>, on the end of content once the last tokenized line is used up, in
        // summary mode once LeadingTextLength characters exist, or when moreTokens finds no
        // further line. Calling moreTokens here can read the next line from the socket.
        result = false;
        // The last line is read in whole before the content ends, so its remaining tokens still count.
        if (endOfHTML || (endOfContent() && (tokens == null || !tokens.hasMoreTokens()))) {
            result = true;
        }
        done = result;

        if (!done) {
            boolean summaryDone = false;

            if (summaryOnly && getLeadingText().length() >= LeadingTextLength) {
                summaryDone = true;
            }
            done = summaryDone;
        }

        if (!done) {
            done = !moreTokens();
        }

        return done;
    }

    //-------------------------------------------------
    // read and parse HTTP header
    //	FYI, RFC 1945:
    //	format: field name: content
    //	where
    //		field name -- ASCII token preceding ':'
    //		content -- string of ASCII characters that follow the ':'
    //-------------------------------------------------
    List scanHeader() { //HtmlAvPair
        // Reads trimmed lines until an empty line or the end of input, splitting each at its first
        // colon; "Content-type: text/html; charset=x" gives the name Content-type and the value
        // "text/html; charset=x". Lines without a colon or with an empty name are skipped, and
        // repeated names are all kept in order.
        List attribs = null; //HtmlAvPair

        String line = nextLineTrimmed();
        while (line != null && line.length() > 0) {

            //-------------------------------------------------
            // get attribute name
            //-------------------------------------------------
            int i = line.indexOf(':');
            if (i >= 0) {
                String avName = line.substring(0, i).trim();

                //-------------------------------------------------
                // get attribute value
                //-------------------------------------------------
                String avValue = line.substring(i + 1).trim();
                boolean quoted = false;
                if (avName.length() > 0) {
                    if (attribs == null) {
                        attribs = new Vector(); //HtmlAvPair
                    }
                    attribs.add(new HtmlAvPair(avName, avValue, quoted));

                }
            }
            line = nextLineTrimmed();
            Thread.yield();
        }

        logParse("Scanned HTTP header");
        return attribs;
    }

    //-------------------------------------------------
    // scan and save out HTTP header elements
    //-------------------------------------------------
    void rememberHeader(HtmlTag tag) {
        // Copies the fields that getRequest and the content checks use out of the header tag. A
        // missing field becomes "", and a missing or non-numeric Content-length becomes -1.
        server = getHttpHeaderString(tag, "Server");

        serverDate = getHttpHeaderString(tag, "Date");
        lastModified = getHttpHeaderString(tag, "Last-modified");
        contentType = getHttpHeaderString(tag, "Content-type");
        // Parameters such as "; charset=UTF-8" are dropped, so the content checks see the type
        // alone.
        if (contentType.indexOf(';') >= 0) {
            contentType = contentType.substring(0, contentType.indexOf(';')).trim();
        }

        redirectedLocation = getHttpHeaderString(tag, "Location");
        contentLength = getHttpHeaderInt(tag, "Content-length");
        // The progress total is set only for a positive announced length; receiveData later
        // replaces it with the real count.
        if (contentLength > 0 && webFileProgress != null) {
            webFileProgress.setTotalBytes(contentLength);
        }
    }

    String getHttpHeaderString(HtmlTag tag, String avName) {
        HtmlAvPair avPair = tag.getAvPair(avName);
        String avValue;
        if (avPair != null) {
            avValue = avPair.getValue();
        } else {
            avValue = "";
        }
        return avValue;
    }

    int getHttpHeaderInt(HtmlTag tag, String avName) {
        String avValue = getHttpHeaderString(tag, avName);
        int value;
        try {
            // new Integer(String) parses decimal text and throws NumberFormatException for "" or
            // letters, which becomes -1. The result is an int, so a length such as 3000000000 also
            // gives -1.
            value = new Integer(avValue).intValue();
        } catch (NumberFormatException e) {
            value = -1;
        }
        return value;
    }

    //
    // scanAnchor - add anchors when found
    //
    void scanAnchor(HtmlTag tag) {
        // Called for a, anchor and area tags. It raises the nesting count, starts a new HtmlAnchor
        // holding the href value, and moves the current body text aside so the text before the end
        // tag belongs to the anchor.
        logParse("Scanning anchor");
        inAnchor++;

        HtmlAvPair hrefPair = tag.getAvPair("href");

        if ((hrefPair != null) && (hrefPair.getValue() != null)) {
            anchor = new HtmlAnchor();
            anchor.setHref(hrefPair.getValue());
        } else {
            // An anchor of its own, with an empty href, so an earlier anchor is not reused.
            anchor = new HtmlAnchor();
            logError("Error: empty anchor");
        }

        preAnchorBodyText = new String(bodyText);
        clearBodyText();
    }

    //
    // scanEndAnchor
    //
    void scanEndAnchor() {
        // Sets the anchor text from what was gathered since the start, then rebuilds body text as
        // the saved prefix followed by that text. In body, "see" and "here" become "see here",
        // because appendBodyText adds a space after a letter. The anchor is stored only while
        // fewer than MaxLinks are held.
        if (inAnchor > 0) {
            inAnchor--;
            if (anchor != null) {
                anchor.setText(bodyText.toString().trim());
            }
            clearBodyText();
            appendBodyText(preAnchorBodyText);
            if (anchor != null) {
                appendBodyText(anchor.getText());
            }

            if (anchorCount < MaxLinks) {
                anchors[anchorCount++] = anchor;
            }
        } else {
            String msg = "Error: end of anchor without start";
            logError(msg);
            log(htmlTokensLog, msg);
        }
        logParse("Scanned anchor");
    }

    //
    //  scanImage
    //
    void scanImage(HtmlTag tag) {
        // Records an HtmlImage for each img tag that has a src value, up to MaxLinks.
        logParse("Scanning image");

        inImage++;

        HtmlAvPair a = tag.getAvPair("src");
        if (a != null && a.getValue() != null) {
            HtmlImage image = new HtmlImage();
            image.setSrc(a.getValue());

            if (imageCount < MaxLinks) {
                images[imageCount++] = image;
            }
        }
        logParse("Scanned image");
    }

    //
    // scanTitle
    //
    void scanTitle() {
        // Clears body text so only the title's words are gathered; a second title start logs an
        // error but still starts collecting again.
        if (inTitle || !title.equals("")) {
            logError("Error: Unexpected start of title");
        }
        inTitle = true;
        clearBodyText();
    }

    //
    // scanEndTitle
    //
    void scanEndTitle() {
        // The gathered text becomes the title and is then cleared, so it does not flow into the
        // body text.
        if (!inTitle) {
            String msg = "Error: end of title without start";
            logError(msg);
            log(htmlTokensLog, msg);
        }
        inTitle = false;
        title = new String(bodyText.toString().trim());
        clearBodyText();
    }

    //
    // scanBody
    //
    void scanBody() {
        // Only sets the flag that lets bodyTextOk keep text; a repeated start is logged.
        if (inBody) {
            logError("Error: Unexpected start of body");
        }
        inBody = true;
    }

    //
    // scanEndBody
    //
    void scanEndBody() {
        // Clears the flag, so text after this point is no longer kept in bodyText.
        if (!inBody) {
            String msg = "Error: end of body without start";
            logError(msg);
            log(htmlTokensLog, msg);
        }
        inBody = false;
    }

    //
    // scan up to '<' leave "<" in the stream
    //
    void scanToTagStart() {
        // Collects text tokens up to the next tag start, with skipComments consuming any <!
        // construct along the way. The '<' itself is consumed; the token after it is pushed back
        // so that scanTag reads it as the tag name.
        String t;
        StringBuffer text = new StringBuffer("");

        t = skipComments(text);

        while (!t.equals("<") && moreTokens()) {
            text.append(t);

            t = skipComments(text);
        }

        saveText(text);
    }

    //-------------------------------------------------
    // scanTag - add anchors and images when found
    //-------------------------------------------------
    HtmlTag scanTag() {
        // Reads the tag name and then attribute pairs until '>' or the end of input. A quoted
        // value is read by scanString. An attribute with no '=' gets a null value, and the token
        // after it becomes the next name: <input checked name=x> gives checked with null, then
        // name with x. Each named tag is appended to elements.
        String tagName = null;
        List attribs = null; // HtmlAvPair
        HtmlTag tag = null;

        String t;
        String nextAvName = null;

        logParse("Scanning tag");

        t = nextToken(TagDelimiters);

        //-------------------------------------------------
        // get the name of the tag
        //-------------------------------------------------
        if (!t.equals(">")) {
            tagName = new String(t);
        }

        //-------------------------------------------------
        // get its av pairs
        //-------------------------------------------------
        while (!t.equals(">") && moreTokens()) {
            String avName = null;
            String avValue = null;
            boolean quoted = false;

            //-------------------------------------------------
            // get attribute name
            //-------------------------------------------------
            if (nextAvName != null) {
                t = nextAvName;
                nextAvName = null;
            } else {
                t = nextMeaningfulToken();
            }

            if (!t.equals(">")) {
                avName = new String(t);

                //-------------------------------------------------
                // get attribute value
                //-------------------------------------------------
                t = nextMeaningfulToken();
                // A value is read only after '='; a '>' right after '=' is logged and leaves the
                // value null.
                if (t.equals("=") && moreTokens()) {
                    t = nextMeaningfulToken();
                    if (t.equals("\"")) {
                        quoted = true;
                        avValue = scanString();
                    } else if (t.equals(">")) {
                        logParse("Expected value after \"" + avName + "=\"");
                    } else {
                        avValue = t;
                    }
                } else if (!t.equals(">")) {
                    nextAvName = t;
                }
                if (avName.length() > 0) {
                    if (attribs == null) {
                        attribs = new Vector(); // HtmlAvPair
                    }
                    attribs.add(new HtmlAvPair(avName, avValue, quoted));

                }
            }
            Thread.yield();
        }

        if (tagName != null) {
            tag = new HtmlTag(tagName, attribs);
            elements.add(new HtmlElement(tag));
        }

        logParse("Scanned tag");

        return tag;
    }

    String scanToTagEnd() {
        // Joins tokens up to '>' with the delimiters kept, so comment or doctype text keeps its
        // spaces and dashes; the closing '>' is consumed and left out.
        StringBuffer tagText = new StringBuffer("");

        if (moreTokens()) {
            String t = nextToken(TagDelimiters);

            while (!t.equals(">") && moreTokens()) {
                tagText.append(t);
                t = nextToken(TagDelimiters);
            }
        }

        return tagText.toString();
    }

    //
    // skip to end of comment
    //
    String skipComments(StringBuffer text) {
        // Returns the next text token, or at a tag start either "<", with the following token
        // pushed back, or a single space once a <!...> construct has been recorded whole as an
        // HtmlComment. Text gathered so far is saved first, so it comes before the tag in
        // elements.
        String t;

        t = nextToken(DefaultDelimiters);
        if (t.equals("<")) {
            saveText(text);

            t = nextToken(DefaultDelimiters);
            if (t.equals("!")) {
                //
                // possibly an HTML Doctype element or comment
                //
                logParse("Started comment (or Doctype)");
                HtmlComment c = new HtmlComment(scanToTagEnd());
                HtmlElement e = new HtmlElement(c);
                elements.add(e);

                t = " ";
            } else {
                pushBackToken(t);
                t = "<";
            }
        }

        return t;
    }

    //
    // skip to the "-->" that ends a comment
    //
    String scanToEndComment() {
        // Consumes tokens until a run of two or more '-' tokens is directly followed by '>'.
        boolean done = false;
        String t = "";

        while (!done) {
            // skip to start of possible end of comment
            while (!t.equals("-") && moreTokens()) {
                t = nextToken();
            }

            if (moreTokens()) {
                t = nextToken();

                if (t.equals("-")) {
                    // skip to end of possible end of comment
                    while (t.equals("-") && moreTokens()) {
                        t = nextToken();
                    }

                    if (t.equals(">")) {
                        done = true;
                    }
                }
            }

            Thread.yield();
        }

        return t;
    }

    //-------------------------------------------------
    // scanString - return a string between two double-quote characters
    //    token increments to token after last quote char, or returns when
    //    unexpected end of string found
    //-------------------------------------------------
    String scanString() {
        // Called after an opening quote; gathers tokens up to the closing quote, keeping a
        // backslash together with the token after it, so the input a\"b" yields a\"b. If the input
        // ends first, whatever was gathered is returned.
        logParse("Started string");

        String oldDelimiters = currentDelimiters;
        StringBuffer s = new StringBuffer("");
        String t = "";

        //-------------------------------------------------
        // get the string contents
        //-------------------------------------------------
        if (moreTokens()) {
            t = nextToken(StringDelimiters);
            while (!t.equals("\"") && moreTokens()) {
                s.append(t);
                if (t.equals("\\")) {
                    //-------------------------------------------------
                    // append escaped character and skip
                    //-------------------------------------------------
                    if (moreTokens()) {
                        s.append(nextToken());
                    }
                }
                t = nextToken();
            }
            logParse("String: \"" + s + '"');
        }

        if (!(t.equals("\""))) {
            logParse("Unexpected end of string: \"" + s + '"');
        }

        // Restores the caller's delimiters so the token after the string is split as before.
        currentDelimiters = oldDelimiters;

        logParse("Ended string");

        return s.toString();
    }

    //-------------------------------------------------
    // scanUrl - scan URL to end of link
    //-------------------------------------------------
    String scanUrl() {

        // Skips to '=', then to an opening quote, and stores the quoted text in links while fewer
        // than MaxLinks are held.
        StringBuffer link = new StringBuffer("");
        String t = "";

        logParse("Started url");

        // skip to start of tag
        while (!t.equals("=") && moreTokens()) {
            t = nextToken();
        }

        if (t.equals("=")) {

            // skip to link (if any) that follows
            for (; !t.equals("\"") && moreTokens(); t = nextToken()) {
                ;
            }

            if (t.equals("\"")) {

                link.append(scanString());
                logParse("Link: \"" + link + '"');

                if (linkCount < MaxLinks) {
                    links[linkCount++] = link.toString();
                } else {
                    if (!reportedTooManyLinks) {
                        logError("Too many links.");
                        reportedTooManyLinks = true;
                    }
                }
            }
        }
        logParse("Ended url");

        return link.toString();
    }

    //
    // if in body or title, save the text
    //
    void saveText(StringBuffer text) {
        // Keeps text when in body or title, or when the text is non-empty whitespace only. It
        // appends the text to bodyText and to elements, then empties the buffer so it is not saved
        // twice; text it does not keep stays in the buffer.
        String s = text.toString();
        if (bodyTextOk() ||
                (s.length() > 0 && s.trim().length() <= 0)) {
            appendBodyText(s);

            HtmlText ht = new HtmlText(s);
            HtmlElement he = new HtmlElement(ht);
            elements.add(he);

            text.setLength(0);
        }
    }

    //
    // add nicely formatted text to known text buffer
    //
    void appendBodyText(String t) {
        // Inside body or title, inserts a space when the buffer ends in a letter, so words from
        // separate tokens do not run together: "Hello" then "world" gives "Hello world". Outside
        // them, visible text is only logged as unexpected, while tabs are kept and a newline
        // becomes the platform line separator.
        if (bodyTextOk()) {
            // save normal text
            String text = bodyText.toString();
            if (text.length() > 0) {
                char c = text.charAt(text.length() - 1);
                if (Character.isLetter(c) && !text.endsWith(" ")) {
                    bodyText.append(" ");
                }
            }

            bodyText.append(t);
        } else {
            // check for unexpected text
            final String Space = " \t\r\n";

            StringTokenizer toks = new StringTokenizer(t, Space, true);
            while (toks.hasMoreTokens()) {
                String nt = toks.nextToken();
                if (nt.trim().length() > 0) {
                    logError("Error: Unexpected text \"" + nt + '"');
                } else if (nt.equals("\t")) {
                    // save tab to simulate tables and accept real tabs
                    bodyText.append(nt);
                } else if (nt.equals("\n")) {
                    bodyText.append(System.getProperty("line.separator"));
                }
                Thread.yield();
            }
        }
    }

    //
    // clear out known text
    //
    void clearBodyText() {
        bodyText = new StringBuffer("");
    }

    boolean bodyTextOk() {
        boolean result;
        result = false;
        if (inBody || inTitle) {
            result = true;
        }
        return result;
    }

    String nextToken(String delimiters) {
        // Changes the delimiter set for this token and for every later one until it is changed
        // again.
        currentDelimiters = delimiters;
        return nextToken();
    }

    //-------------------------------------------------
    //
    // get next token
    //
    //-------------------------------------------------
    String nextToken() {
        // Returns the pushed-back token first, then the next token of the current line split by
        // currentDelimiters. It returns "" once input is used up, which ends callers' loops that
        // wait for '<', '>' or '"'.
        String t;
        if (pushedBackToken != null) {
            t = pushedBackToken;
            pushedBackToken = null;
        } else if (moreTokens()) {
            t = new String(tokens.nextToken(currentDelimiters));
            log(htmlTokensLog, t);
            logParse(t);
        } else {
            t = "";
            log(htmlTokensLog, t);
        }

        return t;
    }

    //
    // more patient hasMoreTokens()
    //
    boolean moreTokens() {
        // Refills the tokenizer from the next line when the current one is used up, so a true
        // answer can involve a blocking read.
        refreshTokens();

        boolean result;
        result = false;
        if (tokens != null && tokens.hasMoreTokens()) {
            result = true;
        }
        return result;
    }

    void refreshTokens() {
        // Reads lines until one yields a token, appending each to html and tokenizing it with the
        // delimiters current at that moment. A null line leaves the used-up tokenizer in place, so
        // moreTokens then answers false.
        if (tokens == null || !tokens.hasMoreTokens()) {
            htmlLine = nextLine();

            while (htmlLine != null &&
                    (tokens == null || !tokens.hasMoreTokens())) {
                html.append(htmlLine);
                tokens = new StringTokenizer(htmlLine, currentDelimiters, true);

                if (!tokens.hasMoreTokens()) {
                    htmlLine = nextLine();
                }

                Thread.yield();
            }
        }
    }

    void pushBackToken(String t) {
        // Holds one token only; a second push before a read replaces the first.
        pushedBackToken = t;
    }

    String nextMeaningfulToken() {
        // Skips whitespace tokens; it returns " " when no token is left at all.
        String t = " ";

        while (moreTokens() &&
                (t.equals(" ") || t.equals("\t") ||
                t.equals("\r") || t.equals("\n"))) {
            t = nextToken();
        }

        return t;
    }

    //-------------------------------------------------
    // nextLineTrimmed
    //-------------------------------------------------
    String nextLineTrimmed() {
        // Trimming removes the CR or LF that nextLine keeps at the end; the result is null
        // whenever nextLine returns null.
        String line = nextLine();
        String n;
        if (line != null) {
            n = line.trim();
        } else {
            n = null;
        }
        return n;
    }

    //-------------------------------------------------
    // nextLine
    //-------------------------------------------------
    String nextLine() {
        // Reads bytes up to CR or LF and keeps the terminator: a CR followed by LF is stored as
        // the LF, so both "ab\r\n" and "ab\n" yield "ab\n". The bytes become a String in the
        // platform charset. Returns null after </html>, at the end of content, or on a timeout.
        int b;
        String line = null;

        if (!endOfHTML && !endOfContent()) {
            try {
                int bytesRead = 0;
                ByteArrayOutputStream inBuffer = new ByteArrayOutputStream();
                b = nextByte();
                while (b != '\r' && b != '\n' && !endOfContent()) {
                    inBuffer.write(b);
                    b = nextByte();
                    bytesRead++;
                    // Yields every 10000 bytes of a long line.
                    if ((bytesRead % 10000) == 0) {
                        Thread.yield();
                    }
                }
                //
                // skip expected line feed after carriage return
                //
                if (b == '\r' && !endOfContent()) {
                    b = nextByte();
                }
                inBuffer.write(b);
                line = new String(inBuffer.toByteArray());
            } catch (HTTPTimeoutException hte) {
                // line will be null
            } catch (Exception e) {
                logError("Error reading line", e);
            }

            if (line == null) {
                logHTTP("No more data");
            } else {
                lineCount++;
                logHTTP("In: " + line);
            }
        }

        return line;
    }

    //-------------------------------------------------
    // nextByte
    //-------------------------------------------------
    byte nextByte() throws HTTPTimeoutException, IOException {
        // Checks the deadline before every byte and throws HTTPTimeoutException once it has
        // passed. A read failure, including the EOFException that readByte throws at end of
        // stream, marks the connection closed and returns 0 without counting it.
        byte b = 0;

        if (timedOut()) {
            status = TimedOutStatus;
            throw new HTTPTimeoutException(TimedOutStatus);
        }

        try {
            if (!connectionClosed) {
                b = inStream.readByte();
                contentCount++;
            }
        } catch (Exception e) {
            connectionClosed = true;
        }

        return b;
    }

    //-------------------------------------------------
    // receiveData
    //-------------------------------------------------
    boolean receiveData() {
        // Copies the body to the target file in chunks of up to 50000 bytes, adding each chunk to
        // contentCount and the progress monitor, until the end of content, a timeout or an error.
        // Returns false when the file cannot be opened or a write or read fails.
        log("Receiving data . . .");

        boolean ok = true;

        String filename;

        if (receiveFilename == null) {
            filename = TempFilename;
        } else {
            filename = receiveFilename;
        }

        try {
            //
            // open file
            //
            File f = new File(filename);
            FileOutputStream out = new FileOutputStream(f);
            // Keeps reading while bytes are buffered, even after the count reaches Content-length;
            // timedOut is checked between chunks, not per byte.
            while (ok && (inStream.available() > 0 || !endOfContent()) && !timedOut()) {
                try {
                    //
                    // get a chunk of bytes
                    //
                    byte[] bytes;
                    final int MaxBytes = 50000;
                    bytes = new byte[MaxBytes];
                    // read blocks until data arrives and returns -1 at end of stream, which the
                    // else branch treats as a closed connection.
                    int byteCount = inStream.read(bytes);

                    if (byteCount > 0) {
                        try {
                            out.write(bytes, 0, byteCount);
                            contentCount += byteCount;
                        } catch (Exception e) {
                            ok = false;
                            status = "Error writing data to file";
                            logError(status, e);
                        }

                        if (webFileProgress != null) {
                            webFileProgress.setBytesReceived(contentCount);
                        }
                    } else {
                        connectionClosed = true;
                    }
                } catch (Exception e) {
                    ok = false;
                    connectionClosed = true;
                    status = "Error receiving data";
                    logError(status, e);
                }
                Thread.yield();
            }

            out.close();

            // The final total is the number of bytes actually written, replacing the header's
            // figure.
            if (webFileProgress != null) {
                webFileProgress.setTotalBytes(contentCount);
                webFileProgress.setDone(true);
            }

            log("Received " + contentCount + " bytes");
        } catch (Exception e) {
            ok = false;
            logError("Unable to receive data to file " + filename + ": " + e);
        }

        return ok;
    }

    //
    // timedOut
    //
    boolean timedOut() {
        // Latched: once the deadline has passed this stays true until the next request clears it.
        if (!pageTimedOut) {
            // Compares wall-clock time with startTimestamp + maxWait; with the default 300000, a
            // start at time t reads as timed out from t + 300001 ms.
            long now = (new Date()).getTime();

            boolean result;
            result = false;
            if (now > timeOutTime()) {
                result = true;
            }
            pageTimedOut = result;

            if (pageTimedOut) {
                status = TimedOutStatus;
                logError(status);
            }

        }

        return pageTimedOut;
    }

    long timeOutTime() {
        // Absolute deadline in milliseconds since the epoch.
        return startTimestamp + getMaxWait();
    }

    boolean endOfContent() {
        boolean result;
        result = false;
        // True once the connection is closed, when no stream exists yet, or when a positive
        // Content-length has been read in full; with a length of -1 only a close ends it.
        if (connectionClosed || inStream == null ||
                (contentLength > 0 && contentCount >= contentLength)) {
            result = true;
        }

        return result;
    }

    //
    // makeUrl - make a url out of a string
    //
    URL makeUrl(String urlString) {
        // Tries the string as an absolute URL first, then as the path of a file URL with an empty
        // host. Either success is reported to the progress monitor.
        URL url;
        try {
            url = new URL(urlString);
            if (webFileProgress != null) {
                webFileProgress.setUrl(url);
            }
        } catch (MalformedURLException e) {
            //
            // try making it a file url
            //
            try {
                url = new URL("file", "", urlString);
                if (webFileProgress != null) {
                    webFileProgress.setUrl(url);
                }
            } catch (MalformedURLException e2) {
                logError("Bad url \"" + urlString + '"', e);

                url = null;
            }
        }

        return url;
    }

    //
    // trimReference
    //	trim off a reference (except when the reference is all
    //	that there is)
    //
    String trimReference(String s) {
        // "/a.html#x" gives "/a.html", and a string starting with '#' gives "", which requestPage
        // turns into "/".
        int i = s.indexOf('#');
        if (i == 0) {
            s = "";
        } else if (i > 0) {
            s = s.substring(0, i);
        }
        return s;
    }

    //
    // logSystemProperties - log system properties, including proxy info
    //
    public void logSystemProperties() {
        // Writes every system property name and value to the page log, one line each.
        PropertyList systemProperties = new PropertyList(System.getProperties());
        Iterator namesEnum = systemProperties.propertyNamesList().iterator();
        String value;
        String name;

        log("System properties:");
        while (namesEnum.hasNext()) {
            name = (String) namesEnum.next();
            value = System.getProperty(name);
            log("System. getProperty ( " + name + " ) is " + value);
        }
    }

    public boolean isProxySet() {
        boolean result;

        // Only the exact text true in the proxySet property turns on the proxy path.
        String property = System.getProperty("proxySet");
        result = false;
        if (property != null && property.equals("true")) {
            result = true;
        }
        boolean proxySet = result;

        log("proxySet: " + proxySet);

        return proxySet;
    }

    public String getProxyHost() {
        // Prefers proxyHost and falls back to http.proxyHost when that is missing or empty; it may
        // return null, which dnsOk rejects as Unknown local host.
        String property = System.getProperty("proxyHost");
        if (property == null || property.length() <= 0) {
            property = System.getProperty("http.proxyHost");
        }
        log("proxy host: " + property);
        return property;
    }

    public int getProxyPort() {
        int port;

        // Uses the same fallback for the port; a value that does not parse as an int becomes -1
        // through getNumber, and getRequest then uses port 80.
        try {
            String proxyPort = System.getProperty("proxyPort");

            if (proxyPort == null || proxyPort.length() <= 0) {
                proxyPort = System.getProperty("http.proxyPort");
            }

            if (proxyPort != null) {
                port = getNumber(proxyPort);
            } else {
                port = -1;
            }
        } catch (Exception e) {
            port = -1;
        }
        log("proxy port: " + port);

        return port;
    }

    void output(String s) {
        // Writes s with CRLF and flushes after every line.
        String logged = s;
        // keep credentials out of the log
        if (s.startsWith("Authorization:") || s.startsWith("Proxy-Authorization:")) {
            // Keeps the field name and the colon, so "Authorization: Basic ..." is logged as
            // "Authorization: (hidden)".
            logged = s.substring(0, s.indexOf(':') + 1) + " (hidden)";
        }
        logHTTP("Out: " + logged);

        outStream.print(s + "\r\n");
        outStream.flush();
    }

    //
    // getNumber convert to number and return -1 if error
    //
    private final int getNumber(String line) {
        // Integer.parseInt accepts only an optional sign and decimal digits, so " 200" with a
        // leading space gives -1.
        int value = -1;
        try {
            value = Integer.parseInt(line);
        } catch (Exception e) {
            value = -1;
        }
        return value;
    }

    //-------------------------------------------------
    // logging and debugging
    //-------------------------------------------------
    String logMessage(String s) {

        //-------------------------------------------------
        // strip out carriage returns
        //-------------------------------------------------
        s = s.replace('\r', ' ');
        // Flattening CR and LF to spaces keeps each message on one log line; the result is then
        // prefixed with the current urlString and ": ".
        s = s.replace('\n', ' ');

        StringBuffer msg = new StringBuffer();
        if (urlString != null) {
            msg.append(urlString);
        }
        msg.append(": ");
        msg.append(s);
        return msg.toString();
    }

    void logHTTP(String s) {
        log(httpLog, s);
    }

    void logParse(String s) {
    }

    void log(Log log, String s) {
        String msg = logMessage(s);
        log.write(msg);
    }

    void log(String s) {
        String msg = logMessage(s);
        webPageLog.write(msg);
    }

    public void log(Exception e) {
        // Reports through log(String, Exception) and then through logError.
        log("Exception", e);

        logError(e);
    }

    public void log(String s, Exception e) {
        // Besides the page log, prints to standard error and passes the combined text to logError,
        // which writes the page log again.
        StringBuffer msg = new StringBuffer(s);
        msg.append(": ");
        msg.append(e);
        log(msg.toString());
        System.err.println(msg.toString());

        logError(msg.toString());
    }

    void logError(String s) {
        if (errorLog != null) {
            // Adds the line count when lines have been read since the header, and always writes
            // the page log as well, whether or not an error log was given.
            if (lineCount > 0) {
                errorLog.write(logMessage(s) + ": Line " + lineCount);
            } else {
                errorLog.write(logMessage(s));
            }
        }
        log(s);
    }

    void logError(Exception e) {
        if (errorLog != null) {
            // Writes the exception itself to the error log when there is one, and its text to the
            // page log.
            errorLog.write(e);
        }
        log(e.toString());
    }

    void logError(String s, Exception e) {
        logError(s);
        logError(e);
    }

    private final void initFlags() {
        // Resets the once-only overflow report; both constructors run it before init.
        reportedTooManyLinks = false;
    }

    public WebFile(Log errorLog) {
        initFlags();

        // Errors also go to this Log; passing null sends them to the page log only.
        this.errorLog = errorLog;

        init();
    }

    public WebFile() {
        // With no error log, logError writes only to the page log.
        initFlags();

        init();
    }

}
