package rs.lock.screen.verify;

public final class R {

    public static final class string {
        public static int app_name = 2131361793;
        public static int camera_setting_flash_light_on = 2131361806;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_RSLockScreenVerify = 2131427336;

        private style() {
        }
    }

    private R() {
    }

    public static final class drawable {
        public static int baseline_camera_alt_24 = 2130968577;
        public static int ic_launcher_background = 2130968584;
        public static int ic_launcher_foreground = 2130968585;

        private drawable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131558400;
        public static int data_extraction_rules = 2131558401;

        private xml() {
        }
    }

    public static final class color {
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {
        }
    }
}
