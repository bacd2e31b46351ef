package com.libs.common;

public final class R {
    public static final class drawable {
        public static int file=0x7f02008a;
        public static int folder=0x7f02008b;
        public static int ic_doc_file=0x7f020097;
        public static int ic_image_file=0x7f0200a1;
        public static int ic_xsl_file=0x7f0200c9;
        public static int ic_zip_file=0x7f0200ca;
    }
    public static final class id {
        public static int ivItem=0x7f080075;
        public static int tvItem=0x7f080074;
    }
    public static final class layout {
        public static int main=0x7f030029;
        public static int opendialog_list_item=0x7f03002a;
        public static int spinner_textview=0x7f03002f;
    }
    public static final class string {
        /** 
        string references
     */
        public static int Ok=0x7f050007;
        public static int Cancel=0x7f050008;
        public static int Yes=0x7f050005;
        public static int No=0x7f050006;
        public static int PleaseWaite=0x7f050004;
        public static int AllItems=0x7f05000a;
        public static int SelectItem=0x7f050009;
        public static int SelectFile=0x7f05000b;
        public static int NoFilesExists=0x7f05000c;
        public static int InvalidFile=0x7f05000d;
        public static int InvalidFileType=0x7f05000e;
        public static int ErrorConnection=0x7f05000f;
    }
}
