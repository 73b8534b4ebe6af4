package com.calnofen.cow.bean;

public class CowConfig {
    /**
     * Host name only; the scheme is not part of this value, unlike AboutUrl.
     */
    public static final String Endpoint = "cow.app.example"; // domain only
    public static final String AboutUrl = "http://cow.app.example";
}
