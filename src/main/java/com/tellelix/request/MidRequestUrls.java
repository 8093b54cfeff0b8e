/*
 * Lists the API endpoints: CENTER_HOST holds the base address, and each other entry pairs that
 * host with a path.
 */
package com.tellelix.request;

public enum MidRequestUrls {
    CENTER_HOST("https://api.example"),
    MID_TOKEN(CENTER_HOST, "/API/verifySdkUser"),
    MID_ORDER(CENTER_HOST, "/API/generateOrderId"),
    SAVE_USER_INFO(CENTER_HOST, "/API/saveUserGameInfo"),
    MID_USERID(CENTER_HOST, "/API/verifyToken"),
    USER_CHECK_GUN_FU(CENTER_HOST, "/API/user/CheckGunFu");


    private MidRequestUrls host;
    private String url;
    private String spareUrl;
    MidRequestUrls(String url) {
        this(url, "");
    }
    MidRequestUrls(String url, String spare) {
        this.url = url;
        this.spareUrl = spare;
    }
    MidRequestUrls(MidRequestUrls host, String url) {
        this.host = host;
        this.url = url;
    }

    /**
     * Joins the host entry's url with this entry's path, e.g. MID_ORDER yields the CENTER_HOST url
     * followed by /API/generateOrderId.
     */
    public String url() {
        return host.url + url;
    }
}
