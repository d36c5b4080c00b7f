package jb.activity.mbook.bean.rxbus;

/** Whether the shelf's ad header shows. */
public class AdEvent {
    public final boolean show;

    public AdEvent(boolean show) {
        this.show = show;
    }
}
