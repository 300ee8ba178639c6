package eu.evmenia.updatetool;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Shadows named in robolectric.properties that give back the device's own behaviour where
 * Robolectric's default shadows replace it: spinner selection events come later, from layout,
 * and tabs are real TabHost tabs with their indicators and content switching.
 */
public class DeviceShadows {

    @Implements(AbsSpinner.class)
    public static class Spinner extends ShadowAbsSpinner {
        @RealObject
        private AbsSpinner realAbsSpinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
            reflector(AbsSpinnerReflector.class, realAbsSpinner).setSelection(position);
        }
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }

    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpec {
    }
}
