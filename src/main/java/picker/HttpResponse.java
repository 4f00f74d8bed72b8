package picker;

import http.FormBody;

/** An HTTP request made by http.RequestBuilder and run by http.HttpClient. */
public final class HttpResponse {
    public final String url;
    public final String method;
    /** The request body, or null for none. */
    public final FormBody body;

    public HttpResponse(String url, String method, FormBody body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }
}
