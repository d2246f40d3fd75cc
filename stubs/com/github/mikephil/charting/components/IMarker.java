// Stand-in for MPAndroidChart (not served by the registry): the marker type a chart accepts.
package com.github.mikephil.charting.components;

public interface IMarker {
}
