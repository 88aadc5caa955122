/*
 * Stand-in for the SDK maker's HttpConnection (its own library): the answer of one request, as
 * NetworkHelper hands it to its HttpResponseCallback.
 */
package com.mob.tools.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HttpConnection {

	int getResponseCode() throws IOException;

	InputStream getInputStream() throws IOException;

	InputStream getErrorStream() throws IOException;

	/** Header names are matched without regard to case, as HTTP has them. */
	Map<String, List<String>> getHeaderFields() throws IOException;
}
