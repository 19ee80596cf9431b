package com.elradex.adlmagazine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the magazine's JSON from the web service. The address is the system property
 * magazine.url, read at each call.
 */
public class WebServiceConnector {
    private static final WebServiceConnector instance = new WebServiceConnector();

    public static WebServiceConnector getInstance() {
        return instance;
    }

    /**
     * GETs the service address and returns the body as UTF-8 text. Throws DALException when there
     * is no connection or the status is not 200.
     */
    public String callService() throws DALException {
        String address = System.getProperty("magazine.url", "http://localhost:8080/magazine.json");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new DALException("HTTP " + connection.getResponseCode() + " from " + address, null);
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] data = new byte[8192];
            int count;
            while ((count = is.read(data)) > 0) body.write(data, 0, count);
            is.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new DALException("Cannot read " + address, e);
        }
    }
}
