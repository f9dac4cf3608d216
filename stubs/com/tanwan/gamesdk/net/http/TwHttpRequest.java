/*
 * Stand-in for the game SDK host's form POST request. It is sent with HttpURLConnection on the
 * caller's thread. The system property tw.http.base (for example http://127.0.0.1:8080) replaces
 * the URL's scheme and host, so that a run reaches a local server and not the address the code names.
 */
package com.tanwan.gamesdk.net.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TwHttpRequest
{
    private String url;
    private final StringBuilder form = new StringBuilder();

    public TwHttpRequest url(String url)
    {
        this.url = url;
        return this;
    }

    /** A null value is sent empty. */
    public TwHttpRequest addParams(String key, String value)
    {
        if (form.length() > 0)
        {
            form.append('&');
        }
        form.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
        return this;
    }

    public TwHttpRequest build()
    {
        return this;
    }

    /** onSucceed(body, url, this) on HTTP 200, onFailure(status, message) otherwise, -1 when none came. */
    public void execute(CommomCallBack callBack)
    {
        HttpURLConnection connection = null;
        try
        {
            URL target = new URL(url);
            String base = System.getProperty("tw.http.base");
            if (base != null)
            {
                target = new URL(base + target.getFile());
            }
            connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
            {
                callBack.onFailure(status, connection.getResponseMessage());
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream())
            {
                in.transferTo(body);
            }
            callBack.onSucceed(body.toString(StandardCharsets.UTF_8), url, this);
        }
        catch (Exception e)
        {
            callBack.onFailure(-1, e.toString());
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
