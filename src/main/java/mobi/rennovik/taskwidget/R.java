package mobi.rennovik.taskwidget;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_bg=0x7f020000;
        public static final int btn_bg_selector=0x7f020001;
        public static final int clean=0x7f020002;
        public static final int clean_pressed=0x7f020003;
        public static final int clean_selector=0x7f020004;
        public static final int g1=0x7f020005;
        public static final int g2=0x7f020006;
        public static final int g3=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int progress_bar_green=0x7f02000a;
        public static final int progress_bar_red=0x7f02000b;
        public static final int refresh=0x7f02000c;
        public static final int refresh_pressed=0x7f02000d;
        public static final int refresh_selector=0x7f02000e;
        public static final int sms_alarm_bg=0x7f02000f;
        public static final int sms_bg=0x7f020010;
    }
    public static final class id {
        public static final int imageView1=0x7f070002;
        public static final int imageView2=0x7f070004;
        public static final int imageView3=0x7f070006;
        public static final int linearLayout1=0x7f070007;
        public static final int linearLayout2=0x7f070008;
        public static final int linearlayoutParent=0x7f070000;
        public static final int memory_avail_text=0x7f070011;
        public static final int memory_used_text=0x7f070010;
        public static final int progress_bar_region=0x7f07000a;
        public static final int progress_layout_green=0x7f07000c;
        public static final int progress_layout_red=0x7f07000e;
        public static final int progressbar_green=0x7f07000d;
        public static final int progressbar_red=0x7f07000f;
        public static final int relativeLayout1=0x7f07000b;
        public static final int task_widget_button_clear=0x7f070012;
        public static final int task_widget_button_refresh=0x7f070009;
        public static final int textView1=0x7f070001;
        public static final int textView2=0x7f070003;
        public static final int textView4=0x7f070005;
    }
    public static final class layout {
        public static final int guide=0x7f030000;
        public static final int main=0x7f030001;
        public static final int widget=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int check_launcher_desc=0x7f050008;
        public static final int check_launcher_title=0x7f050007;
        public static final int hello=0x7f050000;
        public static final int launcher_need_update_msg=0x7f05000a;
        public static final int launcher_need_update_title=0x7f050009;
        public static final int loading=0x7f050002;
        public static final int ok=0x7f050006;
        public static final int step1=0x7f050003;
        public static final int step2=0x7f050004;
        public static final int step3=0x7f050005;
    }
    public static final class style {
        public static final int MyAlarmDialog=0x7f060000;
    }
    public static final class xml {
        public static final int app_widget=0x7f040000;
        public static final int app_widget_5x1=0x7f040001;
    }
}
