// Stand-in for MPAndroidChart (not served by the registries): only the members this app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
