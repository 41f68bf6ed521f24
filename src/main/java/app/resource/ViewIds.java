/*
 * Named int identifiers with no behavior, one constant per name. Each is a compile-time constant,
 * so Java copies its value into every class that uses it, and a changed value reaches those
 * classes only when they are recompiled. The values are all distinct and rise in declaration
 * order, from 2131361844 to 2131362546, all inside the positive int range.
 */
package app.resource;

public final class ViewIds {
    /**
     * From action_bar to add, the values run one apart, from 2131361844 to 2131361863.
     */
    public static final int action_bar = 2131361844;
    public static final int action_bar_activity_content = 2131361845;
    public static final int action_bar_container = 2131361846;
    public static final int action_bar_root = 2131361847;
    public static final int action_bar_spinner = 2131361848;
    public static final int action_bar_subtitle = 2131361849;
    public static final int action_bar_title = 2131361850;
    public static final int action_container = 2131361851;
    public static final int action_context_bar = 2131361852;
    public static final int action_divider = 2131361853;
    public static final int action_image = 2131361854;
    public static final int action_menu_divider = 2131361855;
    public static final int action_menu_presenter = 2131361856;
    public static final int action_mode_bar = 2131361857;
    public static final int action_mode_bar_stub = 2131361858;
    public static final int action_mode_close_button = 2131361859;
    public static final int action_text = 2131361860;
    public static final int actions = 2131361861;
    public static final int activity_chooser_view_content = 2131361862;
    public static final int add = 2131361863;
    /**
     * This is the first break in the sequence: add is 2131361863 and alertTitle is 2131361866.
     * Later stretches skip more, so a new value must be checked against existing ones rather than
     * taken as the next integer.
     */
    public static final int alertTitle = 2131361866;
    public static final int async = 2131361882;
    public static final int blocking = 2131361893;
    public static final int bottom = 2131361894;
    public static final int buttonPanel = 2131361935;
    public static final int checkbox = 2131361954;
    public static final int chronometer = 2131361956;
    public static final int constraintRootView = 2131361975;
    public static final int content = 2131361978;
    public static final int contentPanel = 2131361979;
    public static final int custom = 2131361989;
    public static final int customPanel = 2131361991;
    public static final int decor_content_parent = 2131361998;
    public static final int default_activity_button = 2131361999;
    public static final int edit_query = 2131362031;
    public static final int end = 2131362034;
    public static final int expand_activities_button = 2131362040;
    public static final int expanded_menu = 2131362041;
    public static final int forever = 2131362063;
    public static final int group_divider = 2131362072;
    public static final int home = 2131362085;
    public static final int icon = 2131362090;
    public static final int icon_group = 2131362091;
    public static final int image = 2131362096;
    public static final int imgPinDot = 2131362116;
    public static final int imgPinInput = 2131362117;
    public static final int info = 2131362126;
    public static final int italic = 2131362129;
    public static final int left = 2131362138;
    public static final int line1 = 2131362142;
    public static final int line3 = 2131362143;
    /**
     * Names up to wrap_content sort character by character, with uppercase before underscore, so
     * listMode comes before list_item.
     */
    public static final int listMode = 2131362152;
    public static final int list_item = 2131362153;
    public static final int message = 2131362198;
    public static final int multiply = 2131362231;
    public static final int none = 2131362246;
    public static final int normal = 2131362247;
    public static final int notification_background = 2131362249;
    public static final int notification_main_column = 2131362250;
    public static final int notification_main_column_container = 2131362251;
    public static final int parentPanel = 2131362263;
    public static final int progress_circular = 2131362278;
    public static final int progress_horizontal = 2131362279;
    public static final int radio = 2131362281;
    public static final int relPinInput1Container = 2131362289;
    public static final int right = 2131362299;
    public static final int right_icon = 2131362301;
    public static final int right_side = 2131362302;
    public static final int screen = 2131362310;
    /**
     * The three scroll constants are consecutive, 2131362312 to 2131362314.
     */
    public static final int scrollIndicatorDown = 2131362312;
    public static final int scrollIndicatorUp = 2131362313;
    public static final int scrollView = 2131362314;
    /**
     * From search_badge to select_dialog_listview, the eleven values are consecutive, 2131362317
     * to 2131362327.
     */
    public static final int search_badge = 2131362317;
    public static final int search_bar = 2131362318;
    public static final int search_button = 2131362319;
    public static final int search_close_btn = 2131362320;
    public static final int search_edit_frame = 2131362321;
    public static final int search_go_btn = 2131362322;
    public static final int search_mag_icon = 2131362323;
    public static final int search_plate = 2131362324;
    public static final int search_src_text = 2131362325;
    public static final int search_voice_btn = 2131362326;
    public static final int select_dialog_listview = 2131362327;
    public static final int shortcut = 2131362333;
    public static final int spacer = 2131362347;
    public static final int split_action_bar = 2131362350;
    public static final int src_atop = 2131362355;
    public static final int src_in = 2131362356;
    public static final int src_over = 2131362357;
    public static final int start = 2131362359;
    public static final int submenuarrow = 2131362368;
    public static final int submit_area = 2131362369;
    public static final int tabMode = 2131362378;
    public static final int tag_transition_group = 2131362388;
    public static final int tag_unhandled_key_event_manager = 2131362389;
    public static final int tag_unhandled_key_listeners = 2131362390;
    public static final int text = 2131362393;
    public static final int text2 = 2131362394;
    public static final int textSpacerNoButtons = 2131362396;
    public static final int textSpacerNoTitle = 2131362397;
    public static final int time = 2131362412;
    public static final int title = 2131362413;
    public static final int titleDividerNoCustom = 2131362414;
    public static final int title_template = 2131362415;
    public static final int toolbar = 2131362417;
    public static final int top = 2131362419;
    public static final int topPanel = 2131362420;
    public static final int txtPinInput = 2131362474;
    public static final int uniform = 2131362490;
    public static final int up = 2131362492;
    public static final int wrap_content = 2131362533;
    /**
     * The nine constants from here to the end break the name ordering but keep the numeric
     * ordering, taking the consecutive values 2131362538 to 2131362546 after wrap_content's
     * 2131362533.
     */
    public static final int recyclerCheckDevice = 2131362538;
    public static final int layoutRootCheckDevice = 2131362539;
    public static final int progressTransaction = 2131362540;
    public static final int txtLoading = 2131362541;
    public static final int lottieNfcAnim = 2131362542;
    public static final int coordinatorRootView = 2131362543;
    public static final int txtNfcTitle = 2131362544;
    public static final int txtNfcSubText = 2131362545;
    public static final int toolbarConnectCard = 2131362546;
}
