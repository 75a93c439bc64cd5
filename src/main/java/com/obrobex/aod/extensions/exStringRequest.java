/*
 * Adds the root URL and a fixed params map to StringRequest, and decodes every reply as UTF-8.
 */
package com.obrobex.aod.extensions;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obrobex.aod.exApplication;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POST to a path under Server_Url_Root with params as the form body (none when null). The reply
 * is read as UTF-8 and passed on unchanged.
 */
public class exStringRequest extends StringRequest {
    private Map<String, String> _params;

    public exStringRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, exApplication.Server_Url_Root + url, listener, errorListener);
        _params = params;
    }

    //region Overrides
    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the body; null leaves the body empty.
        return _params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // UTF-8 is used whatever charset the response headers name, where StringRequest itself
        // would follow the header.
        String text = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }
    //endregion
}
