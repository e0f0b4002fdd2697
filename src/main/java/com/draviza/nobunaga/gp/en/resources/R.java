package com.draviza.nobunaga.gp.en.resources;

public final class R {

    private R() {}

    public static final class string {

        private string() { }

        public static final int bbg_analytic_ip = 0x7f10002f;

        public static final int bbg_game_area = 0x7f100030;

        public static final int bbg_game_channel = 0x7f100031;

        public static final int bbg_game_id = 0x7f100032;

        public static final int bbg_game_login = 0x7f100033;

        public static final int bbg_game_productId = 0x7f100034;

        public static final int bbg_game_region = 0x7f100035;

        public static final int bbg_package_id = 0x7f100049;

        public static final int bbg_server_ip = 0x7f10004d;

        public static final int com_twitter_sdk_android_CLIENT_ID = 0x7f100112;

        public static final int com_twitter_sdk_android_REDIRECT_URI = 0x7f100113;

        public static final int default_web_client_id = 0x7f100155;

        public static final int facebook_app_id = 0x7f100161;

        public static final int facebook_client_token = 0x7f100162;

        public static final int fb_login_protocol_scheme = 0x7f100166;

        public static final int game_name = 0x7f10016d;

        public static final int gcm_defaultSenderId = 0x7f10016f;

        public static final int google_api_key = 0x7f100170;

        public static final int google_app_id = 0x7f100171;

        public static final int google_crash_reporting_api_key = 0x7f100172;

        public static final int google_storage_bucket = 0x7f100173;

        public static final int project_id = 0x7f1001d7;

        public static final int store_type = 0x7f1001db;

    }

    public static final class mipmap {

        private mipmap() { }

        public static final int ic_launcher = 0x7f0d001f;

        public static final int ic_launcher_background = 0x7f0d0020;

        public static final int ic_launcher_foreground = 0x7f0d0021;

        public static final int ic_launcher_round = 0x7f0d0022;

    }
}
