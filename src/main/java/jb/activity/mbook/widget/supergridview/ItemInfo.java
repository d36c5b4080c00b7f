package jb.activity.mbook.widget.supergridview;

/**
 * The grid item that an animation moves; told when each stage of the item's animations is over.
 */
public interface ItemInfo {
    void onZoomStarted();

    void onSwapFinished();

    void onThrowFinished();

    void onReturnFinished();

    void onShiftFinished();
}
