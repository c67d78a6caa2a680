/*
 * Runs a proxy's bind off the calling thread, so the service lookup and the bindService call do
 * not block that thread; any exception is printed and the attempt ends.
 */
package com.tencent.qphone.base.util;

final class ServiceBindThread extends Thread
{
  final BaseServiceProxyFactory.BaseServiceProxy proxy;

  ServiceBindThread(BaseServiceProxyFactory.BaseServiceProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public void run()
  {
    try
    {
      this.proxy.bind();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
