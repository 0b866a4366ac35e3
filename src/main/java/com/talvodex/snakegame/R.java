package com.talvodex.snakegame;

public final class R {
    private R() {}

    public static final class string {
        public static int com_crashlytics_android_build_id = 2131689535;
        public static int com_google_firebase_crashlytics_unity_version = 2131689536;
        public static int default_android_client_id = 2131689582;
        public static int default_web_client_id = 2131689583;
        public static int gcm_defaultSenderId = 2131689618;
        public static int google_api_key = 2131689619;
        public static int google_app_id = 2131689620;
        public static int google_crash_reporting_api_key = 2131689621;
        public static int google_storage_bucket = 2131689622;
        public static int project_id = 2131689707;

        private string() {}
    }
}
