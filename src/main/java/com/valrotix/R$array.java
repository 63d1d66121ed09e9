package com.valrotix;

/**
 * String array ids. Each list is followed by its _values array at the next id, for example
 * security 0x7f080000 and security_values 0x7f080001.
 */
public final class R$array {
        public static final int lockmode=0x7f080002;
        public static final int lockmode_values=0x7f080003;
        public static final int security=0x7f080000;
        public static final int security_values=0x7f080001;
        public static final int userrotate=0x7f080004;
        public static final int userrotate_values=0x7f080005;
}
