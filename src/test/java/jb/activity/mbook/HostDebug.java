package jb.activity.mbook;

import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: a device ignores stopping a method trace that never started, while
 * Robolectric's own Debug throws; the app stops one at start.
 */
@Implements(Debug.class)
public class HostDebug {

    @Implementation
    protected static void stopMethodTracing() {
    }
}
