package app.ui;

import android.view.KeyEvent;
import android.view.View;

public final class KeyHandler implements View.OnKeyListener {
    public final int kind;
    public final FormController target;

    public KeyHandler(FormController controller, int kind) {
        this.kind = kind;
        this.target = controller;
    }

    // Kind 0 serves an AddLocationController, any other kind a BaseEditController
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean isHandled = false;
        switch (kind) {
            case 0:
                AddLocationController ba = (AddLocationController) this.target;
                // DPAD_CENTER searches on every action and returns false, so the view still gets
                // the event.
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                    // Enter searches only on key-up and consumes the event. Cancelling the long
                    // press keeps a held key from triggering one.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        view.cancelLongPress();
                        ba.search();
                        isHandled = true;
                    }

                    return isHandled;
                }
                ba.search();
                return isHandled;
            default:
                // Enter or Search submits the form on key-up and consumes every action.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    isHandled = true;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.target.onBackRequested();
                    }
                }
                return isHandled;
        }
    }
}
