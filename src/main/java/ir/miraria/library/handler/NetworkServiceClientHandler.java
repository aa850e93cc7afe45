/*
 * Each screen owns one handler. doBindService starts and binds the service, then
 * onServiceConnected registers this handler's messenger with the screen's object id. The service
 * answers with a MSG_STATE that marks the handler ready. After that, state updates, request
 * results, pushed DTOs and request states arrive as messages on the main looper and are routed to
 * the abstract hooks, while requests go out through sendCallback. doUnbindService unregisters and
 * unbinds only when the bind succeeded.
 */
package ir.miraria.library.handler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import ir.miraria.library.connection.socket.dto.BaseDto;
import ir.miraria.library.service.NetworkService;

/**
 * A screen's link to the {@link NetworkService}: it binds to the service, registers with its
 * object id, keeps the service's connection and authentication state, and calls the hooks below
 * on the main thread.
 */
public abstract class NetworkServiceClientHandler<T> {
    /**
     * Static, so request numbers keep rising across every handler in the process.
     */
    private static long sRequestId;

    private final T mActivity;
    /**
     * Sent as arg1 of MSG_REGISTER. The service ANDs it with each push's flag, so its bits choose
     * which pushes this screen receives.
     */
    private final int mObjectId;
    private Messenger mService;
    private boolean mBounded;
    private boolean mReady;
    /**
     * Starts at the service's own initial state and is replaced by the first MSG_STATE.
     */
    private int mConnectionState = NetworkService.STATE_CONNECTING;
    private boolean mAuthenticated;
    private int mAuthenticateIssue;
    private String mAuthenticateMessage = "";

    /**
     * Built on the main looper, so every reply from the service, and every hook it triggers, runs
     * on the UI thread.
     */
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onServiceMessage(msg);
        }
    });

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            // Registration goes out before the onServiceConnected hook runs. If it fails,
            // onServiceError is told and the hook still runs, but no MSG_STATE comes, so the
            // handler stays not ready.
            Message msg = Message.obtain(null, NetworkService.MSG_REGISTER, mObjectId, 0);
            try {
                send(msg);
            } catch (RemoteException e) {
                onServiceError(e.getMessage());
            }
            NetworkServiceClientHandler.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process dies. mBounded stays true, so doUnbindService
            // still unbinds the connection.
            mService = null;
            mReady = false;
            NetworkServiceClientHandler.this.onServiceDisconnected();
        }
    };

    public NetworkServiceClientHandler(T activity, int objectId) {
        mActivity = activity;
        mObjectId = objectId;
    }

    public void doBindService() {
        // Starting the service before binding keeps it, and its connection loop, running after the
        // last screen unbinds.
        startService();
        mBounded = bindService(mConnection);
    }

    public void doUnbindService() {
        if (mBounded) {
            // Unregister is sent only while connected, since send throws without a service.
            if (mService != null) {
                try {
                    send(Message.obtain(null, NetworkService.MSG_UNREGISTER));
                } catch (RemoteException e) {
                    onServiceError(e.getMessage());
                }
            }
            // T must be an Activity here, because getActivityCast casts mActivity unchecked.
            getActivityCast().unbindService(mConnection);
            mBounded = false;
            mReady = false;
            mService = null;
        }
    }

    public boolean isBounded() {
        return mBounded;
    }

    /**
     * True once the service has taken this client's registration and told it its state.
     */
    public boolean isReady() {
        return mReady;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }

    public int getAuthenticateIssue() {
        return mAuthenticateIssue;
    }

    public String getAuthenticateMessage() {
        return mAuthenticateMessage;
    }

    public void tryConnectToServer() throws RemoteException {
        // Asks the service to end its wait between connection attempts; throws RemoteException
        // when not connected.
        send(Message.obtain(null, NetworkService.MSG_TRY_CONNECT));
    }

    /**
     * Sends the dto to the server under methodName; its result comes back through
     * driveHandleCallbacksDTO. Returns the request's number.
     */
    protected long sendCallback(BaseDto dto, String methodName) throws RemoteException {
        // The dto's class needs its own nested Result class; otherwise the service drops the
        // request and no result ever arrives.
        Message msg = Message.obtain(null, NetworkService.MSG_SEND);
        Bundle data = new Bundle();
        data.putString("method", methodName);
        data.putSerializable("dto", dto);
        msg.setData(data);
        send(msg);
        // Incremented only after send succeeded, so a failed send uses up no number.
        return ++sRequestId;
    }

    protected T getActivity() {
        return mActivity;
    }

    protected Activity getActivityCast() {
        return (Activity) mActivity;
    }

    private void send(Message msg) throws RemoteException {
        if (mService == null)
            throw new RemoteException("service is not connected");
        // replyTo identifies this client to the service, which keys its registrations and replies
        // by it.
        msg.replyTo = mMessenger;
        mService.send(msg);
    }

    private void onServiceMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case NetworkService.MSG_STATE:
                // True for the first MSG_STATE after registering, including after the service has
                // reconnected, because onServiceDisconnected clears mReady.
                boolean first = !mReady;
                int state = data.getInt("state");
                boolean authenticated = data.getBoolean("authenticated");
                int issue = data.getInt("issue");
                // Worked example: a first state (200, authenticated false, issue 0) calls onReady.
                // A later (200, false, 3) calls onChangeAuthenticationState, and a later (999,
                // false, 3) calls onChangeConnectionState. An authentication change hides a
                // connection change arriving in the same message.
                boolean authChanged = authenticated != mAuthenticated || issue != mAuthenticateIssue;
                boolean stateChanged = state != mConnectionState;
                mConnectionState = state;
                mAuthenticated = authenticated;
                mAuthenticateIssue = issue;
                mAuthenticateMessage = data.getString("message");
                // mReady and the fields are set before the hooks, so the getters already show the
                // new state inside them.
                mReady = true;
                // One hook a change, so a screen reacts once: the first state makes the client
                // ready, or, already authenticated, replays the authentication.
                if (first ? authenticated : authChanged)
                    onChangeAuthenticationState(authenticated, mAuthenticateMessage, issue);
                else if (first)
                    onReady();
                else if (stateChanged)
                    onChangeConnectionState(state);
                break;
            case NetworkService.MSG_RESULT:
                // methodName is the one the request was sent under, which lets a screen tell its
                // results apart.
                driveHandleCallbacksDTO(data.getString("method"), (BaseDto.Result) data.getSerializable("result"));
                break;
            case NetworkService.MSG_RECEIVED:
                driveHandleReceivedDTO(data.getString("name"), (BaseDto) data.getSerializable("dto"));
                break;
            case NetworkService.MSG_DTO_STATE:
                onMessageDtoChangeState((BaseDto) data.getSerializable("dto"), data.getInt("state"));
                break;
            default:
                // Any other what code is passed to the subclass.
                driveHandleMessage(msg);
        }
    }

    protected abstract void startService();

    protected abstract boolean bindService(ServiceConnection serviceConnection);

    protected abstract void onServiceError(String message);

    protected abstract void driveHandleMessage(Message msg);

    protected abstract void driveHandleReceivedDTO(String subscribe, BaseDto dto);

    protected abstract void driveHandleCallbacksDTO(String methodName, BaseDto.Result result);

    protected abstract void onServiceConnected();

    protected abstract void onServiceDisconnected();

    protected abstract void onReady();

    protected abstract void onChangeConnectionState(int state);

    protected abstract void onChangeAuthenticationState(boolean isAuthenticated, String message, int authenticateIssue);

    protected abstract void onMessageDtoChangeState(BaseDto dto, int state);
}
