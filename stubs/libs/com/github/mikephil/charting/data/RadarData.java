/*
 * Stand-in for MPAndroidChart 3.0.x (not served by the registries here): only the members this app
 * calls, under the library's real names. A plain renderer that keeps what it is given and draws it simply.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarData extends ChartData<IRadarDataSet> {
    public RadarData(List<IRadarDataSet> dataSets) {
        super(dataSets);
    }
}
