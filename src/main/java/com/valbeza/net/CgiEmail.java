/*
 * Builds an HTTP GET request for a cgiemail script on the feedback host from a set of properties
 * plus this machine's local IP address, then sends it on a thread that the constructor starts when
 * sending is enabled. The response content is read and discarded. A failure ends the attempt
 * quietly; only a missing class is printed to standard output.
 */
package com.valbeza.net;

import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Sends form data to a cgiemail script on a web server
 * in a background thread.
 */
public class CgiEmail implements Runnable {
    // static boolean variables
    static boolean enabled = true;
    // instance vars
    Properties properties;
    /**
     * Path segment appended after /cgi-bin/cgiemail/ in the request URL.
     */
    String formfile;
    Thread thread;

    public static void setEnabled(boolean e) {
        enabled = e;
    }
    public static boolean getEnabled() {
        return enabled;
    }

    // The feedback server; the valbeza.feedback.host and valbeza.feedback.port system properties
    // point it at another machine.
    static String getHost() {
        return System.getProperty("valbeza.feedback.host", "www.feedback-host.example");
    }

    static int getPort() {
        return Integer.getInteger("valbeza.feedback.port", 80).intValue();
    }

    public Thread getThread() {
        return this.thread;
    }

    public void run() {
        try {
            StringBuffer urlString = new StringBuffer("http://" + getHost() + ':' + getPort() + "/cgi-bin/cgiemail/");
            urlString.append(formfile);
            urlString.append("?");

            Enumeration avPairs = properties.propertyNames();
            while (avPairs.hasMoreElements()) {
                String name = (String) avPairs.nextElement();
                String value = properties.getProperty(name, "");
                // Only the value is URL-encoded, not the name. Each pair ends with '&', so the
                // final ipAddress parameter needs no separator of its own.
                urlString.append(name + '=' + URLEncoder.encode(value) + '&');
            }
            urlString.append("ipAddress=" + URLEncoder.encode(getLocalIpAddress()));

            // connect
            URL url = new URL(urlString.toString());
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            // request the page; its content is ignored
            urlConnection.getContent();

        } catch (java.lang.ExceptionInInitializerError eiie) {
        } catch (java.lang.NoClassDefFoundError ncde) {
            System.out.println("\nError: A class is missing from the classpath to run this program.");
            System.out.print(ncde);
        } catch (UnknownHostException uhe) {
        } catch (NoRouteToHostException nrte) {
        } catch (Exception e) {
        }

    }

    String getLocalIpAddress() {
        String ipString = "unknown";

        try {
            // Opening a TCP socket to the feedback host reveals which local interface reaches it.
            // If the connection fails, "unknown" is returned.
            Socket socket = new Socket(getHost(), getPort());
            InetAddress localIp = socket.getLocalAddress();
            socket.close();
            byte[] ipBytes = localIp.getAddress();
            // Builds dotted-quad text from the first four address bytes.
            ipString = new String(ipByteString(ipBytes, 0) + '.' + ipByteString(ipBytes, 1) + '.' + ipByteString(ipBytes, 2) + '.' + ipByteString(ipBytes, 3));
        } catch (java.lang.ExceptionInInitializerError eiie) {
        } catch (java.lang.NoClassDefFoundError ncde) {
        } catch (Exception e) {
        }

        return ipString;
    }

    // get a byte from an array of bytes ip address
    // and return it as a string
    String ipByteString(byte[] ipBytes, int index) {
        // Java bytes are signed, so 0xC0 reads as -64; adding 256 gives 192.
        int byteValue = ipBytes[index];
        // convert to positive number
        if (byteValue < 0) {
            byteValue += 256;
        }
        return String.valueOf(byteValue);
    }

    public CgiEmail(Properties properties, String formfile) {
        this.properties = properties;
        this.formfile = formfile;

        // When disabled, no thread is created, getThread returns null and nothing is sent.
        if (enabled) {
            thread = new Thread(this);
            thread.start();
        }
    }
}
