/*
 * Computes great-circle distances between coordinates, in kilometres and in metres, and formats a
 * metre count for display.
 */
package com.telsario.tct.utilities;

import com.telsario.tct.dataObjects.Point;

public class DistanceUtility
{
    public static String getDistanceString(int distance)
    {
        // Zero gives an empty string; above 1000 m the kilometre value keeps one truncated
        // decimal, e.g. 2567 gives "2.5km", while exactly 1000 gives "1000m".
        if (distance == 0)
            return "";
        else if (distance > 1000)
        {
            int d = (distance % 1000) / 100;
            return (distance / 1000) + "." + d + "km";
        }
        else
        {
            return distance + "m";
        }
    }

    public static float distFrom(float lat1, float lng1, float lat2, float lng2)
    {
        // Haversine formula on a sphere of radius 6371 km, so the result is in kilometres.
        double earthRadius = 6371; //kilometers
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) *
                        Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng / 2) *
                        Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (float) (earthRadius * c);
    }

    public static int getDistanceBetween(Point from, Point to)
    {
        // Converts kilometres to metres and truncates, e.g. 1.2345 km gives 1234.
        return (int)(1000 * distFrom(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude()));
    }

}
