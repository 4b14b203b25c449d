/*
 * Builds linear ads inside a zzat container. zzb runs the shared setup and, when a "br" attribute
 * is present, calls zzbh.zza().zza(container, true) on the container. zza picks the orientation:
 * only the result "COLUMN" gives a vertical layout, and every other result gives a horizontal one.
 * It then maps a gravity name such as "END_TOP" to Gravity flags. The same name yields different
 * flags in the two orientations: in a row the first word sets the horizontal placement and the
 * second the vertical one, while a column uses the mapping noted in its branch.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/** Builder of linear ads. */
public final class zzao extends zzbi {

    @Override
    protected final zzbf zza(Context context, zzaz attrs) {
        return new zzat(context);
    }

    @Override
    protected final void zzb(Context context, zzbf adView, zzaz attrs) {
        zzat container = (zzat) adView;
        super.zzb(context, container, attrs);
        // -1 is the default returned when "br" is absent, so any other value enables the call.
        if (attrs.zza("br", -1) != -1) {
            zzbh.zza().zza(container, true);
        }
    }

    @Override
    protected final void zza(Context context, zzbf adView, zzaz attrs) {
        zzat container = (zzat) adView;
        super.zza(context, container, attrs);
        // A null gravity skips both switches and leaves the container's gravity unchanged. A
        // String switch on null would throw, which is why each branch checks for null first.
        String gravity = attrs.zzb(null);
        if ("COLUMN".equals(attrs.zza("ROW"))) {
            // In a column the first word places the children vertically, the second horizontally.
            container.setOrientation(LinearLayout.VERTICAL);
            if (gravity != null) {
                // Every case returns right after setting gravity, so no case falls through to
                // another. Names ending in _STRETCH share the settings of the matching _TOP name,
                // and an unknown name leaves gravity unchanged. For example, "END_TOP" gives
                // BOTTOM here but END in a row.
                switch (gravity) {
                    case "START_TOP" :
                    case "START_STRETCH":
                        container.setGravity(Gravity.START);
                        return;
                    case "CENTER_TOP":
                    case "CENTER_STRETCH":
                        container.setGravity(Gravity.CENTER_VERTICAL);
                        return;
                    case "END_TOP":
                    case "END_STRETCH":
                        container.setGravity(Gravity.BOTTOM);
                        return;
                    case "START_BOTTOM":
                        container.setGravity(Gravity.END);
                        return;
                    // For example, "CENTER_BOTTOM" gives END|CENTER_VERTICAL in a column, while
                    // the row branch gives CENTER_HORIZONTAL|BOTTOM for the same name.
                    case "CENTER_BOTTOM":
                        container.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        return;
                    case "END_BOTTOM":
                        container.setGravity(Gravity.END | Gravity.BOTTOM);
                        return;
                    case "START_CENTER" :
                        container.setGravity(Gravity.CENTER_HORIZONTAL);
                        return;
                    case "CENTER":
                        container.setGravity(Gravity.CENTER);
                        return;
                    case "END_CENTER":
                        container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        return;
                    default:
                        return;
                }
            }
        } else {
            container.setOrientation(LinearLayout.HORIZONTAL);
            if (gravity != null) {
                // In a row the first word maps to the horizontal axis and the second to the
                // vertical axis, so "START_BOTTOM" becomes START|BOTTOM.
                switch (gravity) {
                    case "START_TOP" :
                    case "START_STRETCH":
                        container.setGravity(Gravity.START);
                        return;
                    case "CENTER_TOP":
                    case "CENTER_STRETCH":
                        container.setGravity(Gravity.CENTER_HORIZONTAL);
                        return;
                    case "END_TOP":
                    case "END_STRETCH":
                        container.setGravity(Gravity.END);
                        return;
                    case "START_BOTTOM":
                        container.setGravity(Gravity.START | Gravity.BOTTOM);
                        return;
                    case "CENTER_BOTTOM":
                        container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        return;
                    case "END_BOTTOM":
                        container.setGravity(Gravity.END | Gravity.BOTTOM);
                        return;
                    case "START_CENTER" :
                        container.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        return;
                    case "CENTER":
                        container.setGravity(Gravity.CENTER);
                        return;
                    case "END_CENTER":
                        container.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
