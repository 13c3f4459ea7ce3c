/*
 * In this test double, a Stub binder answers asInterface with itself, and setOwned decides what
 * getBuyIntent does.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service (an AIDL interface no registry serves). Its
 * Stub is the store's side: it takes no payment, so every item is unpaid and getBuyIntent refuses
 * it with a RemoteException. Only a test's own call to setOwned makes an item owned, which then
 * answers RESPONSE_CODE 7 (item already owned).
 */
public interface IInAppBillingService extends IInterface {

    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {

        private final Set<String> mOwned = new HashSet<String>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder or one that is not this stand-in.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        public void setOwned(String sku) {
            mOwned.add(sku);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) throws RemoteException {
            // The real service answers an unowned item with RESPONSE_CODE 0 and a BUY_INTENT
            // PendingIntent; here it throws.
            if (!mOwned.contains(sku)) {
                throw new RemoteException("Not paid: " + sku);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 7);
            return answer;
        }
    }
}
