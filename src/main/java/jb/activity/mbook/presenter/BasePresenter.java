/*
 * Keeps its view and, when that view is non-null, hands itself to the view as its presenter.
 */
package jb.activity.mbook.presenter;

public class BasePresenter<U extends BaseView> {
    U view;

    public BasePresenter(U view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    public U getView() {
        return view;
    }

    protected void detach() {

    }

}
