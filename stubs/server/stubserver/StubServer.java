// Stands in for the app's web server: HTTP on 127.0.0.1, form and multipart bodies, session cookie, image files.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a loopback HTTP server on the given port, where 0 lets the system pick a free one, and
 * sends every request through one handler on a cached thread pool. Paths under images/ that end in
 * .webp are answered from _api.images, keyed by the name between that prefix and the extension;
 * all other paths get their query and form or multipart body parsed into an Api.Req. The sid
 * cookie selects a user from _api.sessions, and _api.call builds the reply while holding the lock
 * on _api, which all access to _api shares. A null reply gives 404, a JsonElement is sent as Gson
 * JSON, anything else as its toString text, and req.newSid becomes a Set-Cookie.
 */
public class StubServer
{
    private final HttpServer _http;
    private final ExecutorService _pool = Executors.newCachedThreadPool();
    private final Api _api = new Api();
    private final Gson _gson = new GsonBuilder().disableHtmlEscaping().create();

    private StubServer(int port) throws IOException
    {
        _http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        _http.createContext("/", this::handle);
        _http.setExecutor(_pool);
        _http.start();
    }

    public static StubServer start(int port)
    {
        try
        {
            return new StubServer(port);
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public int port()
    {
        return _http.getAddress().getPort();
    }

    public void stop()
    {
        _http.stop(0);
        _pool.shutdownNow();
    }

    public static void main(String[] args)
    {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + server.port() + "/");
    }

    //region request handling
    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("images/"))
            {
                byte[] img = null;
                if (path.endsWith(".webp"))
                    synchronized (_api)
                    {
                        img = _api.images.get(path.substring(7, path.length() - 5));
                    }
                send(ex, img == null ? 404 : 200, "image/webp", img == null ? new byte[0] : img, null);
                return;
            }
            Api.Req req = new Api.Req();
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
                parseMultipart(body, type, req);
            else
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            String sid = cookie(ex);
            Object reply;
            synchronized (_api)
            {
                req.user = sid == null ? null : _api.sessions.get(sid);
                reply = _api.call(path, req);
            }
            if (reply == null)
            {
                send(ex, 404, "text/plain; charset=utf-8", new byte[0], null);
                return;
            }
            boolean json = reply instanceof JsonElement;
            String text = json ? _gson.toJson((JsonElement) reply) : reply.toString();
            send(ex, 200, json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                    text.getBytes(StandardCharsets.UTF_8), req.newSid);
        } finally
        {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data, String sid) throws IOException
    {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Cache-Control", "no-store");
        if (sid != null)
            h.add("Set-Cookie", "sid=" + sid + "; Path=/");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0)
            ex.getResponseBody().write(data);
    }

    private static String cookie(HttpExchange ex)
    {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null)
            for (String h : headers)
                for (String c : h.split("[;,]"))
                {
                    c = c.trim();
                    if (c.startsWith("sid="))
                        return c.substring(4).replace("\"", "");
                }
        return null;
    }
    //endregion

    //region body parsing
    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> out)
    {
        if (s == null || s.isEmpty())
            return;
        for (String kv : s.split("&"))
        {
            int i = kv.indexOf('=');
            try
            {
                if (i > 0)
                    out.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception ignored)
            {
            }
        }
    }

    private static void parseMultipart(byte[] body, String type, Api.Req req)
    {
        String boundary = attr(type + ";", "boundary");
        if (boundary == null)
            return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0)
        {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next)
                return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            if (name != null)
            {
                if (attr(head, "filename") != null)
                    req.files.put(name, data);
                else
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key)
    {
        Matcher m = Pattern.compile("[;\\s]" + key + "=(\"([^\"]*)\"|([^;\\s]*))").matcher(head);
        if (!m.find())
            return null;
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static int indexOf(byte[] data, byte[] pat, int from)
    {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++)
        {
            for (int j = 0; j < pat.length; j++)
                if (data[i + j] != pat[j])
                    continue outer;
            return i;
        }
        return -1;
    }
    //endregion
}
