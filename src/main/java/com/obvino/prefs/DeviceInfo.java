/*
 * Builds the device identifiers held in GlobalVar and keeps them in the "KA" preference file.
 * initDeviceIds fills the key, union id and MAC address, then persists them through
 * saveDeviceInfo. loadDeviceInfo reads them back, and on each load it also refreshes the network
 * operator code and a newly generated random id. init must run first, because it sets the static
 * context used by the system-service lookups and the prefs field that every other method reads.
 */
package com.obvino.prefs;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.obvino.GlobalVar;
import com.cs.statistic.StatisticsManager;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Random;

import jb.activity.mbook.utils.DateFormats;
import jb.activity.mbook.utils.Md5Hasher;
import jb.activity.mbook.utils.log.Logger;

public class DeviceInfo extends PrefsBase {
    /**
     * Kept apart from PrefsBase.appContext because init here does not call super.init, and the
     * static methods read only this field.
     */
    private static Context appContext2;

    private static DeviceInfo instance = null;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }

        return instance;
    }

    @Override
    public void init(final Context context) {
        appContext2 = context.getApplicationContext();
        prefs = appContext2.getSharedPreferences("KA", Context.MODE_PRIVATE);
    }

    public void initDeviceIds() {
        try {
            GlobalVar.KA = getDeviceId();
            GlobalVar.UNION_ID = new Md5Hasher().md5Hex(URLEncoder
                            .encode(getDeviceId(), "utf-8")) + "_"
                    + DateFormats.formatCompactDate(new Date());
            GlobalVar.macAdr = getMacAddress();
            Logger.log("auto==> KA:" + GlobalVar.getKA() + " Mac:"
                    + GlobalVar.macAdr);
            saveDeviceInfo();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void saveDeviceInfo() {
        // isImei is not set in this class; whatever GlobalVar holds at this point is stored.
        prefs.edit().putString("KA", GlobalVar.getKA()).putBoolean("IsImei", GlobalVar.isImei)
                .putString("union_id", GlobalVar.UNION_ID)
                .putString("mac", GlobalVar.macAdr).commit();
    }


    /**
     * Maps the SIM operator string to 0 for any of three codes, 1 and 2 for one code each, and -1
     * for a null or any other value.
     */
    public static int getNetworkOperator() {
        final TelephonyManager telManager = (TelephonyManager) appContext2
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String operator = telManager.getSimOperator();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002")
                    || operator.equals("46007")) {
                return 0;
            } else if (operator.equals("46001")) {
                return 1;
            } else if (operator.equals("46003")) {
                return 2;
            }
        }

        return -1;
    }

    public static String getImsi(final Context ctx) {
        // The context is ignored and a new random id is returned on each call, so GlobalVar.imsi
        // changes on every loadDeviceInfo.
        return generateRandomId();
    }

    private static String getDeviceId() {

        final String id = StatisticsManager.deviceId;
        Log.e("SystemInfo", "id:" + id);

        return id;
    }

    private static String generateRandomId() {
        // Example: if the first draw is 42 and the second is 5, serial is 42 and the id is "JS1" +
        // the millisecond clock + "105" + "100000042".
        final StringBuilder uuid = new StringBuilder("JS").append("1");
        uuid.append(System.currentTimeMillis());

        final Random rand = new Random();

        final int serial = Math.abs(rand.nextInt()) % 99999999;
        uuid.append(Math.abs(rand.nextInt()) % 99 + 100);
        uuid.append(serial + 100000000);

        return uuid.toString();
    }

    public static String getMacAddress() {
        final WifiManager wifiMng = (WifiManager) appContext2
                .getSystemService(Context.WIFI_SERVICE);
        return wifiMng.getConnectionInfo().getMacAddress();
    }

    public void loadDeviceInfo() {
        // Missing keys leave KA, union id and mac null, and isImei false.
        GlobalVar.KA = prefs.getString("KA", null);
        GlobalVar.UNION_ID = prefs.getString("union_id", null);
        GlobalVar.isImei = prefs.getBoolean("IsImei", false);
        GlobalVar.macAdr = prefs.getString("mac", null);

        GlobalVar.networkOperator = DeviceInfo.getNetworkOperator();
        GlobalVar.imsi = DeviceInfo.getImsi(appContext2);

        // A stored union id without an underscore gets the date suffix and is written back, so
        // "abc" becomes "abc_" plus the compact date; null, empty or already suffixed ids stay as
        // they are.
        if (TextUtils.isEmpty(GlobalVar.UNION_ID) == false && GlobalVar.UNION_ID.contains("_") == false) {
            GlobalVar.UNION_ID = GlobalVar.UNION_ID + "_" + DateFormats.formatCompactDate(new Date());
            prefs.edit().putString("union_id", GlobalVar.UNION_ID).commit();
        }

    }

}
