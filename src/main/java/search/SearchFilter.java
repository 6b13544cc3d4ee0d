package search;

import com.zenderex.MobileRTM.RTMApplication;

import java.util.ArrayList;

/**
 * The digest's filter. It has no search terms, so it holds every task, and the digest picks and
 * groups its tasks itself.
 */
public final class SearchFilter extends TaskFilter {
    public SearchFilter() {
        super(RTMApplication.instance.tasksById, new ArrayList(), false);
    }
}
