// Stand-in for the AMap search SDK's Crossroad: a crossroad near a reverse-geocoded point.
package com.amap.api.services.road;

public class Crossroad {
    private final float distance;
    private final String firstRoadName;
    private final String secondRoadName;
    private final String direction;

    public Crossroad(float distance, String firstRoadName, String secondRoadName, String direction) {
        this.distance = distance;
        this.firstRoadName = firstRoadName;
        this.secondRoadName = secondRoadName;
        this.direction = direction;
    }

    /** Metres from the reverse-geocoded point. */
    public float getDistance() {
        return distance;
    }

    public String getFirstRoadName() {
        return firstRoadName;
    }

    public String getSecondRoadName() {
        return secondRoadName;
    }

    public String getDirection() {
        return direction;
    }
}
