package com.tencent.qphone.base.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.qphone.base.remote.IBaseService;

class ServiceConnectionListener
  implements ServiceConnection
{
  final BaseServiceProxyFactory.BaseServiceProxy proxy;

  ServiceConnectionListener(BaseServiceProxyFactory.BaseServiceProxy paramBaseServiceProxy)
  {
    this.proxy = paramBaseServiceProxy;
  }

  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.proxy.setService(IBaseService.Stub.asInterface(paramIBinder));
    this.proxy.register();
  }

  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.proxy.setService(null);
    this.proxy.unregister();
  }
}
