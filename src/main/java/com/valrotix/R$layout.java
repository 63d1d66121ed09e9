package com.valrotix;

/**
 * Layout ids, 19 entries numbered from 0x7f030000 to 0x7f030012 in name order, arrow first and
 * star last.
 */
public final class R$layout {
        public static final int arrow=0x7f030000;
        public static final int empty_list=0x7f030001;
        public static final int empty_view=0x7f030002;
        public static final int emptylayout=0x7f030003;
        public static final int fdk_nulactivity=0x7f030004;
        public static final int fdk_patactivity=0x7f030005;
        public static final int fdk_pwdactivity=0x7f030006;
        public static final int fdk_recactivity=0x7f030007;
        public static final int fdk_recactivity2=0x7f030008;
        public static final int fdk_trainactivity=0x7f030009;
        public static final int item_a=0x7f03000a;
        public static final int item_a2=0x7f03000b;
        public static final int list_a=0x7f03000c;
        public static final int main=0x7f03000d;
        public static final int menuls=0x7f03000e;
        public static final int passwd_dlg=0x7f03000f;
        public static final int passwdpin_dlg=0x7f030010;
        public static final int prefsmain=0x7f030011;
        public static final int star=0x7f030012;
}
