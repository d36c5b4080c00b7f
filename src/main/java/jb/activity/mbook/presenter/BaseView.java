/*
 * Operations a presenter can call on any view it drives.
 */
package jb.activity.mbook.presenter;

public interface BaseView<T> {
    // 设置指定的Presenter
    void setPresenter(T presenter);
    // 在页面显示的状态
    void showStatus(int state);
    // 弹出提示信息
    void showMessage(String msg);
}
