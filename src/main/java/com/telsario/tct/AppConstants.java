package com.telsario.tct;

public class AppConstants
{
    /**
     * Set by MainActivity from the screen height: true on small screens, where the location
     * options are shown as a dialog list instead of the inline drop-down.
     */
    public static boolean ShowPopup;

    public static String UserAgent = "TCT Android";

    // HTTP statuses the login and registration screens compare the server's answer with
    public static int UserNotFound = 404;
    public static int ApiConflict = 409;
}
