package com.github.sellerex.orpheus.core.ui;

import java.util.List;

/**
 * Splits a list into pages of a fixed number of rows. An empty list still has one page.
 */
public final class Pager {

    private Pager() {
    }

    /** The number of pages, at least one. */
    public static int pageCount(int size, int rows) {
        return Math.max(1, (size + rows - 1) / rows);
    }

    /** Keeps a page index inside {@code 0 .. pageCount - 1}. */
    public static int clamp(int page, int size, int rows) {
        return Math.max(0, Math.min(page, pageCount(size, rows) - 1));
    }

    /** The entries shown on a page (a view of the list); the page is clamped first. */
    public static <T> List<T> slice(List<T> list, int page, int rows) {
        int from = clamp(page, list.size(), rows) * rows;
        return list.subList(from, Math.min(list.size(), from + rows));
    }
}
