/*
 * Downloads task.url into task.filePath on its own thread. It resumes from task.downloadedSize
 * with an HTTP Range header and sleeps retryInterval between failed attempts. Each attempt builds
 * a new client, behind the system proxy when task.useProxy allows. It reads the total size from
 * Content-Length on a first attempt starting at zero, restarts at offset 0 when the reply has no
 * Content-Range, and appends chunks through ResumableFileWriter, reporting progress every
 * notifyStep bytes. onFailed fires once the retries run out, and onThreadEnd fires on every exit.
 */
package com.tencent.qphone.base.util;

import android.net.Proxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;

class HttpDownloadThread extends Thread {
    final HttpDownloadTask task;

    /**
     * Cleared after the first response, so later attempts never re-read or re-announce the total
     * size.
     */
    boolean expectLength = true;

    /**
     * Counts failures across attempts; with maxRetryCount 3, onFailed fires after the fourth
     * failed attempt.
     */
    int retryCount = 0;

    HttpDownloadThread(HttpDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        File tmpFile = new File(task.filePath);
        // A leftover file is deleted when nothing is counted as downloaded, so a fresh download
        // does not build on stale bytes.
        if (task.downloadedSize.get() == 0 && tmpFile.exists()) {
            tmpFile.delete();
        }
        // Clearing task.running also ends the loop, without calling onFailed.
        while (task.running.get()) {
            boolean success = performDownload();
            if (!success) {
                ++retryCount;
                if (retryCount > task.maxRetryCount) {
                    task.onFailed();
                    break;
                } else {
                    try {
                        // An interrupt during the pause is only logged, and the next attempt still
                        // runs.
                        Thread.sleep(task.retryInterval);
                    } catch (InterruptedException e) {
                        QLog.d("HttpDownloadUtil", "thread sleep error ", e);
                    }
                }
            } else {
                break;
            }
        }
        task.onThreadEnd();
    }

    /**
     * perform download.
     */
    private boolean performDownload() {
        DownloadHttpClient httpclient = new DownloadHttpClient(task.connectionTimeout, task.soTimeout);
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        // The proxy is used only when the system reports both a host and a port and the task
        // allows it.
        if (proxyHost != null && proxyPort != -1 && task.useProxy) {
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        boolean finished = false;
        try {
            HttpGet httpget = new HttpGet(task.url);
            // Asks for the rest of the file from the current offset; for example, with 5000 bytes
            // saved the header is "bytes=5000-".
            httpget.setHeader("RANGE", "bytes=" + task.downloadedSize.get() + "-");
            httpget.setURI(new URI(task.url));
            HttpResponse response = httpclient.executeRequest(httpget);
            // content length.
            Header[] headers = response.getAllHeaders();
            boolean isRangeRequest = false;
            for (Header header : headers) {
                if ("Content-Range".equals(header.getName())) {
                    isRangeRequest = true;
                }
                // Content-Length is read only when this is the first attempt from offset zero,
                // when it equals the whole file; a value that does not parse as an int fails the
                // attempt.
                if (expectLength && task.downloadedSize.get() == 0) {
                    // first time only.
                    if ("Content-Length".equals(header.getName())) {
                        task.totalSize = Integer.parseInt(header.getValue());
                        task.notifyTotalSize(task.totalSize);
                    }
                }
            }
            expectLength = false;

            // reset downloaded file.
            if (!isRangeRequest) {
                // Without Content-Range the server sent the whole body, so the offset is reset and
                // the file is written again from its start.
                task.downloadedSize.set(0);
            }

            ResumableFileWriter os = new ResumableFileWriter(task.filePath, task.downloadedSize.get());

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream is = entity.getContent();
                try {
                    byte[] tmp = new byte[1024];
                    int l;
                    int toNotifySize = 0;
                    while ((l = is.read(tmp, 0, tmp.length)) > 0) {
                        // The offset grows by what append reports it wrote, which need not be l.
                        task.downloadedSize.set(task.downloadedSize.get() + os.append(tmp, 0, l));
                        toNotifySize += l;
                        // For example, with notifyStep 8192 and 1024-byte reads, progress is
                        // reported every eighth read; a final partial step is not reported.
                        if (toNotifySize >= task.notifyStep) {
                            toNotifySize = 0;
                            task.notifyProgress(task.downloadedSize.get());
                        }
                        // stopped by the task: no retry
                        if (!task.running.get()) {
                            // Stopping counts as finished, so run does not retry a download the
                            // task cancelled.
                            finished = true;
                            break;
                        }
                    }
                    // If the stream ends short of completion, finished stays false and the next
                    // attempt resumes from downloadedSize.
                    if (task.isComplete()) {
                        task.onComplete();
                        finished = true;
                    }
                } catch (Exception ex) {
                    // A read error aborts the request, and the attempt counts as failed.
                    httpget.abort();
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignore) {
                    }
                }
            }

        } catch (Exception e) {
            QLog.d("HttpDownloadUtil", "do download error " + e, e);
        } finally {
            // Each attempt has its own client, which is always shut down here, whether the attempt
            // succeeded or failed.
            httpclient.getConnectionManager().shutdown();
        }
        return finished;
    }
}
