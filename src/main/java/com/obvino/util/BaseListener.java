package com.obvino.util;

/**
 * Base of the request and image callbacks: a callback whose owner has gone away answers true,
 * and then gets no more calls.
 */
public interface BaseListener {
	public boolean isCancelled();
}
