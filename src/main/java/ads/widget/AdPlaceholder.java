/*
 * Keeps an owning activity and two static slot id strings; every method is empty or returns a
 * fixed value, so isAvailable is always false and getLabel always returns an empty string.
 */
package ads.widget;

import android.app.Activity;
import android.view.View;

public class AdPlaceholder{
    private Activity owner;

    public static String firstSlotId = "YOUR_AD_SLOT_ID_1";
    public static String secondSlotId = "YOUR_AD_SLOT_ID_2";

    public AdPlaceholder(Activity owner) {
        this.owner = owner;
    }

    public void bindView(View container) {

    }

    public void notifyShown(View container) {

    }

    public String getLabel() {
        return "";
    }

    public boolean isAvailable() {
        return false;
    }
}
