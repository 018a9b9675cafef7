/*
 * Callback for a finished POST: url, JSON body (null on failure), status.
 */
package com.valvavo.flextutor.ConnectionHTTPS.callback;

import com.valvavo.flextutor.ConnectionHTTPS.util.Status;

import org.json.JSONObject;

public interface RequestComplete {
    void callback(String url, JSONObject response, Status status);
}
