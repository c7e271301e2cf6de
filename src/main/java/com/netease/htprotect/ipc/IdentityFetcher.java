/*
 * Reads an identifier and a limit flag from a bound system service through raw Binder
 * transactions. getIdentity wraps queryIdentity and turns any failure into null. queryIdentity
 * refuses to run on the main thread because it blocks, checks that the target package is a system
 * app, binds with an IdentityConnection, waits up to its timeout for onServiceConnected to hand
 * over the binder through a one-slot queue, calls the IdentityProxy methods and unbinds in
 * finally. String constants pass through decodeString before use.
 */
package com.netease.htprotect.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class IdentityFetcher {

    public static String getIdentity(Context context) {
        try {
            return queryIdentity(context).id;
        } catch (Exception e) {
            return null;
        }
    }

    private static IdentityResult queryIdentity(Context context) throws Exception {
        // Waiting on the main thread would never finish, because ServiceConnection callbacks are
        // delivered on the main thread and could not fill the queue while it blocks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(decodeString(new char[]{}, ""));
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(decodeString(new char[]{}, ""), 0);
        // Only a package flagged FLAG_SYSTEM is accepted; a non-system app with the same name is
        // rejected.
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            throw new IllegalStateException(decodeString(new char[]{}, ""));
        }

        IdentityConnection connection = new IdentityConnection();
        Intent intent = new Intent(decodeString(new char[]{}, ""));
        intent.setPackage(decodeString(new char[]{}, ""));

        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException(decodeString(new char[]{}, ""));
        }
        try {
            // The bound flag makes each connection single-use; a second wait on the same instance
            // throws.
            if (connection.bound) {
                throw new IllegalStateException();
            }
            connection.bound = true;
            // If no binder arrives within timeoutMs, poll returns null; the proxy then fails on
            // its first transact and getIdentity returns null.
            IdentityProxy proxy = new IdentityProxy(connection.binderQueue.poll(connection.timeoutMs, TimeUnit.MILLISECONDS));
            return new IdentityResult(proxy.getId(), proxy.isLimitEnabled());
        } finally {
            // Unbinding in finally releases the service whether the calls succeed, time out or
            // throw.
            context.unbindService(connection);
        }
    }

    static final class IdentityConnection implements ServiceConnection {
        // 阻塞队列
        final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
        // 排他
        boolean bound = false;
        // 等待绑定的超时时间（毫秒）
        long timeoutMs = 2000;

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks while the one-slot queue is full; an interrupt drops the binder
                // without a trace.
                binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {

        }
    }

    static final class IdentityProxy implements IInterface {
        private final IBinder remote;

        public IdentityProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

        public final String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken(decodeString(new char[]{}, ""));
                // Transaction 1 replies with an exception header followed by a string;
                // readException rethrows any error reported by the service.
                remote.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public final boolean isLimitEnabled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitEnabled;
            try {
                data.writeInterfaceToken(decodeString(new char[]{}, ""));
                // Transaction 2 sends one int argument of 1 and replies with an int, where any
                // nonzero value means true.
                data.writeInt(1);
                remote.transact(2, data, reply, 0);
                reply.readException();
                limitEnabled = (reply.readInt() != 0);
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitEnabled;
        }
    }

    public static final class IdentityResult {

        final String id;
        private final boolean limitEnabled;

        IdentityResult(String id, boolean limitEnabled) {
            this.id = id;
            this.limitEnabled = limitEnabled;
        }
    }

    /**
     * Rewrites chars in place and returns them as a String, so the caller's array is overwritten.
     * Characters above 0xFF are XORed with the low byte of the key character at i modulo the key
     * length; the others go through byte-wide rotations, index and constant offsets, then an XOR
     * with that key character, keeping the result in 0..255.
     */
    public static String decodeString(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                // 宽字符：与密钥低8位异或
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                // 单字节：循环移位、加减偏移后再与密钥异或
                int rotated = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 166 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 90 & 0xff;
                chars[i] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }
}
