/*
 * Bridges Android service binding callbacks to a ServiceProxy. On connect it wraps the binder as
 * an IBaseService and stores it; on disconnect it clears it. In both cases it then tells the
 * proxy, so the proxy can update the factory's maps.
 */
package com.tencent.qphone.base.kernel;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.qphone.base.remote.IBaseService;

class ProxyServiceConnection
        implements ServiceConnection
{
    final ServiceProxyFactory.ServiceProxy proxy;

    ProxyServiceConnection(ServiceProxyFactory.ServiceProxy proxy)
    {
        this.proxy = proxy;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        this.proxy.setRemoteService(IBaseService.Stub.asInterface(service));
        this.proxy.onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        this.proxy.setRemoteService(null);
        this.proxy.onDisconnected();
    }
}
