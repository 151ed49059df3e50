package com.valbeza.net;

import java.net.URL;

/**
 * Alerts interested objects of the progress of a WebFile transfer.
 *
 * @see com.valbeza.net.WebFile
 */
public interface WebFileProgress {

    public abstract void setUrl(URL url);

    public abstract void setTotalBytes(long totalBytes);

    public abstract void setBytesReceived(long bytesReceived);

    public abstract void setDone(boolean done);

}
