/*
 * Wraps the component name used to reach another app's service; the field is public and can be
 * reassigned.
 */
package com.tencent.qphone.base.util;

import android.content.ComponentName;

/**
 * Where another app's kernel service lives.
 */
public class ServiceInfo {
    public ComponentName componentName;

    public ServiceInfo(ComponentName componentName) {
        this.componentName = componentName;
    }
}
