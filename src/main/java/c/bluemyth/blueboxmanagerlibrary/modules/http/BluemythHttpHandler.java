/*
 * Sends one command to the back-end and returns its reply as text. The request body is the command
 * number, a comma and the JSON, sent as UTF-8 plain text. A status other than 200, an I/O error or
 * a bad URL all give an empty string. The connection is disconnected on every path.
 */
package c.bluemyth.blueboxmanagerlibrary.modules.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class BluemythHttpHandler
{
    /**
     * Posts "cmd,json" (for example 50024,{ 't' : 'token','m' : '...' }) to the server's root url
     * and gives back the reply body without its trailing line breaks, or "" when the call fails.
     */
    public static String httpPostToServer(int cmd, String json, String url, boolean bRead)
    {
        HttpURLConnection conn = null;
        try
        {
            byte[] body = (cmd + "," + json).getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(body);
            }
            // Returns before reading, so the body of an error reply never reaches the caller.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return "";
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream())
            {
                byte[] buffer = new byte[4096];
                // read gives -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    reply.write(buffer, 0, n);
                }
            }
            // Only line breaks at the very end are cut, so "[1]\r\n" becomes "[1]" while breaks
            // inside the body stay.
            return reply.toString("UTF-8").replaceAll("[\r\n]+$", "");
        }
        catch (Exception ex)
        {
            return "";
        }
        finally
        {
            // conn is still null when building the URL or opening the connection throws.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
