package com.valbeza.net;

import com.valbeza.io.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Downloader implements Runnable {
	Vector urlList;
	File directory;
	Vector reDownloads = new Vector();
	URL baseUrl;
	String defaultBaseUrl;
	DownloaderStatus downloaderStatus;
	boolean downloading;
	boolean userCanceled;
	final String LastModifiedFilename = "install.lm";

	// logging
	static Log errorLog;
	static Log log;

	static public void setErrorLog(Log log) { errorLog = log; }

	public void setUrlVector(Vector u) { urlList = u; }
	public void setUrl(String url) {
		urlList = new Vector();
		urlList.addElement(url);
		defaultBaseUrl = url;
	}
	public void setUrlVectorFromUrl(String url) {
		// reset the file and index counts while the list is loaded
		if (downloaderStatus != null) {
			downloaderStatus.setFilename(url);
			downloaderStatus.setTotalFileCount(0);
			downloaderStatus.setFileIndex(0);
		}
		this.urlList = Downloader.getUrlAsVectorOfStrings(url);
		defaultBaseUrl = url;
	}
	public void setDownloaderStatus(DownloaderStatus downloaderStatus) { this.downloaderStatus = downloaderStatus; }

	public void setBaseUrl(URL url) { this.baseUrl = url; } // e.g. "http://downloads.example/code"

	public void startDownload() {
		// starts the run() method in a separate Thread
		(new Thread(this)).start();
	}

	public void run() {
		downloading = true;

		// don't run if missing important values
		if (directory == null) {
			logError("No destination directory for download");
		} else if (urlList == null) {
			logError("No files to download");
		} else {
			if (this.baseUrl == null) {
				try {
					this.baseUrl = new URL(defaultBaseUrl);
				} catch (Throwable t) {
					errorLog.write("Bad url: " + defaultBaseUrl);
				}
			}

			getFiles(directory, urlList);

			redoDownloads();
		}

		downloading = false;
	}

	void getFiles(File dir, Vector urlList) {
		if (downloaderStatus != null) {
			downloaderStatus.setTotalFileCount(urlList.size());
		}

		dir.mkdirs();

		int fileIndex = 0;
		Enumeration e = urlList.elements();
		Hashtable lastModifiedTimes = getLastModifiedTable(dir);

		while (e.hasMoreElements() && !userCanceled) {
			String fileName = (String)e.nextElement();
			try {
				URL url;

				// download each file to destination directory with proper path
				if (this.baseUrl != null) {
					url = new URL(baseUrl, fileName);
				} else {
					url = new URL(fileName);
				}

				String localFileName = fileName.replace('/', File.separatorChar);
				File localFile = new File(dir, localFileName);
				if (!isWithinDirectory(dir, localFile)) {
					fileIndex++;
					logError("Skipped " + fileName + ": outside the destination directory");
					continue;
				}
				String parentDirName = localFile.getParent();
				if (parentDirName != null) {
					File parentDir = new File(parentDirName);
					parentDir.mkdirs();
				}
				fileIndex++;

				// skip install.lm
				if ("install.lm".equalsIgnoreCase(localFile.getName())) {
					if (downloaderStatus != null) {
						downloaderStatus.setFilename("Skipped " + localFile.getName());
						downloaderStatus.setFileIndex(fileIndex);
					}
					continue;
				}

				if (downloaderStatus != null) {
					downloaderStatus.setFilename(localFile.getName());
					downloaderStatus.setFileIndex(fileIndex);
				}
				getFile(url, localFile, lastModifiedTimes);
			} catch (Throwable t) {
				log(t);
			}
		}

		if (downloaderStatus != null) {
			downloaderStatus.setDone(true);
		}
		setLastModifiedTable(dir, lastModifiedTimes);
	}

	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	Hashtable getLastModifiedTable(File dir) {
		Hashtable lastModified = new Hashtable();
		try {
			File lastModifiedFile = new File(dir, LastModifiedFilename);
			if (lastModifiedFile.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(lastModifiedFile));
				String url = in.readLine();
				String time = in.readLine();
				while (url != null && time != null) {
					lastModified.put(url, new String(time));
					url = in.readLine();
					time = in.readLine();
				}
				in.close();
			}
		} catch (Throwable t) {
			log(t);
		}
		return lastModified;
	}

	void setLastModifiedTable(File dir, Hashtable lastModified) {
		try {
			File lastModifiedFile = new File(dir, LastModifiedFilename);

			PrintWriter out = new PrintWriter(new FileWriter(lastModifiedFile));
			Enumeration e = lastModified.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				out.println(key);
				String time = (String)lastModified.get(key);
				out.println(time);
			}
			out.close();
		} catch (Throwable t) {
			log(t);
		}
	}

	void getFile(URL url, File localFile, Hashtable lastModified) {
		WebFile webFile = new WebFile();
		webFile.getHeader(url.toString());

        if (webFile.isOk()) {
			String oldLastModified = (String)lastModified.get(url.toString());
			if (oldLastModified != null && webFile.getLastModified().equals(oldLastModified)) {
				// file unchanged since the last download
				log(localFile.getPath() + " is up to date");
			} else {
				log("Getting " + localFile.getName() + " from " + url.toString());
				webFile.getFile(url.toString(), localFile);

				// if it looks like text, convert its line endings
				try {
					if (isText(localFile)) {
						convertText(localFile);
					}
					lastModified.put(url.toString(), new String(webFile.getLastModified()));
					logSaved(url, localFile.getPath());
			   } catch (IOException e) {
					logError("Unable to write to disk: " + url.toString());
			   }
			}
		} else if (webFile.isTimedOut()) {
			// reschedule this download
			reDownloads.addElement(url.toString());
			log(url.toString() + ": Timed out. Rescheduled.");
		} else {
			// reschedule this download
			reDownloads.addElement(url.toString());
			log(url.toString() + ": Unable to get page. Rescheduled.");
		}
	}

	void redoDownloads() {
		 // redo downloads up to five times
		 int tries = 5;
		 while (!userCanceled && (--tries >= 0) && !reDownloads.isEmpty()) {
			Vector currDownloads = reDownloads;
			reDownloads = new Vector();
			getFiles(directory, currDownloads);
		 }
		 if (!reDownloads.isEmpty()) {
			logError("After many retries still unable to complete download.");
		 }
	}

	boolean isText(File file) {
		// if the first 2000 bytes are from 0-127, we treat file as text
		int len = 2000;
		byte[] buf = new byte[len];
		boolean isText = false;
		try {
			FileInputStream in = new FileInputStream(file);
			len = in.read(buf, 0, len);
			in.close();
			isText = true;
			for (int i = 0; isText && i < len && i < buf.length; i++) {
				if (buf[i] >= 0 && buf[i] <= 127) {
					isText = true;
				} else {
					isText = false;
				}
			}
		} catch (Throwable t) {
			errorLog.write("Unable to test file for text " + file.getPath() + ": " + t);
		}
		return isText;
	}

	void convertText(File file) throws IOException {
		// converts line endings to the platform's line separator

		String fileName = file.getPath();

		// rename file to tempname
		String parent = file.getParent();
		File tempFile;
		if (parent == null) {
			tempFile = new File("qzsaveqz");
		} else {
			tempFile = new File(parent, "qzsaveqz");
		}
		file.renameTo(tempFile);
		File newFile = new File(fileName);
		FileReader in = new FileReader(tempFile);
		FileWriter out = new FileWriter(newFile);
		int c = in.read();
		while (c >= 0) {
			switch (c) {
				// if the char is a \r, skip it
				case 13: {
					break;
				}
				// replace \n with the platform line separator
				case 10: {
					out.write(System.getProperty("line.separator"));
				   break;
				}
				default: {	// copies every other char unchanged
					out.write(c);
				}
			}
			c = in.read();
		}
		out.close();
		in.close();
	}

	public static Vector getUrlAsVectorOfStrings(String url) {
		Vector urlList = new Vector();
		String urlAsString = getUrlAsString(url);
		if (urlAsString != null) {
			StringTokenizer st = new StringTokenizer(urlAsString, "\r\n");
			while (st.hasMoreTokens()) {
				// make sure we make a copy of the string
				// so that we don't hold on to large string
				urlList.addElement(new String(st.nextToken()));
			}
		} else {
			logError("Unable to load " + url);
		}   
		return urlList;
	}

	public static String getUrlAsString(String urlString) {
		String page = null;
		try {
			URL url = new URL(urlString);
			URLConnection uConn = url.openConnection();
			InputStream pageStream = uConn.getInputStream();

			// the buffer holds exactly the reported content length
			int bytesAvailable = uConn.getContentLength();
			byte[] buf = new byte[bytesAvailable];
			int offset = 0;
			int bytesRead = pageStream.read(buf, offset, bytesAvailable);
			// stop once the buffer is full, since zero-length reads never signal the end
			while (bytesRead >= 0 && bytesAvailable > 0) {
				offset += bytesRead;
				bytesAvailable -= bytesRead;
				bytesRead = pageStream.read(buf, offset, bytesAvailable);
			}
			page = new String(buf, "8859_1");
			pageStream.close();
		} catch (UnknownHostException uhe) {
			page = null;
		} catch (FileNotFoundException fnf) {
			page = null;
		} catch (Throwable t) {
			logError(t);
		}
		return page;
	}

	public boolean isDownloading() { return downloading; }

	public void userCanceled() { userCanceled = true; }

	static void logError(String errorMessage) {
		if (errorLog != null) {
			errorLog.write(errorMessage);
		}
		log(errorMessage);
		System.out.println(errorMessage);
	}
	static void logError(Throwable t) {
		if (errorLog != null) {
			errorLog.write(t);
		}
		System.out.println(t);
		t.printStackTrace();
	}
	static void logError(String errorMessage, Throwable t) {
		logError(errorMessage);
		logError(t);
	}

	static void log(String errorMessage) {
		if (log != null) {
			log.write(errorMessage);
		}
		System.out.println(errorMessage);
	}

	static void log(Throwable t) {
		logError(t);

		if (log != null) {
			log.write(t);
		}
		System.out.println(t);
		t.printStackTrace();
	}

	static void log(String errorMessage, Throwable t) {
		logError(errorMessage, t); // log error and print
		log(errorMessage); // log message and print
		log(t); // log stack trace and print
	}

	void logSaved(URL from, String filename) {
		log(from.toString() + ": Saved as " + filename);
	}

	public Downloader(File directory) {
		this.directory = directory;
		log = new Log("downloader");
	}
}
