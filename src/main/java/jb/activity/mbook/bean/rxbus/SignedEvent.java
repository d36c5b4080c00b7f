package jb.activity.mbook.bean.rxbus;

/** The user signed in for the day. */
public class SignedEvent {
}
