package com.draravio.wifitethering;

public final class R
{

    private R()
    {
        // private constructor to prevent instantiation
    }

    public static final class dimen
    {

        private dimen()
        {
            // private constructor to prevent instantiation
        }

        public final static int activity_horizontal_margin = 2130771968;
        public final static int activity_vertical_margin = 2130771969;
    }

    public static final class drawable
    {

        private drawable()
        {
            // private constructor to prevent instantiation
        }

        public static final int ic_grade = 2130837504;
        public static final int ic_launcher_both = 2130837505;
        public static final int ic_launcher_green = 2130837506;
        public static final int ic_launcher_red = 2130837507;
        public static final int ic_translate = 2130837508;
    }

    public static final class id
    {

        private id()
        {
            // private constructor to prevent instantiation
        }

        public static final int action_settings = 2130903040;
    }

    public static final class layout
    {

        private layout()
        {
            // private constructor to prevent instantiation
        }

        public static final int activity_main = 2130968576;
    }

    public static final class menu
    {

        private menu()
        {
            // private constructor to prevent instantiation
        }

        public static final int menu_main = 2131034112;
    }

    public static final class mipmap
    {

        private mipmap()
        {
            // private constructor to prevent instantiation
        }

        public static final int ic_launcher = 2131099648;
    }

    public static final class string
    {

        private string()
        {
            // private constructor to prevent instantiation
        }

        public static final int action_settings = 2131165184;
        public static final int addShortcut_button = 2131165185;
        public static final int addShortcut_dialog_body = 2131165186;
        public static final int addShortcut_dialog_head = 2131165187;
        public static final int app_name = 2131165188;
        public static final int billing_currently_not_available = 2131165189;
        public static final int billing_not_supported = 2131165190;
        public static final int cancel = 2131165191;
        public static final int dialog_body = 2131165192;
        public static final int dialog_head = 2131165193;
        public static final int donate_app = 2131165194;
        public static final int donate_dialog_body = 2131165195;
        public static final int donate_dialog_head = 2131165196;
        public static final int done = 2131165197;
        public static final int dynamicShortcut = 2131165198;
        public static final int email_translate_subject = 2131165199;
        public static final int error = 2131165200;
        public static final int error_already_owned = 2131165201;
        public static final int facebook_app_id = 2131165202;
        public static final int hotspotDisabledNotification = 2131165203;
        public static final int hotspotEnabledNotification = 2131165204;
        public static final int info = 2131165205;
        public static final int installedDialog_body = 2131165206;
        public static final int installedDialog_head = 2131165207;
        public static final int later = 2131165208;
        public static final int mandelbrot_email = 2131165209;
        public static final int no_email_client = 2131165210;
        public static final int ok = 2131165211;
        public static final int playStoreUrl = 2131165212;
        public static final int rate_app = 2131165213;
        public static final int selection_body = 2131165214;
        public static final int selection_head = 2131165215;
        public static final int send_email = 2131165216;
        public static final int shareLink = 2131165217;
        public static final int share_app = 2131165218;
        public static final int smiley_sure = 2131165219;
        public static final int store_long = 2131165220;
        public static final int store_short = 2131165221;
        public static final int store_title = 2131165222;
        public static final int translate = 2131165223;
        public static final int translate_body = 2131165224;
        public static final int translate_head = 2131165225;
    }

    public static final class style
    {

        private style()
        {
            // private constructor to prevent instantiation
        }

        public static final int Theme_Transparent = 2131230720;
    }

    public static final class xml
    {

        private xml()
        {
            // private constructor to prevent instantiation
        }

        public static final int shortcuts = 2131296256;
    }
}
