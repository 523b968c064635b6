package cn.elrotro.tie.widget;

public final class R {
    private R() {
    }

    public static final class string {
        public static int tie_widget_description_anniversary = 2131558452;
        public static int tie_widget_description_checkin = 2131558453;
        public static int tie_widget_description_countdown = 2131558454;
        public static int tie_widget_description_next = 2131558455;
        public static int tie_widget_description_quick = 2131558456;
        public static int tie_widget_description_stats = 2131558457;
        public static int tie_widget_description_time = 2131558458;
        public static int tie_widget_description_today = 2131558459;
        public static int tie_widget_description_todos = 2131558460;
        public static int tie_widget_description_week = 2131558461;
        public static int tie_widget_label = 2131558462;
        public static int tie_widget_loading = 2131558463;

        private string() {
        }
    }

    public static final class layout {
        public static int tie_widget_initial = 2131362962;

        private layout() {
        }
    }

    public static final class drawable {
        public static int tie_widget_bg_forest = 2131099725;
        public static int tie_widget_bg_midnight = 2131099726;
        public static int tie_widget_bg_mist = 2131099727;
        public static int tie_widget_bg_sunset = 2131099728;
        public static int tie_widget_loading_background = 2131099729;
        public static int tie_widget_preview_anniversary = 2131099730;
        public static int tie_widget_preview_checkin = 2131099731;
        public static int tie_widget_preview_countdown = 2131099732;
        public static int tie_widget_preview_next = 2131099733;
        public static int tie_widget_preview_quick = 2131099734;
        public static int tie_widget_preview_stats = 2131099735;
        public static int tie_widget_preview_time = 2131099736;
        public static int tie_widget_preview_today = 2131099737;
        public static int tie_widget_preview_todos = 2131099738;
        public static int tie_widget_preview_week = 2131099739;

        private drawable() {
        }
    }

    public static final class xml {
        public static int tie_widget_anniversary_info = 2131755013;
        public static int tie_widget_checkin_info = 2131755014;
        public static int tie_widget_countdown_info = 2131755015;
        public static int tie_widget_next_info = 2131755016;
        public static int tie_widget_quick_info = 2131755017;
        public static int tie_widget_stats_info = 2131755018;
        public static int tie_widget_time_info = 2131755019;
        public static int tie_widget_today_info = 2131755020;
        public static int tie_widget_todos_info = 2131755021;
        public static int tie_widget_week_info = 2131755022;

        private xml() {
        }
    }
}
