package com.quaviro.plugins;

import org.jacoco.agent.rt.internal_8ff85ea.Offline;

public final class R {
    private static transient boolean[] $jacocoData;

    private R() {
        boolean[] $jacocoInit = $jacocoInit();
        $jacocoInit[0] = true;
    }

    private static boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(-6847935271504178611L, "com/quaviro/plugins/R", 1);
            $jacocoData = probes;
        }
        return probes;
    }

    public static final class styleable {
        private static transient boolean[] $jacocoData;
        public static final int[] RoundedImageView;
        public static final int RoundedImageView_android_scaleType;
        public static final int RoundedImageView_riv_border_color;
        public static final int RoundedImageView_riv_border_width;
        public static final int RoundedImageView_riv_corner_radius;
        public static final int RoundedImageView_riv_corner_radius_bottom_left;
        public static final int RoundedImageView_riv_corner_radius_bottom_right;
        public static final int RoundedImageView_riv_corner_radius_top_left;
        public static final int RoundedImageView_riv_corner_radius_top_right;
        public static final int RoundedImageView_riv_mutate_background;
        public static final int RoundedImageView_riv_oval;
        public static final int RoundedImageView_riv_tile_mode;
        public static final int RoundedImageView_riv_tile_mode_x;
        public static final int RoundedImageView_riv_tile_mode_y;
        public static final int[] pickerview;
        public static final int pickerview_wheelview_dividerColor = 0;
        public static final int pickerview_wheelview_dividerWidth = 1;
        public static final int pickerview_wheelview_gravity = 2;
        public static final int pickerview_wheelview_lineSpacingMultiplier = 3;
        public static final int pickerview_wheelview_textColorCenter = 4;
        public static final int pickerview_wheelview_textColorOut = 5;
        public static final int pickerview_wheelview_textSize = 6;

        static {
            RoundedImageView_android_scaleType = 0;
            RoundedImageView_riv_border_color = 1;
            RoundedImageView_riv_border_width = 2;
            RoundedImageView_riv_corner_radius = 3;
            RoundedImageView_riv_corner_radius_bottom_left = 4;
            RoundedImageView_riv_corner_radius_bottom_right = 5;
            RoundedImageView_riv_corner_radius_top_left = 6;
            RoundedImageView_riv_corner_radius_top_right = 7;
            RoundedImageView_riv_mutate_background = 8;
            RoundedImageView_riv_oval = 9;
            RoundedImageView_riv_tile_mode = 10;
            RoundedImageView_riv_tile_mode_x = 11;
            RoundedImageView_riv_tile_mode_y = 12;
            boolean[] $jacocoInit = $jacocoInit();
            int[] iArr = new int[13];
            iArr[0] = 16843037;
            iArr[1] = 2130969365;
            iArr[2] = 2130969366;
            iArr[3] = 2130969367;
            iArr[4] = 2130969368;
            iArr[5] = 2130969369;
            iArr[6] = 2130969370;
            iArr[7] = 2130969371;
            iArr[8] = 2130969372;
            iArr[9] = 2130969373;
            iArr[10] = 2130969374;
            iArr[11] = 2130969375;
            iArr[12] = 2130969376;
            RoundedImageView = iArr;
            int[] iArr2 = new int[7];
            iArr2[0] = 2130969584;
            iArr2[1] = 2130969585;
            iArr2[2] = 2130969586;
            iArr2[3] = 2130969587;
            iArr2[4] = 2130969588;
            iArr2[5] = 2130969589;
            iArr2[6] = 2130969590;
            pickerview = iArr2;
            $jacocoInit[1] = true;
        }

        private styleable() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(5466918437622220743L, "com/quaviro/plugins/R$styleable", 2);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class style {
        private static transient boolean[] $jacocoData;
        public static final int camera_anim_popup_dir;
        public static final int custom_dialog2 = 2131821134;
        public static final int picker_view_scale_anim = 2131821143;
        public static final int picker_view_slide_anim;

        static {
            camera_anim_popup_dir = 2131821132;
            picker_view_slide_anim = 2131821144;
        }

        private style() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(-880695212079526217L, "com/quaviro/plugins/R$style", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class string {
        private static transient boolean[] $jacocoData;
        public static final int access_to_location_permissions_was_denied = 2131755115;
        public static final int app_name = 2131755257;
        public static final int calendar_permissions_was_denied = 2131755393;
        public static final int camera_access_is_not_enabled = 2131755401;
        public static final int camera_and_storage_permissions_was_denied = 2131755402;
        public static final int check_location_server_open;
        public static final int don_not_have_access_to_your_phone_information = 2131755726;
        public static final int don_not_have_access_to_your_phone_information_common = 2131755727;
        public static final int don_not_have_access_to_your_phone_information_main = 2131755728;
        public static final int file_not_exist;
        public static final int login_requires_the_phone_information = 2131756328;
        public static final int not_found_fit_app_open_file;
        public static final int open_read_contacts_permission_to_use = 2131756665;
        public static final int phone_permission_has_been_denied_can_not_user_app = 2131756762;
        public static final int pickerview_cancel = 2131756768;
        public static final int pickerview_day = 2131756769;
        public static final int pickerview_hours = 2131756770;
        public static final int pickerview_minutes = 2131756771;
        public static final int pickerview_month = 2131756772;
        public static final int pickerview_seconds = 2131756773;
        public static final int pickerview_submit = 2131756774;
        public static final int pickerview_year = 2131756775;
        public static final int record_audio_and_camera_permissions_was_denied = 2131756930;
        public static final int record_audio_and_storage_permissions_was_denied = 2131756931;
        public static final int record_audio_permissions_was_denied = 2131756932;
        public static final int storage_and_phone_state_permission_has_been_denied_can_not_user_app = 2131757357;
        public static final int storage_permission_has_been_denied = 2131757358;
        public static final int storage_permission_has_been_denied_can_not_user_app = 2131757359;

        static {
            check_location_server_open = 2131755472;
            file_not_exist = 2131755901;
            not_found_fit_app_open_file = 2131756585;
        }

        private string() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(-5605426435139708237L, "com/quaviro/plugins/R$string", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class layout {
        private static transient boolean[] $jacocoData;
        public static final int camera_grid_item;
        public static final int camera_list_dir;
        public static final int camera_list_dir_item;
        public static final int camera_photoselect;
        public static final int camera_title = 2131493131;
        public static final int imageslider_item_cover;
        public static final int imagesliderlayout;
        public static final int include_pickerview_topbar = 2131493522;
        public static final int layout_basepickerview = 2131493539;
        public static final int pickerview_options = 2131493656;
        public static final int pickerview_time = 2131493657;

        static {
            camera_grid_item = 2131493127;
            camera_list_dir = 2131493128;
            camera_list_dir_item = 2131493129;
            camera_photoselect = 2131493130;
            imageslider_item_cover = 2131493519;
            imagesliderlayout = 2131493520;
        }

        private layout() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(-6429907043375391141L, "com/quaviro/plugins/R$layout", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class integer {
        private static transient boolean[] $jacocoData;
        public static final int animation_default_duration = 2131361794;

        private integer() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(2638623013006920608L, "com/quaviro/plugins/R$integer", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class id {
        private static transient boolean[] $jacocoData;
        public static final int btnCancel = 2131296488;
        public static final int btnSubmit = 2131296497;
        public static final int center = 2131296617;
        public static final int clamp = 2131296707;
        public static final int content_container = 2131296780;
        public static final int day = 2131296835;
        public static final int hour = 2131297326;
        public static final int ic_back;
        public static final int id_bottom_ly;
        public static final int id_choose_dir;
        public static final int id_dir_item_count;
        public static final int id_dir_item_image;
        public static final int id_dir_item_name;
        public static final int id_dir_item_right;
        public static final int id_gridView;
        public static final int id_item_image;
        public static final int id_item_select;
        public static final int id_list_dir;
        public static final int id_total_count;
        public static final int image_cover;
        public static final int left = 2131297554;
        public static final int min = 2131297894;
        public static final int mirror = 2131297896;
        public static final int month = 2131297906;
        public static final int options1 = 2131298076;
        public static final int options2 = 2131298077;
        public static final int options3 = 2131298078;
        public static final int optionspicker = 2131298079;
        public static final int outmost_container = 2131298094;
        public static final int overlap_pager = 2131298097;
        public static final int pager_container;
        public static final int repeat = 2131298330;
        public static final int right = 2131298358;
        public static final int rv_topbar = 2131298405;
        public static final int second = 2131298485;
        public static final int timepicker = 2131298834;
        public static final int title;
        public static final int tvTitle = 2131298898;
        public static final int tv_confirm;
        public static final int year = 2131299188;

        static {
            ic_back = 2131297332;
            id_bottom_ly = 2131297353;
            id_choose_dir = 2131297354;
            id_dir_item_count = 2131297355;
            id_dir_item_image = 2131297356;
            id_dir_item_name = 2131297357;
            id_dir_item_right = 2131297358;
            id_gridView = 2131297360;
            id_item_image = 2131297361;
            id_item_select = 2131297362;
            id_list_dir = 2131297363;
            id_total_count = 2131297364;
            image_cover = 2131297371;
            pager_container = 2131298108;
            title = 2131298841;
            tv_confirm = 2131298908;
        }

        private id() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(3973143245823857805L, "com/quaviro/plugins/R$id", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class drawable {
        private static transient boolean[] $jacocoData;
        public static final int camera_dir_choose = 2131231273;
        public static final int camera_pic_dir = 2131231275;
        public static final int camera_picture_unselected;
        public static final int camera_pictures_no;
        public static final int camera_pictures_selected;
        public static final int camera_select_image_confirm_click = 2131231279;
        public static final int imagecover_titlebgcolor = 2131232385;
        public static final int selector_pickerview_btn = 2131233026;
        public static final int slider_def;

        static {
            camera_picture_unselected = 2131231276;
            camera_pictures_no = 2131231277;
            camera_pictures_selected = 2131231278;
            slider_def = 2131233153;
        }

        private drawable() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(8686134130258234111L, "com/quaviro/plugins/R$drawable", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class dimen {
        private static transient boolean[] $jacocoData;
        public static final int brother_pager_width = 2131165267;
        public static final int cover_pager_height = 2131165292;
        public static final int overlap_pager_margin = 2131165540;
        public static final int pager_margin;
        public static final int pickerview_textsize = 2131165542;
        public static final int pickerview_topbar_btn_textsize = 2131165543;
        public static final int pickerview_topbar_height = 2131165544;
        public static final int pickerview_topbar_padding = 2131165545;
        public static final int pickerview_topbar_title_textsize = 2131165546;
        public static final int tab_height = 2131165558;

        static {
            pager_margin = 2131165541;
        }

        private dimen() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(-5655804747162566113L, "com/quaviro/plugins/R$dimen", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class color {
        private static transient boolean[] $jacocoData;
        public static final int pickerview_bgColor_default = 2131099934;
        public static final int pickerview_bgColor_overlay = 2131099935;
        public static final int pickerview_bg_topbar = 2131099936;
        public static final int pickerview_timebtn_nor = 2131099937;
        public static final int pickerview_timebtn_pre = 2131099938;
        public static final int pickerview_topbar_title = 2131099939;
        public static final int pickerview_wheelview_textcolor_center = 2131099940;
        public static final int pickerview_wheelview_textcolor_divider = 2131099941;
        public static final int pickerview_wheelview_textcolor_out = 2131099942;

        private color() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(6877196976532702596L, "com/quaviro/plugins/R$color", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class attr {
        private static transient boolean[] $jacocoData;
        public static final int riv_border_color = 2130969365;
        public static final int riv_border_width = 2130969366;
        public static final int riv_corner_radius = 2130969367;
        public static final int riv_corner_radius_bottom_left = 2130969368;
        public static final int riv_corner_radius_bottom_right = 2130969369;
        public static final int riv_corner_radius_top_left = 2130969370;
        public static final int riv_corner_radius_top_right = 2130969371;
        public static final int riv_mutate_background = 2130969372;
        public static final int riv_oval = 2130969373;
        public static final int riv_tile_mode = 2130969374;
        public static final int riv_tile_mode_x = 2130969375;
        public static final int riv_tile_mode_y = 2130969376;
        public static final int wheelview_dividerColor = 2130969584;
        public static final int wheelview_dividerWidth = 2130969585;
        public static final int wheelview_gravity = 2130969586;
        public static final int wheelview_lineSpacingMultiplier = 2130969587;
        public static final int wheelview_textColorCenter = 2130969588;
        public static final int wheelview_textColorOut = 2130969589;
        public static final int wheelview_textSize = 2130969590;

        private attr() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(-2137393911821681472L, "com/quaviro/plugins/R$attr", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }

    public static final class anim {
        private static transient boolean[] $jacocoData;
        public static final int camera_slide_in = 2130771984;
        public static final int camera_slide_out = 2130771985;
        public static final int pickerview_dialog_scale_in = 2130772021;
        public static final int pickerview_dialog_scale_out = 2130772022;
        public static final int pickerview_slide_in_bottom = 2130772023;
        public static final int pickerview_slide_out_bottom = 2130772024;

        private anim() {
            boolean[] $jacocoInit = $jacocoInit();
            $jacocoInit[0] = true;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes == null) {
                probes = Offline.getProbes(8509079033080886061L, "com/quaviro/plugins/R$anim", 1);
                $jacocoData = probes;
            }
            return probes;
        }
    }
}
