package com.zenderex.locations;

import app.model.Place;

import java.util.HashMap;

/**
 * The position a place was monitored at. A place whose position no longer equals its stored
 * MonitoredLocation gets a new proximity alert.
 */
public final class MonitoredLocation
{
    public final double lat;
    public final double lon;

    public MonitoredLocation(Place place)
    {
        this.lat = place.latitude;
        this.lon = place.longitude;
    }

    /**
     * From the map toMap wrote.
     */
    public MonitoredLocation(Object data)
    {
        HashMap map = (HashMap) data;
        this.lat = ((Number) map.get("lat")).doubleValue();
        this.lon = ((Number) map.get("lon")).doubleValue();
    }

    public final HashMap<String, Object> toMap()
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("lat", this.lat);
        map.put("lon", this.lon);
        return map;
    }

    @Override
    public final boolean equals(Object o)
    {
        return o instanceof MonitoredLocation && ((MonitoredLocation) o).lat == this.lat && ((MonitoredLocation) o).lon == this.lon;
    }

    @Override
    public final int hashCode()
    {
        return Double.valueOf(this.lat).hashCode() * 31 + Double.valueOf(this.lon).hashCode();
    }
}
