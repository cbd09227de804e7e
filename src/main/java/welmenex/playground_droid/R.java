package welmenex.playground_droid;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int jankomet1=0x7f020002;
        public static final int jankomet2=0x7f020003;
        public static final int jankomet3=0x7f020004;
        public static final int jankomet4=0x7f020005;
        public static final int jetman=0x7f020006;
        public static final int quit=0x7f020007;
        public static final int vecbob1=0x7f020008;
        public static final int vecbob2=0x7f020009;
        public static final int vecbob3=0x7f02000a;
        public static final int vecbob4=0x7f02000b;
    }
    public static final class id {
        public static final int PlayfieldView=0x7f080000;
        public static final int about=0x7f080002;
        public static final int quit=0x7f080001;
    }
    public static final class layout {
        public static final int activity_playground_main=0x7f030000;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class raw {
        public static final int onelove=0x7f040000;
    }
    public static final class string {
        public static final int StrAbout=0x7f050003;
        public static final int StrAppAbout=0x7f050006;
        public static final int StrAppLoading=0x7f050007;
        public static final int StrExit=0x7f050005;
        public static final int StrHalloJan=0x7f050009;
        public static final int StrInto1a=0x7f05000a;
        public static final int StrInto1b=0x7f05000b;
        public static final int StrInto2a=0x7f05000c;
        public static final int StrInto2b=0x7f05000d;
        public static final int StrInto3a=0x7f05000e;
        public static final int StrInto3b=0x7f05000f;
        public static final int StrInto4a=0x7f050010;
        public static final int StrInto4b=0x7f050011;
        public static final int StrInto5a=0x7f050012;
        public static final int StrInto5b=0x7f050013;
        public static final int StrNotify=0x7f050008;
        public static final int StrOK=0x7f050004;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
    }
    public static final class style {
        /** 
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    

            Theme customizations available in newer API levels can go in
            res/values-vXX/styles.xml, while customizations related to
            backward-compatibility can go here.
        
         */
        public static final int AppTheme=0x7f060000;
    }
}
