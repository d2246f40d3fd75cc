// Stand-in for MPAndroidChart (not served by the registry): the chart description component.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
