package app.ui;

import android.view.View;

public final class ClickCounterListener implements View.OnClickListener {
    public int clickCount = 0;

    public ClickCounterListener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.clickCount++;
        // Every fourth click drops the cached Drive client and starts counting again.
        if (this.clickCount > 3) {
            DriveHolder.instance = null;
            this.clickCount = 0;
        }
    }
}
