package jb.activity.mbook.bean.rxbus;

/** Whether the VIP subscription is due, for the red dot. */
public class BusVipDotEvent {
    public final boolean isDue;

    public BusVipDotEvent(boolean isDue) {
        this.isDue = isDue;
    }
}
