package com.misadex.core;

/**
 * Listener for the results of an AdView request. AdView only keeps it.
 */
public interface AdListener2 {
}
