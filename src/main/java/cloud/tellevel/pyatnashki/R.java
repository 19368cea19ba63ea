package cloud.tellevel.pyatnashki;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2131034137;

        public static int accent_deep = 2131034138;

        public static int bg = 2131034147;

        public static int danger = 2131034162;

        public static int ic_launcher_background = 2131034211;

        public static int primary = 2131034868;

        public static int primary_deep = 2131034871;

        public static int shadow = 2131034884;

        public static int stroke = 2131034885;

        public static int surface = 2131034886;

        public static int surface_high = 2131034887;

        public static int text = 2131034894;

        public static int text_secondary = 2131034895;

        public static int tile = 2131034896;

        public static int tile_correct = 2131034897;

        public static int tile_correct_text = 2131034898;

        private color() {}
    }

    public static final class dimen {
        public static int control_min = 2131099741;

        public static int primary_min = 2131100444;

        public static int screen_pad = 2131100445;

        public static int tile_radius = 2131100446;

        private dimen() {}
    }

    public static final class drawable {
        public static int bg_screen = 2131165305;

        public static int bg_stat = 2131165306;

        public static int ic_launcher_foreground = 2131165330;

        private drawable() {}
    }

    public static final class id {
        public static int bestValue = 2131230805;

        public static int grid = 2131230902;

        public static int hintText = 2131230908;

        public static int movesValue = 2131230971;

        public static int newGameButton = 2131231004;

        public static int screenScroll = 2131231062;

        public static int settingsButton = 2131231081;

        public static int size3Button = 2131231087;

        public static int size4Button = 2131231088;

        public static int sizeGroup = 2131231089;

        public static int speakButton = 2131231097;

        public static int statsRow = 2131231114;

        public static int statusText = 2131231115;

        public static int taglineText = 2131231134;

        public static int timeValue = 2131231152;

        public static int titleText = 2131231155;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        public static int best_value = 2131689502;

        public static int blank_desc = 2131689503;

        public static int blank_word = 2131689504;

        public static int blocked_speech = 2131689505;

        public static int board_intro = 2131689506;

        public static int board_row = 2131689507;

        public static int cd_new_game = 2131689521;

        public static int cd_settings = 2131689522;

        public static int cd_size_3 = 2131689523;

        public static int cd_size_4 = 2131689524;

        public static int cd_size_group = 2131689525;

        public static int cd_speak_board = 2131689526;

        public static int cd_stats = 2131689527;

        public static int close = 2131689532;

        public static int empty_value = 2131689533;

        public static int hint = 2131689540;

        public static int label_best = 2131689543;

        public static int label_moves = 2131689544;

        public static int label_time = 2131689545;

        public static int move_speech = 2131689584;

        public static int new_game = 2131689647;

        public static int new_game_speech = 2131689648;

        public static int off = 2131689649;

        public static int on = 2131689650;

        public static int play_again = 2131689656;

        public static int settings = 2131689661;

        public static int settings_done = 2131689662;

        public static int settings_haptics = 2131689663;

        public static int settings_summary = 2131689664;

        public static int settings_title = 2131689665;

        public static int settings_voice = 2131689666;

        public static int size_3 = 2131689669;

        public static int size_4 = 2131689670;

        public static int speak_board = 2131689671;

        public static int status_blocked = 2131689673;

        public static int status_moved = 2131689674;

        public static int status_new_game = 2131689675;

        public static int status_reading = 2131689676;

        public static int status_resume = 2131689677;

        public static int status_solved = 2131689678;

        public static int status_voice_off = 2131689679;

        public static int tagline = 2131689680;

        public static int tile_desc = 2131689681;

        public static int tile_desc_movable = 2131689682;

        public static int time_zero = 2131689683;

        public static int voice_off_speech = 2131689684;

        public static int voice_on_speech = 2131689685;

        public static int win_message = 2131689686;

        public static int win_record = 2131689687;

        public static int win_speech = 2131689688;

        public static int win_title = 2131689689;

        private string() {}
    }

    public static final class style {
        public static int PuzzleButton = 2131755332;

        public static int PuzzleButton_Outlined = 2131755333;

        public static int StatLabel = 2131755413;

        public static int StatValue = 2131755414;

        public static int Theme_Pyatnashki = 2131755640;

        private style() {}
    }
}
