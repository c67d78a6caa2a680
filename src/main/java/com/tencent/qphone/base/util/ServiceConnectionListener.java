/*
 * Links Android's bind callbacks to one proxy. On connect it wraps the binder as an IBaseService
 * and publishes the proxy as connected. On disconnect it clears the service and unregisters the
 * proxy, which also starts a rebind.
 */
package com.tencent.qphone.base.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.qphone.base.remote.IBaseService;

class ServiceConnectionListener
  implements ServiceConnection
{
  final BaseServiceProxyFactory.BaseServiceProxy proxy;

  ServiceConnectionListener(BaseServiceProxyFactory.BaseServiceProxy proxy)
  {
    this.proxy = proxy;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    // The service is set before register, so the proxy is never listed as connected while it has
    // no service.
    this.proxy.setService(IBaseService.Stub.asInterface(service));
    this.proxy.register();
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    this.proxy.setService(null);
    this.proxy.unregister();
  }
}
