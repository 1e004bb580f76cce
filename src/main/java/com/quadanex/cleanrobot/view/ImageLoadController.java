package com.quadanex.cleanrobot.view;

/**
 * Shared by the lists with swipe rows (RobotDelView): it keeps the one row that is open, so that
 * no other row is swiped while it is, and closes it when the list scrolls or is left.
 */
public class ImageLoadController {

    private static ImageLoadController instance;

    private RobotDelView openedView;

    public static synchronized ImageLoadController getInstance() {
        if (instance == null) {
            instance = new ImageLoadController();
        }
        return instance;
    }

    /**
     * A row may be swiped when no row is open, or when it is the open one. An open row that the
     * list has laid out again (it shows closed then) or dropped counts as closed.
     */
    public boolean canSwipe(RobotDelView view) {
        if (openedView != null && (openedView.frontView.getLeft() == 0 || !openedView.isAttachedToWindow())) {
            openedView.state = RobotDelView.SwipeState.Close;
            openedView = null;
        }
        return openedView == null || openedView == view;
    }

    public void closeOpenedView() {
        if (openedView != null) {
            openedView.close();
        }
    }

    void onOpened(RobotDelView view) {
        openedView = view;
    }

    void onClosed(RobotDelView view) {
        if (openedView == view) {
            openedView = null;
        }
    }

    /**
     * A scroll of the list closes the open row.
     */
    public void onTouchScroll() {
        closeOpenedView();
    }

    public void pauseLoading() {
        closeOpenedView();
    }

    /**
     * The rows are rebuilt or left after these, so the open row is forgotten.
     */
    public void clear() {
        openedView = null;
    }

    public void clearQueue() {
        openedView = null;
    }

    public void release() {
        openedView = null;
    }

    public void resume() {
        openedView = null;
    }

    public void reload() {
        openedView = null;
    }
}
