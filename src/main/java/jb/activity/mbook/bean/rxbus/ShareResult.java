package jb.activity.mbook.bean.rxbus;

/** The outcome of a share. */
public class ShareResult {
    public final boolean result;

    public ShareResult(boolean result) {
        this.result = result;
    }
}
