package org.ellarex.pdg;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int filter=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int quit=0x7f020003;
        public static final int search=0x7f020004;
    }
    public static final class id {
        public static final int about=0x7f080039;
        public static final int anti_value=0x7f08002e;
        public static final int back=0x7f08003c;
        public static final int br=0x7f080000;
        public static final int charge_value=0x7f080033;
        public static final int code_value=0x7f08002d;
        public static final int decays=0x7f080034;
        public static final int filter=0x7f080038;
        public static final int filter_apply=0x7f080026;
        public static final int filter_baryon=0x7f08001d;
        public static final int filter_bbaryon=0x7f080021;
        public static final int filter_bmeson=0x7f080020;
        public static final int filter_cancel=0x7f080027;
        public static final int filter_cbaryon=0x7f08001f;
        public static final int filter_charged=0x7f080016;
        public static final int filter_cmeson=0x7f08001e;
        public static final int filter_excited=0x7f080022;
        public static final int filter_generator=0x7f080024;
        public static final int filter_guage=0x7f08001b;
        public static final int filter_lepton=0x7f08001a;
        public static final int filter_meson=0x7f08001c;
        public static final int filter_quark=0x7f080019;
        public static final int filter_root=0x7f080015;
        public static final int filter_sparticle=0x7f080023;
        public static final int filter_stable=0x7f080017;
        public static final int filter_type_label=0x7f080018;
        public static final int filter_unknown=0x7f080025;
        public static final int gridview=0x7f080029;
        public static final int lifetime_value=0x7f080031;
        public static final int mass_value=0x7f08002f;
        public static final int name=0x7f08002a;
        public static final int pl1=0x7f080003;
        public static final int pl2=0x7f080005;
        public static final int pl3=0x7f080007;
        public static final int pl4=0x7f080009;
        public static final int pl5=0x7f08000b;
        public static final int pl6=0x7f08000d;
        public static final int pl7=0x7f08000f;
        public static final int pl8=0x7f080011;
        public static final int pl9=0x7f080013;
        public static final int pr1=0x7f080002;
        public static final int pr10=0x7f080014;
        public static final int pr2=0x7f080004;
        public static final int pr3=0x7f080006;
        public static final int pr4=0x7f080008;
        public static final int pr5=0x7f08000a;
        public static final int pr6=0x7f08000c;
        public static final int pr7=0x7f08000e;
        public static final int pr8=0x7f080010;
        public static final int pr9=0x7f080012;
        public static final int properties=0x7f08002b;
        public static final int quit=0x7f08003a;
        public static final int search=0x7f080037;
        public static final int search_name=0x7f08002c;
        public static final int show_anti=0x7f08003b;
        public static final int show_antiparticle=0x7f080036;
        public static final int show_particle=0x7f080035;
        public static final int text=0x7f080028;
        public static final int ty=0x7f080001;
        public static final int type_value=0x7f080032;
        public static final int width_value=0x7f080030;
    }
    public static final class layout {
        public static final int decay_entry=0x7f030000;
        public static final int filter=0x7f030001;
        public static final int initial_load=0x7f030002;
        public static final int main=0x7f030003;
        public static final int overview_entry=0x7f030004;
        public static final int particle_view=0x7f030005;
    }
    public static final class menu {
        public static final int context_menu=0x7f070000;
        public static final int overview_menu=0x7f070001;
        public static final int particle_menu=0x7f070002;
    }
    public static final class raw {
        public static final int pdg_table=0x7f050000;
    }
    public static final class string {
        public static final int about=0x7f060023;
        public static final int anti_end_tag=0x7f060020;
        public static final int anti_label=0x7f06000c;
        public static final int anti_start_tag=0x7f06001f;
        public static final int app_name=0x7f060000;
        public static final int ask_dialog=0x7f060006;
        public static final int ask_populate=0x7f060005;
        public static final int back_to_overview=0x7f060039;
        public static final int branching_ratio=0x7f060018;
        public static final int charge_label=0x7f06000e;
        public static final int code_label=0x7f060009;
        public static final int decay_products=0x7f06001a;
        public static final int decay_type=0x7f060019;
        public static final int decays_name=0x7f060017;
        public static final int filter_apply=0x7f060037;
        public static final int filter_baryon=0x7f06002c;
        public static final int filter_bbaryon=0x7f06002f;
        public static final int filter_bmeson=0x7f06002e;
        public static final int filter_cancel=0x7f060038;
        public static final int filter_cbaryon=0x7f060030;
        public static final int filter_charged=0x7f060027;
        public static final int filter_cmeson=0x7f060031;
        public static final int filter_excited=0x7f060034;
        public static final int filter_generator=0x7f060032;
        public static final int filter_guage=0x7f06002b;
        public static final int filter_lepton=0x7f060029;
        public static final int filter_meson=0x7f06002d;
        public static final int filter_quark=0x7f06002a;
        public static final int filter_sparticle=0x7f060033;
        public static final int filter_stable=0x7f060028;
        public static final int filter_title=0x7f060026;
        public static final int filter_type_label=0x7f060036;
        public static final int filter_unknown=0x7f060035;
        public static final int isospin3_label=0x7f060010;
        public static final int isospin_label=0x7f06000f;
        public static final int lifetime_label=0x7f06000b;
        public static final int load_loading=0x7f060015;
        public static final int load_please_wait=0x7f060013;
        public static final int load_populating=0x7f060014;
        public static final int mass_label=0x7f060008;
        public static final int menu_about=0x7f06001e;
        public static final int menu_filter=0x7f06001c;
        public static final int menu_quit=0x7f06001d;
        public static final int menu_search=0x7f06001b;
        public static final int no_result=0x7f060003;
        public static final int search_hint=0x7f060002;
        public static final int search_label=0x7f060001;
        public static final int search_label2=0x7f060007;
        public static final int settings_description=0x7f060004;
        public static final int show_anti=0x7f060025;
        public static final int show_particle=0x7f060024;
        public static final int sparticle_end_tag=0x7f060022;
        public static final int sparticle_start_tag=0x7f060021;
        public static final int spin_label=0x7f060011;
        public static final int type_label=0x7f06000d;
        public static final int unknown_value=0x7f060012;
        public static final int view_title=0x7f060016;
        public static final int width_label=0x7f06000a;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
    }
}
