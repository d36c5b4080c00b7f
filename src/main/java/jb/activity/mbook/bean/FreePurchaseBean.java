/*
 * A response whose nohas_menu_ids holds one string; toString prints the status code, the message
 * and that field on one line.
 */
package jb.activity.mbook.bean;

public class FreePurchaseBean extends BaseResponse {
    public String nohas_menu_ids;

    @Override
    public String toString() {
        return  "status_Code:"+getStatus_code()
                +" status_msg:"+getStatus_msg()
                +" nohas_menu_ids:"+nohas_menu_ids

                ;
    }
}
