package com.galdetix.android.grgbuilder.plugin;

public final class R {
    private R() {}

    public static final class Array {
        private Array() {}

        public static int grid_dimen_labels = 2130837504;

        public static int grid_dimen_values = 2130837505;

        public static int page_size = 2130837506;

        public static int scale_presets = 2130837507;

        public static int scale_unit_labels = 2130837508;
    }

    public static final class Attr {
        private Attr() {}

        public static int alpha = 2130903083;
    }

    public static final class Color {
        private Color() {}

        public static int black_overlay = 2131034143;

        public static int blue = 2131034144;

        public static int dark_gray = 2131034153;

        public static int darker_gray = 2131034154;

        public static int gray = 2131034163;

        public static int gray_50 = 2131034164;

        public static int gray_76 = 2131034165;

        public static int green = 2131034166;

        public static int led_green = 2131034169;

        public static int led_light_gray = 2131034170;

        public static int led_orange = 2131034171;

        public static int led_red = 2131034172;

        public static int led_yellow = 2131034173;

        public static int light_blue = 2131034174;

        public static int light_blue_gray = 2131034175;

        public static int light_gray = 2131034176;

        public static int off_white = 2131034189;

        public static int preset_disabled = 2131034190;

        public static int preset_subtitle = 2131034191;

        public static int preset_title_selected = 2131034192;

        public static int selectedListItem = 2131034207;

        public static int white = 2131034216;

        public static int yellow = 2131034217;
    }

    public static final class Dimen {
        private Dimen() {}

        public static int auto_margin = 2131099729;

        public static int auto_space = 2131099730;

        public static int auto_space_big = 2131099731;

        public static int auto_space_large = 2131099732;

        public static int auto_space_mid = 2131099733;

        public static int draper_font = 2131099736;

        public static int draper_small_font = 2131099737;

        public static int draper_title_font = 2131099738;

        public static int draper_toolbar_font = 2131099739;

        public static int draper_verylarge_font = 2131099740;

        public static int fontSize = 2131099744;

        public static int jmDetailsFontSize = 2131099755;

        public static int labelFontSize = 2131099756;

        public static int nineline_line_height = 2131099757;

        public static int scroll_margin = 2131099758;

        public static int smallFont = 2131099759;

        public static int smallerFontSize = 2131099760;

        public static int spinnerFontSize = 2131099761;

        public static int spinnerPaddingRight = 2131099762;
    }

    public static final class Drawable {
        private Drawable() {}

        public static int btn_gray = 2131165267;

        public static int camera = 2131165272;

        public static int color_rectangle = 2131165273;

        public static int delete = 2131165274;

        public static int export = 2131165275;

        public static int horizontal_divider = 2131165276;

        public static int ic_close = 2131165277;

        public static int ic_grid = 2131165278;

        public static int ic_grid_place = 2131165279;

        public static int ic_launcher = 2131165280;

        public static int ic_launcher_atak = 2131165281;

        public static int ic_menu_settings = 2131165282;

        public static int label_icon = 2131165283;

        public static int new_dark_button_bg = 2131165284;

        public static int new_dark_button_disabled = 2131165285;

        public static int new_dark_button_selected = 2131165286;

        public static int pointlist_not_visible = 2131165287;

        public static int pointlist_visible = 2131165288;
    }

    public static final class Id {
        private Id() {}

        public static int append_file = 2131230757;

        public static int append_pdf = 2131230758;

        public static int auto_import_grg = 2131230764;

        public static int cleanup = 2131230786;

        public static int close = 2131230788;

        public static int compass_color = 2131230791;

        public static int compass_left = 2131230792;

        public static int compass_right = 2131230793;

        public static int compass_type_full = 2131230794;

        public static int compass_type_truemag = 2131230795;

        public static int create_multiple_images = 2131230801;

        public static int cross_alpha = 2131230802;

        public static int cross_color = 2131230803;

        public static int cross_size = 2131230804;

        public static int cross_size_label = 2131230805;

        public static int customGrid = 2131230808;

        public static int customGridX = 2131230809;

        public static int customGridY = 2131230810;

        public static int customPageSize = 2131230811;

        public static int customPageSizeX = 2131230812;

        public static int customPageSizeY = 2131230813;

        public static int datum_notification = 2131230815;

        public static int drop_grid = 2131230836;

        public static int drop_labels = 2131230837;

        public static int edit_compass = 2131230842;

        public static int edit_cross = 2131230843;

        public static int edit_grid = 2131230844;

        public static int edit_info = 2131230845;

        public static int edit_info_class = 2131230846;

        public static int edit_info_class_color = 2131230847;

        public static int edit_info_cross = 2131230848;

        public static int edit_info_date = 2131230849;

        public static int edit_info_date_color = 2131230850;

        public static int edit_info_location = 2131230851;

        public static int edit_info_location_color = 2131230852;

        public static int edit_info_style = 2131230853;

        public static int edit_info_talign = 2131230854;

        public static int edit_info_talign_center = 2131230855;

        public static int edit_info_talign_left = 2131230856;

        public static int edit_info_talign_right = 2131230857;

        public static int edit_info_title = 2131230858;

        public static int edit_info_title_color = 2131230859;

        public static int edit_map_scale = 2131230860;

        public static int edit_map_scale_segs = 2131230861;

        public static int edit_map_scale_segs_unit = 2131230862;

        public static int edit_map_scale_unit = 2131230863;

        public static int edit_point_list = 2131230864;

        public static int edit_ptlist_talign = 2131230865;

        public static int edit_ptlist_talign_center = 2131230866;

        public static int edit_ptlist_talign_left = 2131230867;

        public static int edit_ptlist_talign_right = 2131230868;

        public static int edit_ptlist_title_color = 2131230869;

        public static int edit_scale = 2131230871;

        public static int flatten_map_items = 2131230875;

        public static int geospatial_pdf = 2131230878;

        public static int grid_additional_labels = 2131230882;

        public static int grid_alpha = 2131230883;

        public static int grid_color = 2131230884;

        public static int grid_custom_extents = 2131230885;

        public static int grid_dimension_spinner = 2131230886;

        public static int grid_nad83_datum = 2131230887;

        public static int grid_scale_100k = 2131230888;

        public static int grid_scale_250k = 2131230889;

        public static int grid_scale_50k = 2131230890;

        public static int grid_scale_portrait = 2131230891;

        public static int grid_scale_variable = 2131230892;

        public static int grid_show_labels = 2131230893;

        public static int grid_spacing = 2131230894;

        public static int grid_units = 2131230895;

        public static int grid_wgs84_datum = 2131230896;

        public static int hide_image = 2131230900;

        public static int icon_image = 2131230906;

        public static int image_dlg_bitmap = 2131230911;

        public static int image_dlg_container = 2131230912;

        public static int image_dlg_loader = 2131230913;

        public static int image_dlg_title = 2131230914;

        public static int img_capture = 2131230915;

        public static int info_style_banner = 2131230918;

        public static int info_style_box = 2131230919;

        public static int infobanner_bottom = 2131230920;

        public static int infobanner_top = 2131230921;

        public static int infobox_banner_pos = 2131230922;

        public static int infobox_bl = 2131230923;

        public static int infobox_box_pos = 2131230924;

        public static int infobox_br = 2131230925;

        public static int infobox_tl = 2131230926;

        public static int infobox_tr = 2131230927;

        public static int label_style = 2131230933;

        public static int label_style_abc123 = 2131230934;

        public static int label_style_both = 2131230935;

        public static int label_style_mgrs = 2131230936;

        public static int layout_grid_spacing = 2131230938;

        public static int layout_label_options = 2131230939;

        public static int layout_line_weight = 2131230940;

        public static int linearLayout7 = 2131230944;

        public static int ll_icon_name = 2131230947;

        public static int multi_page_pdf = 2131230953;

        public static int page_size_spinner = 2131230967;

        public static int pointListView = 2131230974;

        public static int point_list_BL = 2131230975;

        public static int point_list_BR = 2131230976;

        public static int point_list_TL = 2131230977;

        public static int point_list_TR = 2131230978;

        public static int point_list_banner = 2131230979;

        public static int preset_scale_layout = 2131230983;

        public static int res_group = 2131230990;

        public static int res_high = 2131230991;

        public static int res_low = 2131230992;

        public static int rg_grid_datum = 2131230994;

        public static int rg_grid_scale = 2131230995;

        public static int row_info_style = 2131230997;

        public static int save_jpeg = 2131230998;

        public static int save_json = 2131230999;

        public static int save_kmz = 2131231000;

        public static int save_pdf = 2131231001;

        public static int scale_preset_spinner = 2131231003;

        public static int scale_type = 2131231004;

        public static int scale_type_cell_range = 2131231005;

        public static int scale_type_map_range = 2131231006;

        public static int scale_unit_spinner = 2131231007;

        public static int scaled_printable_map = 2131231008;

        public static int settings = 2131231024;

        public static int show_compass = 2131231031;

        public static int show_cross = 2131231032;

        public static int show_grid = 2131231033;

        public static int show_image = 2131231034;

        public static int show_imagery = 2131231035;

        public static int show_info = 2131231036;

        public static int show_point_list = 2131231037;

        public static int show_scale_bar = 2131231038;

        public static int show_version = 2131231039;

        public static int spacing_seek_layout = 2131231044;

        public static int spacing_seekbar = 2131231045;

        public static int spacing_text = 2131231046;

        public static int spacing_units = 2131231047;

        public static int spinnerTarget = 2131231048;

        public static int sv_custom_options = 2131231068;

        public static int textView2 = 2131231072;

        public static int theme_dark = 2131231073;

        public static int theme_light = 2131231074;

        public static int tvName = 2131231084;

        public static int visibility_control = 2131231096;

        public static int viz_cap_font_size = 2131231098;

        public static int viz_cap_icon_size = 2131231099;

        public static int viz_cap_label_size = 2131231100;

        public static int viz_cap_line_weight = 2131231101;
    }

    public static final class Layout {
        private Layout() {}

        public static int cross_edit_dialog = 2131427356;

        public static int grg_capture_edit_compass = 2131427357;

        public static int grg_capture_edit_info = 2131427358;

        public static int grg_capture_edit_mapscale = 2131427359;

        public static int grg_capture_edit_pointlist = 2131427360;

        public static int grg_capture_pp_dialog = 2131427361;

        public static int grg_capture_settings_dialog = 2131427362;

        public static int grg_capture_toolbar = 2131427363;

        public static int grg_custom_grid_spacing = 2131427364;

        public static int grg_pointlist_row = 2131427365;

        public static int grg_save_dialog = 2131427366;

        public static int grg_set_grid_spacing = 2131427367;

        public static int grid_edit_dialog = 2131427368;

        public static int simple_spinner_dropdown_item = 2131427372;

        public static int spinner_text_view = 2131427373;
    }

    public static final class String {
        private String() {}

        public static int _10 = 2131492864;

        public static int abc123 = 2131492865;

        public static int add_hidden_point_list_item = 2131492893;

        public static int additional_labels = 2131492894;

        public static int additional_permissions = 2131492895;

        public static int app_desc = 2131492897;

        public static int app_name = 2131492898;

        public static int append_file_prompt = 2131492899;

        public static int append_save_failure = 2131492900;

        public static int append_to_pdf = 2131492901;

        public static int auto_import_grg = 2131492902;

        public static int bad_things = 2131492903;

        public static int banner = 2131492904;

        public static int begin_capture_msg = 2131492905;

        public static int both = 2131492906;

        public static int bottom = 2131492907;

        public static int bottom_left = 2131492908;

        public static int bottom_right = 2131492909;

        public static int box = 2131492910;

        public static int cancel = 2131492911;

        public static int cap_format = 2131492912;

        public static int cap_quality = 2131492913;

        public static int cap_resolution = 2131492914;

        public static int capture_settings = 2131492915;

        public static int cell_range = 2131492916;

        public static int center = 2131492917;

        public static int classification = 2131492918;

        public static int color = 2131492919;

        public static int compass = 2131492920;

        public static int compass_color = 2131492921;

        public static int confirm = 2131492922;

        public static int confirm_clear = 2131492923;

        public static int confirm_clear_msg = 2131492924;

        public static int cross_color = 2131492925;

        public static int crosshair = 2131492926;

        public static int dark = 2131492927;

        public static int date = 2131492928;

        public static int default_string = 2131492929;

        public static int default_title = 2131492930;

        public static int deg_north = 2131492931;

        public static int done = 2131492932;

        public static int drop_grid = 2131492933;

        public static int edit_compass = 2131492934;

        public static int edit_compass_fail = 2131492935;

        public static int edit_cross = 2131492936;

        public static int edit_cross_fail = 2131492937;

        public static int edit_grid = 2131492938;

        public static int edit_grid_fail = 2131492939;

        public static int edit_info = 2131492940;

        public static int edit_info_fail = 2131492941;

        public static int edit_scale_bar = 2131492942;

        public static int edit_scale_bar_fail = 2131492943;

        public static int extend_grid_button = 2131492944;

        public static int file_system_access_changes = 2131492945;

        public static int flatten_map_items = 2131492946;

        public static int font_size = 2131492947;

        public static int full = 2131492948;

        public static int geospatial_option = 2131492949;

        public static int grg_settings = 2131492950;

        public static int grgs_detected_msg = 2131492951;

        public static int grgs_detected_title = 2131492952;

        public static int grid_color = 2131492953;

        public static int grid_custom_spacing_title = 2131492954;

        public static int grid_fail = 2131492955;

        public static int grid_no_selection = 2131492956;

        public static int grid_spacing_10 = 2131492957;

        public static int grid_spacing_100 = 2131492958;

        public static int grid_spacing_150 = 2131492959;

        public static int grid_spacing_5 = 2131492960;

        public static int grid_spacing_50 = 2131492961;

        public static int grid_spacing_custom = 2131492962;

        public static int grid_spacing_custom_selected = 2131492963;

        public static int grid_spacing_title = 2131492964;

        public static int grid_spacing_value_high = 2131492965;

        public static int grid_spacing_value_low = 2131492966;

        public static int grid_too_large = 2131492967;

        public static int grid_too_small = 2131492968;

        public static int grid_too_thin = 2131492969;

        public static int grid_tool1 = 2131492970;

        public static int grid_tool2 = 2131492971;

        public static int height = 2131492972;

        public static int hide = 2131492973;

        public static int high = 2131492974;

        public static int i_understand = 2131492975;

        public static int icon_size = 2131492976;

        public static int ignore = 2131492977;

        public static int image_only_success = 2131492978;

        public static int imgcap_cancel_msg = 2131492979;

        public static int imgcap_processing_msg = 2131492980;

        public static int increment_by = 2131492981;

        public static int info_box = 2131492982;

        public static int invalid_capture_area = 2131492983;

        public static int invalid_datum = 2131492984;

        public static int invalid_scale_fail = 2131492985;

        public static int invalid_scale_zero_fail = 2131492986;

        public static int item_cleanup = 2131492987;

        public static int item_cleanup_msg = 2131492988;

        public static int item_cleanup_none = 2131492989;

        public static int jpeg = 2131492990;

        public static int jpg_success = 2131492991;

        public static int label_color = 2131492992;

        public static int label_color2 = 2131492993;

        public static int label_settings = 2131492994;

        public static int label_size = 2131492995;

        public static int label_style = 2131492996;

        public static int label_unit_of_measure = 2131492997;

        public static int labels = 2131492998;

        public static int labels_tool_prompt1 = 2131492999;

        public static int left = 2131493000;

        public static int light = 2131493001;

        public static int line_weight = 2131493002;

        public static int loading_image = 2131493003;

        public static int location = 2131493004;

        public static int low = 2131493005;

        public static int map_imagery = 2131493006;

        public static int map_range = 2131493007;

        public static int map_scale = 2131493008;

        public static int max_point_list_items_reached = 2131493009;

        public static int mgrs = 2131493010;

        public static int multi_grid_button = 2131493011;

        public static int multi_grid_zone_summary = 2131493012;

        public static int multi_grid_zone_title = 2131493013;

        public static int multiple_images_option = 2131493014;

        public static int nad83_datum = 2131493015;

        public static int nad83_toolbar_notification = 2131493016;

        public static int no = 2131493017;

        public static int ok = 2131493018;

        public static int output_title = 2131493019;

        public static int overall_scale_zero_fail = 2131493020;

        public static int page_no_selection = 2131493021;

        public static int page_size = 2131493022;

        public static int pdf_fail = 2131493023;

        public static int pdf_success = 2131493024;

        public static int permission_warning = 2131493025;

        public static int permit_manually = 2131493026;

        public static int png = 2131493027;

        public static int point_list_empty = 2131493028;

        public static int point_list_fail = 2131493029;

        public static int point_list_label = 2131493030;

        public static int point_list_text_color = 2131493031;

        public static int processing_image = 2131493032;

        public static int redo = 2131493033;

        public static int redo_capture = 2131493034;

        public static int redo_capture_msg = 2131493035;

        public static int redo_failed = 2131493036;

        public static int remove = 2131493037;

        public static int right = 2131493038;

        public static int save = 2131493039;

        public static int save_as = 2131493040;

        public static int save_as_jpeg = 2131493041;

        public static int save_as_json = 2131493042;

        public static int save_as_kmz = 2131493043;

        public static int save_as_pdf = 2131493044;

        public static int save_busy = 2131493045;

        public static int save_settings_fail = 2131493046;

        public static int saving_file = 2131493047;

        public static int scale_100k = 2131493048;

        public static int scale_250k = 2131493049;

        public static int scale_50k = 2131493050;

        public static int scale_bar = 2131493051;

        public static int scale_variable = 2131493052;

        public static int scaled_append_file_prompt = 2131493053;

        public static int scaled_append_file_wrong_size_message = 2131493054;

        public static int scaled_printable_map = 2131493055;

        public static int set_color = 2131493057;

        public static int show_labels = 2131493058;

        public static int size = 2131493059;

        public static int size_colon = 2131493060;

        public static int snap_to_grid = 2131493061;

        public static int spacing = 2131493062;

        public static int start_map_capture = 2131493063;

        public static int start_number = 2131493064;

        public static int style = 2131493065;

        public static int text_align = 2131493066;

        public static int theme_title = 2131493067;

        public static int title = 2131493068;

        public static int top = 2131493069;

        public static int top_left = 2131493070;

        public static int top_right = 2131493071;

        public static int true_mag = 2131493072;

        public static int unclassified = 2131493073;

        public static int versionName = 2131493074;

        public static int version_info = 2131493075;

        public static int version_string = 2131493076;

        public static int wgs84_datum = 2131493077;

        public static int width = 2131493078;

        public static int yes = 2131493079;
    }

    public static final class Style {
        private Style() {}

        public static int ATAKEditText = 2131558400;

        public static int ATAKSpinner = 2131558401;

        public static int ATAKSpinnerItem = 2131558402;

        public static int AppBaseTheme = 2131558408;

        public static int AppTheme = 2131558409;

        public static int PermissionTheme = 2131558566;

        public static int darkButton = 2131558749;

        public static int dflt_toolbar_btn_tool = 2131558750;

        public static int unpaddedButton = 2131558751;
    }

    public static final class Xml {
        private Xml() {}

        public static int com_android_vending_archive_opt_out = 2131689472;

        public static int pref_fragment = 2131689473;
    }
}
