package com.google.vr.internal.widgets.pano;

public final class R {
    public static final class string {
        public static final int place_your_viewer_into_viewer_format = 2131689554;
        public static final int viewer_configured_dialog_title = 2131689565;
        public static final int viewer_configured_message_format = 2131689566;
        public static final int got_it = 2131689543;
        public static final int place_your_phone_into_cardboard = 2131689553;
        public static final int switch_viewer_prompt = 2131689562;
        public static final int switch_viewer_action = 2131689561;
    }

    public static final class style {
        public static final int UiButton = 2131755315;
        public static final int ControlButton = 2131755186;
        public static final int CardboardDialogTheme = 2131755184;
    }

    public static final class layout {
        public static final int ui_view_embed = 2131427411;
        public static final int back_button = 2131427358;
        public static final int ui_layer = 2131427409;
        public static final int ui_layer_with_portrait_support = 2131427410;
        public static final int transition_view = 2131427408;
    }

    public static final class id {
        public static final int vrwidget_inner_view = 2131296581;
        public static final int transition_frame = 2131296560;
        public static final int cardboard_button = 2131296324;
        public static final int ui_settings_icon = 2131296573;
        public static final int fullscreen_button = 2131296396;
        public static final int transition_icon = 2131296561;
        public static final int ui_alignment_marker = 2131296571;
        public static final int ui_back_button = 2131296572;
        public static final int transition_top_frame = 2131296568;
        public static final int fullscreen_back_button = 2131296395;
        public static final int divider = 2131296372;
        public static final int transition_question_text = 2131296564;
        public static final int info_button = 2131296412;
        public static final int back_button = 2131296313;
        public static final int transition_switch_action = 2131296566;
        public static final int transition_text = 2131296567;
        public static final int control_layout = 2131296338;
        public static final int transition_bottom_frame = 2131296558;
    }

    public static final class drawable {
        public static final int ic_settings_48dp = 2131230879;
        public static final int transition = 2131230912;
        public static final int quantum_ic_info_white_24 = 2131230907;
        public static final int quantum_ic_cardboard_white_24 = 2131230905;
        public static final int quantum_ic_arrow_upward_white_24 = 2131230904;
        public static final int quantum_ic_arrow_back_white_24 = 2131230902;
        public static final int quantum_ic_settings_white_24 = 2131230908;
        public static final int quantum_ic_arrow_downward_white_24 = 2131230903;
        public static final int quantum_ic_fullscreen_white_24 = 2131230906;
    }

    public static final class dimen {
        public static final int alignment_marker_margin = 2131165261;
        public static final int alignment_marker_thickness = 2131165262;
        public static final int transition_bottom_bar_height = 2131165354;
        public static final int button_padding = 2131165263;
    }

    public static final class color {
        public static final int alignment_marker_color = 2131099674;
    }
}
