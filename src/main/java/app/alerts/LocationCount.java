package app.alerts;

import app.model.Place;

/**
 * A nearby place and the number of its tasks, one line of the proximity notification.
 */
public final class LocationCount
{
    public final Place location;
    public final int count;

    public LocationCount(Place location, Integer count)
    {
        this.location = location;
        this.count = count;
    }
}
