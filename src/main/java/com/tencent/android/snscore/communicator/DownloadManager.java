/*
 * Holds a lazily created singleton for recursive file deletion, plus a static helper that opens a
 * GET HttpURLConnection. On WAP networks the helper routes through the APN proxy. It follows 301
 * and 302 redirects and returns a live connection only for 200 or 206 replies whose content type
 * is not text or WML. Every other outcome, exceptions included, disconnects and returns null.
 */
package com.tencent.android.snscore.communicator;

import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.net.ApnUtil;
import com.tencent.android.snscore.common.Logger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {

	private static DownloadManager downloader = null;

	public static DownloadManager getInstance() {
		if (downloader == null)
			downloader = new DownloadManager();
		return downloader;
	}

	private DownloadManager() {

	}

	/**
	 * Returns true whether or not the delete succeeded.
	 */
	private boolean deleteFile(File f) {
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			deleteDir(f);
		}
		return true;
	}

	/**
	 * Children go first, so the directory is empty when its own delete runs; listFiles can return
	 * null, which the loop guard treats as no children.
	 */
	public boolean deleteDir(File f) {
		if (f.isDirectory()) {
			File file[] = f.listFiles();
			for (int i = 0; file != null && i < file.length; i++) {
				if (file[i].isDirectory()) {
					deleteDir(file[i]);
				} else if (file[i].isFile()) {
					deleteFile(file[i]);
				}
			}
		}
		f.delete();

		return true;
	}
	
	public static HttpURLConnection getHttpConnection(String url,
			boolean doinput, boolean allowUserInteraction, int connectTimeout,
			int readTimeout, String httpRange) {
		HttpURLConnection ht = null;
		try {
			boolean isProxy = ApnUtil.isWapNetwork(OpenSns.mContext);
			if (isProxy) {
				// handle proxy: connect to the APN proxy and pass the real host in X-Online-Host
				String netUrl = null;

				int index = url.indexOf("://") + 3;
				String aip = ApnUtil.getProxy(OpenSns.mContext);
				String port = String.valueOf(ApnUtil.getPort(OpenSns.mContext));
				int pos = url.indexOf('/', index);
				String host;
				String path;
				if (pos < 0) {
					host = url.substring(index);
					path = "";
				} else {
					host = url.substring(index, pos);
					path = url.substring(pos);
				}

				netUrl = "http://" + aip + ":" + port + path;
				com.tencent.android.snscore.common.Logger.debug("OpenAndSdk", netUrl);
				ht = (HttpURLConnection) new URL(netUrl).openConnection();
				ht.setRequestProperty("X-Online-Host", host);

			} else {
				ht = (HttpURLConnection) new URL(url).openConnection();

			}
			ht.setRequestMethod("GET");
			ht.setDoInput(doinput);
			ht.setAllowUserInteraction(allowUserInteraction);
			ht.setConnectTimeout(connectTimeout);
			ht.setReadTimeout(readTimeout);
			if (httpRange != null)
				ht.setRequestProperty("Range",
						httpRange);
			ht.setConnectTimeout(120000);

			// getResponseCode performs the connection, so network failures surface here and land
			// in the catch.
			int reponseCode = ht.getResponseCode();
			com.tencent.android.snscore.common.Logger.debug("OpenAndSdk", "--getHttpConnection-- reponseCode=" + reponseCode);
			switch (reponseCode) {
			case 301: // （ Moved Permanently ）
			case 302: // （ Moved Temporarily ）
			// The redirect target is opened recursively with the same settings; a missing Location
			// header yields null.
			String loc = ht.getHeaderField("Location");
                com.tencent.android.snscore.common.Logger.debug("OpenAndSdk", "--getHttpConnection-- loc=" + loc);
                disConnect(ht);
			
			ht = null;
			if (loc != null) ht =
			getHttpConnection(loc, doinput, allowUserInteraction,
			connectTimeout, readTimeout, httpRange);
			break;

			case HttpURLConnection.HTTP_OK:
			// 206 is the reply to a Range request, accepted like 200.
			case 206:
				String type = ht.getContentType();
				type = type == null ? "" : type.toLowerCase();
				// wml
				boolean isTxtType = type.indexOf("text/vnd.wap.wml") == -1
						&& type.indexOf("application/vnd.wap.wmlc") == -1
						&& type.indexOf("text") == -1;
				isTxtType = !isTxtType; // reverse the value
				com.tencent.android.snscore.common.Logger.debug("OpenAndSdk", "--getHttpConnection-- isTxtType=" + isTxtType);
				if (isTxtType) {
                        disConnect(ht);
				ht = null;
				}
				break;

			default:
                    disConnect(ht);
			ht = null;
			}
			com.tencent.android.snscore.common.Logger.debug("OpenAndSdk", "--getHttpConnection-- uc=" + ht);

		} catch (Exception e) {
			com.tencent.android.snscore.common.Logger.error("OpenAndSdk", "--getHttpConnection-- Exception!!!", e);
				// Closes whatever was opened before the failure.
				disConnect(ht);
			ht = null;
		}

		return ht;
	}

	/**
	 * Errors from disconnect are logged and swallowed so cleanup never throws.
	 */
	private static void disConnect(HttpURLConnection uc) {
		if (uc != null) {
				try {
					uc.disconnect();
				} catch (Exception e) {
					com.tencent.android.snscore.common.Logger.error("", "", e);
				}
		}
	}

}
