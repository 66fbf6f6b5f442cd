package com.renvivex.studystation.library.sharedlogin;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int sharedlogin_app_icon_bg = 2131165289;
        public static final int sharedlogin_app_icon_bg_alpha = 2131165290;
        public static final int sharedlogin_bg_agree_button = 2131165291;
        public static final int sharedlogin_bg_disagree_button = 2131165292;
        public static final int sharedlogin_ic_loading = 2131165293;
        public static final int sharedlogin_ic_loading_bg = 2131165294;

        private drawable() {
        }
    }

    public static final class id {
        public static final int appIconView = 2131230796;
        public static final int layoutContainer = 2131230903;
        public static final int layoutLoading = 2131230904;
        public static final int textViewAgree = 2131231017;
        public static final int textViewDisagree = 2131231018;
        public static final int textViewName = 2131231019;

        private id() {
        }
    }

    public static final class layout {
        public static final int sharedlogin_activity_login = 2131427368;

        private layout() {
        }
    }

    public static final class string {
        public static final int shared_login_permission_tips = 2131689512;

        private string() {
        }
    }

    public static final class style {
        public static final int sharedlogin_DialogStyle = 2131755366;

        private style() {
        }
    }
}
