package com.valrotix;

/**
 * No attribute resources are declared, so this class holds no ids.
 */
public final class R$attr {
}
