package com.tortetix.gomopay;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int gogame_pay_load_dialog = 2131361875;
    }

    public static final class id {
        private id() {
        }

        public static final int gogame_dialog_root_view = 2131231519;
        public static final int pb_load = 2131232055;
        public static final int tv_load_dialog = 2131232559;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int gamesdk_progress = 2131165445;
        public static final int gomame_pay_load = 2131165452;
        public static final int gomame_pay_load_diaglog = 2131165453;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131558450;

        public static final int gomo_dialog_message = 2131558884;
        public static final int gomo_dialog_negative_button_text = 2131558885;
        public static final int gomo_dialog_positive_button_text = 2131558886;
        public static final int gomo_dialog_title = 2131558887;
        public static final int gomo_progress_dialog_incomplete_message = 2131558888;
        public static final int gomo_progress_dialog_message = 2131558889;
        public static final int gomo_progress_dialog_title = 2131558890;
    }
}
