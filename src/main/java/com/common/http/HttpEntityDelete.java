/*
 * A DELETE request that, unlike HttpDelete, can carry a body because it extends the
 * entity-enclosing base; the URI comes from a string, a URI or a later setURI.
 */
package com.common.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpEntityDelete extends HttpEntityEnclosingRequestBase {

    public final static String METHOD_NAME = "DELETE";

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

    public HttpEntityDelete(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    public HttpEntityDelete(final URI uri) {
        super();
        setURI(uri);
    }

    public HttpEntityDelete() {
        super();
    }

	
}
