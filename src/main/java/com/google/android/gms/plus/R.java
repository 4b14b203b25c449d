package com.google.android.gms.plus;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_plusone_medium_off_client = 2131231262;
        public static final int ic_plusone_small_off_client = 2131231263;
        public static final int ic_plusone_standard_off_client = 2131231264;
        public static final int ic_plusone_tall_off_client = 2131231265;
    }
}
