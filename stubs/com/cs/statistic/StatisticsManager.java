package com.cs.statistic;

import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the statistics SDK's manager, which no registry serves. It only gives the device
 * id that the SDK would hand out: a stable id made from the device's build fields.
 */
public class StatisticsManager {

    public static final String deviceId = UUID.nameUUIDFromBytes(
            (Build.BRAND + "/" + Build.DEVICE + "/" + Build.MODEL + "/" + Build.FINGERPRINT).getBytes()).toString();
}
