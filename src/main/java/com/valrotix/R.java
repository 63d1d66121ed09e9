package com.valrotix;

public final class R {
}
