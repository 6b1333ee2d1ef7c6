package com.dalviria.swcindore;

/**
 * The server's addresses. They all hang on BASE, which the system property swc.base_url sets; by
 * default it is the stand-in server of stubs/ on this machine.
 */
public class Urls {
    public static final String BASE = System.getProperty("swc.base_url", "http://localhost:8089/");
    /**
     * The charity's public page that WebViewActivity shows.
     */
    public static final String HOME = BASE;
    public static final String LOGIN = BASE + "api/login";
    public static final String RECEIVER_DETAIL = BASE + "api/receiver_detail";
    public static final String GET_RECEIVER_MORE_IMAGES = BASE + "api/receiver_images";
    public static final String SAVE_RECEIVER_IMAGE = BASE + "api/save_receiver_image";
    public static final String GET_MY_DONATIONS = BASE + "api/my_donations";
    public static final String DONATION_DETAIL = BASE + "api/donation_detail";
    public static final String NEW_ALLOTTED_PACKAGES = BASE + "api/allotted_packages";
    public static final String CHANGE_STATUS = BASE + "api/change_status";
    public static final String GET_PACKAGES = BASE + "api/packages";
}
