/*
 * A response carrying a single data string; toString joins the status code, message and data into
 * one line.
 */
package jb.activity.mbook.bean;

public class PreLoadVideoBean extends BaseResponse {
    public String data;

    @Override
    public String toString() {
        return  "status_Code:"+getStatus_code()
                +" status_msg:"+getStatus_msg()
                +" data:"+data

                ;
    }
}
