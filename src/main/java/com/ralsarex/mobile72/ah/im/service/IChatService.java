package com.ralsarex.mobile72.ah.im.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ralsarex.mobile72.ah.im.IUploadFileListener;

/**
 * Interface of the chat service, written in the form the aidl tool gives. The service runs in the
 * application's own process, so the binder is always the local Stub and no transaction code exists.
 */
public interface IChatService extends IInterface {

    public static abstract class Stub extends Binder implements IChatService {
        private static final String DESCRIPTOR = "com.ralsarex.mobile72.ah.im.service.IChatService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service object behind a binder from onServiceConnected.
         */
        public static IChatService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IChatService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** Writes a JSON frame (see im.bean.SendAction) to the chat socket. */
    public void send(String message) throws RemoteException;

    /** True once the server has answered the login with auth-success. */
    public boolean ready() throws RemoteException;

    public void registerUploadListener(IUploadFileListener listener) throws RemoteException;

    public void unregisterUploadListener(IUploadFileListener listener) throws RemoteException;

    public void sendVoiceFile(long toId, String filePath, int chattype, int time, long msgId)
            throws RemoteException;

    public void sendPicFile(long toId, String filePath, int chattype, long msgId) throws RemoteException;

    public void setActiveBuddyId(long buddyId, int chattype) throws RemoteException;

    public void login(String token, String name, long id) throws RemoteException;

    public void logout() throws RemoteException;
}
