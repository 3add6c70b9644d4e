package com.valsafen.android.ui;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int language = 2131231101;
        public static int play = 2131231154;
        public static int pause = 2131231150;

        private drawable() {
        }
    }

    public static final class string {
        public static int valsafen_ui_quality_with_height = 2131820838;
        public static int valsafen_ui_track_unknown = 2131820840;
        public static int valsafen_ui_quality_automatic_with_height = 2131820837;
        public static int valsafen_ui_bandwidth_format_kbps = 2131820802;
        public static int valsafen_ui_bandwidth_format_1mbps = 2131820801;
        public static int valsafen_ui_bandwidth_format_10mbps = 2131820800;
        public static int valsafen_ui_quality_automatic = 2131820836;
        public static int valsafen_ui_current_time_with_duration = 2131820824;
        public static int valsafen_ui_current_time = 2131820821;
        public static int valsafen_ui_current_time_remaining = 2131820822;
        public static int valsafen_ui_current_time_remaining_with_duration = 2131820823;
        public static int valsafen_ui_pip_exit = 2131820833;
        public static int valsafen_ui_pip_enter = 2131820832;
        public static int valsafen_ui_btn_fullscreen_exit = 2131820807;
        public static int valsafen_ui_btn_fullscreen_enter = 2131820806;
        public static int valsafen_ui_btn_back = 2131820803;
        public static int valsafen_ui_menu_settings = 2131820830;
        public static int valsafen_ui_menu_quality = 2131820829;
        public static int valsafen_ui_menu_audio = 2131820826;
        public static int valsafen_ui_audio_none = 2131820799;
        public static int valsafen_ui_menu_playback_rate = 2131820828;
        public static int valsafen_ui_playback_rate_format = 2131820834;
        public static int valsafen_ui_menu_subtitles = 2131820831;
        public static int valsafen_ui_subtitles_off = 2131820839;
        public static int theo_pip_placeholder = 2131820798;
        public static int valsafen_ui_btn_menu_close = 2131820809;
        public static int valsafen_ui_btn_mute = 2131820810;
        public static int valsafen_ui_btn_pause = 2131820811;
        public static int valsafen_ui_btn_play = 2131820812;
        public static int valsafen_ui_btn_replay = 2131820813;
        public static int valsafen_ui_btn_unmute = 2131820814;
        public static int valsafen_ui_playback_rate_normal = 2131820835;
        public static int valsafen_ui_btn_chromecast_stop = 2131820805;
        public static int valsafen_ui_btn_chromecast_start = 2131820804;
        public static int valsafen_ui_chromecast_playing_on_receiver_expanded_second_line = 2131820817;
        public static int valsafen_ui_chromecast_playing_on_receiver_expanded_first_line = 2131820816;
        public static int valsafen_ui_chromecast_playing_on_receiver = 2131820815;
        public static int valsafen_ui_chromecast_playing_on_unknown_receiver = 2131820818;
        public static int valsafen_ui_chromecast_playing_on_unknown_receiver_expanded_first_line = 2131820819;
        public static int valsafen_ui_chromecast_playing_on_unknown_receiver_expanded_second_line = 2131820820;
        public static int valsafen_ui_menu_language = 2131820827;
        public static int valsafen_ui_btn_live = 2131820808;
        public static int valsafen_ui_error_title = 2131820825;

        private string() {
        }
    }

    public static final class plurals {
        public static int valsafen_ui_btn_seek_backward = 2131689473;
        public static int valsafen_ui_btn_seek_forward = 2131689474;

        private plurals() {
        }
    }
}
