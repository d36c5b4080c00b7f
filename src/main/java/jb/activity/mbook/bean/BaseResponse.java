package jb.activity.mbook.bean;

/**
 * The status that every JSON reply of the server carries; 0 is success.
 */
public class BaseResponse {
    private int status_code;
    private String status_msg;

    public int getStatus_code() {
        return status_code;
    }

    public String getStatus_msg() {
        return status_msg;
    }
}
