/*
 * Supplies the main settings preference XML and the localized general settings title to
 * BaseSettings.
 */
package app.settings2;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public class GeneralSettings extends BaseSettings {

    @Override
    public final int getPreferenceXml() {
        return R.xml.settings;
    }

    @Override
    public final String getSettingsTitle() {
        return RTMApplication.instance.getString(R.string.GENERAL_SETTINGS);
    }
}
