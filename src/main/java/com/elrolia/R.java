package com.elrolia;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blanco=0x7f040000;
        public static final int body_background=0x7f040002;
        public static final int fcbkfondo=0x7f040003;
        public static final int rosa=0x7f040001;
    }
    public static final class drawable {
        public static final int _r2_c2=0x7f020000;
        public static final int _r4_c2=0x7f020001;
        public static final int bordetoast=0x7f020002;
        public static final int btn_gris_obscuro02=0x7f020003;
        public static final int btn_save=0x7f020004;
        public static final int conejo_solitario=0x7f020005;
        public static final int fcbklogo=0x7f020006;
        public static final int ffradial=0x7f020007;
        public static final int flogo=0x7f020008;
        public static final int ic_00=0x7f020009;
        public static final int ic_01=0x7f02000a;
        public static final int ic_02=0x7f02000b;
        public static final int ic_03=0x7f02000c;
        public static final int ic_04=0x7f02000d;
        public static final int ic_05=0x7f02000e;
        public static final int ic_06=0x7f02000f;
        public static final int ic_07=0x7f020010;
        public static final int ic_08=0x7f020011;
        public static final int ic_09=0x7f020012;
        public static final int ic_10=0x7f020013;
        public static final int ico_phone=0x7f020014;
        public static final int ico_sd=0x7f020015;
        public static final int ico_share=0x7f020016;
        public static final int icon=0x7f020017;
        public static final int ins02=0x7f020018;
        public static final int ins03=0x7f020019;
        public static final int mini=0x7f02001a;
        public static final int trans=0x7f02001b;
        public static final int trans512=0x7f02001c;
    }
    public static final class id {
        public static final int ImageButton1=0x7f070003;
        public static final int LinearLayout1=0x7f070000;
        public static final int RelativeLayout1=0x7f070001;
        public static final int admob_layout=0x7f070016;
        public static final int btnFace=0x7f070015;
        public static final int btnInt=0x7f070013;
        public static final int btnSD=0x7f070014;
        public static final int entrance_content=0x7f07000d;
        public static final int imageView2=0x7f070007;
        public static final int imageView4=0x7f070009;
        public static final int imageView5=0x7f07000b;
        public static final int imgAd=0x7f070010;
        public static final int imgPro=0x7f070002;
        public static final int imgThumb=0x7f07000e;
        public static final int layBtns=0x7f070011;
        public static final int layFbDialog=0x7f07001b;
        public static final int layIns=0x7f070004;
        public static final int layToHide=0x7f07000c;
        public static final int textDialog=0x7f07001a;
        public static final int textView1=0x7f070006;
        public static final int textView2=0x7f070012;
        public static final int textView4=0x7f070005;
        public static final int textView5=0x7f07000a;
        public static final int textView7=0x7f070008;
        public static final int toastImage=0x7f070018;
        public static final int toastText=0x7f070019;
        public static final int toast_layout_root=0x7f070017;
        public static final int txtAd=0x7f07000f;
        public static final int txtProDes=0x7f07001d;
        public static final int txtProTitle=0x7f07001c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int custom_toast=0x7f030001;
        public static final int customdialog=0x7f030002;
        public static final int fbprodialog=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int couldNotCopy=0x7f050005;
        public static final int facebookDownloaded=0x7f050004;
        public static final int menu_settings=0x7f050001;
        public static final int no=0x7f050003;
        public static final int noExternal=0x7f05000e;
        public static final int noFacebook=0x7f05000a;
        public static final int noMemory=0x7f050019;
        public static final int notRemember=0x7f050016;
        public static final int openFacebook=0x7f050018;
        public static final int protect=0x7f05000f;
        public static final int reviewDlgText=0x7f050015;
        public static final int reviewDlgTitle=0x7f050014;
        public static final int save_to=0x7f050006;
        public static final int save_to_phone=0x7f050008;
        public static final int save_to_sd=0x7f050007;
        public static final int shareIt=0x7f050017;
        public static final int txt_actualice_ahora=0x7f050009;
        public static final int txt_como_funciona=0x7f050010;
        public static final int txt_compartir=0x7f05000b;
        public static final int txt_compartir_saludo=0x7f05000c;
        public static final int txt_compartir_titulo_ventana=0x7f05000d;
        public static final int txt_instrucciones=0x7f050011;
        public static final int txt_instrucciones_01=0x7f050012;
        public static final int txt_instrucciones_03=0x7f05001a;
        public static final int txt_instrucciones_04=0x7f050013;
        public static final int yes=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int button_text=0x7f060002;
    }
}
