package app.qualedex;

import android.os.Bundle;

import com.zenderex.MobileRTM.RTMApplication;

/**
 * Keeps the QualeDex caches in step with data changes. It registers for four notification names
 * when constructed.
 */
public final class AppEventHandler implements StateSaver {

    public AppEventHandler() {

        SharedExecutors selfAlias = SharedExecutors.pool;
        selfAlias.addObserver(this, "AppDataSourceDidChangeData");
        selfAlias.addObserver(this, "AppSyncUpdatedDataWithChanges");
        selfAlias.addObserver(this, "AppTimeChange");
        selfAlias.addObserver(this, "AppHasInit");
    }

    @Override
    public final void saveState(Bundle bundle, String string) {

        if(string.equals("AppTimeChange")) {

            // A time change reloads QualeDex.dateConfig and asks for a reparse.
            QualeDex.dateConfig.loadItems();
            RTMApplication.logEvent(null, "AppQualeDexNeedsParse");
        }

        // On init every cache is reloaded, but no reparse event is sent.
        if(string.equals("AppHasInit")) {

            QualeDex.listAdapter    .loadItems();
            QualeDex.tagAdapter     .loadItems();
            QualeDex.locationField.loadItems();
            QualeDex.contactPicker .loadItems();
        }

        // Only caches whose flags are set are reloaded. The reparse event fires once if any
        // flag is set. Missing keys read as false.
        if(string.equals("AppSyncUpdatedDataWithChanges") && bundle != null) {

            boolean listUpdatedFlag       = bundle.getBoolean("listsUpdated");
            // Either tag flag invalidates the tag cache.
            boolean tagAreSyncedFlag = bundle.getBoolean("tagsUpdated") || bundle.getBoolean("tagPropsUpdated");
            boolean lc               = bundle.getBoolean("locationsUpdated");
            boolean cc               = bundle.getBoolean("contactsUpdated");

            if(listUpdatedFlag ) { QualeDex.listAdapter    .loadItems(); }
            if(tagAreSyncedFlag   ) { QualeDex.tagAdapter     .loadItems(); }
            if(lc         ) { QualeDex.locationField.loadItems(); }
            if(cc         ) { QualeDex.contactPicker .loadItems(); }
            if(listUpdatedFlag   || tagAreSyncedFlag    || lc         || cc         ) {

                RTMApplication.logEvent(null, "AppQualeDexNeedsParse");
            }
        }

        if(string.equals("AppDataSourceDidChangeData") && bundle != null) {

            int datasourceId = bundle.getInt("value");
            boolean internalUpdate = bundle.getBoolean("internalUpdate");
            // Only internal updates are handled. Ids 13, 14, 15 and 21 map to the list, tag,
            // location and contact caches. Any other id causes neither a reload nor a
            // reparse.
            if (internalUpdate) {
                boolean mustReparse = true;
                if (datasourceId == 13) {
                    QualeDex.listAdapter.loadItems();
                } else if (datasourceId == 14) {
                    QualeDex.tagAdapter.loadItems();
                } else if (datasourceId == 15) {
                    QualeDex.locationField.loadItems();
                } else if (datasourceId == 21) {
                    QualeDex.contactPicker.loadItems();
                } else {
                    mustReparse = false;
                }
                if (mustReparse) {
                    // Unlike the other branches, this passes the incoming bundle along with the
                    // event.
                    RTMApplication.logEvent(bundle, "AppQualeDexNeedsParse");
                }
            }
        }
    }
}
