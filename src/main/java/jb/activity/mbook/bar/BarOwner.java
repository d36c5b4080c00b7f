package jb.activity.mbook.bar;

/**
 * <p>描述：状态栏管理类的调用者</p>
 */
public class BarOwner {
}
