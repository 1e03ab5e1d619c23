package com.jaldenix.app;

public final class R {
  private R() {}

  public static final class color {
    public static int black_background = 0x7f050002;

    public static int ic_launcher_background = 0x7f050014;

    public static int on_surface = 0x7f050017;

    public static int orange_dark = 0x7f050018;

    public static int orange_light = 0x7f050019;

    public static int orange_primary = 0x7f05001a;

    public static int surface_dark = 0x7f05001b;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f07001b;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0b0000;

    public static int ic_launcher_round = 0x7f0b0001;

    private mipmap() {}
  }

  public static final class string {
    public static int about_app_desc = 0x7f0d0000;

    public static int about_dev_name = 0x7f0d0001;

    public static int about_developer = 0x7f0d0002;

    public static int about_team = 0x7f0d0003;

    public static int about_team_name = 0x7f0d0004;

    public static int about_title = 0x7f0d0005;

    public static int app_name = 0x7f0d0009;

    public static int cancel = 0x7f0d0011;

    public static int close = 0x7f0d0012;

    public static int dashboard_break_time = 0x7f0d0028;

    public static int dashboard_completed = 0x7f0d0029;

    public static int dashboard_current_session = 0x7f0d002a;

    public static int dashboard_daily_progress = 0x7f0d002b;

    public static int dashboard_level = 0x7f0d002c;

    public static int dashboard_next_up = 0x7f0d002d;

    public static int dashboard_no_session = 0x7f0d002e;

    public static int dashboard_not_ready = 0x7f0d002f;

    public static int dashboard_not_time_yet = 0x7f0d0030;

    public static int dashboard_points = 0x7f0d0031;

    public static int dashboard_start_session = 0x7f0d0032;

    public static int dashboard_streak = 0x7f0d0033;

    public static int dashboard_study_time = 0x7f0d0034;

    public static int dashboard_title = 0x7f0d0035;

    public static int dashboard_today_schedule = 0x7f0d0036;

    public static int default_web_client_id = 0x7f0d0039;

    public static int delete = 0x7f0d003a;

    public static int edit = 0x7f0d003c;

    public static int error_empty_field = 0x7f0d003d;

    public static int error_generic = 0x7f0d003e;

    public static int error_invalid_time = 0x7f0d003f;

    public static int error_no_subjects = 0x7f0d0040;

    public static int focus_break = 0x7f0d0044;

    public static int focus_cancel = 0x7f0d0045;

    public static int focus_cancel_confirm = 0x7f0d0046;

    public static int focus_continue = 0x7f0d0047;

    public static int focus_done = 0x7f0d0048;

    public static int focus_great_job = 0x7f0d0049;

    public static int focus_no = 0x7f0d004a;

    public static int focus_pause = 0x7f0d004b;

    public static int focus_remaining = 0x7f0d004c;

    public static int focus_resume = 0x7f0d004d;

    public static int focus_session_complete = 0x7f0d004e;

    public static int focus_stay_focused = 0x7f0d004f;

    public static int focus_studying = 0x7f0d0050;

    public static int focus_title = 0x7f0d0051;

    public static int focus_yes = 0x7f0d0052;

    public static int gamification_applied = 0x7f0d0053;

    public static int gamification_apply = 0x7f0d0054;

    public static int gamification_badges = 0x7f0d0055;

    public static int gamification_earned_points = 0x7f0d0056;

    public static int gamification_leaderboard = 0x7f0d0057;

    public static int gamification_level = 0x7f0d0058;

    public static int gamification_level_up = 0x7f0d0059;

    public static int gamification_next_level = 0x7f0d005a;

    public static int gamification_points = 0x7f0d005b;

    public static int gamification_rank = 0x7f0d005c;

    public static int gamification_themes = 0x7f0d005d;

    public static int gamification_title = 0x7f0d005e;

    public static int gamification_unlock_at = 0x7f0d005f;

    public static int gamification_unlocked = 0x7f0d0060;

    public static int gamification_you = 0x7f0d0061;

    public static int gcm_defaultSenderId = 0x7f0d0062;

    public static int google_api_key = 0x7f0d0063;

    public static int google_app_id = 0x7f0d0064;

    public static int google_crash_reporting_api_key = 0x7f0d0065;

    public static int google_storage_bucket = 0x7f0d0066;

    public static int hours_format = 0x7f0d0067;

    public static int level_1 = 0x7f0d006a;

    public static int level_2 = 0x7f0d006b;

    public static int level_3 = 0x7f0d006c;

    public static int level_4 = 0x7f0d006d;

    public static int level_5 = 0x7f0d006e;

    public static int level_6 = 0x7f0d006f;

    public static int loading = 0x7f0d0070;

    public static int minutes_format = 0x7f0d00a9;

    public static int motivation_1 = 0x7f0d00aa;

    public static int motivation_2 = 0x7f0d00ab;

    public static int motivation_3 = 0x7f0d00ac;

    public static int motivation_4 = 0x7f0d00ad;

    public static int motivation_5 = 0x7f0d00ae;

    public static int motivation_6 = 0x7f0d00af;

    public static int motivation_7 = 0x7f0d00b0;

    public static int motivation_8 = 0x7f0d00b1;

    public static int nav_ai_chat = 0x7f0d00b2;

    public static int nav_dashboard = 0x7f0d00b3;

    public static int nav_schedule = 0x7f0d00b4;

    public static int nav_settings = 0x7f0d00b5;

    public static int nav_stats = 0x7f0d00b6;

    public static int notif_break_body = 0x7f0d00b9;

    public static int notif_break_title = 0x7f0d00ba;

    public static int notif_channel_desc = 0x7f0d00bb;

    public static int notif_channel_name = 0x7f0d00bc;

    public static int notif_reminder_body = 0x7f0d00bd;

    public static int notif_reminder_title = 0x7f0d00be;

    public static int notif_session_end_body = 0x7f0d00bf;

    public static int notif_session_end_body_simple = 0x7f0d00c0;

    public static int notif_session_end_title = 0x7f0d00c1;

    public static int notif_session_start_body = 0x7f0d00c2;

    public static int notif_session_start_title = 0x7f0d00c3;

    public static int ok = 0x7f0d00c5;

    public static int onboarding_25min = 0x7f0d00c7;

    public static int onboarding_45min = 0x7f0d00c8;

    public static int onboarding_60min = 0x7f0d00c9;

    public static int onboarding_add_subject = 0x7f0d00ca;

    public static int onboarding_ai_load = 0x7f0d00cb;

    public static int onboarding_ai_loading = 0x7f0d00cc;

    public static int onboarding_back = 0x7f0d00cd;

    public static int onboarding_difficulty = 0x7f0d00ce;

    public static int onboarding_evening = 0x7f0d00cf;

    public static int onboarding_finish = 0x7f0d00d0;

    public static int onboarding_from = 0x7f0d00d1;

    public static int onboarding_grade_hint = 0x7f0d00d2;

    public static int onboarding_grade_title = 0x7f0d00d3;

    public static int onboarding_manual_add = 0x7f0d00d4;

    public static int onboarding_morning = 0x7f0d00d5;

    public static int onboarding_next = 0x7f0d00d6;

    public static int onboarding_permissions_btn = 0x7f0d00d7;

    public static int onboarding_permissions_desc = 0x7f0d00d8;

    public static int onboarding_permissions_success = 0x7f0d00d9;

    public static int onboarding_permissions_title = 0x7f0d00da;

    public static int onboarding_remove = 0x7f0d00db;

    public static int onboarding_school_end = 0x7f0d00dc;

    public static int onboarding_school_hours = 0x7f0d00dd;

    public static int onboarding_school_hours_title = 0x7f0d00de;

    public static int onboarding_school_start = 0x7f0d00df;

    public static int onboarding_session_title = 0x7f0d00e0;

    public static int onboarding_skip = 0x7f0d00e1;

    public static int onboarding_start = 0x7f0d00e2;

    public static int onboarding_study_pref = 0x7f0d00e3;

    public static int onboarding_study_time_title = 0x7f0d00e4;

    public static int onboarding_subjects_hint = 0x7f0d00e5;

    public static int onboarding_subjects_title = 0x7f0d00e6;

    public static int onboarding_subtitle = 0x7f0d00e7;

    public static int onboarding_to = 0x7f0d00e8;

    public static int onboarding_university_note = 0x7f0d00e9;

    public static int onboarding_welcome_subtitle = 0x7f0d00ea;

    public static int onboarding_welcome_title = 0x7f0d00eb;

    public static int project_id = 0x7f0d00ec;

    public static int save = 0x7f0d00ef;

    public static int schedule_ai_success = 0x7f0d00f0;

    public static int schedule_break = 0x7f0d00f1;

    public static int schedule_empty = 0x7f0d00f2;

    public static int schedule_friday = 0x7f0d00f3;

    public static int schedule_generate = 0x7f0d00f4;

    public static int schedule_local_success = 0x7f0d00f5;

    public static int schedule_monday = 0x7f0d00f6;

    public static int schedule_not_time_yet = 0x7f0d00f7;

    public static int schedule_play = 0x7f0d00f8;

    public static int schedule_regenerate = 0x7f0d00f9;

    public static int schedule_saturday = 0x7f0d00fa;

    public static int schedule_start = 0x7f0d00fb;

    public static int schedule_study = 0x7f0d00fc;

    public static int schedule_sunday = 0x7f0d00fd;

    public static int schedule_thursday = 0x7f0d00fe;

    public static int schedule_title = 0x7f0d00ff;

    public static int schedule_tuesday = 0x7f0d0100;

    public static int schedule_wednesday = 0x7f0d0101;

    public static int settings_about = 0x7f0d0103;

    public static int settings_arabic = 0x7f0d0104;

    public static int settings_custom_focus_desc = 0x7f0d0105;

    public static int settings_custom_focus_hint = 0x7f0d0106;

    public static int settings_custom_focus_label = 0x7f0d0107;

    public static int settings_custom_focus_start = 0x7f0d0108;

    public static int settings_custom_focus_title = 0x7f0d0109;

    public static int settings_custom_focus_warning = 0x7f0d010a;

    public static int settings_dark_mode = 0x7f0d010b;

    public static int settings_edit_profile = 0x7f0d010c;

    public static int settings_english = 0x7f0d010d;

    public static int settings_language = 0x7f0d010e;

    public static int settings_notifications = 0x7f0d010f;

    public static int settings_notifications_disabled = 0x7f0d0110;

    public static int settings_notifications_enabled = 0x7f0d0111;

    public static int settings_reset_confirm = 0x7f0d0112;

    public static int settings_reset_data = 0x7f0d0113;

    public static int settings_reset_no = 0x7f0d0114;

    public static int settings_reset_yes = 0x7f0d0115;

    public static int settings_session_duration = 0x7f0d0116;

    public static int settings_title = 0x7f0d0117;

    public static int settings_version = 0x7f0d0118;

    public static int stats_all_time = 0x7f0d0119;

    public static int stats_days = 0x7f0d011a;

    public static int stats_hours = 0x7f0d011b;

    public static int stats_longest_streak = 0x7f0d011c;

    public static int stats_minutes = 0x7f0d011d;

    public static int stats_most_studied = 0x7f0d011e;

    public static int stats_no_data = 0x7f0d011f;

    public static int stats_streak = 0x7f0d0120;

    public static int stats_subject_breakdown = 0x7f0d0121;

    public static int stats_this_week = 0x7f0d0122;

    public static int stats_title = 0x7f0d0123;

    public static int stats_total_sessions = 0x7f0d0124;

    public static int stats_weekly_hours = 0x7f0d0125;

    public static int theme_cherry = 0x7f0d012a;

    public static int theme_default = 0x7f0d012b;

    public static int theme_forest = 0x7f0d012c;

    public static int theme_gold = 0x7f0d012d;

    public static int theme_ocean = 0x7f0d012e;

    public static int theme_sunset = 0x7f0d012f;

    private string() {}
  }

  public static final class style {
    public static int Theme_Jaldenix = 0x7f0e0009;

    private style() {}
  }

  public static final class xml {
    public static int locales_config = 0x7f100002;

    private xml() {}
  }
}
