/*
 * A response carrying a checkCode string alongside BaseResponse's status fields.
 */
package jb.activity.mbook.bean;

public class CheckCodeBean extends BaseResponse{
    public String checkCode;

}
