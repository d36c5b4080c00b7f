package jb.activity.mbook.bean.rxbus;

/** The shelf should be shown. */
public class ShelfSwitchEvent {
}
