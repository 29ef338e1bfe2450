// Stand-in for the QQ SDK's HttpStatusException: an open-API call answered with a bad HTTP status.
package com.tencent.open;

public class HttpStatusException extends Exception {

	public HttpStatusException(String message) {
		super(message);
	}
}
