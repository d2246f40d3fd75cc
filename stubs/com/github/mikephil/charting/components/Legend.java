// Stand-in for MPAndroidChart (not served by the registry): the legend component and its form setting.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private LegendForm mShape = LegendForm.SQUARE;

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public void setForm(LegendForm shape) { mShape = shape; }

    public LegendForm getForm() { return mShape; }
}
