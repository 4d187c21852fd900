package com.quaviro.sled.plugin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The voice and video call engine's interface (AIDL, as the call plugin serves it): the app prepares a
 * session before a call screen opens, hands it each call message it receives (invite, agree, reject,
 * mute, kick, end), and asks for the call state.
 */
public interface ChatRtcApi extends IInterface {
    void rejoin(String videoSessionId, String inviteMsgId) throws RemoteException;

    void setSpeakOpen(String videoSessionId, String userId, boolean isOpen) throws RemoteException;

    void setCameraOpen(String videoSessionId, String userId, boolean isOpen) throws RemoteException;

    void receiveVoiceCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) throws RemoteException;

    void receiveVoiceCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) throws RemoteException;

    void receiveVoiceCallInvite(String videoSessionId, String inviteMsgId) throws RemoteException;

    void receiveVideoCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) throws RemoteException;

    void receiveVideoCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) throws RemoteException;

    void receiveVideoCallInvite(String videoSessionId, String inviteMsgId) throws RemoteException;

    void prepareSessionRelease() throws RemoteException;

    void prepareSessionInit(String talkWithCompany, int talkWithType, String talkWithId, String talkWithName,
                            String toUsersJsonString) throws RemoteException;

    void outRoom(String videoSessionId, String msgId, String userId) throws RemoteException;

    void forceMuteSomeOne(String videoSessionId, String userId, boolean isMute) throws RemoteException;

    void forceJustLookSomeOne(String videoSessionId, String userId, boolean isJustLook) throws RemoteException;

    void endSession(String videoSessionId, String msgId) throws RemoteException;

    int getCallState() throws RemoteException;

    /**
     * Binder side of the interface. Each method is one transaction (in the order declared above,
     * from FIRST_CALL_TRANSACTION) whose arguments travel as Parcel values.
     */
    abstract class Stub extends Binder implements ChatRtcApi {
        private static final String DESCRIPTOR = "com.quaviro.sled.plugin.aidl.ChatRtcApi";
        static final String[] METHODS = {"rejoin", "setSpeakOpen", "setCameraOpen", "receiveVoiceCallRepReject",
                "receiveVoiceCallRepAgree", "receiveVoiceCallInvite", "receiveVideoCallRepReject", "receiveVideoCallRepAgree",
                "receiveVideoCallInvite", "prepareSessionRelease", "prepareSessionInit", "outRoom", "forceMuteSomeOne",
                "forceJustLookSomeOne", "endSession", "getCallState"};

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ChatRtcApi asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ChatRtcApi) return (ChatRtcApi) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static int code(String method) {
            for (int i = 0; i < METHODS.length; i++)
                if (METHODS[i].equals(method)) return IBinder.FIRST_CALL_TRANSACTION + i;
            throw new IllegalArgumentException(method);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int index = code - IBinder.FIRST_CALL_TRANSACTION;
            if (index < 0 || index >= METHODS.length) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Object[] a = new Object[data.readInt()];
            for (int i = 0; i < a.length; i++) a[i] = data.readValue(getClass().getClassLoader());
            int result = 0;
            switch (METHODS[index]) {
                case "rejoin": rejoin((String) a[0], (String) a[1]); break;
                case "setSpeakOpen": setSpeakOpen((String) a[0], (String) a[1], (Boolean) a[2]); break;
                case "setCameraOpen": setCameraOpen((String) a[0], (String) a[1], (Boolean) a[2]); break;
                case "receiveVoiceCallRepReject": receiveVoiceCallRepReject((String) a[0], (String) a[1], (String) a[2], (Boolean) a[3]); break;
                case "receiveVoiceCallRepAgree": receiveVoiceCallRepAgree((String) a[0], (String) a[1], (String) a[2], (String) a[3]); break;
                case "receiveVoiceCallInvite": receiveVoiceCallInvite((String) a[0], (String) a[1]); break;
                case "receiveVideoCallRepReject": receiveVideoCallRepReject((String) a[0], (String) a[1], (String) a[2], (Boolean) a[3]); break;
                case "receiveVideoCallRepAgree": receiveVideoCallRepAgree((String) a[0], (String) a[1], (String) a[2], (String) a[3]); break;
                case "receiveVideoCallInvite": receiveVideoCallInvite((String) a[0], (String) a[1]); break;
                case "prepareSessionRelease": prepareSessionRelease(); break;
                case "prepareSessionInit": prepareSessionInit((String) a[0], (Integer) a[1], (String) a[2], (String) a[3], (String) a[4]); break;
                case "outRoom": outRoom((String) a[0], (String) a[1], (String) a[2]); break;
                case "forceMuteSomeOne": forceMuteSomeOne((String) a[0], (String) a[1], (Boolean) a[2]); break;
                case "forceJustLookSomeOne": forceJustLookSomeOne((String) a[0], (String) a[1], (Boolean) a[2]); break;
                case "endSession": endSession((String) a[0], (String) a[1]); break;
                default: result = getCallState();
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements ChatRtcApi {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            private int call(String method, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(args.length);
                    for (Object arg : args) data.writeValue(arg);
                    remote.transact(code(method), data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void rejoin(String videoSessionId, String inviteMsgId) throws RemoteException {
                call("rejoin", videoSessionId, inviteMsgId);
            }

            @Override
            public void setSpeakOpen(String videoSessionId, String userId, boolean isOpen) throws RemoteException {
                call("setSpeakOpen", videoSessionId, userId, isOpen);
            }

            @Override
            public void setCameraOpen(String videoSessionId, String userId, boolean isOpen) throws RemoteException {
                call("setCameraOpen", videoSessionId, userId, isOpen);
            }

            @Override
            public void receiveVoiceCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) throws RemoteException {
                call("receiveVoiceCallRepReject", videoSessionId, msgId, fromId, isUserClick);
            }

            @Override
            public void receiveVoiceCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) throws RemoteException {
                call("receiveVoiceCallRepAgree", videoSessionId, msgId, fromId, videoUserId);
            }

            @Override
            public void receiveVoiceCallInvite(String videoSessionId, String inviteMsgId) throws RemoteException {
                call("receiveVoiceCallInvite", videoSessionId, inviteMsgId);
            }

            @Override
            public void receiveVideoCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) throws RemoteException {
                call("receiveVideoCallRepReject", videoSessionId, msgId, fromId, isUserClick);
            }

            @Override
            public void receiveVideoCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) throws RemoteException {
                call("receiveVideoCallRepAgree", videoSessionId, msgId, fromId, videoUserId);
            }

            @Override
            public void receiveVideoCallInvite(String videoSessionId, String inviteMsgId) throws RemoteException {
                call("receiveVideoCallInvite", videoSessionId, inviteMsgId);
            }

            @Override
            public void prepareSessionRelease() throws RemoteException {
                call("prepareSessionRelease");
            }

            @Override
            public void prepareSessionInit(String talkWithCompany, int talkWithType, String talkWithId, String talkWithName,
                                           String toUsersJsonString) throws RemoteException {
                call("prepareSessionInit", talkWithCompany, talkWithType, talkWithId, talkWithName, toUsersJsonString);
            }

            @Override
            public void outRoom(String videoSessionId, String msgId, String userId) throws RemoteException {
                call("outRoom", videoSessionId, msgId, userId);
            }

            @Override
            public void forceMuteSomeOne(String videoSessionId, String userId, boolean isMute) throws RemoteException {
                call("forceMuteSomeOne", videoSessionId, userId, isMute);
            }

            @Override
            public void forceJustLookSomeOne(String videoSessionId, String userId, boolean isJustLook) throws RemoteException {
                call("forceJustLookSomeOne", videoSessionId, userId, isJustLook);
            }

            @Override
            public void endSession(String videoSessionId, String msgId) throws RemoteException {
                call("endSession", videoSessionId, msgId);
            }

            @Override
            public int getCallState() throws RemoteException {
                return call("getCallState");
            }
        }
    }
}
