package jb.activity.mbook.bean.rxbus;

/** The user's points changed. */
public class IntegralEvent {
}
