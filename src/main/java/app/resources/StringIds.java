/*
 * Maps string names to int identifiers, mixing inline constants with blank finals that the static
 * initializer sets. The 27 fields from abc_action_bar_home_description to
 * abc_toolbar_collapse_description hold the consecutive values 2131820666 to 2131820692. The last
 * two fields jump to 2131820808 and 2131820809.
 */
package app.resources;

public abstract class StringIds {

    public static final int abc_action_bar_home_description = 2131820666;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131820668;
    public static final int abc_action_mode_done = 2131820669;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = 2131820671;
    public static final int abc_capital_off = 2131820672;
    public static final int abc_capital_on = 2131820673;
    /**
     * The ten fields from abc_menu_alt_shortcut_label through abc_prepend_shortcut_label are all
     * blank finals that take 2131820674 to 2131820683 from the static initializer, so none of them
     * can serve as a switch case label.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131820684;
    public static final int abc_searchview_description_clear = 2131820685;
    public static final int abc_searchview_description_query = 2131820686;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131820688;
    public static final int abc_searchview_description_voice = 2131820689;
    public static final int abc_shareactionprovider_share_with = 2131820690;
    public static final int abc_shareactionprovider_share_with_application = 2131820691;
    public static final int abc_toolbar_collapse_description = 2131820692;
    public static final int search_menu_title = 2131820808;
    public static final int status_bar_notification_info_overflow = 2131820809;

    static {
        // Each blank final is assigned once here, in ascending order. Dropping a line leaves a
        // final field unassigned, and the class no longer compiles.
        abc_action_bar_up_description = 2131820667;
        abc_activity_chooser_view_see_all = 2131820670;
        abc_menu_alt_shortcut_label = 2131820674;
        abc_menu_ctrl_shortcut_label = 2131820675;
        abc_menu_delete_shortcut_label = 2131820676;
        abc_menu_enter_shortcut_label = 2131820677;
        abc_menu_function_shortcut_label = 2131820678;
        abc_menu_meta_shortcut_label = 2131820679;
        abc_menu_shift_shortcut_label = 2131820680;
        abc_menu_space_shortcut_label = 2131820681;
        abc_menu_sym_shortcut_label = 2131820682;
        abc_prepend_shortcut_label = 2131820683;
        abc_searchview_description_search = 2131820687;
    }
}
