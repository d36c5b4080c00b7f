/*
 * Request object holding a request id, API version, app and device info, and the list of ad slots.
 */
package jb.activity.mbook.bean.oupeng;

import java.util.List;

public class OuPengBean {
    public String request_id;
    public Version api_version;
    public AppInfo app;
    public Device device;
    public List<Adslots> adslots;
}
