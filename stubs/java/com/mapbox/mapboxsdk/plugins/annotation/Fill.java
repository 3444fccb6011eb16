// Plain stand-in for the Mapbox Maps SDK, which can't render on the JVM (its map is a native renderer).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/** A filled polygon (outer ring first, then holes); colours are "rgba(...)" strings. */
public class Fill extends Annotation<Polygon> {

    private String fillColor;
    private String fillOutlineColor;

    Fill(long id, FillOptions options) {
        super(id, toPolygon(options.getLatLngs()));
        fillColor = options.getFillColor();
        fillOutlineColor = options.getFillOutlineColor();
    }

    private static Polygon toPolygon(List<List<LatLng>> latLngs) {
        if (latLngs == null) {
            return null;
        }
        List<List<Point>> rings = new ArrayList<>();
        for (List<LatLng> ring : latLngs) {
            List<Point> points = new ArrayList<>();
            for (LatLng latLng : ring) {
                points.add(Symbol.toPoint(latLng));
            }
            rings.add(points);
        }
        return Polygon.fromLngLats(rings);
    }

    public List<List<LatLng>> getLatLngs() {
        List<List<LatLng>> latLngs = new ArrayList<>();
        Polygon polygon = getGeometry();
        if (polygon != null) {
            for (List<Point> ring : polygon.coordinates()) {
                List<LatLng> converted = new ArrayList<>();
                for (Point point : ring) {
                    converted.add(new LatLng(point.latitude(), point.longitude()));
                }
                latLngs.add(converted);
            }
        }
        return latLngs;
    }

    public String getFillColor() {
        return fillColor;
    }

    public String getFillOutlineColor() {
        return fillOutlineColor;
    }

    @Override
    public String toString() {
        return "Fill{id=" + getId() + ", fillColor=" + fillColor + "}";
    }
}
