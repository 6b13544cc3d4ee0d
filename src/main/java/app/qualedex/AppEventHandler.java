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

            // A time change invalidates QualeDex.app and asks for a reparse.
            QualeDex.app.invalidate();
            RTMApplication.logEvent(null, "AppQualeDexNeedsParse");
        }

        // On init every cache is cleared, but no reparse event is sent.
        if(string.equals("AppHasInit")) {

            QualeDex.listCache    .invalidate();
            QualeDex.tagCache     .invalidate();
            QualeDex.locationCache.invalidate();
            QualeDex.contactCache .invalidate();
        }

        // Only caches whose flags are set are invalidated. The reparse event fires once if any
        // flag is set. Missing keys read as false.
        if(string.equals("AppSyncUpdatedDataWithChanges") && bundle != null) {

            boolean listUpdatedFlag       = bundle.getBoolean("listsUpdated");
            // Either tag flag invalidates the tag cache.
            boolean tagAreSyncedFlag = bundle.getBoolean("tagsUpdated") || bundle.getBoolean("tagPropsUpdated");
            boolean lc               = bundle.getBoolean("locationsUpdated");
            boolean cc               = bundle.getBoolean("contactsUpdated");

            if(listUpdatedFlag ) { QualeDex.listCache    .invalidate(); }
            if(tagAreSyncedFlag   ) { QualeDex.tagCache     .invalidate(); }
            if(lc         ) { QualeDex.locationCache.invalidate(); }
            if(cc         ) { QualeDex.contactCache .invalidate(); }
            if(listUpdatedFlag   || tagAreSyncedFlag    || lc         || cc         ) {

                RTMApplication.logEvent(null, "AppQualeDexNeedsParse");
            }
        }

        if(string.equals("AppDataSourceDidChangeData") && bundle != null) {

            int datasourceId = bundle.getInt("value");
            boolean internalUpdate = bundle.getBoolean("internalUpdate");
            // Only internal updates are handled. Ids 13, 14, 15 and 21 map to the list, tag,
            // location and contact caches. Any other id causes neither an invalidation nor a
            // reparse.
            if (internalUpdate) {
                boolean mustReparse = true;
                if (datasourceId == 13) {
                    QualeDex.listCache.invalidate();
                } else if (datasourceId == 14) {
                    QualeDex.tagCache.invalidate();
                } else if (datasourceId == 15) {
                    QualeDex.locationCache.invalidate();
                } else if (datasourceId == 21) {
                    QualeDex.contactCache.invalidate();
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
