// Stand-in for androidx.percentlayout (not served): androidx.percentlayout.widget.PercentLayoutHelper.
// Holds a child's percentages and applies them to its layout size while the parent measures.
package androidx.percentlayout.widget;

import android.util.AttributeSet;
import android.view.ViewGroup;

public class PercentLayoutHelper {
    private PercentLayoutHelper() {
    }

    /** A child's size as fractions of its parent's; a negative value leaves that side alone. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;

        private int mPreservedWidth;
        private int mPreservedHeight;

        void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            mPreservedWidth = params.width;
            mPreservedHeight = params.height;
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            params.width = mPreservedWidth;
            params.height = mPreservedHeight;
        }
    }

    /**
     * Reads app:layout_widthPercent and app:layout_heightPercent by name ("50%" or "0.5"); the
     * app's resources declare these attributes if a layout uses them.
     */
    static PercentLayoutInfo getPercentLayoutInfo(AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("layout_widthPercent".equals(name)) {
                    info.widthPercent = parse(attrs.getAttributeValue(i));
                } else if ("layout_heightPercent".equals(name)) {
                    info.heightPercent = parse(attrs.getAttributeValue(i));
                }
            }
        }
        return info;
    }

    private static float parse(String value) {
        if (value == null) {
            return -1f;
        }
        String v = value.trim();
        try {
            if (v.endsWith("%p") || v.endsWith("%")) {
                return Float.parseFloat(v.substring(0, v.indexOf('%'))) / 100f;
            }
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return -1f;
        }
    }
}
