/*
 * Robolectric test that IdentityFetcher reads an identity string from a bound system service, but
 * only off the main thread. The test installs a system-flagged package named by
 * IdentityFetcher.decodeString. It registers a Binder that answers transaction 1 with a fixed id.
 * A main-thread call must return null. A worker-thread call must return the id and leave exactly
 * one unbound connection.
 */
package com.netease.htprotect.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class IdentityFetcherTest {

    @Test
    public void identityComesFromTheSystemServiceOffTheMainThreadOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system identity service, under the names the code asks for (its hidden strings)
        PackageInfo system = new PackageInfo();
        // The package name and the intent action both come from decodeString, so the fake service
        // matches the names the fetcher asks for.
        system.packageName = IdentityFetcher.decodeString(new char[]{}, "");
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(system);
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Rejects calls whose interface token differs from the package name; code 1
                // returns the id, and any other code echoes the int it was sent.
                data.enforceInterface(system.packageName);
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("oaid-5f3c2a");
                } else {
                    reply.writeInt(data.readInt());
                }
                return true;
            }
        };
        Intent intent = new Intent(system.packageName).setPackage(system.packageName);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(system.packageName, "IdentityService"), service);

        // On the main thread the fetcher returns null.
        assertNull(IdentityFetcher.getIdentity(app));

        FutureTask<String> fetch = new FutureTask<>(() -> IdentityFetcher.getIdentity(app));
        new Thread(fetch).start();
        // The bind callback is delivered through the main looper, which only this thread idles, so
        // it polls every 10 ms until the worker's task finishes.
        while (!fetch.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("oaid-5f3c2a", fetch.get());
        // The fetcher must unbind the one connection it made.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
