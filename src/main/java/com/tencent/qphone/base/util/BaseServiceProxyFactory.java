/*
 * Keeps one proxy per service name that binds to a remote IBaseService and forwards messages to
 * it, with a retry path for asynchronous sends. bindProxy creates the proxy, caches it in proxies
 * and binds on a background ServiceBindThread. The proxy enters connectedProxies only after the
 * connection callback fires, and connectedProxies is what getProxy and the send methods read.
 * Until then getProxy returns null: sendSync answers at once with a failure message, while
 * sendToService schedules a delayed retry. setApplication must run before any bind, because
 * binding uses the stored Application.
 */
package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.concurrent.ConcurrentHashMap;

public class BaseServiceProxyFactory
{
  private static final String TAG = "BaseServiceProxyFactory";
  /**
   * Context used for startService, bindService and unbindService; it is null until setApplication
   * is called.
   */
  private static Application application;
  /**
   * Delay in milliseconds that SendRetryThread sleeps before it retries a send.
   */
  static int retryDelayMs = 1000;
  /**
   * Every proxy created, keyed by service name; nothing here removes entries, so a proxy and its
   * ServiceConnection are reused each time the service is bound again.
   */
  public static ConcurrentHashMap proxies = new ConcurrentHashMap();
  /**
   * Only proxies whose service is currently connected; register adds entries and unregister
   * removes them, both from the connection callbacks.
   */
  public static ConcurrentHashMap connectedProxies = new ConcurrentHashMap();

  /**
   * Returns the connected proxy or null. When none is connected it starts a background bind and
   * still returns null at once, because the bind completes asynchronously; a later call may find
   * the proxy.
   */
  public static BaseServiceProxy getProxy(String string) {
    if (connectedProxies.containsKey(string) == false) {
      bindProxy(string);
    }
    return (BaseServiceProxy)connectedProxies.get(string);
  }

  public static void setApplication(Application application2) {
    application = application2;
  }

  /**
   * Proxy for one named service that forwards IBaseService calls to the bound remote service once
   * connected, and owns the connection used to bind and unbind it.
   */
  static class BaseServiceProxy implements IBaseService {
    private static final String TAG = "BaseServiceProxy";
    private IBaseService service;
    /**
     * One listener per proxy, so bindService and unbindService always receive the same
     * ServiceConnection instance.
     */
    private ServiceConnection connection = new ServiceConnectionListener(this);
    private String serviceName;

    private BaseServiceProxy(String string) {
      serviceName = string;
    }

    private IBaseService getService() {
      return service;
    }

    void setService(IBaseService service) {
      this.service = service;
    }

    public boolean isConnected() {
      return getService() != null;
    }

    /**
     * putIfAbsent keeps the first proxy registered under this name if one is already present.
     */
    final void register() {
      connectedProxies.putIfAbsent(serviceName, this);
    }

    /**
     * Removes the proxy from the connected set and at once starts a rebind on a background thread
     * with the proxy that was removed.
     */
    final void unregister() {
      startBindThread((BaseServiceProxy) connectedProxies.remove(serviceName));
    }

    /**
     * Looks up the component for serviceName in BaseApplication.loadMap. If it is missing, asks
     * BaseApplication to resync and checks once more, logging and returning if it is still absent.
     * startService is called before bindService so the service keeps running apart from the
     * binding.
     */
    public void bind() {
      ServiceInfo serviceInfo = (ServiceInfo)BaseApplication.loadMap.get(serviceName);
      if (serviceInfo == null) {
        BaseApplication.requestSynServices();
        serviceInfo = (ServiceInfo)BaseApplication.loadMap.get(serviceName);
        if (serviceInfo == null) {
          QLog.e("BaseServiceProxy", "can not find " + serviceName + " info");
          return;
        }
        BaseApplication.requestSynServices();
      }
      Intent intent = new Intent();
      intent.setComponent(serviceInfo.componentName);
      application.startService(intent);
      application.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
      application.unbindService(connection);
    }

    public String getServiceName() {
      return serviceName;
    }

    @Override
    public void sendToServiceMsg(ToServiceMsg toServiceMsg) throws RemoteException {
      // Resets the retry counter, but this proxy method sends straight to the service and skips
      // the factory's retry path.
      toServiceMsg.extraData.putInt("__reSendCount", 0);
      sendToService(toServiceMsg);
    }

    @Override
    public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg toServiceMsg) throws RemoteException {
      // Precondition: the proxy is connected, since getService returns null otherwise.
      return getService().sendSyncToServiceMsg(toServiceMsg);
    }

    public void sendToService(ToServiceMsg toServiceMsg) throws RemoteException {
      getService().sendToServiceMsg(toServiceMsg);
    }

    @Override
    public IBinder asBinder() {
      return getService().asBinder();
    }

  }

  /**
   * Synchronous send. If the destination is not connected yet, it returns a failure message with
   * result 1003 instead of waiting for the bind that getProxy starts.
   */
  public static FromServiceMsg sendSync(ToServiceMsg toServiceMsg) throws RemoteException {
    BaseServiceProxy proxy = getProxy(toServiceMsg.getDestServiceId());
    if (proxy == null) {
      return createFailureMsg(toServiceMsg);
    }
    return proxy.sendSyncToServiceMsg(toServiceMsg);
  }

  /**
   * Entry point for asynchronous sends; setting __reSendCount to 0 gives each new message a fresh
   * retry budget.
   */
  public static void sendToService(ToServiceMsg toServiceMsg) throws RemoteException {
    toServiceMsg.extraData.putInt("__reSendCount", 0);
    sendWithRetry(toServiceMsg);
  }

  /**
   * Copies the request's app id, SSO sequence, uin and command into the reply, so the caller can
   * match it to the request.
   */
  private static FromServiceMsg createFailureMsg(ToServiceMsg toServiceMsg) {
    FromServiceMsg fromServiceMsg = new FromServiceMsg(toServiceMsg.getAppId(), toServiceMsg.getRequestSsoSeq(), toServiceMsg.getUin(), toServiceMsg.getServiceCmd());
    fromServiceMsg.setMsgResult(1003);
    return fromServiceMsg;
  }

  /**
   * Example with no connected proxy: the first call raises the count from 0 to 1, which is below
   * 2, so a SendRetryThread tries again after retryDelayMs. If the service is still unconnected,
   * the count becomes 2 and the failure message goes to actionListener. Each getProxy call here
   * also starts another bind attempt.
   */
  static void sendWithRetry(ToServiceMsg toServiceMsg) throws RemoteException {
    BaseServiceProxy proxy = getProxy(toServiceMsg.getDestServiceId());
    if (proxy == null) {
      toServiceMsg.extraData.putInt("__reSendCount", toServiceMsg.extraData.getInt("__reSendCount") + 1);
      if (toServiceMsg.extraData.getInt("__reSendCount") < 2) {
        new SendRetryThread(toServiceMsg).start();
        return;
      }
      // After the second attempt the message is dropped; a RemoteException from the listener
      // callback is swallowed.
      FromServiceMsg fromServiceMsg = createFailureMsg(toServiceMsg);
      try {
        toServiceMsg.actionListener.onActionResult(fromServiceMsg);
      } catch (RemoteException e) {}
      return;
    }
    // Sets the counter back to 0 once a connected proxy takes the message.
    toServiceMsg.extraData.putInt("__reSendCount", 0);
    proxy.sendToService(toServiceMsg);
  }

  static void startBindThread(BaseServiceProxy proxy) {
    new ServiceBindThread(proxy).start();
  }

  /**
   * Creates and caches the proxy on first use. putIfAbsent keeps concurrent callers on one
   * instance, and the get that follows reads whichever proxy was stored. A bind thread starts on
   * every call, even when the proxy is already bound or binding.
   */
  public static void bindProxy(String string) {
    if (proxies.containsKey(string) == false) {
      proxies.putIfAbsent(string, new BaseServiceProxy(string));
    }
    startBindThread((BaseServiceProxy)proxies.get(string));
  }

}
