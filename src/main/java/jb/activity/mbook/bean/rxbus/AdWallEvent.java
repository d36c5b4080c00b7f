package jb.activity.mbook.bean.rxbus;

/** The ad wall was opened. */
public class AdWallEvent {
}
