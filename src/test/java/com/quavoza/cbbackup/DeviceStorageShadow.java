package com.quavoza.cbbackup;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Robolectric resolves getExternalStoragePublicDirectory("/ChatBin/...") to the host's root. A
 * device puts it under external storage, as this shadow does (the test's temp dir). It is
 * installed for every test in robolectric.properties.
 */
@Implements(Environment.class)
public class DeviceStorageShadow extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(Environment.getExternalStorageDirectory(), type);
    }
}
