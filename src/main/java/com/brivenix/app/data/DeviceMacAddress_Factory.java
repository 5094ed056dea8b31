/*
 * Dagger uses this to build DeviceMacAddress objects, which need no inputs. Both get and
 * newInstance call the constructor, so each call returns a new object.
 */
package com.brivenix.app.data;

import dagger.internal.Factory;

public final class DeviceMacAddress_Factory implements Factory<DeviceMacAddress> {
    @Override
    public DeviceMacAddress get() {
        return newInstance();
    }

    public static DeviceMacAddress_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static DeviceMacAddress newInstance() {
        return new DeviceMacAddress();
    }

    /**
     * The JVM sets up this holder only when create first reads INSTANCE, so every caller of create
     * shares one factory.
     */
    private static final class InstanceHolder {
        static final DeviceMacAddress_Factory INSTANCE = new DeviceMacAddress_Factory();
    }
}
