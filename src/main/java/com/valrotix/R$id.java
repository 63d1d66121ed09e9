package com.valrotix;

/**
 * View ids. Numbering does not follow the listed name order: linearLayout1 is 0x7f090000 while
 * appicon is 0x7f090019, so no order can be read from position.
 */
public final class R$id {
        public static final int appicon=0x7f090019;
        public static final int appslist=0x7f09001b;
        public static final int apptitle=0x7f09001a;
        public static final int buttonDoneTrain=0x7f090018;
        public static final int buttonEnterPasswd=0x7f09000c;
        public static final int buttonPass=0x7f090008;
        public static final int buttonResetTrain=0x7f090017;
        public static final int buttonTrain=0x7f090016;
        public static final int editTextPass=0x7f090007;
        /**
         * PasswordDialogPreference looks up these two fields. Their ids are not adjacent, because
         * textView2 takes 0x7f09001f between them.
         */
        public static final int editTextPass1=0x7f09001e;
        public static final int editTextPass2=0x7f090020;
        public static final int emergencycall=0x7f09001c;
        public static final int facePreviewR=0x7f09000a;
        public static final int facePreviewT=0x7f090015;
        public static final int iconUnlockApp=0x7f09000e;
        public static final int imageView1=0x7f090001;
        public static final int imageViewBat=0x7f090012;
        public static final int imageViewCall=0x7f090013;
        public static final int layoutButtons=0x7f09000b;
        public static final int layoutPat2=0x7f090003;
        public static final int layoutProot=0x7f090002;
        public static final int layoutRec=0x7f090009;
        public static final int layoutTrain=0x7f090014;
        public static final int layout_root=0x7f09001d;
        public static final int linearLayout1=0x7f090000;
        public static final int linearLayoutAppicon=0x7f09000d;
        public static final int lockPattern=0x7f090005;
        public static final int lockscreenIconsLayout=0x7f090010;
        public static final int textTime33=0x7f090011;
        public static final int textUnlockApp=0x7f09000f;
        public static final int textView1=0x7f090004;
        public static final int textView2=0x7f09001f;
        public static final int textViewPass=0x7f090006;
}
