/*
 * Click listener that holds an activity, an optional view container, public static id strings and
 * four integer state values. Its onClick does nothing, and isAvailable always returns false.
 */
package ads.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ClickAdHandler implements View.OnClickListener
{
    private Activity activity;

    public ViewGroup container;

    public static String appId = "YOUR_AD_APP_ID";

    public static String firstSlotId = "YOUR_AD_SLOT_ID_1";

    public static String secondSlotId = "YOUR_AD_SLOT_ID_2";

    public static String thirdSlotId = "YOUR_AD_SLOT_ID_3";

    public static String firstCodeId = "YOUR_AD_CODE_ID_1";
    public static String secondCodeId = "YOUR_AD_CODE_ID_2";

    public static String firstUnitId = "YOUR_AD_UNIT_ID_1";
    public static String secondUnitId = "YOUR_AD_UNIT_ID_2";

    /**
     * The four state values are distinct ints from 0 to 3. They are not final, so reads happen at
     * run time and are not inlined as compile-time constants.
     */
    public static int stateIdle = 0;
    public static int stateActive = 1;
    public static int stateSelected = 2;
    public static int stateDone = 3;

    /**
     * With this constructor, container stays null until a caller assigns the public field.
     */
    public ClickAdHandler(Activity activity){
        this.activity = activity;

    }
    public ClickAdHandler(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public boolean isAvailable(){
        return false;
    }

    @Override
    public void onClick(View view) {

    }

}
