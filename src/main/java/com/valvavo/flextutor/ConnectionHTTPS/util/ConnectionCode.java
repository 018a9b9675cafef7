/*
 * Integer status codes; postJSON sets JSON_ERROR (5) on any Volley failure and 200 on success.
 */
package com.valvavo.flextutor.ConnectionHTTPS.util;

public class ConnectionCode {
    public static int Exception = 3;
    public static int JSON_ERROR = 5;
    public static int ClassCastException = 1;
    public static int ConnectException = 2;
    public static int ServerError = 4;
    public static int VolleyError = 7;
    public static int Internet_connection = 6;
}
