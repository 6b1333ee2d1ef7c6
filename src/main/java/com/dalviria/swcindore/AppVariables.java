package com.dalviria.swcindore;

/**
 * Values shared by the app's requests.
 */
public class AppVariables {
    /**
     * Socket timeout of one attempt of a Volley request.
     */
    public static final int MY_SOCKET_TIMEOUT_MS = 30000;
}
