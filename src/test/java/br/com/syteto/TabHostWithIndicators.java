/*
 * Shadows TabHost for Robolectric. After the normal addTab, it puts an ImageView with the spec's
 * indicator icon into the TabWidget, so tab counts and the current tab work in tests.
 */
package br.com.syteto;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The host's part: Robolectric's TabHost keeps each tab's spec but puts no indicator in the
 * TabWidget, as a phone does; this adds it, so the home can focus its current tab.
 */
@Implements(TabHost.class)
public class TabHostWithIndicators extends ShadowTabHost {

    @RealObject
    private TabHost host;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        // super keeps the spec first; the view is added after, so the widget's children follow the
        // order of the tabs.
        super.addTab(spec);
        ImageView indicator = new ImageView(host.getContext());
        indicator.setImageDrawable(shadowOf(spec).getIndicatorIcon());
        host.getTabWidget().addView(indicator);
    }
}
