/*
 * Orders strings by plain String.compareTo, code unit by code unit, so "file10" sorts before
 * "file2"; the constructor is private, so use the shared INSTANCE.
 */
package com.selrelix.appsewing.IPC;

import java.util.Comparator;

/**
 * 按字典顺序比较字符串.
 */
public final class NaturalOrderComparator implements Comparator<String> {
    /**
     * 实例.
     */
    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    @Override
    public final int compare(final String a, final String b) {
        return a.compareTo(b);
    }

    private NaturalOrderComparator() {
        //Forbidden.
    }
}
