// Stand-in for the base game SDK (com.ztgame.mobileappsdk), which is not in this tree: written from its callers.
package com.ztgame.mobileappsdk.http.httpservice.response;

public class ZTHttpBaseBean {
    /** The HTTP status. */
    public int errorCode;
    /** The response body. */
    public String rawResponse;
}
