package cl.sii.eboleta;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131099682;
        public static int blue = 2131099683;
        public static int bottomNavigationActiveColor = 2131099684;
        public static int bottomNavigationBackgroundColor = 2131099685;
        public static int bottomNavigationInActiveColor = 2131099686;
        public static int colorAccent = 2131099701;
        public static int colorPrimary = 2131099702;
        public static int colorPrimaryDark = 2131099703;
        public static int gray = 2131099723;
        public static int green = 2131099724;
        public static int ic_launcher_background = 2131099727;
        public static int light_gray = 2131099728;
        public static int light_green = 2131099729;
        public static int light_orange = 2131099730;
        public static int light_purple = 2131099731;
        public static int loadingSignColor = 2131099732;
        public static int orange = 2131099748;
        public static int pink = 2131099749;
        public static int purple = 2131099758;
        public static int rateDialogButtonTextColor = 2131099759;
        public static int red = 2131099760;
        public static int sky_blue = 2131099767;
        public static int splashBackgroundColor = 2131099768;
        public static int statusBarColor = 2131099769;
        public static int white = 2131099778;
        public static int yellow = 2131099779;

        private color() {}
    }

    public static final class drawable {
        public static int account = 2131230800;
        public static int back = 2131230801;
        public static int home = 2131230835;
        public static int ic_launcher_background = 2131230845;
        public static int ic_launcher_foreground = 2131230846;
        public static int ic_onesignal_large_icon_default = 2131230847;
        public static int ic_sii_blanco = 2131230848;
        public static int ic_sii_colores = 2131230849;
        public static int ic_stat_onesignal_default = 2131230850;
        public static int logo = 2131230853;
        public static int menu = 2131230854;
        public static int no_internet = 2131230855;
        public static int refresh = 2131230869;
        public static int settings = 2131230870;
        public static int splash = 2131230871;
        public static int test1 = 2131230872;

        private drawable() {}
    }

    public static final class id {
        public static int loader = 2131296383;
        public static int tv_msg = 2131296460;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int common_dialog = 2131492896;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int custom_url_scheme = 2131623992;
        public static int package_name = 2131624017;
        public static int title_activity_main = 2131624020;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131689477;
        public static int AppTheme_NoActionBar = 2131689478;
        public static int AppTheme_NoActionBarLaunch = 2131689479;

        private style() {}
    }

    public static final class xml {
        public static int config = 2131820544;
        public static int file_paths = 2131820545;

        private xml() {}
    }
}
