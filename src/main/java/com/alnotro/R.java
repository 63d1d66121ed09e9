package com.alnotro;

public final class R {

	public R() {
	}

	public static final class drawable {
		public static final int btn_check_buttonless_off = 0x7f020001;
		public static final int btn_check_buttonless_on = 0x7f020002;
		public static final int btn_code_lock_default_holo = 2130837507;
		public static final int btn_code_lock_touched_holo = 2130837508;
		public static final int button_done = 2130837510;
		public static final int copiabtn_check_buttonless_off = 2130837511;
		public static final int copiabtn_check_buttonless_on = 2130837512;
		public static final int create_contact = 2130837513;
		public static final int ic_menu_delete = 2130837516;
		public static final int indicator_code_lock_drag_direction_red_up = 2130837518;
		public static final int indicator_code_lock_point_area_default_holo = 2130837519;
		public static final int indicator_code_lock_point_area_default_holo_old = 2130837520;
		public static final int indicator_code_lock_point_area_green_holo = 2130837521;
		public static final int indicator_code_lock_point_area_green_holo_old = 2130837522;
		public static final int indicator_code_lock_point_area_red_holo = 2130837523;
		public static final int overlaymask = 2130837526;
		public static final int overlaymask2 = 2130837527;
		public static final int plus = 2130837528;
		public static final int stat_notify_email_generic = 2130837529;
		public static final int stat_notify_missed_call = 2130837530;
		public static final int stat_sys_battery_100 = 2130837531;
		public static final int stat_sys_battery_15 = 2130837532;
		public static final int stat_sys_battery_28 = 2130837533;
		public static final int stat_sys_battery_43 = 2130837534;
		public static final int stat_sys_battery_57 = 2130837535;
		public static final int stat_sys_battery_71 = 2130837536;
		public static final int stat_sys_battery_85 = 2130837537;
	}

	public static final class id {
		public static final int buttonDoneTrain = 2131296280;
		public static final int buttonEnterPasswd = 2131296268;
		public static final int buttonPass = 2131296264;
		public static final int buttonResetTrain = 2131296279;
		public static final int buttonTrain = 2131296278;
		public static final int editTextPass = 2131296263;
		public static final int emergencycall = 2131296284;
		public static final int facePreviewR = 2131296266;
		public static final int facePreviewT = 2131296277;
		public static final int iconUnlockApp = 2131296270;
		public static final int imageViewBat = 2131296274;
		public static final int imageViewCall = 2131296275;
		public static final int layoutButtons = 2131296267;
		public static final int layoutPat2 = 2131296259;
		public static final int layoutProot = 2131296258;
		public static final int layoutRec = 2131296265;
		public static final int layoutTrain = 2131296276;
		public static final int linearLayout1 = 2131296256;
		public static final int linearLayoutAppicon = 2131296269;
		public static final int lockPattern = 2131296261;
		public static final int lockscreenIconsLayout = 2131296272;
		public static final int textTime33 = 2131296273;
		public static final int textUnlockApp = 2131296271;
		public static final int textView1 = 2131296260;
		public static final int textViewPass = 2131296262;
	}

	public static final class layout {
		public static final int fdk_nulactivity = 2130903044;
		public static final int fdk_patactivity = 2130903045;
		public static final int fdk_pwdactivity = 2130903046;
		public static final int fdk_recactivity = 2130903047;
		public static final int fdk_recactivity2 = 2130903048;
		public static final int fdk_trainactivity = 2130903049;
		public static final int menuls = 2130903054;
	}

	public static final class string {
		public static final int AddFace = 2131099687;
		public static final int Done = 2131099689;
		public static final int EmergencyCall = 2131099686;
		public static final int Enter = 2131099685;
		public static final int EnterPass = 2131099684;
		public static final int EnterPattern = 2131099683;
		public static final int EraseAll = 2131099688;
		public static final int Error = 2131099681;
		public static final int FA_FailedOpenCamera = 2131099652;
		public static final int FRA_UnlockPIN = 2131099655;
		public static final int FRA_UnlockPass = 2131099654;
		public static final int FRA_UnlockPatt = 2131099653;
		public static final int FTA_AskDiscardChanges = 2131099669;
		public static final int FTA_Continue = 2131099664;
		public static final int FTA_ContinueTrain = 2131099670;
		public static final int FTA_Discard1 = 2131099667;
		public static final int FTA_Discard2 = 2131099668;
		public static final int FTA_DiscardChanges = 2131099671;
		public static final int FTA_NotDoneDlg = 2131099662;
		public static final int FTA_Processing = 2131099657;
		public static final int FTA_SeeTipsFAQ = 2131099666;
		public static final int FTA_ShowAd = 2131099672;
		public static final int FTA_TipsDlg = 2131099658;
		public static final int FTA_TooManyDlg = 2131099665;
		public static final int FTA_TrainIncomp = 2131099663;
		public static final int FTA_TrainingTips = 2131099659;
		public static final int FTA_UnsupportedDlg = 2131099660;
		public static final int FTA_UnsupportedHard = 2131099661;
		public static final int FVB_LowLight = 2131099691;
		public static final int FVB_NotDet = 2131099677;
		public static final int FVB_TooClose = 2131099678;
		public static final int FVB_TrainingImages = 2131099676;
		public static final int FV_NotRec = 2131099674;
		public static final int FV_Recognized = 2131099675;
		public static final int FV_Welcome = 2131099673;
		public static final int OK = 2131099656;
		public static final int PA_EnterPIN = 2131099682;
		public static final int PA_WrongPIN = 2131099679;
		public static final int PA_WrongPass = 2131099680;
		public static final int StillLocking = 2131099690;
		public static final int lockscreen_access_pattern_cell_added = 2131099650;
		public static final int lockscreen_access_pattern_cleared = 2131099649;
		public static final int lockscreen_access_pattern_detected = 2131099651;
		public static final int lockscreen_access_pattern_start = 2131099648;
	}

	public static final class style {
		public static final int TransLS = 2131165184;
	}
}
