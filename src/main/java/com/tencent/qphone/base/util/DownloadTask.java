/*
 * Holds the settings and progress state of one file download and passes its events on to
 * listeners. start launches at most one DownloadThread until reset clears the started flag; pause
 * only clears the running flag and does not stop the thread itself. The notify methods pass
 * progress, total size and outcome to every listener. Failure and cancel reset the state so a
 * later start can run again, and isComplete compares the file on disk with the expected size.
 */
package com.tencent.qphone.base.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

class DownloadTask
{
  String filePath;
  String url;
  String fileName;
  int flags;
  long expectedSize;
  String md5;
  /**
   * Byte offset to resume from; the constructor turns zero or negative values into 0, and reset
   * sets it back to 0.
   */
  AtomicLong bytesCursor;
  /**
   * Set by start and cleared by pause and reset.
   */
  AtomicBoolean running;
  int bufferSize;
  /**
   * Starts with the listener passed to the constructor; it is a plain ArrayList, walked in
   * insertion order by every notify method.
   */
  ArrayList listeners;
  AtomicBoolean started;

  boolean resumable;
  int maxThreads;
  int timeoutMillis;

  /**
   * Parameters in order: url, fileName, flags, md5, filePath, resume offset, listener, thread
   * count, timeout in ms, resumable. A thread count or timeout of zero or less keeps the defaults
   * of 1 and 30000, and expectedSize starts at -1, meaning the size is unknown.
   */
  public DownloadTask(String paramString1, String paramString2, int paramInt1, String paramString3, String paramString4, long paramLong, DownloadListener paramDownloadListener, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    this.started = new AtomicBoolean();
    this.listeners = new ArrayList();
    this.bufferSize = 10240;
    this.expectedSize = -1L;
    this.bytesCursor = new AtomicLong();
    this.running = new AtomicBoolean(true);
    this.maxThreads = 1;
    this.timeoutMillis = 30000;
    this.url = paramString1;
    this.fileName = paramString2;
    this.flags = paramInt1;
    this.md5 = paramString3;
    this.filePath = paramString4;
    this.bytesCursor.set(paramLong > 0L ? paramLong : 0L);
    this.listeners.add(paramDownloadListener);
    if (paramInt2 > 0)
      this.maxThreads = paramInt2;
    if (paramInt3 > 0)
      this.timeoutMillis = paramInt3;
    this.resumable = paramBoolean;
  }

  public void pause()
  {
    this.running.set(false);
  }

  /**
   * Double-checked start. The check outside the lock skips locking once the task has started, and
   * the check inside stops two racing callers from both launching a thread. started is set before
   * the thread runs, so a repeated call returns early.
   */
  public void start()
  {
    if (!this.started.get())
    {
      synchronized (this)
      {
        if (this.started.get())
          return;
        DownloadThread localDownloadThread = new DownloadThread(this);
        localDownloadThread.setName(this.url + "_downer");
        this.running.set(true);
        this.started.set(true);
        localDownloadThread.start();
      }
    }
  }

  /**
   * True when the size is unknown (-1). Otherwise the file must exist with exactly expectedSize
   * bytes; for example, expectedSize 5000 and a 4096-byte file give false.
   */
  final boolean isComplete() {
    boolean bool = true;
    if (this.expectedSize != -1L) {
      File localFile = new File(this.filePath);
      if (!localFile.exists() || localFile.length() != this.expectedSize)
        bool = false;
    }
    return bool;
  }

  /**
   * Each notify method calls the listeners in order on the caller's thread; if one listener
   * throws, the listeners after it miss the event.
   */
  final void notifyProgress(long paramLong)
  {
    Iterator localIterator = this.listeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DownloadListener localDownloadListener = (DownloadListener)localIterator.next();
      localDownloadListener.onProgress(paramLong);
    }
  }

  final void notifyTotal(long paramLong)
  {
    Iterator localIterator = this.listeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DownloadListener localDownloadListener = (DownloadListener)localIterator.next();
      localDownloadListener.onTotal(paramLong);
    }
  }

  /**
   * Resets before notifying, so listeners see a task that start can run again, with its offset
   * back at 0.
   */
  final void notifyFailed()
  {
    reset();
    Iterator localIterator = this.listeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DownloadListener localDownloadListener = (DownloadListener)localIterator.next();
      localDownloadListener.onFailed();
    }
  }

  final void notifySuccess()
  {
    Iterator localIterator = this.listeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DownloadListener localDownloadListener = (DownloadListener)localIterator.next();
      localDownloadListener.onSuccess();
    }
  }

  final void notifyComplete() {
    Iterator localIterator = this.listeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      DownloadListener localDownloadListener = (DownloadListener)localIterator.next();
      localDownloadListener.onComplete();
    }
  }

  /**
   * Clears started so start can launch a new thread, and sets the resume offset back to 0 so the
   * next run begins at byte 0.
   */
  void reset()
  {
    this.running.set(false);
    this.bytesCursor.set(0L);
    this.started.set(false);
    this.bufferSize = 10240;
  }

  /**
   * Applies the same reset as a failure, then calls onCancel on every listener.
   */
  void cancel()
  {
    reset();
    Iterator localIterator = this.listeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      ((DownloadListener)localIterator.next()).onCancel();
    }
  }
}
