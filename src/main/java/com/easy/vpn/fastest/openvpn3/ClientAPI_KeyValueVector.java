/*
 * Wraps a native vector of ClientAPI_KeyValue as a java.util.List, so Java code can index, add,
 * remove and iterate it like an ordinary list. Every List method passes swigCPtr, the native
 * handle, to a matching ovpncliJNI call, and the native side holds all elements. Element wrappers
 * are built on the way out, flagged for whether they own their native memory. delete, or finalize,
 * frees the vector once when this object owns it.
 */
package com.easy.vpn.fastest.openvpn3;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.RandomAccess;

public class ClientAPI_KeyValueVector extends AbstractList<ClientAPI_KeyValue> implements RandomAccess {
    /**
     * True when this object must free the native vector; delete clears it before freeing so a
     * second delete frees nothing.
     */
    public transient boolean swigCMemOwn;
    /**
     * Native address of the vector, set to 0 by delete; every call after that passes 0 to
     * ovpncliJNI.
     */
    public transient long swigCPtr;

    public ClientAPI_KeyValueVector(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    private void doAdd(int i, ClientAPI_KeyValue clientAPI_KeyValue) {
        ovpncliJNI.ClientAPI_KeyValueVector_doAdd__SWIG_1(this.swigCPtr, this, i, ClientAPI_KeyValue.getCPtr(clientAPI_KeyValue), clientAPI_KeyValue);
    }

    private void doAdd(ClientAPI_KeyValue clientAPI_KeyValue) {
        ovpncliJNI.ClientAPI_KeyValueVector_doAdd__SWIG_0(this.swigCPtr, this, ClientAPI_KeyValue.getCPtr(clientAPI_KeyValue), clientAPI_KeyValue);
    }

    private ClientAPI_KeyValue doGet(int i) {
        // The wrapper is built with ownership false, so deleting it never frees the element, which
        // still belongs to the vector.
        return new ClientAPI_KeyValue(ovpncliJNI.ClientAPI_KeyValueVector_doGet(this.swigCPtr, this, i), false);
    }

    private ClientAPI_KeyValue doRemove(int i) {
        // The removed element comes back as an owning wrapper, so its delete or finalize frees it.
        return new ClientAPI_KeyValue(ovpncliJNI.ClientAPI_KeyValueVector_doRemove(this.swigCPtr, this, i), true);
    }

    private void doRemoveRange(int fromIndex, int toIndex) {
        ovpncliJNI.ClientAPI_KeyValueVector_doRemoveRange(this.swigCPtr, this, fromIndex, toIndex);
    }

    private ClientAPI_KeyValue doSet(int i, ClientAPI_KeyValue clientAPI_KeyValue) {
        // Returns an owning wrapper around the element that was replaced.
        return new ClientAPI_KeyValue(ovpncliJNI.ClientAPI_KeyValueVector_doSet(this.swigCPtr, this, i, ClientAPI_KeyValue.getCPtr(clientAPI_KeyValue), clientAPI_KeyValue), true);
    }

    private int doSize() {
        return ovpncliJNI.ClientAPI_KeyValueVector_doSize(this.swigCPtr, this);
    }

    public static long getCPtr(ClientAPI_KeyValueVector clientAPI_KeyValueVector) {
        // A null vector maps to handle 0 rather than throwing.
        return clientAPI_KeyValueVector == null ? 0 : clientAPI_KeyValueVector.swigCPtr;
    }

    public long capacity() {
        return ovpncliJNI.ClientAPI_KeyValueVector_capacity(this.swigCPtr, this);
    }

    @Override // java.util.AbstractList, java.util.List, java.util.Collection
    public void clear() {
        ovpncliJNI.ClientAPI_KeyValueVector_clear(this.swigCPtr, this);
    }

    public synchronized void delete() {
        // Reads the handle once; the method is synchronized so that an explicit delete and
        // finalize cannot both free it.
        long ptr = this.swigCPtr;
        if (ptr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_KeyValueVector(ptr);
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
        return ovpncliJNI.ClientAPI_KeyValueVector_isEmpty(this.swigCPtr, this);
    }

    @Override // java.util.AbstractList
    public void removeRange(int fromIndex, int toIndex) {
        // Bumping modCount before a structural change lets iterators from AbstractList detect it
        // and fail.
        this.modCount++;
        doRemoveRange(fromIndex, toIndex);
    }

    public void reserve(long n) {
        ovpncliJNI.ClientAPI_KeyValueVector_reserve(this.swigCPtr, this, n);
    }

    @Override // java.util.AbstractCollection, java.util.List, java.util.Collection
    public int size() {
        return doSize();
    }

    @Override // java.util.AbstractList, java.util.List
    public void add(int i, ClientAPI_KeyValue clientAPI_KeyValue) {
        this.modCount++;
        doAdd(i, clientAPI_KeyValue);
    }

    @Override // java.util.AbstractList, java.util.List
    public ClientAPI_KeyValue get(int i) {
        return doGet(i);
    }

    @Override // java.util.AbstractList, java.util.List
    public ClientAPI_KeyValue remove(int i) {
        this.modCount++;
        return doRemove(i);
    }

    @Override // java.util.AbstractList, java.util.List
    public ClientAPI_KeyValue set(int i, ClientAPI_KeyValue clientAPI_KeyValue) {
        // modCount is left alone because replacing an element does not change the size.
        return doSet(i, clientAPI_KeyValue);
    }

    @Override // java.util.AbstractList, java.util.AbstractCollection, java.util.List, java.util.Collection
    public boolean add(ClientAPI_KeyValue clientAPI_KeyValue) {
        this.modCount++;
        doAdd(clientAPI_KeyValue);
        // Always reports true, as List.add requires when the element is appended.
        return true;
    }

    public ClientAPI_KeyValueVector(ClientAPI_KeyValue[] values) {
        this();
        // The length is known up front, so space is reserved once; three values give reserve(3)
        // and then three appends in array order.
        reserve(values.length);
        for (ClientAPI_KeyValue clientAPI_KeyValue : values) {
            add(clientAPI_KeyValue);
        }
    }

    public ClientAPI_KeyValueVector(Iterable<ClientAPI_KeyValue> iterable) {
        this();
        Iterator<ClientAPI_KeyValue> it = iterable.iterator();
        // An Iterable has no known size, so elements are appended one at a time with no reserve.
        while (it.hasNext()) {
            add(it.next());
        }
    }

    public ClientAPI_KeyValueVector() {
        this(ovpncliJNI.new_ClientAPI_KeyValueVector__SWIG_0(), true);
    }

    public ClientAPI_KeyValueVector(ClientAPI_KeyValueVector clientAPI_KeyValueVector) {
        // A null source passes handle 0 to the native copy.
        this(ovpncliJNI.new_ClientAPI_KeyValueVector__SWIG_1(getCPtr(clientAPI_KeyValueVector), clientAPI_KeyValueVector), true);
    }

    public ClientAPI_KeyValueVector(int i, ClientAPI_KeyValue clientAPI_KeyValue) {
        this(ovpncliJNI.new_ClientAPI_KeyValueVector__SWIG_2(i, ClientAPI_KeyValue.getCPtr(clientAPI_KeyValue), clientAPI_KeyValue), true);
    }
}
