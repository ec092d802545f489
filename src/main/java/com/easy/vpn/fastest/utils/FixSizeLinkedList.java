/*
 * A LinkedList that holds at most capacity items through add: adding to a full list first drops
 * the head, so with capacity 3, a,b,c becomes b,c,d.
 */
package com.easy.vpn.fastest.utils;

import java.util.LinkedList;

public class FixSizeLinkedList<T> extends LinkedList<T> {
    public int capacity;

    public FixSizeLinkedList(int capacity) {
        super();
        this.capacity = capacity;
    }

    @Override
    public boolean add(T e) {
        if(size() + 1 > capacity) {
            super.removeFirst();
        }
        return super.add(e);
    }

    public static final long serialVersionUID = 3292612616231532364L;
}
