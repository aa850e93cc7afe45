/*
 * A started and bound service whose single background thread runs the server link. That thread
 * pings, connects with the stored credentials to get a token, then long-polls repeatedly, posting
 * each event to the main thread for dispatch by method name. Screens talk to the service through
 * mMessenger: they register with an object id, get every state change as MSG_STATE, and send DTOs.
 * A single-thread executor posts each DTO to the hub with the current token, and the result
 * returns on the main thread, through the subclass hooks, to the screen that sent it. mClients and
 * the state fields are changed on the main thread via mHandler.
 */
package ir.miraria.library.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.miraria.library.application.AppConfig;
import ir.miraria.library.connection.socket.dto.BaseDto;
import ir.miraria.library.connection.socket.dto.UpdateAppDto;
import ir.miraria.library.database.DbBase;
import ir.miraria.library.database.model.UserSettingModel;
import ir.miraria.library.receiver.SamimAction;
import ir.miraria.library.util.ExcludeGson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the link to the school server (ping, authentication with the stored user setting, a long
 * poll for the server's pushes) and serves the app's screens, which bind to it through a
 * {@link Messenger}. Requests from a screen are sent to the server and their results handed back
 * to that screen; pushes go to the subscriber object by method name, which stores them and hands
 * them on to the screens.
 */
public abstract class NetworkService extends Service {
    /**
     * Codes 1 to 4 go from a screen to the service, in what, with replyTo set; a MSG_REGISTER
     * carries the object id in arg1.
     */
    public static final int MSG_REGISTER = 1;
    public static final int MSG_UNREGISTER = 2;
    public static final int MSG_TRY_CONNECT = 3;
    public static final int MSG_SEND = 4;
    /**
     * Codes 10 to 13 go from the service to a screen, with their values in the message's Bundle.
     */
    public static final int MSG_STATE = 10;
    public static final int MSG_RESULT = 11;
    public static final int MSG_RECEIVED = 12;
    public static final int MSG_DTO_STATE = 13;

    /**
     * Sent as "state" in MSG_STATE. A connected state with authenticated false means the server
     * was reached but refused the credentials.
     */
    public static final int STATE_CONNECTING = 100;
    public static final int STATE_CONNECTED = 200;
    public static final int STATE_DISCONNECTED = 999;

    /**
     * The date pattern has no time zone, so dates are read and written in the device's default
     * zone. Fields annotated with ExcludeGson are skipped both ways, and ActivationActivity parses
     * its reply with this instance too.
     */
    public static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .setExclusionStrategies(new com.google.gson.ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(ExcludeGson.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private static final String NOT_CONNECTED = "ارتباط با سرور برقرار نیست";

    /**
     * On the main looper, so client messages and the work the worker threads post run one at a
     * time there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onClientMessage(msg);
        }
    };
    private final Messenger mMessenger = new Messenger(mHandler);
    // Registered clients and the object id each gave, which selects the pushes it receives.
    private final Map<Messenger, Integer> mClients = new HashMap<>();
    /**
     * One thread, so requests reach the server one at a time in the order they were sent; a slow
     * request delays the ones behind it.
     */
    private final ExecutorService mRequests = Executors.newSingleThreadExecutor();
    /**
     * The connect loop waits on this monitor between attempts, and MSG_TRY_CONNECT notifies it to
     * retry at once.
     */
    private final Object mWake = new Object();
    private Thread mConnectThread;
    /**
     * Written on the main thread in onDestroy and read by the connect thread at each turn.
     */
    private volatile boolean mDestroyed;
    /**
     * The connect thread sets and clears it, and the main thread reads it when a request is
     * queued. It is null whenever no authenticated link exists.
     */
    private volatile String mToken;

    /**
     * Changed only inside postState's posted runnable, so it is read and written on the main
     * thread.
     */
    private int mConnectionState = STATE_CONNECTING;
    private boolean mAuthenticated;
    private int mAuthenticateIssue;
    private String mAuthenticateMessage = "";

    public static void start(Context context, Class<? extends NetworkService> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mConnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                connectLoop();
            }
        }, "NetworkService");
        // Interrupted by onDestroy, which ends it while it waits.
        mConnectThread.setDaemon(true);
        mConnectThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setServiceNotification(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // starts a new connect thread.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // All screens share this messenger, so their messages reach onClientMessage on the main
        // thread.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // The flag stops both loops at their next check, and the interrupt breaks a wait.
        // shutdownNow drops queued requests without delivering results for them.
        mDestroyed = true;
        mConnectThread.interrupt();
        mRequests.shutdownNow();
        super.onDestroy();
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returning false drops the request before it is sent, and the screen then gets no result.
     */
    protected abstract boolean preSendDtoToServerCallback(BaseDto baseDto, Class<? extends BaseDto.Result> resultClass, String methodName, Messenger clientMessenger);

    protected abstract void onRegisterClientToService(Messenger clientMessenger);

    protected abstract void driveHandleMessage(Message message);

    protected abstract void versionNotSupport(String message);

    public abstract void onUpdateAppNotification(UpdateAppDto updateAppDto);

    /**
     * Runs before a request's result reaches the client, which sees any change made to it here.
     */
    public abstract boolean onMessageDtoCallback(String returnMethod, BaseDto.Result result);

    /**
     * Told the HTTP code a request ended with; returning true hands it on to the client.
     */
    public abstract boolean onMessageDtoChangeState(BaseDto baseDto, int responseCode);

    public abstract void setServiceNotification(Intent intent, int flags, int startId);

    public abstract void refreshNotification();

    /**
     * The object whose public one-argument methods receive the server's pushes by name.
     */
    public abstract Object getSubscribe();

    /**
     * Hands a pushed dto on to every client whose object id has the flag's bit (-1 has all).
     * isNew tells an addition apart; the clients are not told of it.
     */
    protected void sendDtoToClients(BaseDto dto, String subscribeName, int flag, boolean isNew) {
        // Worked example: with clients registered as 1, 2 and 4, a flag of 6 gives the dto to 2
        // and 4. An object id of 0 never receives pushes.
        Bundle data = new Bundle();
        data.putString("name", subscribeName);
        data.putSerializable("dto", dto);
        // Iterates a copy because sendToClient removes a client whose send fails.
        for (Map.Entry<Messenger, Integer> client : new HashMap<>(mClients).entrySet()) {
            if ((client.getValue() & flag) != 0) {
                sendToClient(client.getKey(), MSG_RECEIVED, data);
            }
        }
    }

    private void onClientMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTER:
                // Keyed by the client's Messenger, which compares by its binder, so registering
                // again replaces the old id instead of adding a second entry.
                mClients.put(msg.replyTo, msg.arg1);
                onRegisterClientToService(msg.replyTo);
                // Every new client gets the current state at once, and that message is what makes
                // its handler ready.
                sendToClient(msg.replyTo, MSG_STATE, stateBundle());
                break;
            case MSG_UNREGISTER:
                mClients.remove(msg.replyTo);
                break;
            case MSG_TRY_CONNECT:
                synchronized (mWake) {
                    // Wakes the connect loop only if it is in its wait; a notify during an attempt
                    // is not remembered.
                    mWake.notifyAll();
                }
                break;
            case MSG_SEND:
                Bundle data = msg.getData();
                send((BaseDto) data.getSerializable("dto"), data.getString("method"), msg.replyTo);
                break;
            default:
                driveHandleMessage(msg);
        }
    }

    @SuppressWarnings("unchecked")
    private void send(final BaseDto dto, final String methodName, final Messenger client) {
        final Class<? extends BaseDto.Result> resultClass;
        try {
            // For a dto of class a.FooDto the lookup is a.FooDto$Result. A subclass without its
            // own nested Result fails here even though BaseDto has one, and the request is dropped
            // with only a log line.
            resultClass = (Class<? extends BaseDto.Result>) Class.forName(dto.getClass().getName() + "$Result");
        } catch (ClassNotFoundException e) {
            Log.e(AppConfig.LOG_TAG, "NetworkService > no Result class for " + methodName);
            return;
        }
        if (!preSendDtoToServerCallback(dto, resultClass, methodName, client))
            return;

        final String body = GSON.toJson(dto);
        // The token is taken when the request is queued, so a request queued while disconnected
        // fails even if the link is up by the time it runs.
        final String token = mToken;
        mRequests.execute(new Runnable() {
            @Override
            public void run() {
                BaseDto.Result result;
                int code = HttpURLConnection.HTTP_OK;
                try {
                    if (token == null)
                        throw new IOException(NOT_CONNECTED);
                    // Posted to the hub path "invoke/" plus the method name, and parsed as the
                    // dto's own Result class.
                    result = GSON.fromJson(post(hub("invoke/" + methodName), body, token), resultClass);
                } catch (Exception e) {
                    // code stays 200 on success and becomes the status for a non-200 answer. Every
                    // other failure, such as no token, no connection or bad JSON, gives -1.
                    code = e instanceof HttpException ? ((HttpException) e).code : -1;
                    try {
                        // The Result class needs an accessible no-argument constructor; if it
                        // can't be built, the screen hears nothing.
                        result = resultClass.newInstance();
                    } catch (Exception ex) {
                        return;
                    }
                    result.isSuccessful = false;
                    // Every failure is reported with the same NOT_CONNECTED text, whatever its
                    // cause.
                    result.baseMessage = NOT_CONNECTED;
                }
                final BaseDto.Result finalResult = result;
                final int finalCode = code;
                // Handed back to the main thread, so the hooks and client sends run beside the
                // other main-thread work.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(dto, methodName, finalResult, finalCode, client);
                    }
                });
            }
        });
    }

    private void deliverResult(BaseDto dto, String methodName, BaseDto.Result result, int code, Messenger client) {
        // arg1 and autoId are echoed so a screen can match the result to its request, such as an
        // automatic refresh.
        result.arg1Response = dto.arg1;
        result.autoIdResponse = dto.autoId;
        // Its return value is ignored, and the result is delivered either way.
        onMessageDtoCallback(methodName, result);
        // When the hook agrees, the state goes out before the result, so the screen sees
        // MSG_DTO_STATE first. The hook is also called with 200 for successful requests.
        if (onMessageDtoChangeState(dto, code)) {
            Bundle state = new Bundle();
            state.putSerializable("dto", dto);
            state.putInt("state", code);
            sendToClient(client, MSG_DTO_STATE, state);
        }
        Bundle data = new Bundle();
        data.putString("method", methodName);
        data.putSerializable("result", result);
        sendToClient(client, MSG_RESULT, data);
    }

    private void sendToClient(Messenger client, int what, Bundle data) {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        try {
            client.send(msg);
        } catch (RemoteException e) {
            // A failed send means the client's process is gone, so it stops receiving anything.
            mClients.remove(client);
        }
    }

    private Bundle stateBundle() {
        Bundle data = new Bundle();
        // Reads the current fields, so it must run on the main thread like the code that changes
        // them.
        data.putInt("state", mConnectionState);
        data.putBoolean("authenticated", mAuthenticated);
        data.putInt("issue", mAuthenticateIssue);
        data.putString("message", mAuthenticateMessage);
        return data;
    }

    /**
     * Called from the connecting thread; the state changes, and the clients learn of them, on the
     * main thread.
     */
    private void postState(final int state, final boolean authenticated, final int issue, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnectionState = state;
                mAuthenticated = authenticated;
                mAuthenticateIssue = issue;
                // A null message becomes "", so clients always read a string.
                mAuthenticateMessage = message == null ? "" : message;
                // Iterates a copy for the same reason as in sendDtoToClients, and each client gets
                // its own Bundle.
                for (Messenger client : new HashMap<>(mClients).keySet()) {
                    sendToClient(client, MSG_STATE, stateBundle());
                }
            }
        });
    }

    /**
     * Pings the server, authenticates and then long-polls for pushes until the link breaks; while
     * down it tries again every NETWORK_HOST_TRY_CONNECT_DURATION ms, or at once when a client asks.
     */
    private void connectLoop() {
        while (!mDestroyed) {
            // Normal retry delay, replaced by the emergency duration when the server refuses the
            // credentials.
            long wait = AppConfig.NETWORK_HOST_TRY_CONNECT_DURATION;
            // Every attempt first tells the clients it is connecting, dropping any previous
            // authenticated state.
            postState(STATE_CONNECTING, false, 0, null);
            // The ping's body is ignored. Any failure from here on, including a missing JSON field
            // in the connect answer, ends in the catch as STATE_DISCONNECTED.
            try {
                get(AppConfig.NETWORK_HOST_PING, null);
                JsonObject answer = JsonParser.parseString(post(hub("connect"), credentials(), null)).getAsJsonObject();
                if (answer.get("isAuthenticated").getAsBoolean()) {
                    // Kept until the link breaks; polls and requests send it in the Token header.
                    mToken = answer.get("token").getAsString();
                    postState(STATE_CONNECTED, true, 0, null);
                    // Each poll blocks up to the 30 s read timeout and returns a JSON array of
                    // events. The inner loop ends only through an exception or destruction.
                    while (!mDestroyed) {
                        dispatchPushes(JsonParser.parseString(get(hub("poll"), mToken)).getAsJsonArray());
                    }
                } else {
                    int issue = answer.get("issue").getAsInt();
                    // Only issues 2, 3 and 5 mark the stored activation expired; other issue codes
                    // leave it untouched.
                    if (issue == 2 || issue == 3 || issue == 5)
                        markActivationExpired();
                    // Connected but not authenticated, with the server's issue and message passed
                    // on to the screens.
                    postState(STATE_CONNECTED, false, issue, answer.get("message").getAsString());
                    wait = AppConfig.NETWORK_HOST_TRY_CONNECT_EMERGENCY_DURATION;
                }
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "NetworkService > " + e);
                postState(STATE_DISCONNECTED, false, 0, null);
            }
            // Cleared after every ending, so requests queued from now fail at once until a new
            // token comes.
            mToken = null;
            try {
                synchronized (mWake) {
                    // With a wait of 0, Object.wait has no time limit, so the loop then waits
                    // until a client sends MSG_TRY_CONNECT.
                    mWake.wait(wait);
                }
            } catch (InterruptedException e) {
                // The interrupt from onDestroy ends the thread.
                return;
            }
        }
    }

    /**
     * The server refused the stored credentials: the stored setting is marked expired, so the
     * licence check (which reloads it) asks for a new activation, and the app is told.
     */
    private void markActivationExpired() {
        UserSettingModel setting = DbBase.UserSetting.select();
        // Only the first refusal saves and broadcasts; a setting already marked expired is left as
        // is.
        if (setting != null && !setting.expired) {
            setting.expired = true;
            setting.save();
            Intent intent = new Intent(SamimAction.ACTIVATION_EXPIRED);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    private String credentials() {
        UserSettingModel setting = DbBase.UserSetting.select();
        JsonObject json = new JsonObject();
        // Without a stored setting, only appVersion is sent.
        if (setting != null) {
            json.addProperty("username", setting.username);
            json.addProperty("password", setting.password);
        }
        json.addProperty("appVersion", AppConfig.getAppVersion());
        return json.toString();
    }

    private void dispatchPushes(JsonArray events) {
        for (JsonElement element : events) {
            // Each event needs a method string and data. A malformed event throws and breaks the
            // link like any other failure.
            final String method = element.getAsJsonObject().get("method").getAsString();
            final JsonElement data = element.getAsJsonObject().get("data");
            // Each event is posted separately, so events run on the main thread in the order
            // received.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchPush(method, data);
                }
            });
        }
    }

    private void dispatchPush(String method, JsonElement data) {
        // These two names are handled here and never reach the subscriber.
        if (method.equals("UpdateAppNotification")) {
            onUpdateAppNotification(GSON.fromJson(data, UpdateAppDto.class));
        } else if (method.equals("VersionNotSupport")) {
            versionNotSupport(GSON.fromJson(data, UpdateAppDto.class).message);
        } else {
            Object subscribe = getSubscribe();
            // getMethods lists public methods, including inherited ones. The first, in iteration
            // order, with a matching name and one parameter gets the data converted to its
            // parameter type; a name with no match is dropped silently.
            for (Method m : subscribe.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == 1) {
                    try {
                        m.setAccessible(true);
                        m.invoke(subscribe, GSON.fromJson(data, m.getParameterTypes()[0]));
                    } catch (Exception e) {
                        Log.e(AppConfig.LOG_TAG, "NetworkService > " + method + ": " + e);
                    }
                    // Stops after the first match even when the call threw.
                    return;
                }
            }
        }
    }

    private static String hub(String path) {
        return AppConfig.NETWORK_HOST_SR + AppConfig.NETWORK_Samim_HUB + "/" + path;
    }

    private static String get(String url, String token) throws IOException {
        return request(url, "GET", null, token);
    }

    /**
     * Public so that ActivationActivity reaches the activation service with the same request code.
     */
    public static String post(String url, String body, String token) throws IOException {
        return request(url, "POST", body, token);
    }

    private static String request(String url, String method, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The read timeout also bounds how long one long poll can block.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            // Only hub requests made after connecting pass a token; the ping, the connect call and
            // activation send none.
            if (token != null)
                connection.setRequestProperty("Token", token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200 throws HttpException with the code, which send reports to
            // onMessageDtoChangeState.
            if (code != HttpURLConnection.HTTP_OK)
                throw new HttpException(code);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }

    /**
     * Carries the HTTP status beside the IOException, so send can tell a refused request from a
     * network failure.
     */
    private static final class HttpException extends IOException {
        final int code;

        HttpException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
