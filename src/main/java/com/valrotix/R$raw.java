package com.valrotix;

/**
 * Raw resource ids, six entries under type 0x7f05, from 0x0000 to 0x0005.
 */
public final class R$raw {
        public static final int data_a2=0x7f050000;
        public static final int ed3s=0x7f050001;
        public static final int lc=0x7f050002;
        public static final int lc2=0x7f050003;
        public static final int m68=0x7f050004;
        public static final int test=0x7f050005;
}
