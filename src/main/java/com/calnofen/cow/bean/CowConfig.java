package com.calnofen.cow.bean;

public class CowConfig {
    /**
     * Host name only; the scheme is not part of this value, unlike AboutUrl. The system property
     * cow.endpoint (host:port) points it at another server, such as the stub server.
     */
    public static final String Endpoint = System.getProperty("cow.endpoint", "cow.app.example"); // domain only
    public static final String AboutUrl = "http://cow.app.example";
}
