package com.valrotix;

/**
 * String ids, 58 entries from 0x7f060000 to 0x7f060039. Fields are sorted by name, with uppercase
 * before lowercase, but the numbers follow a different order. For example, app_name is 0x7f06002c
 * and follows StillLocking, while OK is 0x7f060008.
 */
public final class R$string {
        public static final int AddFace=0x7f060027;
        public static final int Done=0x7f060029;
        public static final int EmergencyCall=0x7f060026;
        public static final int Enter=0x7f060025;
        public static final int EnterPass=0x7f060024;
        public static final int EnterPattern=0x7f060023;
        public static final int EraseAll=0x7f060028;
        public static final int Error=0x7f060021;
        public static final int FA_FailedOpenCamera=0x7f060004;
        /**
         * The three FRA_Unlock strings have consecutive ids, PIN 0x7f060007, Pass 0x7f060006 and
         * Patt 0x7f060005, counting down against the name order.
         */
        public static final int FRA_UnlockPIN=0x7f060007;
        public static final int FRA_UnlockPass=0x7f060006;
        public static final int FRA_UnlockPatt=0x7f060005;
        public static final int FTA_AskDiscardChanges=0x7f060015;
        public static final int FTA_Continue=0x7f060010;
        public static final int FTA_ContinueTrain=0x7f060016;
        public static final int FTA_Discard1=0x7f060013;
        public static final int FTA_Discard2=0x7f060014;
        public static final int FTA_DiscardChanges=0x7f060017;
        public static final int FTA_NotDoneDlg=0x7f06000e;
        public static final int FTA_Processing=0x7f060009;
        public static final int FTA_SeeTipsFAQ=0x7f060012;
        public static final int FTA_ShowAd=0x7f060018;
        public static final int FTA_TipsDlg=0x7f06000a;
        public static final int FTA_TooManyDlg=0x7f060011;
        public static final int FTA_TrainIncomp=0x7f06000f;
        public static final int FTA_TrainingTips=0x7f06000b;
        public static final int FTA_UnsupportedDlg=0x7f06000c;
        public static final int FTA_UnsupportedHard=0x7f06000d;
        public static final int FVB_LowLight=0x7f06002b;
        public static final int FVB_NotDet=0x7f06001d;
        public static final int FVB_TooClose=0x7f06001e;
        public static final int FVB_TrainingImages=0x7f06001c;
        public static final int FV_NotRec=0x7f06001a;
        public static final int FV_Recognized=0x7f06001b;
        public static final int FV_Welcome=0x7f060019;
        public static final int MA_UpdateDlg=0x7f060031;
        public static final int MA_UpgradeOk=0x7f060039;
        public static final int MgA_All_apps=0x7f060034;
        public static final int MgA_Down_apps=0x7f060035;
        public static final int MgA_Protected_app=0x7f060037;
        public static final int MgA_Runn_apps=0x7f060036;
        public static final int MgA_Select_the_apps=0x7f060038;
        public static final int MgA_WarnProt=0x7f060033;
        public static final int OK=0x7f060008;
        public static final int PA_EnterPIN=0x7f060022;
        public static final int PA_WrongPIN=0x7f06001f;
        public static final int PA_WrongPass=0x7f060020;
        public static final int StillLocking=0x7f06002a;
        public static final int app_name=0x7f06002c;
        public static final int loading=0x7f060032;
        /**
         * The four lockscreen_access_pattern strings hold the lowest ids, 0x7f060000 to
         * 0x7f060003, even though they sort late by name.
         */
        public static final int lockscreen_access_pattern_cell_added=0x7f060002;
        public static final int lockscreen_access_pattern_cleared=0x7f060001;
        public static final int lockscreen_access_pattern_detected=0x7f060003;
        public static final int lockscreen_access_pattern_start=0x7f060000;
        public static final int service_label=0x7f06002f;
        public static final int service_started=0x7f06002d;
        public static final int service_stopped=0x7f06002e;
        public static final int translated=0x7f060030;
}
