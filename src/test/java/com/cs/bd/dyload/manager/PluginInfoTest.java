package com.cs.bd.dyload.manager;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The loader interface version a plugin file declares in its meta-data. */
@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest {

    private static PluginInfo plugin(String projectVersion) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "test.plugin";
        packageInfo.versionCode = 3;
        packageInfo.applicationInfo = new ApplicationInfo();
        if (projectVersion != null) {
            Bundle metaData = new Bundle();
            metaData.putString("com.cs.bd.dyProjectVersion", projectVersion);
            packageInfo.applicationInfo.metaData = metaData;
        }
        return new PluginInfo(RuntimeEnvironment.getApplication(), new File("plugin.jar"), packageInfo, null) {
            @Override
            protected void onInitialize() {
            }
        };
    }

    @Test
    public void theVersionIsTheFrameworkEntryOfTheCommaSeparatedList() {
        assertEquals(7, plugin("project-name:ad,project-framework-vc: 7,project-vc:40").getInterfaceVersion());
        assertEquals("test.plugin", plugin("project-framework-vc:2").getPackageName());
        assertEquals(3, plugin("project-framework-vc:2").getVersionCode());
    }

    @Test
    public void noEntryOrNoMetaDataGivesZero() {
        assertEquals(0, plugin("project-name:ad,project-vc:40").getInterfaceVersion());
        assertEquals(0, plugin(null).getInterfaceVersion());
    }
}
