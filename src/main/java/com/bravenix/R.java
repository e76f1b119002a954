package com.bravenix;

public final class R {
    public static final class array {
        public static final int FruitBack=0x7f050000;
        public static final int FruitBackPrefix=0x7f050001;
        public static final int FruitFreq=0x7f050004;
        public static final int FruitFreqPrefix=0x7f050005;
        public static final int FruitSpeed=0x7f050002;
        public static final int FruitSpeedPrefix=0x7f050003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int apple=0x7f020000;
        public static final int apricot=0x7f020001;
        public static final int banana=0x7f020002;
        public static final int bg1=0x7f020003;
        public static final int bg10=0x7f020004;
        public static final int bg2=0x7f020005;
        public static final int bg3=0x7f020006;
        public static final int bg4=0x7f020007;
        public static final int bg5=0x7f020008;
        public static final int bg6=0x7f020009;
        public static final int bg7=0x7f02000a;
        public static final int bg8=0x7f02000b;
        public static final int bg9=0x7f02000c;
        public static final int cherry=0x7f02000d;
        public static final int fruiticon=0x7f02000e;
        public static final int grape=0x7f02000f;
        public static final int kiwi=0x7f020010;
        public static final int lemon=0x7f020011;
        public static final int mango=0x7f020012;
        public static final int orange=0x7f020013;
        public static final int papaya=0x7f020014;
        public static final int peach=0x7f020015;
        public static final int pear=0x7f020016;
        public static final int pineapple=0x7f020017;
        public static final int strawberry=0x7f020018;
        public static final int watermelon=0x7f020019;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int fruitBsettingssummary=0x7f040004;
        public static final int fruitBsettingstitle=0x7f040003;
        public static final int fruitFsettingssummary=0x7f040008;
        public static final int fruitFsettingstitle=0x7f040007;
        public static final int fruitNoteSummary=0x7f04000a;
        public static final int fruitNoteTitle=0x7f040009;
        public static final int fruitSsettingssummary=0x7f040006;
        public static final int fruitSsettingstitle=0x7f040005;
        public static final int fruitwallpaper=0x7f040001;
        public static final int fruitwallpapersettings=0x7f040002;
    }
    public static final class xml {
        public static final int fruit=0x7f030000;
        public static final int fruitpref=0x7f030001;
    }
}
