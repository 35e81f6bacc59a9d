/*
 * Stand-in for MPAndroidChart 3.0.x (not served by the registries here): only the members this app
 * calls, under the library's real names. A plain renderer that keeps what it is given and draws it simply.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet extends IDataSet<RadarEntry> {
}
