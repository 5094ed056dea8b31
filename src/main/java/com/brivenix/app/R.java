package com.brivenix.app;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int nova_mark = 2131230832;

        public static int nova_banner = 2131230830;

        public static int nova_logo = 2131230831;

        public static int nov_home_background = 2131230823;

        public static int nov_home_live = 2131230826;

        public static int nov_home_movies = 2131230827;

        public static int nov_home_series = 2131230828;

        public static int nov_home_favorites = 2131230824;

        public static int nov_home_history = 2131230825;

        public static int nov_home_settings = 2131230829;

        public static int ic_launcher_background = 2131230808;

        public static int ic_launcher_foreground = 2131230809;

        private drawable() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131886080;

        public static int nova_network_security = 2131886081;

        private xml() {
        }
    }

    public static final class font {
        public static int outfit_bold = 2131296261;

        public static int outfit_regular = 2131296262;

        public static int inter_bold = 2131296256;

        public static int inter_extrabold = 2131296257;

        public static int inter_semibold = 2131296260;

        public static int inter_medium = 2131296258;

        public static int inter_regular = 2131296259;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int nova_texture_player_view = 2131492883;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131689475;

        public static int nova_author_notice = 2131689629;

        public static int nova_gpl_notice = 2131689637;

        public static int nova_welcome = 2131689661;

        public static int nova_virtual_id = 2131689660;

        public static int nova_brand = 2131689630;

        public static int nova_connect = 2131689632;

        public static int nova_working = 2131689662;

        public static int nova_device_id = 2131689633;

        public static int nova_server = 2131689647;

        public static int nova_reveal_key = 2131689646;

        public static int nova_hide_key = 2131689638;

        public static int nova_device_key = 2131689634;

        public static int nova_sync_version = 2131689658;

        public static int nova_confirm_pair = 2131689631;

        public static int nova_refresh = 2131689645;

        public static int nova_open_player = 2131689640;

        public static int nova_device_license = 2131689635;

        public static int nova_software_only = 2131689649;

        public static int nova_state = 2131689650;

        public static int nova_trial_ends = 2131689659;

        public static int nova_pair_hint = 2131689642;

        public static int nova_pair = 2131689641;

        public static int nova_setup_steps = 2131689648;

        public static int nova_portal_instructions = 2131689644;

        public static int nova_error = 2131689636;

        public static int nova_playlist_error = 2131689643;

        public static int nova_state_setup = 2131689655;

        public static int nova_state_active = 2131689651;

        public static int nova_state_expired = 2131689652;

        public static int nova_state_revoked = 2131689654;

        public static int nova_state_trial = 2131689657;

        public static int nova_state_suspended = 2131689656;

        public static int nova_state_offline = 2131689653;

        public static int nova_locked = 2131689639;

        public static int nov_home_playlist_dates_device = 2131689663;

        public static int nov_device_setup_title = 2131689549;

        public static int nov_device_unavailable = 2131689550;

        public static int nov_device_portal_steps = 2131689548;

        public static int nov_device_need_playlist = 2131689546;

        public static int nov_device_playlist_failed = 2131689547;

        public static int nov_mac_required = 2131689603;

        public static int nov_mac_conflict = 2131689602;

        public static int nov_mac_changed = 2131689601;

        public static int nov_startup_title = 2131689626;

        public static int nov_startup_wait = 2131689627;

        public static int nov_startup_login = 2131689620;

        public static int nov_startup_playlist = 2131689623;

        public static int nov_startup_device = 2131689618;

        public static int nov_startup_accounts = 2131689616;

        public static int nov_startup_source = 2131689625;

        public static int nov_startup_failed = 2131689619;

        public static int nov_startup_retry = 2131689624;

        public static int nov_startup_attempt = 2131689617;

        public static int nov_startup_percent = 2131689622;

        public static int nov_startup_need_playlist = 2131689621;

        public static int nov_stream_retrying = 2131689628;

        public static int nov_cancel = 2131689545;

        public static int nov_home_welcome = 2131689575;

        public static int nov_home_app_id_hint = 2131689552;

        public static int nov_home_library = 2131689559;

        public static int nov_home_syncing = 2131689574;

        public static int nov_home_live = 2131689561;

        public static int nov_home_live_hint = 2131689562;

        public static int nov_home_movies = 2131689563;

        public static int nov_home_movies_hint = 2131689564;

        public static int nov_home_series = 2131689569;

        public static int nov_home_series_hint = 2131689570;

        public static int nov_search = 2131689604;

        public static int nov_home_favorites = 2131689555;

        public static int nov_home_favorites_hint = 2131689556;

        public static int nov_home_history = 2131689557;

        public static int nov_home_history_hint = 2131689558;

        public static int nov_home_settings = 2131689571;

        public static int nov_home_settings_hint = 2131689572;

        public static int nov_back_home = 2131689544;

        public static int nov_live_categories = 2131689577;

        public static int nov_live_channels = 2131689578;

        public static int nov_live_now = 2131689589;

        public static int nov_live_next = 2131689586;

        public static int nov_live_playing = 2131689590;

        public static int nov_live_connecting = 2131689581;

        public static int nov_live_clear = 2131689579;

        public static int nov_live_retry = 2131689595;

        public static int nov_live_empty = 2131689582;

        public static int nov_live_error = 2131689583;

        public static int nov_live_programme_loading = 2131689591;

        public static int nov_live_no_programme = 2131689587;

        public static int nov_live_sort = 2131689600;

        public static int nov_sort_source = 2131689614;

        public static int nov_sort_natural = 2131689613;

        public static int nov_sort_az = 2131689612;

        public static int nov_sort_za = 2131689615;

        public static int nov_live_fullscreen = 2131689584;

        public static int nov_live_hint = 2131689585;

        public static int nov_live_click_hint = 2131689580;

        public static int nov_home_exit = 2131689553;

        public static int nov_live_recent = 2131689592;

        public static int nov_live_all = 2131689576;

        public static int nov_live_show_results = 2131689599;

        public static int nov_live_search = 2131689596;

        public static int nov_live_search_hint = 2131689597;

        public static int nov_live_result_count = 2131689593;

        public static int nov_live_searching = 2131689598;

        public static int nov_live_no_results = 2131689588;

        public static int nov_live_result_limit = 2131689594;

        public static int nov_home_playlist_details = 2131689566;

        public static int nov_home_app_expiry = 2131689551;

        public static int nov_home_playlist_expiry = 2131689567;

        public static int nov_home_lifetime = 2131689560;

        public static int nov_home_not_supplied = 2131689565;

        public static int nov_home_expiry_note = 2131689554;

        public static int nov_home_subtitle = 2131689573;

        public static int nov_home_remote = 2131689568;

        public static int nov_settings_back = 2131689607;

        public static int nov_settings_playlists = 2131689611;

        public static int nov_settings_playback = 2131689610;

        public static int nov_settings_audio = 2131689606;

        public static int nov_settings_language = 2131689608;

        public static int nov_settings_parental = 2131689609;

        public static int nov_settings_about = 2131689605;

        private string() {
        }
    }
}
