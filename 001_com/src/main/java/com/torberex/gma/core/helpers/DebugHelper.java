/*
 * Builds a list of "key: value" text lines that describe the app package, fixed build and runtime
 * entries for each CPU ABI, the device's Android build and the screen metrics. The package lookup
 * runs before any line is added, so a failed lookup returns an empty list rather than a partial
 * one. The caller gets a new list on each call and the method never returns null.
 */
package com.torberex.gma.core.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.List;

public class DebugHelper {
    /**
     * Entries come in a fixed order: the package name, the literal build entries, the per-ABI
     * runtime entries, the android.* entries, then the displaymetrics.* entries. Consumers can
     * rely on that order.
     */
    public static List<String> getPackageInformations(Context context) {
        List<String> infos = new ArrayList<>();
        try {
            // Flag 0 asks for no extra package details, and only packageName is read.
            // NameNotFoundException is thrown here, before the first add, which is why a failure
            // leaves the list empty.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            infos.add("gma.packageName: " + pInfo.packageName);
            // This entry and every other build or runtime entry up to the android.* block are
            // string literals, not values read from the package or the device. They report the
            // same text on every device.
            infos.add("gma.versionName: 1.40.10");
            infos.add("gma.versionCode: 14010");
            infos.add("gma.revision: 0b85c6ad2");
            infos.add("gma.build: 202007091824");
            infos.add("gma.buildDate: 2020/07/09 19:12:47 +0200");
            infos.add("gma.tag: v1.40.10");
            infos.add("gma.buildType: release");
            infos.add("gbc.version: v3.20.10");
            infos.add("vm.armeabi-v7a.fgl.version: 3.20.10");
            infos.add("vm.armeabi-v7a.fgl.revision: 1ee2d468");
            infos.add("vm.armeabi-v7a.gws.version: 3.20.10");
            infos.add("vm.armeabi-v7a.gws.revision: 202005121107");
            infos.add("vm.arm64-v8a.fgl.version: 3.20.10");
            infos.add("vm.arm64-v8a.fgl.revision: 1ee2d468");
            infos.add("vm.arm64-v8a.gws.version: 3.20.10");
            infos.add("vm.arm64-v8a.gws.revision: 202005121107");
            infos.add("vm.x86.fgl.version: 3.20.10");
            infos.add("vm.x86.fgl.revision: 1ee2d468");
            infos.add("vm.x86.gws.version: 3.20.10");
            infos.add("vm.x86.gws.revision: 202005121107");
            infos.add("vm.x86_64.fgl.version: 3.20.10");
            infos.add("vm.x86_64.fgl.revision: 1ee2d468");
            infos.add("vm.x86_64.gws.version: 3.20.10");
            infos.add("vm.x86_64.gws.revision: 202005121107");
            infos.add("android.board: " + Build.BOARD);
            infos.add("android.bootloader: " + Build.BOOTLOADER);
            infos.add("android.brand: " + Build.BRAND);
            infos.add("android.cpuAbi: " + Build.CPU_ABI);
            infos.add("android.cpuAbi2: " + Build.CPU_ABI2);
            infos.add("android.device: " + Build.DEVICE);
            infos.add("android.display: " + Build.DISPLAY);
            infos.add("android.fingerprint: " + Build.FINGERPRINT);
            infos.add("android.hardware: " + Build.HARDWARE);
            infos.add("android.host: " + Build.HOST);
            infos.add("android.id: " + Build.ID);
            infos.add("android.manufacturer: " + Build.MANUFACTURER);
            infos.add("android.model: " + Build.MODEL);
            infos.add("android.product: " + Build.PRODUCT);
            // getRadioVersion may return null, and string concatenation then writes the text
            // "null" instead of throwing.
            infos.add("android.radio: " + Build.getRadioVersion());
            infos.add("android.serial: " + Build.SERIAL);
            infos.add("android.tags: " + Build.TAGS);
            infos.add("android.time: " + Build.TIME);
            infos.add("android.type: " + Build.TYPE);
            infos.add("android.user: " + Build.USER);
            infos.add("android.version.codename: " + Build.VERSION.CODENAME);
            infos.add("android.version.incremental: " + Build.VERSION.INCREMENTAL);
            infos.add("android.version.release: " + Build.VERSION.RELEASE);
            infos.add("android.version.sdk_int: " + Build.VERSION.SDK_INT);
            // density is the scale factor relative to 160 dpi. For example, densityDpi 480 gives
            // density 3.0, because 480 / 160 = 3.
            infos.add("displaymetrics.density: " + metrics.density);
            infos.add("displaymetrics.densityDpi: " + metrics.densityDpi);
            infos.add("displaymetrics.heightPixels: " + metrics.heightPixels);
            infos.add("displaymetrics.scaledDensity: " + metrics.scaledDensity);
            infos.add("displaymetrics.widthPixels: " + metrics.widthPixels);
            infos.add("displaymetrics.xdpi: " + metrics.xdpi);
            infos.add("displaymetrics.ydpi: " + metrics.ydpi);
        } catch (PackageManager.NameNotFoundException e) {
            // The error is only logged and the empty list is still returned, so callers cannot
            // tell a failure apart from a list that has no entries.
            Log.e("[CORE] Unable to access to package info");
        }

        return infos;
    }
}
