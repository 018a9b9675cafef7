package com.valvavo.flextutor.ConnectionHTTPS.util;

/**
 * The outcome code of a request: 200 on success, otherwise one of ConnectionCode.
 */
public class Status {
    /**
     * Zero until setCode is called.
     */
    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
