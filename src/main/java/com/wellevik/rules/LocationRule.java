/*
 * Passes when the current location lies inside any listed circle. The circle radius is compared
 * directly with the distance in meters returned by Location.distanceTo.
 */
package com.wellevik.rules;

import android.location.Location;

import com.wellevik.models.GeoCircle;

import java.util.List;

public class LocationRule extends SimpleRule<Location, List<GeoCircle>> {

    public LocationRule(final Property<Location> pProperty, final Operator pOperator, final List<GeoCircle> pValue) {
        super(pProperty, pOperator, pValue);
    }

    @Override
    public boolean isSatisfied() {
        if (getOperator() == Operator.IN) {
            final Location propertyValue = getProperty().getValue();
            final List<GeoCircle> geoCircles = getValue();
            // One scratch Location is reused for every circle's center. The provider string is
            // only a label and plays no part in the distance.
            final Location location = new Location("PMA");

            for (final GeoCircle circle : geoCircles) {
                location.setLatitude(circle.getLatitude());
                location.setLongitude(circle.getLongitude());

                // The check is strictly less-than, so a point exactly on the edge is outside.
                // Operators other than IN, and an empty circle list, return false.
                if (propertyValue.distanceTo(location) < circle.getRadius()) {
                    return true;
                }

            }
        }

        return false;
    }
}
