/*
 * Checks that a capacity-2 FixSizeLinkedList drops its oldest element on overflow: adding 1, 2 and
 * 3 leaves [2, 3].
 */
package com.easy.vpn.fastest.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class FixSizeLinkedListTest {

    @Test
    public void addEvictsTheHeadWhenFull() {
        FixSizeLinkedList<Integer> list = new FixSizeLinkedList<>(2);
        list.add(1);
        list.add(2);
        list.add(3);
        assertEquals(List.of(2, 3), list);
    }
}
