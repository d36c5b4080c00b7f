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

    /** fastjson fills the reply through these (it sets no private field by itself). */
    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
    }
}
