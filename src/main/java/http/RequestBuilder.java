package http;

import picker.HttpResponse;

/** Builds an HTTP request: a URL, a method (GET by default) and an optional form body. */
public final class RequestBuilder {
    private String url;
    private String method = "GET";
    private FormBody body;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder method(String method, FormBody body) {
        this.method = method;
        this.body = body;
        return this;
    }

    /** The request; throws IllegalStateException when no URL was set. */
    public HttpResponse build() {
        if (this.url == null) {
            throw new IllegalStateException("url == null");
        }
        return new HttpResponse(this.url, this.method, this.body);
    }
}
