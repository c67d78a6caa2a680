package com.tencent.msf.boot.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the outside native config store: string keys and values in one properties file
 * under the root path, written on every change so they survive a restart.
 */
public class NativeConfigStore {
    private final Properties values = new Properties();
    private File file;

    public NativeConfigStore(Context context) {
        file = new File(context.getFilesDir(), "config.properties");
    }

    public synchronized void setSaveRootPath(String rootPath) {
        new File(rootPath).mkdirs();
        file = new File(rootPath, "config.properties");
    }

    public synchronized void loadConfig(Context context, boolean reload) {
        values.clear();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Null when the key is not set. */
    public synchronized String getConfig(String key) {
        return values.getProperty(key);
    }

    public synchronized void setConfig(String key, String value) {
        values.setProperty(key, value);
        save();
    }

    public synchronized void removeConfig(String key) {
        values.remove(key);
        save();
    }

    /** The values of every key that starts with the prefix; never null. */
    public synchronized String[] getConfigList(String prefix) {
        ArrayList list = new ArrayList();
        for (String key : values.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                list.add(values.getProperty(key));
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
