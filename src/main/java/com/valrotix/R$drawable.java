package com.valrotix;

/**
 * Drawable ids. The 0x7f02 prefix marks the drawable type, and the low half counts entries in name
 * order from 0x0000. The 34 entries run up to 0x0021, so a new drawable shifts every id that sorts
 * after it.
 */
public final class R$drawable {
        public static final int arrow=0x7f020000;
        public static final int btn_check_buttonless_off=0x7f020001;
        public static final int btn_check_buttonless_on=0x7f020002;
        public static final int btn_code_lock_default_holo=0x7f020003;
        public static final int btn_code_lock_touched_holo=0x7f020004;
        public static final int btn_star_big_on=0x7f020005;
        public static final int button_done=0x7f020006;
        public static final int copiabtn_check_buttonless_off=0x7f020007;
        public static final int copiabtn_check_buttonless_on=0x7f020008;
        public static final int create_contact=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int ic_launcher0=0x7f02000b;
        public static final int ic_menu_delete=0x7f02000c;
        public static final int ic_mini=0x7f02000d;
        public static final int indicator_code_lock_drag_direction_red_up=0x7f02000e;
        public static final int indicator_code_lock_point_area_default_holo=0x7f02000f;
        public static final int indicator_code_lock_point_area_default_holo_old=0x7f020010;
        public static final int indicator_code_lock_point_area_green_holo=0x7f020011;
        public static final int indicator_code_lock_point_area_green_holo_old=0x7f020012;
        public static final int indicator_code_lock_point_area_red_holo=0x7f020013;
        public static final int lock=0x7f020014;
        public static final int lock_o=0x7f020015;
        public static final int overlaymask=0x7f020016;
        public static final int overlaymask2=0x7f020017;
        public static final int plus=0x7f020018;
        public static final int stat_notify_email_generic=0x7f020019;
        public static final int stat_notify_missed_call=0x7f02001a;
        /**
         * Names sort as strings, so stat_sys_battery_100 (0x7f02001b) comes before
         * stat_sys_battery_15 (0x7f02001c).
         */
        public static final int stat_sys_battery_100=0x7f02001b;
        public static final int stat_sys_battery_15=0x7f02001c;
        public static final int stat_sys_battery_28=0x7f02001d;
        public static final int stat_sys_battery_43=0x7f02001e;
        public static final int stat_sys_battery_57=0x7f02001f;
        public static final int stat_sys_battery_71=0x7f020020;
        public static final int stat_sys_battery_85=0x7f020021;
}
