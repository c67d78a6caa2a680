/*
 * The kernel calls these when a connection opens or closes, when a signature is invalid, on each
 * move between wifi, mobile and no network, and when another app sends a sync report.
 */
package com.tencent.qphone.base.util;

/**
 * Told of connection and network events by the kernel, and of other apps' sync reports.
 */
public interface HelperCallbacker {
    void onConnOpened(String remote, String local);

    void onConnClose();

    void onInvalidSign();

    void onNetWifi2Mobile();

    void onNetNone2Mobile();

    void onNetMobile2Wifi();

    void onNetNone2Wifi();

    void onNetMobile2None();

    void onNetWifi2None();

    /** Another app reports that it synced the account uin ("cmd_sync_syncuser_report"). */
    void onRecvSyncUserSuccReport(String report, String uin);
}
