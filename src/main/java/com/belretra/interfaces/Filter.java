/*
 * Single-method predicate that decides whether a given object of type T is accepted.
 */
package com.belretra.interfaces;

public interface Filter<T> {

    boolean accept(T o);

}
