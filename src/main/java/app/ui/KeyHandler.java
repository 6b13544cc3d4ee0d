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
                // Key code 23 is DPAD_CENTER. It searches on every action and returns false, so
                // the view still gets the event.
                if (keyCode != 23) {
                    // Enter searches only on key-up (action 1) and consumes the event. Cancelling
                    // the long press keeps a held key from triggering one.
                    if (keyCode == 66 && event.getAction() == 1) {
                        view.cancelLongPress();
                        ba.search();
                        isHandled = true;
                    }

                    return isHandled;
                }
                ba.search();
                return isHandled;
            default:
                // Enter (66) or Search (84) submits the form on key-up (action 1) and consumes every action.
                if (keyCode == 66 || keyCode == 84) {
                    isHandled = true;
                    if (event.getAction() == 1) {
                        this.target.onBackRequested();
                    }
                }
                return isHandled;
        }
    }
}
