/*
 * Builds a multipart/form-data POST body by hand for Volley. getBody() writes the text parts from
 * getParams() first, then the file parts from getByteData(). Each part opens with the boundary
 * line, and the body closes with the boundary followed by "--". getBodyContentType() sends the
 * same boundary in the header. Subclasses supply parts by overriding those two methods, and the
 * reply goes to the listener as the raw NetworkResponse.
 */
package com.obrobex.aod.extensions;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obrobex.aod.exApplication;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * multipart/form-data POST to a path under Server_Url_Root: a text part per getParams() entry and
 * a file part per getByteData() entry. The listener gets the raw response.
 */
public class exByteRequest extends Request<NetworkResponse> {
    /**
     * Fixed for each request at construction, so the header and the body always agree; the
     * millisecond time only varies it between requests.
     */
    private final String                        _boundary = "exByteRequest" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse>  _listener;

    public static class DataPart {
        private String  _fileName;
        private byte[]  _content;
        private String  _mimeType;

        public DataPart(String fileName, byte[] content, String mimeType) {
            _fileName = fileName;
            _content = content;
            _mimeType = mimeType;
        }
    }

    public exByteRequest(String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, exApplication.Server_Url_Root + url, errorListener);
        _listener = listener;
    }

    /**
     * Override hook: null, the default, means no file parts are written.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    //region Overrides
    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + _boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        Map<String, String> params = getParams();
        if(params != null) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                // Example with one param a=1 and no files: "--B", CRLF, the disposition line
                // naming a, a blank line, "1", CRLF, then "--B--" and CRLF, where B is the
                // boundary.
                write(out, "--" + _boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                write(out, entry.getValue() + "\r\n");
            }
        }

        Map<String, DataPart> data = getByteData();
        if(data != null) {
            for(Map.Entry<String, DataPart> entry : data.entrySet()) {
                DataPart part = entry.getValue();
                write(out, "--" + _boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part._fileName + "\"\r\n");
                write(out, "Content-Type: " + part._mimeType + "\r\n\r\n");
                // File content goes in as raw bytes, unlike the UTF-8 header text written around
                // it.
                out.write(part._content, 0, part._content.length);
                write(out, "\r\n");
            }
        }

        // The closing delimiter is written even when both maps are empty, giving a body of just
        // that line.
        write(out, "--" + _boundary + "--\r\n");
        return out.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Runs on Volley's delivery thread, normally the main thread, after parseNetworkResponse
        // succeeds.
        _listener.onResponse(response);
    }
    //endregion

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
