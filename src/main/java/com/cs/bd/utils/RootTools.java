package com.cs.bd.utils;

import com.cs.bd.commerce.util.io.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 工具类。
 */

public class RootTools {
    private static byte sState = 0;


    /**
     * The result is cached after the first call, so a su binary added or removed later is not
     * seen.
     */
    public static boolean isRootAvailable() {
        // 0: 未检测, 1: 找到 su, 2: 未找到
        if (sState == 0) {
            sState = (findBinary("su", null).size() > 0) ? (byte) 1 : (byte) 2;
        }

        return (sState == 1);
    }

    private static List<String> findBinary(String binaryName, List<String> additionalSearchPaths) {
        List<String> foundPaths = new ArrayList<String>();
        // The returned list holds the directories that contain the binary, not full file paths.
        List<String> paths = (additionalSearchPaths == null) ? getPath() : additionalSearchPaths;
        for (String p : paths) {
            // PATH entries may lack a trailing slash, so one is added before the binary name.
            if (!p.endsWith("/")) {
                p += "/";
            }

            if (FileUtil.isFileExist(p + binaryName)) {
                foundPaths.add(p);
            }
        }

        return foundPaths;
    }

    private static List<String> getPath() {
        String[] paths = System.getenv("PATH").split(":");
        return Arrays.asList(paths);
    }
}
