/*
 * Stand-in for the SDK maker's HttpResponseCallback (its own library): reads the answer of a
 * request; what it throws reaches the caller of NetworkHelper.httpPost.
 */
package com.mob.tools.network;

public interface HttpResponseCallback {

	void onResponse(HttpConnection connection);
}
