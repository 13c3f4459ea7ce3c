/*
 * CreateStub implements both as empty.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * Stand-in for the Play expansion downloader's client connection.
 */
public interface IStub {

    void connect(Context c);

    void disconnect(Context c);
}
