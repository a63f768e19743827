package c.bluemyth.blueboxmanagerlibrary.common;

public class CommonFunctions
{
    /** The system property that points the app at a back-end; without it, one on this machine. */
    public static final String SERVER_URL_PROPERTY = "bluebox.server.url";

    public static String getBlueboxRootServerUrl(boolean isDebug)
    {
        return System.getProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:8380/");
    }
}
