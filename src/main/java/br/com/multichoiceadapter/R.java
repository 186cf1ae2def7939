package br.com.multichoiceadapter;

public final class R {

    public static final class attr {
        public static final int checkableImageViewStyle = 2130772080;
        public static final int itemClickInActionMode = 2130772078;
        public static final int multiChoiceAdapterStyle = 2130772079;
    }

    public static final class color {
        public static final int mca__holo_blue_light = 2131165187;
        public static final int mca__holo_blue_light_transparent = 2131165188;
        public static final int mca__list_item_bg_checked = 2131165190;
        public static final int mca__list_item_bg_normal = 2131165189;
        public static final int mca__list_item_bg_pressed = 2131165191;
    }

    public static final class dimen {
        public static final int mca__listPreferredItemPaddingLeft = 2131230741;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837613;
        public static final int mca__gallery_selector = 2130837637;
        public static final int mca__grid_item_fg_pressed = 2130837638;
        public static final int mca__list_item_selector = 2130837639;
    }

    public static final class id {
        public static final int openItem = 2131034139;
        public static final int selectItem = 2131034138;
    }

    public static final class layout {
        public static final int mca__simple_list_item_checkable_1 = 2130903093;
        public static final int mca__simple_list_item_checkable_2 = 2130903094;
    }

    public static final class plurals {
        public static final int selected_items = 2131492864;
    }

    public static final class string {
        public static final int app_name = 2131361805;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427469;
        public static final int AppTheme = 2131427470;
        public static final int MultiChoiceAdapter_DefaultCheckableImageViewStyle = 2131427468;
        public static final int MultiChoiceAdapter_DefaultSelectedItemStyle = 2131427467;
    }

    public static final class styleable {
        public static final int[] CheckableImageView = {16843017};
        public static final int CheckableImageView_android_foreground = 0;
        public static final int[] MultiChoiceAdapter = {R.attr.itemClickInActionMode};
        public static final int MultiChoiceAdapter_itemClickInActionMode = 0;
    }
}
