// Stand-in for Google Play services basement: com.google.android.gms.common.annotation.KeepForSdk (a marker).
package com.google.android.gms.common.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface KeepForSdk {
}
