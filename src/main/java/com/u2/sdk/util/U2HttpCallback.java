package com.u2.sdk.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求回调. mType is T of the anonymous subclass; NetUtil hands the raw text on when it is
 * String and parses with Gson otherwise.
 */
public abstract class U2HttpCallback<T> {
    protected final Type mType;

    public U2HttpCallback() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            // Only the direct superclass is read. new U2HttpCallback<Foo>(){} yields Foo, but a
            // subclass of a named subclass sees no argument here.
            mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        } else {
            // raw subclass: no type to parse into, hand on the text
            mType = String.class;
        }
    }

    public abstract void onSuccess(T t);

    public abstract void onFail(Exception e);
}
