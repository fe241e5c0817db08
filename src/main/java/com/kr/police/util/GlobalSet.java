package com.kr.police.util;

/**
 * Where the backend lives. The server address is the setting "police.server" (a system
 * property), by default a port on this machine; BASE_URL and BASE_IMG_URL end with "/" since
 * callers append relative paths.
 */
public class GlobalSet {
    private static final String SERVER = System.getProperty("police.server", "http://127.0.0.1:8080/");

    public static String BASE_URL = SERVER + "api/";

    public static String BASE_IMG_URL = SERVER + "upload/";
}
