/*
 * Stand-in for AMap's SDK (com.amap.api.services.route.DriveRouteResult): the answer to a
 * DriveRouteQuery: its start, end and the paths found (one in the stand-in).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {
    private final RouteSearch.DriveRouteQuery driveQuery;
    private final List<DrivePath> paths;

    DriveRouteResult(RouteSearch.DriveRouteQuery driveQuery, List<DrivePath> paths) {
        this.driveQuery = driveQuery;
        this.paths = paths;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    public RouteSearch.DriveRouteQuery getDriveQuery() {
        return driveQuery;
    }

    public LatLonPoint getStartPos() {
        return driveQuery == null || driveQuery.getFromAndTo() == null ? null : driveQuery.getFromAndTo().getFrom();
    }

    public LatLonPoint getTargetPos() {
        return driveQuery == null || driveQuery.getFromAndTo() == null ? null : driveQuery.getFromAndTo().getTo();
    }
}
