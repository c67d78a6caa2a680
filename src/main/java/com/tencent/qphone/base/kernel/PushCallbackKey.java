/*
 * Key for a push callback that ties a user id to either a numeric push id or a push command name,
 * plus the listener to call. Equality and hashing use pushCmd, pushId and uin, so two keys that
 * differ only in callback or seq are equal. toKey builds a string from pushId, seq and pushCmd and
 * leaves out uin.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.remote.IBaseActionListener;

class PushCallbackKey
{
  /**
   * Defaults to empty so keys built from a push id still have a non-null command; toKey then gives
   * e.g. "5_0_" for pushId 5.
   */
  String pushCmd = "";
  IBaseActionListener callback;
  long pushId;
  int seq;
  String uin;

  /**
   * Leaves pushCmd empty and seq at 0.
   */
  public PushCallbackKey(String paramString, long paramLong, IBaseActionListener paramIBaseActionListener)
  {
    this.uin = paramString;
    this.callback = paramIBaseActionListener;
    this.pushId = paramLong;
  }

  /**
   * Leaves pushId at 0 and seq at 0.
   */
  public PushCallbackKey(String paramString1, String paramString2, IBaseActionListener paramIBaseActionListener)
  {
    this.uin = paramString1;
    this.callback = paramIBaseActionListener;
    this.pushCmd = paramString2;
  }

  public String toKey()
  {
    return this.pushId + "_" + this.seq + "_" + this.pushCmd;
  }

  public String toString()
  {
    return "uin:" + this.uin + " pushId:" + this.pushId + " pushCmd:" + this.pushCmd + " pushCallbacker:" + this.callback;
  }

  public int hashCode()
  {
    // Uses the usual 31-multiplier scheme over the same three fields as equals; the long pushId is
    // folded to an int by XOR-ing its high 32 bits into its low 32 bits.
    int i = 31 * (31 * (31 + (this.pushCmd == null ? 0 : this.pushCmd.hashCode())) + (int)(this.pushId ^ this.pushId >>> 32));
    return i + (this.uin == null ? 0 : this.uin.hashCode());
  }

  /**
   * The callback and seq fields are not compared.
   */
  public boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if (paramObject == null)
      return false;
    if (getClass() != paramObject.getClass())
      return false;
    PushCallbackKey localPushCallbackKey = (PushCallbackKey)paramObject;
    if (this.pushCmd == null)
    {
      if (localPushCallbackKey.pushCmd != null)
        return false;
    }
    else if (!this.pushCmd.equals(localPushCallbackKey.pushCmd))
    {
      return false;
    }
    if (this.pushId != localPushCallbackKey.pushId)
      return false;
    if (this.uin == null)
    {
      if (localPushCallbackKey.uin != null)
        return false;
    }
    else if (!this.uin.equals(localPushCallbackKey.uin))
    {
      return false;
    }
    return true;
  }
}
