package com.valrotix;

/**
 * XML resource ids. preferences is the only entry, at 0x7f040000.
 */
public final class R$xml {
        public static final int preferences=0x7f040000;
}
