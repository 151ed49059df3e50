package com.valbeza.net;

/**
 * Alerts interested objects of Downloader status.
 *
 * @see com.valbeza.net.Downloader
 */
public interface DownloaderStatus {

    public abstract void setFilename(String filename);

    public abstract void setFileIndex(int fileIndex);

    public abstract void setTotalFileCount(int totalFileCount);

    public abstract void setDone(boolean done);

}
