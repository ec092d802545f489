/*
 * Exposes a native vector of 64-bit integers as a List of Long, boxing values on the way out and
 * unboxing them on the way in. Each List method forwards swigCPtr to an ovpncliJNI call, so the
 * native side holds the contents. Returned Long values are copies, so changing the vector later
 * does not change them. The memory-ownership flag and delete work as in the other vector wrappers.
 */
package com.easy.vpn.fastest.openvpn3;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.RandomAccess;

public class ClientAPI_LLVector extends AbstractList<Long> implements RandomAccess {
    /**
     * Set when this object created the native vector and must free it in delete.
     */
    public transient boolean swigCMemOwn;
    /**
     * Native vector address, 0 once deleted.
     */
    public transient long swigCPtr;

    public ClientAPI_LLVector(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    private void doAdd(int i, long value) {
        ovpncliJNI.ClientAPI_LLVector_doAdd__SWIG_1(this.swigCPtr, this, i, value);
    }

    private void doAdd(long value) {
        ovpncliJNI.ClientAPI_LLVector_doAdd__SWIG_0(this.swigCPtr, this, value);
    }

    private long doGet(int i) {
        return ovpncliJNI.ClientAPI_LLVector_doGet(this.swigCPtr, this, i);
    }

    private long doRemove(int i) {
        return ovpncliJNI.ClientAPI_LLVector_doRemove(this.swigCPtr, this, i);
    }

    private void doRemoveRange(int fromIndex, int toIndex) {
        ovpncliJNI.ClientAPI_LLVector_doRemoveRange(this.swigCPtr, this, fromIndex, toIndex);
    }

    private long doSet(int i, long value) {
        return ovpncliJNI.ClientAPI_LLVector_doSet(this.swigCPtr, this, i, value);
    }

    private int doSize() {
        return ovpncliJNI.ClientAPI_LLVector_doSize(this.swigCPtr, this);
    }

    public static long getCPtr(ClientAPI_LLVector clientAPI_LLVector) {
        // Null maps to handle 0.
        return clientAPI_LLVector == null ? 0 : clientAPI_LLVector.swigCPtr;
    }

    public long capacity() {
        return ovpncliJNI.ClientAPI_LLVector_capacity(this.swigCPtr, this);
    }

    @Override // java.util.AbstractList, java.util.List, java.util.Collection
    public void clear() {
        ovpncliJNI.ClientAPI_LLVector_clear(this.swigCPtr, this);
    }

    public synchronized void delete() {
        long ptr = this.swigCPtr;
        // Frees only when the handle is non-zero and owned; a borrowed handle is just forgotten.
        if (ptr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_LLVector(ptr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override // java.lang.Object
    public void finalize() {
        delete();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean isEmpty() {
        return ovpncliJNI.ClientAPI_LLVector_isEmpty(this.swigCPtr, this);
    }

    @Override // java.util.AbstractList
    public void removeRange(int fromIndex, int toIndex) {
        // Structural changes bump modCount so that open iterators throw
        // ConcurrentModificationException.
        this.modCount++;
        doRemoveRange(fromIndex, toIndex);
    }

    public void reserve(long n) {
        ovpncliJNI.ClientAPI_LLVector_reserve(this.swigCPtr, this, n);
    }

    @Override // java.util.AbstractCollection, java.util.List, java.util.Collection
    public int size() {
        return doSize();
    }

    @Override // java.util.AbstractList, java.util.List
    public void add(int i, Long l) {
        this.modCount++;
        // Unboxing a null Long here throws NullPointerException before any native call is made.
        doAdd(i, l.longValue());
    }

    @Override // java.util.AbstractList, java.util.List
    public Long get(int i) {
        return Long.valueOf(doGet(i));
    }

    @Override // java.util.AbstractList, java.util.List
    public Long remove(int i) {
        this.modCount++;
        return Long.valueOf(doRemove(i));
    }

    @Override // java.util.AbstractList, java.util.List
    public Long set(int i, Long l) {
        // Returns the old value; modCount stays the same because the size does not change.
        return Long.valueOf(doSet(i, l.longValue()));
    }

    @Override // java.util.AbstractList, java.util.AbstractCollection, java.util.List, java.util.Collection
    public boolean add(Long l) {
        this.modCount++;
        doAdd(l.longValue());
        return true;
    }

    public ClientAPI_LLVector(long[] values) {
        this();
        // Reserves the whole array length first; for example, values {5, 7} give reserve(2) and
        // then add(5) and add(7).
        reserve(values.length);
        for (long value : values) {
            add(Long.valueOf(value));
        }
    }

    public ClientAPI_LLVector(Iterable<Long> iterable) {
        this();
        Iterator<Long> it = iterable.iterator();
        while (it.hasNext()) {
            // Each element is unboxed and reboxed, so a null element throws NullPointerException
            // partway through, leaving earlier elements already appended.
            add(Long.valueOf(it.next().longValue()));
        }
    }

    public ClientAPI_LLVector() {
        this(ovpncliJNI.new_ClientAPI_LLVector__SWIG_0(), true);
    }

    public ClientAPI_LLVector(ClientAPI_LLVector clientAPI_LLVector) {
        this(ovpncliJNI.new_ClientAPI_LLVector__SWIG_1(getCPtr(clientAPI_LLVector), clientAPI_LLVector), true);
    }

    public ClientAPI_LLVector(int i, long value) {
        this(ovpncliJNI.new_ClientAPI_LLVector__SWIG_2(i, value), true);
    }
}
