/*
 * Tracks payloads that have absolute deadlines in ms, spread round-robin over several priority
 * queues (11 by default), each ordered by earliest deadline. The poll methods take at most one
 * expired head per call; dispatchExpired drains every expired entry and passes each one to a
 * TimeoutHandler. startDetect hands this detector, the handler and a period to a single
 * TimeoutWorker thread.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.util.QLog;

import java.util.concurrent.PriorityBlockingQueue;

public final class TimeoutDetector
{
  private static final String logTag = "TimeoutDetector";
  private PriorityBlockingQueue[] queues;
  /**
   * Advanced before use, so the first entry goes to queue 1; with 11 queues, entries go to queues
   * 1 to 10, then 0, then 1 again.
   */
  private int queueIndex;
  private Thread worker;

  public TimeoutDetector()
  {
    this(11);
  }

  public TimeoutDetector(int queueCount)
  {
    // queueCount must be at least 1, because addDeadline takes the index modulo the queue count.
    this.queues = new PriorityBlockingQueue[queueCount];
    for (int i = 0; i < this.queues.length; i++)
      this.queues[i] = new PriorityBlockingQueue();
  }

  public void addDeadline(Object payload, long deadline)
  {
    TimeoutEntry localTimeoutEntry = new TimeoutEntry(payload, deadline);
    this.queueIndex = ((1 + this.queueIndex) % this.queues.length);
    this.queues[this.queueIndex].add(localTimeoutEntry);
  }

  public void addDelay(Object payload, long delayMs)
  {
    // Turns a relative delay into an absolute deadline, e.g. a delay of 500 at time 1000 gives
    // 1500.
    addDeadline(payload, delayMs + System.currentTimeMillis());
  }

  public Object pollExpired()
  {
    return pollExpiredAt(System.currentTimeMillis());
  }

  /**
   * Looks only at each queue's head and returns the first expired payload found in index order,
   * which need not be the earliest deadline overall. A head that is not yet due is removed and
   * added back. Returns null when nothing is due.
   */
  public Object pollExpiredAt(long paramLong)
  {
    PriorityBlockingQueue[] arrayOfPriorityBlockingQueue = this.queues;
    int i = arrayOfPriorityBlockingQueue.length;
    for (int j = 0; j < i; j++)
    {
      PriorityBlockingQueue localPriorityBlockingQueue = arrayOfPriorityBlockingQueue[j];
      TimeoutEntry localTimeoutEntry = (TimeoutEntry)localPriorityBlockingQueue.poll();
      if (localTimeoutEntry != null)
      {
        if (localTimeoutEntry.deadline <= paramLong)
          return localTimeoutEntry.payload;
        localPriorityBlockingQueue.add(localTimeoutEntry);
      }
    }
    return null;
  }

  /**
   * Like pollExpiredAt, but returns the whole entry so the caller also gets its deadline.
   */
  public TimeoutEntry pollEntry(long paramLong)
  {
    PriorityBlockingQueue[] arrayOfPriorityBlockingQueue = this.queues;
    int i = arrayOfPriorityBlockingQueue.length;
    for (int j = 0; j < i; j++)
    {
      TimeoutEntry localTimeoutEntry = pollFromQueue(arrayOfPriorityBlockingQueue[j], paramLong);
      if (localTimeoutEntry != null)
        return localTimeoutEntry;
    }
    return null;
  }

  // takes the head entry only when it has expired; otherwise puts it back
  private TimeoutEntry pollFromQueue(PriorityBlockingQueue paramPriorityBlockingQueue, long paramLong)
  {
    TimeoutEntry localTimeoutEntry = (TimeoutEntry)paramPriorityBlockingQueue.poll();
    if (localTimeoutEntry == null)
    {
      localTimeoutEntry = null;
    }
    else if (localTimeoutEntry.deadline > paramLong)
    {
      paramPriorityBlockingQueue.add(localTimeoutEntry);
      localTimeoutEntry = null;
    }
    return localTimeoutEntry;
  }

  /**
   * Sums the queue sizes one queue at a time.
   */
  public int size()
  {
    PriorityBlockingQueue[] arrayOfPriorityBlockingQueue = this.queues;
    int i = arrayOfPriorityBlockingQueue.length;
    int j = 0;
    for (int k = 0; k < i; k++)
      j += arrayOfPriorityBlockingQueue[k].size();
    return j;
  }

  public boolean isEmpty()
  {
    PriorityBlockingQueue[] arrayOfPriorityBlockingQueue = this.queues;
    int i = arrayOfPriorityBlockingQueue.length;
    for (int j = 0; j < i; j++)
    {
      if (!arrayOfPriorityBlockingQueue[j].isEmpty())
        return false;
    }
    return true;
  }

  public void clear()
  {
    PriorityBlockingQueue[] arrayOfPriorityBlockingQueue = this.queues;
    int i = arrayOfPriorityBlockingQueue.length;
    for (int j = 0; j < i; j++)
      arrayOfPriorityBlockingQueue[j].clear();
  }

  public void checkTimeouts(TimeoutHandler handler)
  {
    dispatchExpired(handler);
  }

  public boolean startDetectDefault(TimeoutHandler handler)
  {
    return startDetect(handler, 500);
  }

  /**
   * Starts at most one worker thread, built from this detector, the handler and periodMs (500 by
   * default). Returns false and does nothing when a worker already exists.
   */
  public boolean startDetect(TimeoutHandler handler, int periodMs)
  {
    if (this.worker != null)
    {
      return false;
    }
    this.worker = new Thread(new TimeoutWorker(this, handler, periodMs));
    this.worker.start();
    return true;
  }

  /**
   * Reads the time once. Queues whose head is not due are skipped. From each other queue, due
   * heads are removed and handled until the next head is in the future; e.g. deadlines 100, 200
   * and 900 at time 500 handle the first two and leave 900. A throwing handler is logged, and
   * later entries are still dispatched.
   */
  final void dispatchExpired(TimeoutHandler handler)
  {
    PriorityBlockingQueue[] arrayOfPriorityBlockingQueue = this.queues;
    int i = arrayOfPriorityBlockingQueue.length;
    long l = System.currentTimeMillis();
    for (int j = 0; j < i; j++)
    {
      PriorityBlockingQueue localPriorityBlockingQueue = arrayOfPriorityBlockingQueue[j];
      TimeoutEntry localTimeoutEntry1 = (TimeoutEntry)localPriorityBlockingQueue.peek();
      if ((localTimeoutEntry1 == null) || (localTimeoutEntry1.deadline > l))
        continue;
      while (true)
      {
        TimeoutEntry localTimeoutEntry2 = pollFromQueue(localPriorityBlockingQueue, l);
        if (localTimeoutEntry2 == null)
          break;
        if (localTimeoutEntry2.deadline > l)
          break;
        try
        {
          handler.onTimeout(localTimeoutEntry2.payload, localTimeoutEntry2.deadline);
        }
        catch (Throwable localThrowable)
        {
          QLog.e("TimeoutDetector", "timeout handler exception: ", localThrowable);
        }
      }
    }
  }

  /**
   * Ordered by deadline alone; entries with equal deadlines compare as 0, so their order within a
   * queue is not fixed.
   */
  public static class TimeoutEntry
    implements Comparable
  {
    long deadline;
    Object payload;

    TimeoutEntry(Object paramObject, long paramLong)
    {
      this.payload = paramObject;
      this.deadline = paramLong;
    }

    public int compareDeadline(TimeoutEntry paramTimeoutEntry)
    {
      if (this.deadline > paramTimeoutEntry.deadline)
        return 1;
      if (this.deadline < paramTimeoutEntry.deadline)
        return -1;
      return 0;
    }

    /**
     * Casts without checking, so comparing with anything other than a TimeoutEntry throws
     * ClassCastException.
     */
    public int compareTo(Object paramObject)
    {
      return compareDeadline((TimeoutEntry)paramObject);
    }
  }
}
