package sa.com.syroza.calendars;

public final class R {
    public static final class string {
        public static int HijriiCalendar=0x7f050002;
        public static int UmAlquraCalendar=0x7f050001;
        public static int app_name=0x7f050000;
        public static int GregorianCalendar=0x7f050003;
    }
    public static final class layout {
        public static int main=0x7f030029;
        public static int view_date_picker=0x7f030030;
        public static int view_date_viewer=0x7f030031;
    }
    public static final class id {
        public static int GergoCalendar=0x7f080006;
        public static int HijriCalendar=0x7f080007;
        public static int UmmAlquraCalendar=0x7f080008;
        public static int wvYear=0x7f080077;
        public static int wvMonth=0x7f080078;
        public static int wvDay=0x7f080079;
        public static int tvDay=0x7f08007a;
        public static int tvMonth=0x7f08007b;
        public static int tvYear=0x7f08007c;
    }
    public static final class drawable {
        public static int wheel_val=0x7f0200e0;
        public static int ic_launcher=0x7f0200a3;
        public static int wheel_bg=0x7f0200df;
    }
    public static final class styleable {
        public static final int[] DateViewerTheme=new int[] {
            0x7f010004, 
            0x7f010005, 
            0x7f010006
        };
        public static int DateViewerTheme_view_date_tvDay_style=0;
        public static int DateViewerTheme_view_date_tvMonth_style=1;
        public static int DateViewerTheme_view_date_tvYear_style=2;
    }
    public static final class array {
        public static int Days=0x7f040000;
        public static int DaysShort=0x7f040001;
        public static int Months=0x7f040002;
        public static int MonthsShort=0x7f040003;
        public static int HijriMonths=0x7f040004;
        public static int HijriMonthsShort=0x7f040005;
        public static int AM_PM=0x7f040006;
    }
    public static final class attr {
        public static int view_date_tvDay_style=0x7f010004;
        public static int view_date_tvMonth_style=0x7f010005;
        public static int view_date_tvYear_style=0x7f010006;
        public static int CalendarType=0x7f010000;
        public static int ShowMonthNameWithNumber=0x7f010001;
        public static int ShowMonthAsShort=0x7f010002;
        public static int MonthNameFormat=0x7f010003;
    }
}
