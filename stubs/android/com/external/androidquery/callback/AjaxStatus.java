// Stand-in for the project's own AjaxStatus of its android-query copy: the served
// com.androidquery.callback.AjaxStatus (android-query 0.25.9) plus the sequence number of the
// request it answers, which the models' listeners read with getSequence().
package com.external.androidquery.callback;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

public class AjaxStatus extends com.androidquery.callback.AjaxStatus {

	private final int sequence;
	private final long duration;
	private final List<Cookie> cookies;

	/**
	 * Copies the served status of a finished request (code, message, error, redirect, time,
	 * refresh, source, client, headers, cookies, duration) and adds the request's sequence.
	 */
	public AjaxStatus(com.androidquery.callback.AjaxStatus status, int sequence) {
		code(status.getCode()).message(status.getMessage());
		error(status.getError());
		redirect(status.getRedirect());
		time(status.getTime());
		refresh(status.getRefresh());
		source(status.getSource());
		client(status.getClient());
		headers(status.getHeaders().toArray(new Header[0]));
		done();
		this.cookies = status.getCookies();
		this.duration = status.getDuration();
		this.sequence = sequence;
	}

	public int getSequence() {
		return sequence;
	}

	@Override
	public List<Cookie> getCookies() {
		return cookies;
	}

	@Override
	public long getDuration() {
		return duration;
	}
}
