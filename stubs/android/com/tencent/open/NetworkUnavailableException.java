// Stand-in for the QQ SDK's NetworkUnavailableException: an open-API call made with no network.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
