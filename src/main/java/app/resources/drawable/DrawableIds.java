/*
 * Maps drawable names to fixed integer ids, one public static final int per name, with no
 * behaviour beyond holding the values. Names run alphabetically and their values rise strictly, so
 * no two names share an id and a reverse lookup from id to name is unambiguous. Most fields are
 * compile-time constants, but ic_error and ic_success are blank finals filled in by the static
 * initializer. That split matters to callers: javac inlines constant values into the code that
 * reads them, while the two blank finals are read from this class at run time.
 */
package app.resources.drawable;

/**
 * Final and given only a private constructor, so it serves purely as a namespace for the static
 * ids and can be neither subclassed nor instantiated.
 */
public final class DrawableIds {
    /**
     * Each initialized field here is a constant variable, so javac copies its value into any class
     * that reads it. A caller compiled against one value keeps that value until it is recompiled,
     * even if this file changes.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231120;
    public static final int abc_action_bar_item_background_material = 2131231121;
    public static final int abc_btn_borderless_material = 2131231122;
    public static final int abc_btn_check_material = 2131231123;
    public static final int abc_btn_check_material_anim = 2131231124;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231125;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231126;
    public static final int abc_btn_colored_material = 2131231127;
    public static final int abc_btn_default_mtrl_shape = 2131231128;
    public static final int abc_btn_radio_material = 2131231129;
    public static final int abc_btn_radio_material_anim = 2131231130;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231131;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231132;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231133;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231134;
    public static final int abc_cab_background_internal_bg = 2131231135;
    public static final int abc_cab_background_top_material = 2131231136;
    public static final int abc_cab_background_top_mtrl_alpha = 2131231137;
    public static final int abc_control_background_material = 2131231138;
    public static final int abc_dialog_material_background = 2131231139;
    public static final int abc_edit_text_material = 2131231140;
    public static final int abc_ic_ab_back_material = 2131231141;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231142;
    public static final int abc_ic_clear_material = 2131231143;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231144;
    public static final int abc_ic_go_search_api_material = 2131231145;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231146;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231147;
    public static final int abc_ic_menu_overflow_material = 2131231148;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231149;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231150;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231151;
    public static final int abc_ic_search_api_material = 2131231152;
    public static final int abc_ic_star_black_16dp = 2131231153;
    public static final int abc_ic_star_black_36dp = 2131231154;
    public static final int abc_ic_star_black_48dp = 2131231155;
    public static final int abc_ic_star_half_black_16dp = 2131231156;
    public static final int abc_ic_star_half_black_36dp = 2131231157;
    public static final int abc_ic_star_half_black_48dp = 2131231158;
    public static final int abc_ic_voice_search_api_material = 2131231159;
    public static final int abc_item_background_holo_dark = 2131231160;
    public static final int abc_item_background_holo_light = 2131231161;
    public static final int abc_list_divider_material = 2131231162;
    public static final int abc_list_divider_mtrl_alpha = 2131231163;
    public static final int abc_list_focused_holo = 2131231164;
    public static final int abc_list_longpressed_holo = 2131231165;
    public static final int abc_list_pressed_holo_dark = 2131231166;
    public static final int abc_list_pressed_holo_light = 2131231167;
    public static final int abc_list_selector_background_transition_holo_dark = 2131231168;
    public static final int abc_list_selector_background_transition_holo_light = 2131231169;
    public static final int abc_list_selector_disabled_holo_dark = 2131231170;
    public static final int abc_list_selector_disabled_holo_light = 2131231171;
    public static final int abc_list_selector_holo_dark = 2131231172;
    public static final int abc_list_selector_holo_light = 2131231173;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231174;
    public static final int abc_popup_background_mtrl_mult = 2131231175;
    public static final int abc_ratingbar_indicator_material = 2131231176;
    public static final int abc_ratingbar_material = 2131231177;
    public static final int abc_ratingbar_small_material = 2131231178;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231179;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231180;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231181;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231182;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231183;
    public static final int abc_seekbar_thumb_material = 2131231184;
    public static final int abc_seekbar_tick_mark_material = 2131231185;
    public static final int abc_seekbar_track_material = 2131231186;
    public static final int abc_spinner_mtrl_am_alpha = 2131231187;
    public static final int abc_spinner_textfield_background_material = 2131231188;
    public static final int abc_switch_thumb_material = 2131231189;
    public static final int abc_switch_track_mtrl_alpha = 2131231190;
    public static final int abc_tab_indicator_material = 2131231191;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231192;
    public static final int abc_text_cursor_material = 2131231193;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131231194;
    public static final int abc_text_select_handle_left_mtrl_light = 2131231195;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131231196;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131231197;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131231198;
    public static final int abc_text_select_handle_right_mtrl_light = 2131231199;
    public static final int abc_textfield_activated_mtrl_alpha = 2131231200;
    public static final int abc_textfield_default_mtrl_alpha = 2131231201;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231202;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231203;
    public static final int abc_textfield_search_material = 2131231204;
    public static final int abc_vector_test = 2131231205;
    /**
     * The ids are not contiguous. After abc_vector_test at 2131231205 the next value is
     * 2131231210, so code must not derive one id from another by adding an offset.
     */
    public static final int avd_hide_password = 2131231210;
    public static final int avd_show_password = 2131231211;
    public static final int btn_checkbox_checked_mtrl = 2131231214;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231215;
    public static final int btn_checkbox_unchecked_mtrl = 2131231216;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231217;
    public static final int btn_radio_off_mtrl = 2131231218;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231219;
    public static final int btn_radio_on_mtrl = 2131231220;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231221;
    /**
     * Another jump, from 2131231221 on the previous line to 2131231269, shows again that
     * neighbouring names need not have neighbouring ids.
     */
    public static final int design_bottom_navigation_item_background = 2131231269;
    public static final int design_fab_background = 2131231270;
    public static final int design_ic_visibility = 2131231271;
    public static final int design_ic_visibility_off = 2131231272;
    public static final int design_password_eye = 2131231273;
    public static final int design_snackbar_background = 2131231274;
    public static final int ic_clock_black_24dp = 2131231316;
    /**
     * Declared without an initializer, so this is a blank final that the static block must assign
     * exactly once or the class will not compile. Because it is not a constant variable, javac
     * cannot inline it. Every read goes to this field, the first such read initializes
     * DrawableIds, and the value cannot serve as a switch case label or an annotation element.
     */
    public static final int ic_error;
    public static final int ic_keyboard_black_24dp = 2131231347;
    public static final int ic_mtrl_checked_circle = 2131231359;
    public static final int ic_mtrl_chip_checked_black = 2131231360;
    public static final int ic_mtrl_chip_checked_circle = 2131231361;
    public static final int ic_mtrl_chip_close_circle = 2131231362;
    /**
     * Another blank final like ic_error, with the same consequences: it is assigned in the static
     * block, read at run time, and cannot be used in a switch case label.
     */
    public static final int ic_success;
    public static final int material_cursor_drawable = 2131231386;
    public static final int material_ic_calendar_black_24dp = 2131231387;
    public static final int material_ic_clear_black_24dp = 2131231388;
    public static final int material_ic_edit_black_24dp = 2131231389;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231390;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231391;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231392;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231393;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231394;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231395;
    public static final int mtrl_dialog_background = 2131231405;
    public static final int mtrl_dropdown_arrow = 2131231406;
    public static final int mtrl_ic_arrow_drop_down = 2131231407;
    public static final int mtrl_ic_arrow_drop_up = 2131231408;
    public static final int mtrl_ic_cancel = 2131231409;
    public static final int mtrl_ic_error = 2131231410;
    public static final int mtrl_popupmenu_background = 2131231411;
    public static final int mtrl_popupmenu_background_dark = 2131231412;
    public static final int mtrl_tabs_default_indicator = 2131231413;
    public static final int navigation_empty_icon = 2131231414;
    public static final int notification_action_background = 2131231415;
    public static final int notification_bg = 2131231416;
    public static final int notification_bg_low = 2131231417;
    public static final int notification_bg_low_normal = 2131231418;
    public static final int notification_bg_low_pressed = 2131231419;
    public static final int notification_bg_normal = 2131231420;
    public static final int notification_bg_normal_pressed = 2131231421;
    public static final int notification_icon_background = 2131231422;
    public static final int notification_template_icon_bg = 2131231423;
    public static final int notification_template_icon_low_bg = 2131231424;
    public static final int notification_tile_bg = 2131231425;
    public static final int notify_panel_notification_icon_bg = 2131231426;
    public static final int test_custom_background = 2131231431;
    public static final int tooltip_frame_dark = 2131231433;
    public static final int tooltip_frame_light = 2131231434;

    static {
        // This value falls between ic_clock_black_24dp at 2131231316 and ic_keyboard_black_24dp at
        // 2131231347, so the ascending order of ids by name still holds.
        ic_error = 2131231327;
        // This value falls between ic_mtrl_chip_close_circle at 2131231362 and
        // material_cursor_drawable at 2131231386, keeping the order intact. The two assignments do
        // not depend on each other, so their order within the block does not matter.
        ic_success = 2131231376;
    }

    /**
     * Private, so no code outside the class can create an instance, which keeps every use of
     * DrawableIds to static field access.
     */
    private DrawableIds() {
    }
}
