package com.google.vr.widgets.common;

public final class R {
    public static final class layout {
        public static final int ui_view_embed = 2131427411;
    }

    public static final class id {
        public static final int vrwidget_inner_view = 2131296581;
        public static final int fullscreen_back_button = 2131296395;
        public static final int fullscreen_button = 2131296396;
        public static final int cardboard_button = 2131296324;
        public static final int info_button = 2131296412;
        public static final int control_layout = 2131296338;
    }

    public static final class style {
        public static final int ControlButton = 2131755186;
    }

    public static final class drawable {
        public static final int quantum_ic_fullscreen_white_24 = 2131230906;
        public static final int quantum_ic_arrow_back_white_24 = 2131230902;
        public static final int quantum_ic_cardboard_white_24 = 2131230905;
        public static final int quantum_ic_info_white_24 = 2131230907;
    }

    public static final class dimen {
        public static final int button_padding = 2131165263;
    }
}
