/*
 * Event name constants for VIP pages, account entries, the free book ad and a tinker patch, whose
 * constants cover receipt, download success or failure, and apply success, rollback or failure.
 */
package jb.activity.mbook.bean.umeng;

public class UMEvent {
    public static final String UM_VIP = "vip_page";
    public static final String UM_ACCOUNT_VIP_ACCESS = "account_vip_access";
    public static final String UM_ACCOUNT_MY_VIP = "account_my_vip";
    /**
     * The patch event values all begin with a double underscore, unlike the VIP, account and book
     * ad values.
     */
    public static final String UM_FREE_TINKER_PATCH_RECEIVE = "__free_tinker_patch_receive";
    public static final String UM_FREE_TINKER_PATCH_DOWNLOAD_SUCCESS = "__free_tinker_patch_download_success";
    public static final String UM_FREE_TINKER_PATCH_DOWNLOAD_FAIL = "__free_tinker_patch_download_fail";
    public static final String UM_FREE_TINKER_PATCH_APPLY_SUCCESS = "__free_tinker_patch_apply_success";
    public static final String UM_FREE_TINKER_PATCH_APPLY_ROLLBACK = "__free_tinker_patch_apply_rock_back";
    public static final String UM_FREE_TINKER_PATCH_APPLY_FAIL = "__free_tinker_patch_apply_fail";
    public static final String UM_FREE_BOOK_AD = "free_book_ad";


}
