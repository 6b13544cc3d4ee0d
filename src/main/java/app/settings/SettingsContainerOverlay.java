package app.settings;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;

import app.settings2.GeneralSettings;
import app.ui.FormController;

/**
 * Overlay holding only an empty frame with the id settings_container, which other content can be
 * placed into. It opens with the main settings list in it.
 */
public final class SettingsContainerOverlay extends FormController {
    public SettingsContainerOverlay(RTMEditControllerActivity activity, Bundle extra) {
        super(activity, extra);
    }

    @Override
    public final int getLayoutMode() {
        return 4;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }

    @Override
    public final void createView() {
        FrameLayout layout = new FrameLayout(this.context);
        layout.setId(R.id.settings_container);
        // The root is built in code, not inflated, so it is marked attached as soon as it is
        // created.
        this.viewAttached = true;
        this.rootView = layout;
        ((RTMEditControllerActivity) this.context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new GeneralSettings()).commit();
    }
}
