/*
 * Resolves the server base URL: a value set on the system property overrides the constant.
 */
package com.misadex.core.config;

/**
 * Settings of the misadex SDK. The server base URL comes from the system property
 * "misadex.server.url"; tests point it at a server on this machine.
 */
public class MisadexConfig {
    public static final String SERVER_URL_PROPERTY = "misadex.server.url";
    public static final String DEFAULT_SERVER_URL = "https://api.misadex.example";

    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }
}
