/*
 * Keeps one ServiceProxy per sub service id and routes sync and async messages to the bound remote
 * service. proxies holds every proxy created, while connectedProxies holds only those whose
 * connection has reported onServiceConnected. getProxy reads the latter, so it yields null until
 * binding completes. Binding starts through createProxy and startBinding, and the proxy's
 * connection callbacks add it to connectedProxies, remove it, or rebind after a disconnect.
 * releaseProxy unbinds and drops both entries; stopSubService does the same and also stops the
 * service.
 */
package com.tencent.qphone.base.kernel;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 子进程通信工厂类,可以根据subServiceId来获取代理类
 *
 */
public class ServiceProxyFactory {
    private static final String TAG = "BaseServiceProxyFactoryImpl";
    /**
     * Filled by ServiceProxy.onConnected and emptied on disconnect or release; keyed by sub
     * service id.
     */
    public static ConcurrentHashMap connectedProxies = new ConcurrentHashMap();
    public static ConcurrentHashMap proxies = new ConcurrentHashMap();

    /**
     * 返回已连接的ServiceProxy实体,如果没有值,就创建并绑定.
     */
    public static ServiceProxy getProxy(String subServiceId) {
        // When the id is not connected, binding is started and the lookup below still runs at
        // once, so the result may be null if binding has not finished.
        if (!connectedProxies.containsKey(subServiceId)) {
            createProxy(subServiceId);
        }
        return (ServiceProxy)connectedProxies.get(subServiceId);
    }

    /**
     * 通过SubServiceId来获取相应的ServiceProxy(没有就创建),并进行绑定处理.
     */
    public static synchronized void createProxy(String subServiceId) {
        // The containsKey test plus putIfAbsent under the class lock keeps one proxy per id, yet
        // binding is started again on every call, even for an existing proxy.
        if (!proxies.containsKey(subServiceId)) {
            proxies.putIfAbsent(subServiceId, new ServiceProxy(subServiceId));
        }
        ServiceProxy proxy = (ServiceProxy)proxies.get(subServiceId);
        startBinding(proxy);
    }

    static void startBinding(ServiceProxy proxy) {
        new BindThread(proxy).start();
    }

    /**
     * 检查serviceProxy是否包含某个subServiceId值,如果有,就释放掉
     */
    public static void releaseProxy(String subServiceId) {
        if (proxies.containsKey(subServiceId)) {
            ((ServiceProxy)proxies.get(subServiceId)).unbind();
            proxies.remove(subServiceId);
            connectedProxies.remove(subServiceId);
        }
    }

    /**
     * Release the proxy of the sub service and stop the sub service
     * through the Android system service manager.
     */
    public static void stopSubService(String subServiceId) {
        releaseProxy(subServiceId);
        QLog.d(TAG, "try to stop subService " + subServiceId);
        // On a registry miss, the registry is initialised and the lookup retried once; if the id
        // is still unknown, an error is logged and no stop is attempted.
        ServiceInfo info = (ServiceInfo) ServiceInfoRegistry.serviceInfos.get(subServiceId);
        if (info == null) {
            ServiceInfoRegistry.initRegistry();
            info = (ServiceInfo) ServiceInfoRegistry.serviceInfos.get(subServiceId);
            if (info == null) {
                QLog.e(TAG, "can not find " + subServiceId + " info");
                return;
            }
            ServiceInfoRegistry.initRegistry();
        }
        Intent i = new Intent();
        i.setComponent(info.componentName);
        // stopService's result tells whether a running service was stopped; it is only logged.
        boolean stopfinished = BaseApplication.getContext().stopService(i);
        QLog.d(TAG, info + " stopService finished " + stopfinished);
    }

    /**
     * 发送同步消息
     */
    public static FromServiceMsg sendSyncMsg(ToServiceMsg toServiceMsg) throws RemoteException {
        ServiceProxy serviceProxy = getProxy(toServiceMsg.getDestServiceId());
        if (serviceProxy == null) {
            // A missing connection yields a failure response with code 1003 instead of an
            // exception.
            return buildFailedResponse(toServiceMsg);
        }
        return serviceProxy.sendSyncToServiceMsg(toServiceMsg);
    }

    /**
     * 发送异步消息
     */
    public static void sendAsyncMsg(ToServiceMsg toServiceMsg) throws RemoteException {
        // Resets the retry counter so a reused message starts from zero attempts.
        toServiceMsg.extraData.putInt("__reSendCount", 0);
        sendAsyncMsgWithRetry(toServiceMsg);
    }

    private static void sendAsyncMsgWithRetry(ToServiceMsg toServiceMsg) throws RemoteException {
        ServiceProxy serviceProxy = getProxy(toServiceMsg.getDestServiceId());
        if (serviceProxy == null) {
            // Each call that finds no connected proxy adds one to __reSendCount. Counts 1 to 4
            // hand the message to a ResendThread; the call that raises the count to 5 builds the
            // 1003 failure and reports it to the message's listener instead.
            int retryCount = toServiceMsg.extraData.getInt("__reSendCount") + 1;
            toServiceMsg.extraData.putInt("__reSendCount", retryCount);
            if (retryCount < 5) {
                new ResendThread(toServiceMsg).start();
                return;
            }
            FromServiceMsg failedResponse = buildFailedResponse(toServiceMsg);
            QLog.d(TAG, "sendAsyncMsg " + toServiceMsg + " failed," + "return error to " + toServiceMsg.actionListener);
            try {
                // An ActionListener receives both the request and the failure; any other listener
                // gets only the failure. A RemoteException from the listener is dropped.
                if ((toServiceMsg.actionListener instanceof ActionListener)) {
                    ((ActionListener)toServiceMsg.actionListener).onRecvResp(toServiceMsg, failedResponse);
                } else {
                    toServiceMsg.actionListener.onActionResult(failedResponse);
                }
            } catch (RemoteException localRemoteException) {
            }
            return;
        }
        // Cleared on success, so a later resend of the same message gets the full set of attempts.
        toServiceMsg.extraData.putInt("__reSendCount", 0);
        serviceProxy.sendMsg(toServiceMsg);
        QLog.d(TAG, "sendAsyncMsg msg " + toServiceMsg + " succ ");
    }

    private static FromServiceMsg buildFailedResponse(ToServiceMsg toServiceMsg) {
        // Echoes the request's app id, sequence, uin and command so the caller can match the
        // failure to its request.
        FromServiceMsg failedResponse = new FromServiceMsg(toServiceMsg.getAppId(), toServiceMsg.getRequestSsoSeq(), toServiceMsg.getUin(), toServiceMsg.getServiceCmd());
        failedResponse.setMsgResult(1003);
        return failedResponse;
    }

    static class ServiceProxy
            implements IBaseService {
        private static final String TAG = "BaseServiceProxy";
        private IBaseService remoteService;
        private String serviceName;
        /**
         * Decides what onDisconnected does: rebind when true, forget the proxy when false. Set
         * back to true on each connect and to false by unbind.
         */
        boolean reconnect = true;
        private ServiceConnection connection = new ProxyServiceConnection(this);
        /**
         * Time of the last bind attempt in ms, or -1 before the first; bind uses it to skip repeat
         * attempts within 10 s.
         */
        long lastBindTime = -1L;

        private ServiceProxy(String serviceName) {
            this.serviceName = serviceName;
        }

        private IBaseService getRemoteService() {
            return this.remoteService;
        }

        void setRemoteService(IBaseService b) {
            this.remoteService = b;
        }

        public boolean isConnected() {
            return this.remoteService != null;
        }

        @Override
        public void sendToServiceMsg(ToServiceMsg toServiceMsg)
                throws RemoteException {
            // Goes straight to the remote service; the counter is reset, but no retry applies on
            // this path.
            toServiceMsg.extraData.putInt("__reSendCount", 0);
            sendMsg(toServiceMsg);
        }

        @Override
        public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg toServiceMsg)
                throws RemoteException {
            // Delegates to the binder stored by ProxyServiceConnection, which is set only between
            // connect and disconnect.
            return getRemoteService().sendSyncToServiceMsg(toServiceMsg);
        }

        public void sendMsg(ToServiceMsg toServiceMsg)
                throws RemoteException {
            getRemoteService().sendToServiceMsg(toServiceMsg);
        }

        @Override
        public IBinder asBinder() {
            return getRemoteService().asBinder();
        }

        final void onConnected() {
            this.reconnect = true;
            // putIfAbsent keeps any existing entry for the same id.
            ServiceProxyFactory.connectedProxies.putIfAbsent(this.serviceName, this);
            QLog.d(TAG, "sub service " + this.serviceName + " connected");
        }

        final void onDisconnected() {
            QLog.d(TAG, "sub service " + this.serviceName + " disConnected");
            if (this.reconnect) {
                QLog.d(TAG, "sub service " + this.serviceName + " need reconn.");
                // The entry removed from connectedProxies is the one rebound, and proxies keeps
                // its entry, so createProxy reuses it.
                ServiceProxyFactory.startBinding((ServiceProxyFactory.ServiceProxy) ServiceProxyFactory.connectedProxies.remove(this.serviceName));
            } else {
                ServiceProxyFactory.proxies.remove(this.serviceName);
                ServiceProxyFactory.connectedProxies.remove(this.serviceName);
            }
        }

        /**
         * 绑定相关服务,10秒内不重复绑定
         */
        public void bind() {
            long now = System.currentTimeMillis();
            // The window is inclusive: with lastBindTime 1000, a call at 11000 (difference 10000)
            // is skipped and one at 11001 binds.
            if ((this.lastBindTime != -1L) && (now - this.lastBindTime <= 10000L)) {
                QLog.d(TAG, "wait start service result, skiped...");
                return;
            }
            // Recorded before the registry lookup, so a failed lookup also blocks retries for the
            // next 10 s.
            this.lastBindTime = now;
            ServiceInfo info = (ServiceInfo) ServiceInfoRegistry.serviceInfos.get(this.serviceName);
            if (info == null) {
                ServiceInfoRegistry.initRegistry();
                info = (ServiceInfo) ServiceInfoRegistry.serviceInfos.get(this.serviceName);
                if (info == null) {
                    QLog.e(TAG, "can not find " + this.serviceName + " info");
                    return;
                }
                ServiceInfoRegistry.initRegistry();
            }
            Intent i = new Intent();
            i.setComponent(info.componentName);
            // The binding result arrives later through ProxyServiceConnection; this call only
            // requests it.
            BaseApplication.getContext().bindService(i, this.connection, 1);
            QLog.d(TAG, info + " bind finished...");
        }

        /**
         * 解绑相关服务
         */
        public void unbind() {
        	try {
                // Cleared before unbinding so onDisconnected does not rebind this proxy; a failure
                // to unbind is only logged.
                this.reconnect = false;
                BaseApplication.getContext().unbindService(this.connection);
                QLog.d(TAG, this.serviceName + " unbindService finished...");
            } catch (Exception e) {
                QLog.d(TAG, "unbindService " + this.serviceName + " error", e);
            }
        }

        public String getServiceName() {
            return this.serviceName;
        }
    }
}
