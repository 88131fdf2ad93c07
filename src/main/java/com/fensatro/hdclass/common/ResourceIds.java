/*
 * Gives the shared layer's resource ids a second home grouped the way R's own members are, so
 * callers write ResourceIds.Id.btn_back where they would write R.id.btn_back. Every field copies
 * the R field of exactly the same name, and nothing here is computed or changed later. Each nested
 * holder is initialised on its own, so using one does not initialise the others. If R loses a
 * field of a given name, the matching line here stops compiling, so renames must be made in both
 * places.
 */
package com.fensatro.hdclass.common;

/**
 * The resource ids of the shared layer under hand-given names (StringIds, because String would
 * hide java.lang.String); each is the R id of the same name.
 */
public final class ResourceIds {

    /**
     * View ids for findViewById; an id only finds a view inside a layout that declares it, and
     * findViewById returns null otherwise.
     */
    public static final class Id {
        /**
         * Like every field in this class, this is a compile-time constant only if the R field it
         * copies is final; if it is not, these values cannot serve as switch case labels, and
         * callers need if/else chains instead.
         */
        public static final int atv_input = R.id.atv_input;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_clear = R.id.btn_clear;
        public static final int btn_close_color = R.id.btn_close_color;
        public static final int btn_close_graph = R.id.btn_close_graph;
        public static final int btn_color = R.id.btn_color;
        public static final int btn_eraser = R.id.btn_eraser;
        public static final int btn_graph = R.id.btn_graph;
        public static final int btn_pen = R.id.btn_pen;
        public static final int btn_redo = R.id.btn_redo;
        public static final int btn_save = R.id.btn_save;
        public static final int btn_text = R.id.btn_text;
        public static final int btn_undo = R.id.btn_undo;
        public static final int draw_view = R.id.draw_view;
        public static final int et_input = R.id.et_input;
        public static final int et_req_text = R.id.et_req_text;
        public static final int et_text = R.id.et_text;
        /**
         * An R.id value, so it belongs in view or fragment lookups; Layout.fragment_wb_toolbar is
         * a different kind of id and finds nothing in such a lookup.
         */
        public static final int fragment_toolbar = R.id.fragment_toolbar;
        public static final int iv_mic = R.id.iv_mic;
        public static final int iv_scale = R.id.iv_scale;
        public static final int iv_voice = R.id.iv_voice;
        public static final int layout_bubble = R.id.layout_bubble;
        public static final int layout_image = R.id.layout_image;
        public static final int layout_menu_color = R.id.layout_menu_color;
        public static final int layout_menu_graph = R.id.layout_menu_graph;
        public static final int layout_mic = R.id.layout_mic;
        public static final int layout_refresh = R.id.layout_refresh;
        public static final int lv_refresh = R.id.lv_refresh;
        public static final int lv_selection = R.id.lv_selection;
        /**
         * Compare MenuItem.getItemId() with ids such as menu_done and menu_save here, never with
         * Menu.done or Menu.save, which are menu resource ids.
         */
        public static final int menu_done = R.id.menu_done;
        public static final int menu_save = R.id.menu_save;
        public static final int piv_image = R.id.piv_image;
        public static final int progress_bar = R.id.progress_bar;
        public static final int rb_color_black = R.id.rb_color_black;
        public static final int rb_color_blue = R.id.rb_color_blue;
        public static final int rb_color_dark_blue = R.id.rb_color_dark_blue;
        public static final int rb_color_dark_green = R.id.rb_color_dark_green;
        public static final int rb_color_gray = R.id.rb_color_gray;
        public static final int rb_color_light_green = R.id.rb_color_light_green;
        public static final int rb_color_orange = R.id.rb_color_orange;
        public static final int rb_color_red = R.id.rb_color_red;
        public static final int rb_color_white = R.id.rb_color_white;
        public static final int rb_graph_circle = R.id.rb_graph_circle;
        public static final int rb_graph_co2d = R.id.rb_graph_co2d;
        public static final int rb_graph_co3d = R.id.rb_graph_co3d;
        public static final int rb_graph_cube = R.id.rb_graph_cube;
        public static final int rb_graph_cuboid = R.id.rb_graph_cuboid;
        public static final int rb_graph_dottedline = R.id.rb_graph_dottedline;
        /**
         * Spelt as R spells it, letter for letter, like rb_graph_right_triange and rb_graph_squre
         * below; changing the spelling here alone stops the build.
         */
        public static final int rb_graph_iso_triange = R.id.rb_graph_iso_triange;
        public static final int rb_graph_line = R.id.rb_graph_line;
        public static final int rb_graph_rect = R.id.rb_graph_rect;
        public static final int rb_graph_right_triange = R.id.rb_graph_right_triange;
        public static final int rb_graph_squre = R.id.rb_graph_squre;
        public static final int rb_pen_large = R.id.rb_pen_large;
        public static final int rb_pen_middle = R.id.rb_pen_middle;
        public static final int rb_pen_small = R.id.rb_pen_small;
        public static final int rg_color = R.id.rg_color;
        public static final int rg_graph = R.id.rg_graph;
        public static final int rg_pen_size = R.id.rg_pen_size;
        public static final int text_content = R.id.text_content;
        public static final int text_delete = R.id.text_delete;
        public static final int text_edit = R.id.text_edit;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_empty = R.id.tv_empty;
        public static final int tv_hint = R.id.tv_hint;
        public static final int tv_length = R.id.tv_length;
        public static final int tv_limit = R.id.tv_limit;
        public static final int tv_selection = R.id.tv_selection;
        public static final int vp_image = R.id.vp_image;
        public static final int vs_menu_color = R.id.vs_menu_color;
        public static final int vs_menu_graph = R.id.vs_menu_graph;
    }

    /**
     * Layout resource ids for setContentView or LayoutInflater.inflate.
     */
    public static final class Layout {
        public static final int activity_fullscreen_image_gallery = R.layout.activity_fullscreen_image_gallery;
        public static final int activity_image_gallery = R.layout.activity_image_gallery;
        public static final int activity_multiline_text_input = R.layout.activity_multiline_text_input;
        public static final int activity_single_list_selection = R.layout.activity_single_list_selection;
        public static final int activity_text_input = R.layout.activity_text_input;
        public static final int activity_whiteboard = R.layout.activity_whiteboard;
        public static final int activity_whiteboard_simple = R.layout.activity_whiteboard_simple;
        public static final int fragment_image_viewer = R.layout.fragment_image_viewer;
        public static final int fragment_wb_toolbar = R.layout.fragment_wb_toolbar;
        /**
         * Spelt as R spells it; it is a separate resource from activity_whiteboard and
         * activity_whiteboard_simple.
         */
        public static final int fragment_whiteborad = R.layout.fragment_whiteborad;
        public static final int layout_edit_text_dialog = R.layout.layout_edit_text_dialog;
        public static final int layout_voice_play = R.layout.layout_voice_play;
        public static final int layout_voice_record = R.layout.layout_voice_record;
        public static final int layout_wb_draw_text = R.layout.layout_wb_draw_text;
        public static final int layout_wb_request_text = R.layout.layout_wb_request_text;
        public static final int list_item_selection = R.layout.list_item_selection;
        public static final int list_item_text_input = R.layout.list_item_text_input;
    }

    /**
     * String resource ids for getString, setText, Toast or dialog builders; each resolves to text
     * in the device's current locale.
     */
    public static final class StringIds {
        /**
         * DialogUtils' one-listener showConfirmDialog uses this as its negative button label.
         */
        public static final int cancel = R.string.cancel;
        public static final int capture_image = R.string.capture_image;
        public static final int choose_image = R.string.choose_image;
        public static final int choose_image_from_album = R.string.choose_image_from_album;
        public static final int choose_video = R.string.choose_video;
        public static final int create_image_from_whiteboard = R.string.create_image_from_whiteboard;
        public static final int exit_and_save = R.string.exit_and_save;
        public static final int input = R.string.input;
        public static final int is_needing_save = R.string.is_needing_save;
        public static final int launch_camera_failed = R.string.launch_camera_failed;
        public static final int launch_camera_no_sdcard = R.string.launch_camera_no_sdcard;
        public static final int no_permissions = R.string.no_permissions;
        /**
         * Positive button label for showMessage and for the one-listener showConfirmDialog in
         * DialogUtils.
         */
        public static final int ok = R.string.ok;
        public static final int only_exit = R.string.only_exit;
        public static final int select = R.string.select;
        public static final int text_input_count = R.string.text_input_count;
        public static final int text_input_limit = R.string.text_input_limit;
        public static final int toast_image_load_failed = R.string.toast_image_load_failed;
        public static final int toast_save_image_no_sdcard = R.string.toast_save_image_no_sdcard;
        public static final int toast_save_image_failed = R.string.toast_save_image_failed;
        public static final int voice_record_time_rest_format = R.string.voice_record_time_rest_format;
        public static final int voice_record_tip = R.string.voice_record_tip;
        public static final int voice_recording_tip = R.string.voice_recording_tip;
        public static final int voice_recording_too_short = R.string.voice_recording_too_short;
    }

    /**
     * Colour resource ids, not colour values: resolve one with DensityUtils.getColor before
     * handing it to a Paint or to DensityUtils.formatColor, which would otherwise format the id
     * number itself.
     */
    public static final class Color {
        public static final int dark_2 = R.color.dark_2;
        public static final int orange = R.color.orange;
        public static final int wb_pen_black = R.color.wb_pen_black;
        public static final int wb_pen_blue = R.color.wb_pen_blue;
        public static final int wb_pen_dark_blue = R.color.wb_pen_dark_blue;
        public static final int wb_pen_dark_green = R.color.wb_pen_dark_green;
        public static final int wb_pen_gray = R.color.wb_pen_gray;
        public static final int wb_pen_light_green = R.color.wb_pen_light_green;
        public static final int wb_pen_orange = R.color.wb_pen_orange;
        public static final int wb_pen_red = R.color.wb_pen_red;
        public static final int wb_pen_white = R.color.wb_pen_white;
        public static final int white = R.color.white;
    }

    /**
     * Dimension resource ids; DensityUtils.dimenToPx gives one in whole pixels for the current
     * display.
     */
    public static final class Dimen {
        public static final int text_size_large = R.dimen.text_size_large;
        public static final int text_size_small = R.dimen.text_size_small;
    }

    /**
     * Drawable resource ids, for setImageResource, setBackgroundResource or
     * ContextCompat.getDrawable.
     */
    public static final class Drawable {
        public static final int ic_close_24dp = R.drawable.ic_close_24dp;
        public static final int am_voice_play = R.drawable.am_voice_play;
        public static final int am_voice_play_big = R.drawable.am_voice_play_big;
        public static final int bg_voice_play = R.drawable.bg_voice_play;
        public static final int bg_voice_play_big = R.drawable.bg_voice_play_big;
        public static final int ic_voice_play = R.drawable.ic_voice_play;
        public static final int ic_voice_play_big = R.drawable.ic_voice_play_big;
        public static final int ic_voice_record = R.drawable.ic_voice_record;
        public static final int ic_voice_record_big = R.drawable.ic_voice_record_big;
        public static final int ic_voice_recording_1 = R.drawable.ic_voice_recording_1;
        public static final int ic_voice_recording_2 = R.drawable.ic_voice_recording_2;
        public static final int ic_voice_recording_3 = R.drawable.ic_voice_recording_3;
        public static final int ic_voice_recording_big_1 = R.drawable.ic_voice_recording_big_1;
        public static final int ic_voice_recording_big_2 = R.drawable.ic_voice_recording_big_2;
        public static final int ic_voice_recording_big_3 = R.drawable.ic_voice_recording_big_3;
    }

    /**
     * A boolean resource id, not a boolean: read it with Resources.getBoolean, and expect
     * different values wherever qualified resource folders override it.
     */
    public static final class Bool {
        public static final int show_smple_whiteboard = R.bool.show_smple_whiteboard;
    }

    /**
     * Menu resource ids for MenuInflater.inflate, usually called in onCreateOptionsMenu.
     */
    public static final class Menu {
        public static final int done = R.menu.done;
        public static final int save = R.menu.save;
    }
}
