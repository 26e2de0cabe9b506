/*
 * Generic single-method callback that receives one result value of type T.
 */
package com.solranor.dic.utils;

public interface ResultCallback<T> {

    void onResult(final T result);

}
