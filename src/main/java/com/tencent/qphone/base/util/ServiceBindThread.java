package com.tencent.qphone.base.util;

final class ServiceBindThread extends Thread
{
  final BaseServiceProxyFactory.BaseServiceProxy proxy;

  ServiceBindThread(BaseServiceProxyFactory.BaseServiceProxy paramBaseServiceProxy)
  {
    this.proxy = paramBaseServiceProxy;
  }

  @Override
  public void run()
  {
    try
    {
      this.proxy.bind();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
