/*
 * Fetches one URL over HttpURLConnection and returns the body as bytes, a string or org.json
 * objects, with a CacheControler deciding, per CacheMode, whether a cached copy is returned or a
 * fresh body is stored. In HTTP cache mode the cached copy is instead revalidated with
 * If-Modified-Since, using Last-Modified times kept per URL in SharedPreferences. Cookies from
 * responses go into a static per-host table shared by all instances and are sent back on later
 * requests to that host. POST data, headers, refresh and cache mode are set before download;
 * cancel can stop it at several checkpoints.
 */
package pl.evtario.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klasa ściągająca pliki z serwera i zapisująca je do cache'a.
 */

public class FileDownloader {
    /**
     * Tryb cache'owania dla URL-i.
     */
    public enum CacheMode {
        MODE_NO_CACHE,
        MODE_CACHE,
        MODE_CACHE_PER_SESSION,
        MODE_PERMANENT
    }

    private static final String EPG_HTTP_TIMES = "EPG_HTTP_TIMES"; // preferencje z czasami Last-Modified dla URL-i
    /**
     * Each value is a "&"-joined list of name=value pairs, sent unchanged as the Cookie header.
     */
    private static HashMap<String, String> cookiesTable = new HashMap<>(); // tu sie trzyma cookiesy per host
    private static int instancesCount; // liczba instancji tej klasy, numer do logów

    private int instanceNr; // numer tej instancji w logach
    private String url; // adres do pobrania
    private String filename; // nazwa pliku w cache'u
    private CacheControler cacheController; // kontroler cache'a
    private CacheMode cacheMode; // tryb cache'owania
    private String postData; // dane do wysylania metoda POST

    private int responseCode; // kod odpowiedzi HTTP
    private String[] headers; // przekazywane headery w formacie "Nazwa: wartość"
    private boolean cookiesEnabled = true;
    private boolean forceRefresh = false;
    private boolean cancelled;
    private boolean useHttpCacheMode;
    private Context httpCacheContext;

    public FileDownloader(String url) {
        this(url, null, null, CacheMode.MODE_NO_CACHE);
    }

    /**
     * @param url             adres do pobrania
     * @param filename        nazwa pliku, pod jaką ma być zapisany w cache'u
     * @param cacheController kontroler cache'a
     * @param cacheMode       tryb cache'owania
     */
    public FileDownloader(String url, String filename, CacheControler cacheController, CacheMode cacheMode) {
        this.instanceNr = instancesCount++;

        this.url = url;
        // A filename starting with "http:" is replaced by an id from the controller, or left null
        // without one; only the session and no-cache modes accept it.
        if (filename != null && filename.startsWith("http:")) {
            if (cacheMode == CacheMode.MODE_CACHE || cacheMode == CacheMode.MODE_PERMANENT) {
                throw new IllegalArgumentException("Illegal cacheMode.");
            }

            if (cacheController != null) {
                this.filename = cacheController.assignUidToURL(url);
            }
        } else {
            this.filename = filename;
        }

        this.cacheController = cacheController;
        this.cacheMode = cacheMode;

        // Sets a JVM-wide system property, so keep-alive reuse is turned off for every
        // HttpURLConnection in the process, not just this one.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Anuluje download.
     */
    public void cancel() {
        // Only sets a flag; download checks it before reading the status, after opening the
        // stream, on each read chunk and before caching, and returns null at the first check that
        // sees it.
        cancelled = true;
    }

    /**
     * Wymusza pobranie z sieci z pominięciem cache'a.
     *
     * @param forceRefresh czy pominąć cache
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Zwraca odpowiedź serwera jako JSONObject; odpowiedzi "null", "[]" i puste dają null.
     *
     * @return JSONObject
     * @throws JSONException gdy odpowiedź nie jest poprawnym JSON-em
     */
    public JSONObject downloadJson() throws JSONException {
        byte[] brr = download();
        if (brr != null) {
            // Decodes with the platform default charset, unlike downloadString, which uses UTF-8.
            String str = new String(brr);
            debugMore("Response: " + str);

            if (!str.equals("null") && !str.equals("[]") && str.length() != 0) {
                return new JSONObject(str);
            }
        }

        return null;
    }

    public JSONObject downloadJsonWithDefaultNull() {
        try {
            JSONObject jo = downloadJson();

            if (jo != null) {
                debugMore(jo.toString(3));
            }

            return jo;
        } catch (Throwable e) {
            // Any failure, malformed JSON included, ends here and yields null.
            e.printStackTrace();
            return null;
        }
    }


    public JSONArray downloadJsonArray() throws JSONException {
        byte[] brr = download();
        if (brr != null) {
            String str = new String(brr);
            debugMore("Response: " + str);

            // Unlike downloadJson there is no empty-body check, so an empty response throws
            // JSONException.
            return new JSONArray(str);
        }

        return null;
    }

    public JSONArray downloadJsonArrayWithDefaultNull() {
        try {
            JSONArray jArr = downloadJsonArray();

            if (jArr != null) {
                debugMore(jArr.toString(3));
            }

            return jArr;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public String downloadString() {
        byte[] brr = download();
        if (brr != null) {
            String str = new String(brr, StandardCharsets.UTF_8);
            debugMore("Response: " + str);
            return str;
        }
        return null;
    }

    public byte[] download() {
        return download(0);
    }

    /**
     * downloadCount is the number of retries already made; download() starts it at 0.
     */
    public byte[] download(int downloadCount) {
        long lastModified = 0;
        // A cache lookup needs cacheController to be set whenever the mode isn't MODE_NO_CACHE.
        // Without HTTP cache mode the cached bytes are returned at once; with it only the stored
        // Last-Modified time is read and the request still goes out.
        if (cacheMode != CacheMode.MODE_NO_CACHE && !forceRefresh
                && cacheController.isFileCached(filename, cacheMode)) {
            if (!useHttpCacheMode) {
                debug("From cache " + cacheMode + ": " + filename + " / " + forceRefresh);
                return cacheController.loadFileFromCache(filename, cacheMode);
            } else {
                SharedPreferences pref = httpCacheContext.getSharedPreferences(EPG_HTTP_TIMES, Context.MODE_PRIVATE);
                lastModified = pref.getLong(url, 0);
            }
        }

        debug("From URL " + cacheMode + ": " + url + " / " + forceRefresh);

        HttpURLConnection hc = null;
        try {
            String host = UrlLib.getHostFromUrl(url); // host strony, potrzebny do cookies
            URL requestUrl = new URL(url);

            hc = (HttpURLConnection) requestUrl.openConnection();
            hc.setConnectTimeout(30000); // timeout połączenia: 30 sekund
            hc.setReadTimeout(60000); // timeout odczytu: 60 sekund

            // HTTPS connections get the wrapper verifier, which defers to the platform default.
            if (url.startsWith("https")) {
                ((HttpsURLConnection) hc).setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
            }

            if (getCookiesForHost(host) != null) { // jesli mamy cookies dla hosta, dodajemy je
                hc.setRequestProperty("Cookie", getCookiesForHost(host));
                debug("Adding cookie to request: " + getCookiesForHost(host));
            }

            hc.setRequestProperty("Accept-Encoding", "identity");

            // Makes the request conditional, so the server may answer 304, which is handled below
            // by returning the cached copy.
            if (useHttpCacheMode && cacheController.isFileCached(filename, cacheMode)) {
                hc.setIfModifiedSince(lastModified);
            }

            //bool czy header zawiera polecenie co do typu
            boolean customContentTypeHeader = false;

            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    // Each header must contain ": "; one without it makes h[1] throw, which the
                    // outer catch turns into a null result with no retry.
                    String[] h = headers[i].split(": ");
                    hc.setRequestProperty(h[0], h[1]);

                    if (h[0].toLowerCase().startsWith("Content-Type".toLowerCase())) {
                        customContentTypeHeader = true;
                    }
                }
            }

            if (postData != null) {
                debug("POST data: " + postData);
                hc.setDoOutput(true);
                hc.setRequestMethod("POST");

                if (!customContentTypeHeader) {
                    hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }

                // The length is the UTF-8 byte count, matching the bytes written next, not the
                // character count.
                hc.setRequestProperty("Content-Length",
                        String.valueOf(postData.getBytes(StandardCharsets.UTF_8).length));
                DataOutputStream wr = new DataOutputStream(hc.getOutputStream());
                wr.write(postData.getBytes(StandardCharsets.UTF_8));
            }

            if (cancelled) { // uzytkownik anulowal pobieranie
                return null;
            }

            // Sends the request and reads the status; the value stays readable through
            // getResponseCode even when this method returns null.
            responseCode = hc.getResponseCode();

            // 0 when the server sends no Last-Modified header; this is what gets stored for the
            // next If-Modified-Since.
            long newModified = hc.getLastModified();

            debug("Response code: " + responseCode + " Length: " + hc.getContentLength());
            // For status codes of 400 and up HttpURLConnection throws here, so such responses end
            // in the catch and return null.
            InputStream is = hc.getInputStream();
            String ce = hc.getHeaderField("Content-Encoding");
            if (ce != null && ce.contains("gzip")) {
                debug("This is a GZIP response.");
                is = new GZIPInputStream(is);
            }
            if (cancelled) {
                return null;
            }

            // -1 means the reply was not valid HTTP. Each retry recurses with the counter raised,
            // so starting from 0 there are at most 11 attempts before null.
            if (responseCode == -1) {
                // Error.
                debug("Starting redownloading... " + downloadCount);
                if (downloadCount < 10) {
                    return download(downloadCount + 1);
                } else {
                    return null;
                }
            } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // Not modified. Load from cache.
                debug("304 Not Modified, Loading from cache " + cacheMode + ": " + filename + " / " + forceRefresh);
                return cacheController.loadFileFromCache(filename, cacheMode);
            } else {
                // OK. Store in cache.

                if (cookiesEnabled && hc.getHeaderField("Set-Cookie") != null) {
                    // Jest cookie.
                    String c = hc.getHeaderField("Set-Cookie");

                    // Keeps everything before the first ';'. Example: "a=1; path=/; HttpOnly"
                    // becomes "a=1". Only one Set-Cookie value is read.
                    int end = c.indexOf(';');
                    String cookie = end >= 0 ? c.substring(0, end) : c;
                    debug("Storing cookie for: " + host + " : " + cookie);
                    // Merged into the host's stored pairs by addCookies, which keeps one entry per
                    // name.
                    addCookies(host, cookie);
                }

                int bytesRead = 0;
                byte[] brr = new byte[2048];

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                while ((bytesRead = is.read(brr)) != -1) {
                    if (cancelled) { // anulowano w trakcie pobierania
                        return null;
                    }
                    baos.write(brr, 0, bytesRead);
                }

                byte[] realData = baos.toByteArray(); // stream do tablicy bytów
                debug("Real data lenght = " + realData.length);
                if (cancelled) {
                    return null;
                }

                if (cacheController != null) {
                    // Stored even in MODE_NO_CACHE when a controller was given; the mode is passed
                    // along to it.
                    cacheController.cacheFile(filename, realData, cacheMode);
                }

                if (useHttpCacheMode) {
                    SharedPreferences.Editor editor = httpCacheContext.getSharedPreferences(EPG_HTTP_TIMES, Context.MODE_PRIVATE).edit();
                    // Keyed by the full URL; commit writes synchronously before the data is
                    // returned.
                    editor.putLong(url, newModified);
                    editor.commit();
                }

                baos.close();
                is.close();

                return realData;
            }
        } catch (Throwable e) {
            debug("EXCEPTION - " + e.toString());

            // Only connection failures retry, sharing the 10-retry limit with the -1 case; any
            // other exception falls through to return null.
            if (e instanceof ConnectException) {
                // redownload na wyjątkach
                debug("Starting redownloading... " + downloadCount);

                if (downloadCount < 10) {
                    return download(downloadCount + 1);
                } else {
                    return null;
                }
            }
        } finally {
            try {
                // hc is still null if the failure came before openConnection; the empty catch
                // absorbs that NullPointerException. After a retry this closes the earlier
                // attempt's connection.
                hc.disconnect();
            } catch (Throwable t) {
            }
        }

        return null;
    }

    private void debug(String str) {
        Debug.debug("FD (" + instanceNr + "): " + str);
    }

    private void debugMore(String str) {
        Debug.debugMore("FD (" + instanceNr + "): " + str);
    }

    // standardowa weryfikacja nazwy hosta
    final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            // Fetches the platform default verifier on each call, so a default installed later is
            // still used.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private String getCookiesForHost(String host) {
        return cookiesTable.get(host); // cookies dla danego hosta
    }

    public void addCookies(String host, String cookies) {
        addCookies(host, cookies, false);
    }

    public void addCookies(String host, String cookies, boolean bReload) {
        String newCookie;
        String oldCookies = cookiesTable.get(host);

        // With bReload false and pairs already stored, each incoming "&"-separated pair either
        // replaces the pair of the same name or is appended; otherwise the stored string is
        // replaced outright.
        if (oldCookies != null && !bReload) {
            String[] pairs = cookies.split("&");
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                String[] nameAndValue = pair.split("=");

                // A name matches only whole, at the start or after an "&": "a" is not "xa".
                if (("&" + oldCookies).indexOf("&" + nameAndValue[0] + "=") < 0) {
                    oldCookies += "&" + pair;
                } else {
                    // pos is where "&name=" sits in the prefixed string, which is exactly where
                    // the name starts in oldCookies. Example: old "a=1&b=2&c=3", pair "b=5": pos =
                    // 4, pos2 = 7, result "a=1&b=5&c=3".
                    int pos = ("&" + oldCookies).indexOf("&" + nameAndValue[0] + "=");
                    int pos2 = oldCookies.indexOf("&", pos);
                    newCookie = oldCookies.substring(0, pos) + pair;
                    // When the replaced pair was the last one, there is no tail to keep.
                    if (pos2 >= 0) {
                        newCookie += oldCookies.substring(pos2);
                    }
                    oldCookies = newCookie;
                }
            }
        } else {
            oldCookies = new String(cookies);
        }

        debug("New cookie: " + oldCookies);
        cookiesTable.put(host, oldCookies);
    }

    /**
     * Ustawia dane wysyłane metodą POST.
     * @param postData dane do wysłania
     */
    public void setPostData(String postData) {
        this.postData = postData;
    }


    /**
     * Ustawia dodatkowe nagłówki żądania.
     * @param headers nagłówki w formacie "Nazwa: wartość"
     */
    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    /**
     * @return kod odpowiedzi HTTP, 0 jeśli nie było odpowiedzi
     */
    public int getResponseCode() {
        return responseCode;
    }

    public void setUseHttpCacheMode(Context context, boolean flag) {
        // The context must be set before download runs with the flag on, since the
        // SharedPreferences holding Last-Modified times come from it.
        httpCacheContext = context;
        useHttpCacheMode = flag;
    }
}
