/*
 * Defines one int constant per drawable name, numbered as one ascending run from 2130837504 to
 * 2130837931. Nothing here computes anything or holds changing state. Code elsewhere uses these
 * names in place of the raw numbers. Each field is static final with a literal initializer, which
 * makes it a compile-time constant: javac copies the value into every class that reads it. A
 * changed value therefore reaches a caller only after that caller is recompiled, and the names can
 * also serve as switch case labels.
 */
package com.google.android.apps.maps;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance would carry
 * no state, because every field is static and is read as R$drawable.name.
 */
public final class R$drawable
{
  /**
   * This is the lowest value in the class, and each later field is one higher than the one before
   * it. The field at zero-based position k holds 2130837504 + k; for example, da_blue_dot sits at
   * position 83 and holds 2130837587.
   */
  public static final int activities_details_header = 2130837504;
  public static final int ad_marker_large = 2130837505;
  public static final int ad_panel_bg = 2130837506;
  public static final int addfriend_dialog_icon = 2130837507;
  /**
   * address_off is exactly one below address_on. The same one-apart pairing of _off and _on
   * appears later for details, location and reviews.
   */
  public static final int address_off = 2130837508;
  public static final int address_on = 2130837509;
  public static final int ads_frame_20x20 = 2130837510;
  public static final int alert = 2130837511;
  public static final int android_check_background = 2130837512;
  public static final int android_list_actions_icon = 2130837513;
  public static final int arrows = 2130837514;
  public static final int avatar_unknown = 2130837515;
  public static final int bg_maps_details = 2130837516;
  public static final int blue_location = 2130837517;
  public static final int bottombar_portrait_565 = 2130837518;
  public static final int browser_icon = 2130837519;
  public static final int btn_back_to_nav = 2130837520;
  public static final int btn_back_to_nav_down_pressed = 2130837521;
  public static final int btn_back_to_nav_up_normal = 2130837522;
  public static final int btn_buzz_post = 2130837523;
  public static final int btn_buzz_post_down_pressed = 2130837524;
  public static final int btn_buzz_post_up_normal = 2130837525;
  /**
   * Thirteen fields named btn_check or btn_check_* run from 2130837526 to 2130837538. The values
   * are written out as literals, not computed, so inserting a field here does not shift any later
   * value by itself. Keeping the run unbroken would mean renumbering every later literal by hand,
   * and callers compiled earlier would keep the old numbers until they are rebuilt.
   */
  public static final int btn_check = 2130837526;
  public static final int btn_check_off = 2130837527;
  public static final int btn_check_off_disable = 2130837528;
  public static final int btn_check_off_disable_focused = 2130837529;
  public static final int btn_check_off_longpress = 2130837530;
  public static final int btn_check_off_pressed = 2130837531;
  public static final int btn_check_off_selected = 2130837532;
  public static final int btn_check_on = 2130837533;
  public static final int btn_check_on_disable = 2130837534;
  public static final int btn_check_on_disable_focused = 2130837535;
  public static final int btn_check_on_longpress = 2130837536;
  public static final int btn_check_on_pressed = 2130837537;
  public static final int btn_check_on_selected = 2130837538;
  /**
   * btn_layer, btn_list and btn_myloc each come as a base name followed by _down_pressed and
   * _up_normal, giving three consecutive ids per name. For example, btn_layer is 2130837539,
   * btn_layer_down_pressed is 2130837540 and btn_layer_up_normal is 2130837541.
   */
  public static final int btn_layer = 2130837539;
  public static final int btn_layer_down_pressed = 2130837540;
  public static final int btn_layer_up_normal = 2130837541;
  public static final int btn_list = 2130837542;
  public static final int btn_list_down_pressed = 2130837543;
  public static final int btn_list_up_normal = 2130837544;
  /**
   * btn_measure has five fields instead of three, adding btn_measure_clear and
   * btn_measure_up_clear. Its values run from 2130837545 through 2130837549.
   */
  public static final int btn_measure = 2130837545;
  public static final int btn_measure_clear = 2130837546;
  public static final int btn_measure_down_pressed = 2130837547;
  public static final int btn_measure_up_clear = 2130837548;
  public static final int btn_measure_up_normal = 2130837549;
  public static final int btn_myloc = 2130837550;
  public static final int btn_myloc_down_pressed = 2130837551;
  public static final int btn_myloc_up_normal = 2130837552;
  /**
   * btn_next_up and btn_prev_down each have the same seven suffixes in the same order, so matching
   * fields sit exactly seven apart. For example, btn_next_up_pressed is 2130837558 and
   * btn_prev_down_pressed is 2130837565.
   */
  public static final int btn_next_up = 2130837553;
  public static final int btn_next_up_confirm = 2130837554;
  public static final int btn_next_up_disabled = 2130837555;
  public static final int btn_next_up_normal = 2130837556;
  public static final int btn_next_up_normal_confirm = 2130837557;
  public static final int btn_next_up_pressed = 2130837558;
  public static final int btn_next_up_pressed_confirm = 2130837559;
  public static final int btn_prev_down = 2130837560;
  public static final int btn_prev_down_confirm = 2130837561;
  public static final int btn_prev_down_disabled = 2130837562;
  public static final int btn_prev_down_normal = 2130837563;
  public static final int btn_prev_down_normal_confirm = 2130837564;
  public static final int btn_prev_down_pressed = 2130837565;
  public static final int btn_prev_down_pressed_confirm = 2130837566;
  /**
   * btn_zoom_down and btn_zoom_up each have a base plus _disabled, _normal and _pressed. The same
   * eight names reappear below with a da_ prefix, each exactly 30 higher: btn_zoom_up_pressed is
   * 2130837574 and da_btn_zoom_up_pressed is 2130837604. The two sets are separate constants, and
   * nothing here ties a change in one to the other.
   */
  public static final int btn_zoom_down = 2130837567;
  public static final int btn_zoom_down_disabled = 2130837568;
  public static final int btn_zoom_down_normal = 2130837569;
  public static final int btn_zoom_down_pressed = 2130837570;
  public static final int btn_zoom_up = 2130837571;
  public static final int btn_zoom_up_disabled = 2130837572;
  public static final int btn_zoom_up_normal = 2130837573;
  public static final int btn_zoom_up_pressed = 2130837574;
  public static final int bubble_directions = 2130837575;
  public static final int bubble_divider = 2130837576;
  /**
   * change_btn_normal, change_btn_pressed and change_btn_selected follow the bare change_avatar.
   * They hold three consecutive ids, 2130837578 to 2130837580.
   */
  public static final int change_avatar = 2130837577;
  public static final int change_btn_normal = 2130837578;
  public static final int change_btn_pressed = 2130837579;
  public static final int change_btn_selected = 2130837580;
  public static final int chevron = 2130837581;
  public static final int clock = 2130837582;
  public static final int close_window = 2130837583;
  public static final int comment_bubble = 2130837584;
  public static final int comment_bubble_heading = 2130837585;
  public static final int comment_number_background = 2130837586;
  /**
   * The da_ block starts here: 140 consecutive fields, all with that prefix, from 2130837587 up to
   * da_vertical_separator at 2130837726. The count comes from 2130837726 - 2130837587 + 1 = 140.
   */
  public static final int da_blue_dot = 2130837587;
  public static final int da_bottom_panel_gray = 2130837588;
  public static final int da_bottom_panel_right = 2130837589;
  /**
   * da_btn_arrow_left and da_btn_arrow_right each have a base plus _default and _press. Together
   * they take the six ids 2130837590 to 2130837595.
   */
  public static final int da_btn_arrow_left = 2130837590;
  public static final int da_btn_arrow_left_default = 2130837591;
  public static final int da_btn_arrow_left_press = 2130837592;
  public static final int da_btn_arrow_right = 2130837593;
  public static final int da_btn_arrow_right_default = 2130837594;
  public static final int da_btn_arrow_right_press = 2130837595;
  public static final int da_btn_check_buttonless_on = 2130837596;
  /**
   * These eight da_btn_zoom_* fields have the same suffix set as the btn_zoom_* fields above, 30
   * ids higher. They span 2130837597 to 2130837604.
   */
  public static final int da_btn_zoom_down = 2130837597;
  public static final int da_btn_zoom_down_disabled = 2130837598;
  public static final int da_btn_zoom_down_normal = 2130837599;
  public static final int da_btn_zoom_down_pressed = 2130837600;
  public static final int da_btn_zoom_up = 2130837601;
  public static final int da_btn_zoom_up_disabled = 2130837602;
  public static final int da_btn_zoom_up_normal = 2130837603;
  public static final int da_btn_zoom_up_pressed = 2130837604;
  public static final int da_chevron = 2130837605;
  public static final int da_circle = 2130837606;
  public static final int da_compass_needle = 2130837607;
  public static final int da_crosshairs = 2130837608;
  public static final int da_depart = 2130837609;
  public static final int da_destination_side_bar = 2130837610;
  /**
   * This field has an unprefixed twin, dialog_divider_horizontal_light, at 2130837731, which is
   * 120 higher. The gap between a da_ name and its twin is not the same across the class, so no
   * single offset converts one set into the other.
   */
  public static final int da_dialog_divider_horizontal_light = 2130837611;
  public static final int da_dot = 2130837612;
  public static final int da_empty = 2130837613;
  public static final int da_generic_exit_left = 2130837614;
  public static final int da_generic_exit_right = 2130837615;
  public static final int da_generic_exit_unknown = 2130837616;
  public static final int da_glass = 2130837617;
  public static final int da_horizontal_separator = 2130837618;
  /**
   * Seventeen da_ic_* fields run from 2130837619 to 2130837635. Their unprefixed ic_* twins sit at
   * different distances: ic_dialog_menu_generic is 150 above da_ic_dialog_menu_generic, while
   * ic_menu_layers is 152 above da_ic_menu_layers.
   */
  public static final int da_ic_dialog_menu_generic = 2130837619;
  public static final int da_ic_list_call = 2130837620;
  public static final int da_ic_list_navigate = 2130837621;
  public static final int da_ic_list_see_all_details = 2130837622;
  public static final int da_ic_menu_close_clear_cancel = 2130837623;
  public static final int da_ic_menu_layers = 2130837624;
  public static final int da_ic_menu_listview = 2130837625;
  public static final int da_ic_menu_mute = 2130837626;
  public static final int da_ic_menu_route_info = 2130837627;
  public static final int da_ic_menu_search = 2130837628;
  public static final int da_ic_menu_streetview = 2130837629;
  public static final int da_ic_menu_streetview_launch = 2130837630;
  public static final int da_ic_menu_unmute = 2130837631;
  public static final int da_ic_menu_yak = 2130837632;
  public static final int da_ic_my_location = 2130837633;
  public static final int da_ic_volume_off_small = 2130837634;
  public static final int da_ic_volume_small = 2130837635;
  public static final int da_info_bubble = 2130837636;
  public static final int da_invisible = 2130837637;
  /**
   * The suffixes atms, gas, parking and restaurants appear in both da_layer_* and da_marker_*, but
   * the gap between partners varies. da_layer_atms is 2130837638 and da_marker_atms is 2130837645,
   * a gap of 7. For gas the gap is 9, because more da_marker_* fields sit between the partners.
   */
  public static final int da_layer_atms = 2130837638;
  public static final int da_layer_gas = 2130837639;
  public static final int da_layer_parking = 2130837640;
  public static final int da_layer_restaurants = 2130837641;
  public static final int da_layer_satellite = 2130837642;
  public static final int da_layer_traffic = 2130837643;
  public static final int da_list_search = 2130837644;
  public static final int da_marker_atms = 2130837645;
  public static final int da_marker_blue = 2130837646;
  public static final int da_marker_destination = 2130837647;
  public static final int da_marker_gas = 2130837648;
  public static final int da_marker_parking = 2130837649;
  public static final int da_marker_red = 2130837650;
  public static final int da_marker_restaurants = 2130837651;
  public static final int da_marker_shadow = 2130837652;
  public static final int da_marker_yellow = 2130837653;
  public static final int da_mute_indicator = 2130837654;
  public static final int da_next_step_bar = 2130837655;
  public static final int da_notification_icon_active = 2130837656;
  public static final int da_notification_icon_suspended = 2130837657;
  /**
   * da_on_map_button has a base plus _disabled, _disabled_focused, _normal, _pressed and
   * _selected. These six fields hold 2130837658 through 2130837663.
   */
  public static final int da_on_map_button = 2130837658;
  public static final int da_on_map_button_disabled = 2130837659;
  public static final int da_on_map_button_disabled_focused = 2130837660;
  public static final int da_on_map_button_normal = 2130837661;
  public static final int da_on_map_button_pressed = 2130837662;
  public static final int da_on_map_button_selected = 2130837663;
  public static final int da_one_way_16_256 = 2130837664;
  public static final int da_popup_bottom_medium = 2130837665;
  public static final int da_popup_center_bright = 2130837666;
  public static final int da_popup_top = 2130837667;
  public static final int da_progress_dialog = 2130837668;
  /**
   * Seven da_road_* fields run from 2130837669 to 2130837675. The digits in these names are only
   * part of the identifiers; no field here stores them as numbers.
   */
  public static final int da_road_10_16 = 2130837669;
  public static final int da_road_14_16 = 2130837670;
  public static final int da_road_6_16 = 2130837671;
  public static final int da_road_6_32 = 2130837672;
  public static final int da_road_8_16 = 2130837673;
  public static final int da_road_8_32 = 2130837674;
  public static final int da_road_hybrid_6_32 = 2130837675;
  /**
   * Seven da_route_* fields run from 2130837676 to 2130837682. Among them, da_route_selector_bg is
   * followed by its _default and _selected variants.
   */
  public static final int da_route_line = 2130837676;
  public static final int da_route_line_bright = 2130837677;
  public static final int da_route_selector_bg = 2130837678;
  public static final int da_route_selector_bg_default = 2130837679;
  public static final int da_route_selector_bg_selected = 2130837680;
  public static final int da_route_selector_single = 2130837681;
  public static final int da_route_summary_bg = 2130837682;
  public static final int da_splash_screen_logo = 2130837683;
  public static final int da_square = 2130837684;
  public static final int da_top_bar_shadow = 2130837685;
  /**
   * da_top_panel_gray and da_top_panel_green each have a base plus _normal and _selected. The
   * green base, 2130837689, is three above the gray base, 2130837686.
   */
  public static final int da_top_panel_gray = 2130837686;
  public static final int da_top_panel_gray_normal = 2130837687;
  public static final int da_top_panel_gray_selected = 2130837688;
  public static final int da_top_panel_green = 2130837689;
  public static final int da_top_panel_green_normal = 2130837690;
  public static final int da_top_panel_green_selected = 2130837691;
  /**
   * Five da_traffic_dot_* fields, 2130837692 to 2130837696, are followed by the three
   * da_traffic_lookahead_* ids and then da_traffic_road.
   */
  public static final int da_traffic_dot_empty = 2130837692;
  public static final int da_traffic_dot_gray = 2130837693;
  public static final int da_traffic_dot_green = 2130837694;
  public static final int da_traffic_dot_red = 2130837695;
  public static final int da_traffic_dot_yellow = 2130837696;
  public static final int da_traffic_lookahead_button = 2130837697;
  public static final int da_traffic_lookahead_normal = 2130837698;
  public static final int da_traffic_lookahead_pushed = 2130837699;
  public static final int da_traffic_road = 2130837700;
  /**
   * Twenty-five da_turn_* fields run from 2130837701 to 2130837725 without a break.
   */
  public static final int da_turn_arrive = 2130837701;
  public static final int da_turn_ferry = 2130837702;
  public static final int da_turn_fork_right = 2130837703;
  public static final int da_turn_generic_merge = 2130837704;
  public static final int da_turn_generic_roundabout = 2130837705;
  public static final int da_turn_ramp_right = 2130837706;
  public static final int da_turn_right = 2130837707;
  /**
   * Within this run of seven, the suffix n maps to 2130837707 + n; for example,
   * da_turn_roundabout_4 is 2130837711. That holds only while the seven stay consecutive and in
   * suffix order. Any arithmetic built on it elsewhere would go wrong if a field were inserted
   * among them.
   */
  public static final int da_turn_roundabout_1 = 2130837708;
  public static final int da_turn_roundabout_2 = 2130837709;
  public static final int da_turn_roundabout_3 = 2130837710;
  public static final int da_turn_roundabout_4 = 2130837711;
  public static final int da_turn_roundabout_5 = 2130837712;
  public static final int da_turn_roundabout_6 = 2130837713;
  public static final int da_turn_roundabout_7 = 2130837714;
  public static final int da_turn_sharp_right = 2130837715;
  public static final int da_turn_slight_right = 2130837716;
  /**
   * da_turn_square_gray_bg and da_turn_square_green_bg each have a base plus _normal and
   * _selected. Their bases are three apart, at 2130837717 and 2130837720.
   */
  public static final int da_turn_square_gray_bg = 2130837717;
  public static final int da_turn_square_gray_bg_normal = 2130837718;
  public static final int da_turn_square_gray_bg_selected = 2130837719;
  public static final int da_turn_square_green_bg = 2130837720;
  public static final int da_turn_square_green_bg_normal = 2130837721;
  public static final int da_turn_square_green_bg_selected = 2130837722;
  public static final int da_turn_straight = 2130837723;
  public static final int da_turn_unknown = 2130837724;
  public static final int da_turn_uturn = 2130837725;
  public static final int da_vertical_separator = 2130837726;
  /**
   * Unprefixed names resume here, directly after da_vertical_separator: 2130837726 + 1 =
   * 2130837727, with no gap.
   */
  public static final int default_ad_icon = 2130837727;
  public static final int details_off = 2130837728;
  public static final int details_on = 2130837729;
  public static final int dialog_divider_horizontal_dark = 2130837730;
  public static final int dialog_divider_horizontal_light = 2130837731;
  public static final int directions_arrow_gray = 2130837732;
  public static final int directions_list_pins_android = 2130837733;
  public static final int directions_map_pins_android = 2130837734;
  public static final int directions_mini_modes_android = 2130837735;
  public static final int dots_black = 2130837736;
  public static final int empty = 2130837737;
  public static final int empty_background = 2130837738;
  public static final int external_warning = 2130837739;
  /**
   * Eight friend_* fields run from 2130837740 to 2130837747. The digit pairs in the
   * friend_profile_* names are part of the names only.
   */
  public static final int friend_blurred_from = 2130837740;
  public static final int friend_ff_user = 2130837741;
  public static final int friend_hiding_from = 2130837742;
  public static final int friend_icons = 2130837743;
  public static final int friend_placard = 2130837744;
  public static final int friend_profile_32_32 = 2130837745;
  public static final int friend_profile_48_48 = 2130837746;
  public static final int friend_profile_72_72 = 2130837747;
  public static final int friends_add = 2130837748;
  public static final int friends_list_header = 2130837749;
  public static final int fv_user_android = 2130837750;
  /**
   * Five gohome_mode_* fields and then seven gohome_shortcut_* fields together fill 2130837751
   * through 2130837762.
   */
  public static final int gohome_mode_bike = 2130837751;
  public static final int gohome_mode_driving = 2130837752;
  public static final int gohome_mode_navigate = 2130837753;
  public static final int gohome_mode_public = 2130837754;
  public static final int gohome_mode_walking = 2130837755;
  public static final int gohome_shortcut_ball = 2130837756;
  public static final int gohome_shortcut_cup = 2130837757;
  public static final int gohome_shortcut_default = 2130837758;
  public static final int gohome_shortcut_heart = 2130837759;
  public static final int gohome_shortcut_home = 2130837760;
  public static final int gohome_shortcut_laptop = 2130837761;
  public static final int gohome_shortcut_pizza = 2130837762;
  public static final int gps_direction_chevron_off = 2130837763;
  public static final int gps_direction_chevron_on = 2130837764;
  /**
   * header_button is a base followed by _focused, _normal and _pushed. These four consecutive ids
   * run from 2130837765 to 2130837768.
   */
  public static final int header_button = 2130837765;
  public static final int header_button_focused = 2130837766;
  public static final int header_button_normal = 2130837767;
  public static final int header_button_pushed = 2130837768;
  /**
   * ic_dialog_menu_generic (2130837769) is 150 above its da_ twin at 2130837619. By contrast,
   * ic_menu_layers (2130837776) is 152 above da_ic_menu_layers (2130837624).
   */
  public static final int ic_dialog_menu_generic = 2130837769;
  public static final int ic_launcher_maps = 2130837770;
  public static final int ic_maps_clock = 2130837771;
  public static final int ic_maps_indicator_endpoint_list = 2130837772;
  public static final int ic_maps_indicator_startpoint_list = 2130837773;
  public static final int ic_menu_invite = 2130837774;
  public static final int ic_menu_latitude = 2130837775;
  public static final int ic_menu_layers = 2130837776;
  public static final int ic_menu_notifications = 2130837777;
  public static final int ic_menu_refresh = 2130837778;
  public static final int ic_menu_reroute = 2130837779;
  public static final int ic_menu_reverse_directions = 2130837780;
  public static final int ic_menu_see_map = 2130837781;
  public static final int ic_menu_walking_steps = 2130837782;
  /**
   * Four ic_tab_* fields hold 2130837783 to 2130837786. The selected and unselected friends_list
   * pair are adjacent.
   */
  public static final int ic_tab_activities = 2130837783;
  public static final int ic_tab_friends = 2130837784;
  public static final int ic_tab_selected_friends_list = 2130837785;
  public static final int ic_tab_unselected_friends_list = 2130837786;
  public static final int icon45x45 = 2130837787;
  public static final int icon_updates = 2130837788;
  public static final int inactive_phone = 2130837789;
  public static final int invited = 2130837790;
  public static final int invited_big = 2130837791;
  /**
   * Thirteen lab_* fields run from 2130837792 to 2130837804. The bare name labs follows at
   * 2130837805.
   */
  public static final int lab_bicycling = 2130837792;
  public static final int lab_bubble_buttons = 2130837793;
  public static final int lab_category = 2130837794;
  public static final int lab_compass_arrow = 2130837795;
  public static final int lab_distance_and_heading = 2130837796;
  public static final int lab_eta = 2130837797;
  public static final int lab_layer_button = 2130837798;
  public static final int lab_measure = 2130837799;
  public static final int lab_myloc_button = 2130837800;
  public static final int lab_scale = 2130837801;
  public static final int lab_terrain = 2130837802;
  public static final int lab_traffic_with_labels = 2130837803;
  public static final int lab_unreleased = 2130837804;
  public static final int labs = 2130837805;
  public static final int layers_dialog_action_icons_android = 2130837806;
  public static final int letters_android = 2130837807;
  /**
   * list_item_pp_background is followed by four state suffixes, using ids 2130837808 to
   * 2130837812. The two list_selector_background_* ids come next.
   */
  public static final int list_item_pp_background = 2130837808;
  public static final int list_item_pp_disabled = 2130837809;
  public static final int list_item_pp_normal = 2130837810;
  public static final int list_item_pp_pressed = 2130837811;
  public static final int list_item_pp_selected = 2130837812;
  public static final int list_selector_background_focus = 2130837813;
  public static final int list_selector_background_pressed = 2130837814;
  public static final int loading_spinners_layers_220x20px = 2130837815;
  public static final int loading_tile_android = 2130837816;
  public static final int location_off = 2130837817;
  public static final int location_on = 2130837818;
  /**
   * There are sixteen mode_* fields: four names, each a base plus _focused, _off and _on. The
   * bases step by four (2130837819, 2130837823, 2130837827, 2130837831), so mode_walk_on is
   * 2130837831 + 3 = 2130837834.
   */
  public static final int mode_bike = 2130837819;
  public static final int mode_bike_focused = 2130837820;
  public static final int mode_bike_off = 2130837821;
  public static final int mode_bike_on = 2130837822;
  public static final int mode_driving = 2130837823;
  public static final int mode_driving_focused = 2130837824;
  public static final int mode_driving_off = 2130837825;
  public static final int mode_driving_on = 2130837826;
  public static final int mode_transit = 2130837827;
  public static final int mode_transit_focused = 2130837828;
  public static final int mode_transit_off = 2130837829;
  public static final int mode_transit_on = 2130837830;
  public static final int mode_walk = 2130837831;
  public static final int mode_walk_focused = 2130837832;
  public static final int mode_walk_off = 2130837833;
  public static final int mode_walk_on = 2130837834;
  public static final int no_tile_256 = 2130837835;
  public static final int notification = 2130837836;
  public static final int notification_activities = 2130837837;
  public static final int photo_add = 2130837838;
  public static final int photo_added = 2130837839;
  /**
   * The popup_dir_pointer_button and popup_pointer_button groups have nine fields each, with the
   * same suffixes in the same order, so partners are exactly nine apart. For example,
   * popup_dir_pointer_button_top_selected is 2130837853 and popup_pointer_button_top_selected is
   * 2130837862.
   */
  public static final int popup_bottom_bright = 2130837840;
  public static final int popup_bottom_medium = 2130837841;
  public static final int popup_center_bright = 2130837842;
  public static final int popup_center_dark = 2130837843;
  public static final int popup_center_medium = 2130837844;
  public static final int popup_dir_pointer_button = 2130837845;
  public static final int popup_dir_pointer_button_bottom = 2130837846;
  public static final int popup_dir_pointer_button_bottom_normal = 2130837847;
  public static final int popup_dir_pointer_button_bottom_selected = 2130837848;
  public static final int popup_dir_pointer_button_normal = 2130837849;
  public static final int popup_dir_pointer_button_selected = 2130837850;
  public static final int popup_dir_pointer_button_top = 2130837851;
  public static final int popup_dir_pointer_button_top_normal = 2130837852;
  public static final int popup_dir_pointer_button_top_selected = 2130837853;
  public static final int popup_pointer_button = 2130837854;
  public static final int popup_pointer_button_bottom = 2130837855;
  public static final int popup_pointer_button_bottom_normal = 2130837856;
  public static final int popup_pointer_button_bottom_selected = 2130837857;
  public static final int popup_pointer_button_normal = 2130837858;
  public static final int popup_pointer_button_selected = 2130837859;
  public static final int popup_pointer_button_top = 2130837860;
  public static final int popup_pointer_button_top_normal = 2130837861;
  public static final int popup_pointer_button_top_selected = 2130837862;
  /**
   * popup_top is 196 above da_popup_top, while popup_center_bright is 176 above
   * da_popup_center_bright. Each such pair is two independent constants.
   */
  public static final int popup_top = 2130837863;
  /**
   * pp_action_arrow comes first, then five pp_button_* ids from 2130837865 to 2130837869, and then
   * prev_next_android.
   */
  public static final int pp_action_arrow = 2130837864;
  public static final int pp_button_disabled = 2130837865;
  public static final int pp_button_icons = 2130837866;
  public static final int pp_button_normal = 2130837867;
  public static final int pp_button_pressed = 2130837868;
  public static final int pp_button_selected = 2130837869;
  public static final int prev_next_android = 2130837870;
  public static final int rating_bar = 2130837871;
  /**
   * reply_btn has the suffixes _disabled, _normal, _pressed and _selected, the same as pp_button_*
   * without _icons. They take four consecutive ids, 2130837872 to 2130837875.
   */
  public static final int reply_btn_disabled = 2130837872;
  public static final int reply_btn_normal = 2130837873;
  public static final int reply_btn_pressed = 2130837874;
  public static final int reply_btn_selected = 2130837875;
  /**
   * As with address_*, details_* and location_*, the _off field is exactly one below its _on
   * partner: reviews_off is 2130837876 and reviews_on is 2130837877.
   */
  public static final int reviews_off = 2130837876;
  public static final int reviews_on = 2130837877;
  public static final int route_icon = 2130837878;
  /**
   * Eight search_* fields run from 2130837879 to 2130837886. The _android and _small_android
   * variants sit next to their shorter names.
   */
  public static final int search_address_icon = 2130837879;
  public static final int search_details_icon = 2130837880;
  public static final int search_markers_android = 2130837881;
  public static final int search_markers_inexact_android = 2130837882;
  public static final int search_measles_android = 2130837883;
  public static final int search_measles_small_android = 2130837884;
  public static final int search_reviews_icon = 2130837885;
  public static final int search_strip_list_pins = 2130837886;
  public static final int selected_background = 2130837887;
  /**
   * Five shoutout_* fields hold 2130837888 to 2130837892, including a selected and unselected tab
   * pair at the end.
   */
  public static final int shoutout_list_icon = 2130837888;
  public static final int shoutout_small_icon = 2130837889;
  public static final int shoutout_small_icon_black = 2130837890;
  public static final int shoutout_tab_icon_selected = 2130837891;
  public static final int shoutout_tab_icon_unselected = 2130837892;
  public static final int show_friends = 2130837893;
  public static final int snapto_change = 2130837894;
  public static final int snapto_change_reply = 2130837895;
  public static final int snapto_location_background = 2130837896;
  /**
   * Fifteen star and starring_* fields run from 2130837897 to 2130837911. The four
   * starring_star_on_map_* sizes are consecutive, from 2130837907 to 2130837910.
   */
  public static final int star = 2130837897;
  public static final int star_off = 2130837898;
  public static final int star_off_pp = 2130837899;
  public static final int star_on = 2130837900;
  public static final int star_on_list_view = 2130837901;
  public static final int star_on_pp = 2130837902;
  public static final int starring_icon = 2130837903;
  public static final int starring_icon_pp = 2130837904;
  public static final int starring_star_on_and_off = 2130837905;
  public static final int starring_star_on_dialog = 2130837906;
  public static final int starring_star_on_map_large_android = 2130837907;
  public static final int starring_star_on_map_medium_android = 2130837908;
  public static final int starring_star_on_map_small_android = 2130837909;
  public static final int starring_star_on_map_xsmall_android = 2130837910;
  public static final int stars_android = 2130837911;
  /**
   * Twelve sym_action_* fields (2130837912 to 2130837923) are followed by the two sym_friend_*
   * ids. The blur/unblur and hide/unhide pairs are not adjacent to each other.
   */
  public static final int sym_action_blur = 2130837912;
  public static final int sym_action_call = 2130837913;
  public static final int sym_action_chat = 2130837914;
  public static final int sym_action_directions = 2130837915;
  public static final int sym_action_email = 2130837916;
  public static final int sym_action_hide = 2130837917;
  public static final int sym_action_map = 2130837918;
  public static final int sym_action_privacy = 2130837919;
  public static final int sym_action_remove = 2130837920;
  public static final int sym_action_sms = 2130837921;
  public static final int sym_action_unblur = 2130837922;
  public static final int sym_action_unhide = 2130837923;
  public static final int sym_friend_invitation = 2130837924;
  public static final int sym_friend_set_hidden = 2130837925;
  public static final int target_strip = 2130837926;
  /**
   * traffic_light has only green, red and yellow, held in three consecutive ids from 2130837927 to
   * 2130837929.
   */
  public static final int traffic_light_green = 2130837927;
  public static final int traffic_light_red = 2130837928;
  public static final int traffic_light_yellow = 2130837929;
  public static final int whats_new = 2130837930;
  /**
   * This is the last and highest value: 2130837931 = 2130837504 + 427, so the class holds 428 ids.
   * A field appended after it would take 2130837932 to keep the run unbroken.
   */
  public static final int whats_new_dots = 2130837931;
}
