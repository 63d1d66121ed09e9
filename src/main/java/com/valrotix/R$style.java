package com.valrotix;

/**
 * Style ids. TransLS is the only style, at 0x7f070000.
 */
public final class R$style {
        public static final int TransLS=0x7f070000;
}
