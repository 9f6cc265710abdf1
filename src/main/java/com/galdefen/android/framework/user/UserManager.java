/*
 * Keeps the logged-in user in memory and as Gson JSON in private SharedPreferences. login,
 * loginOut, updateUser and updateVip all write through save. save calls publish only when the
 * state flips between logged in and logged out. publish sends a LoginState with a rising sequence
 * to two LiveData, and listeners are called after save on the caller's thread. The constructor
 * reads the stored user and publishes once, so observers start with a state.
 */
package com.galdefen.android.framework.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import timber.log.Timber;

/**
 * The logged-in user, kept in SharedPreferences so a login survives a restart.
 */
public class UserManager {

    public enum LoginType { SHAN_YAN, PASSWORD, VERIFY_CODE }

    public enum LogOutReason { OTHER_DEVICE_LOGIN, BY_USER }

    public interface LoginListener {
        void onUserLogin(@NonNull LoginType loginType, @NonNull User user);

        void onUserLogout(@NonNull LogOutReason logOutReason, @NonNull User user);
    }

    /** One login state; [sequence] counts the changes, so observers can skip the state they met. */
    public static final class LoginState {
        private final boolean login;
        /**
         * Taken from the manager's counter: 0 for the constructor's state, then one higher per
         * publish.
         */
        private final int sequence;

        LoginState(boolean login, int sequence) {
            this.login = login;
            this.sequence = sequence;
        }

        public boolean isLogin() {
            return login;
        }
    }

    private static final String SP_NAME = "framework_user";
    private static final String KEY_USER = "user";
    private static volatile UserManager instance;

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    // Holds the application context, not the caller's.
                    instance = new UserManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private final SharedPreferences sp;
    private final Gson gson = new Gson();
    private final CopyOnWriteArrayList<LoginListener> listeners = new CopyOnWriteArrayList<>();
    private final MutableLiveData<LoginState> stateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Pair<User, LoginState>> loginStateLiveData = new MutableLiveData<>();
    /**
     * Read without the lock by isLogin and getUser while save writes it under the lock.
     */
    private volatile User user;
    private int sequence;

    private UserManager(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_USER, null);
        if (json != null) {
            user = gson.fromJson(json, User.class);
        }
        // Publishes the restored state as sequence 0.
        publish();
    }

    public boolean isLogin() {
        return user != null;
    }

    /** The logged-in user; an empty user (id 0) while logged out. */
    @NonNull
    public User getUser() {
        User current = user;
        // While logged out, each call returns a fresh empty user, with id 0 and an empty sign.
        return current != null ? current : new User();
    }

    public int getUserId() {
        return getUser().getId();
    }

    public void login(@NonNull LoginType loginType, @NonNull User user) {
        // Keeps every field but loginTime, which becomes the current time.
        User logged = user.copy(user.getId(), user.getSign(), user.getUsername(), user.getHeadUrl(),
                user.getPhone(), user.isNewRegister(), System.currentTimeMillis(), user.getVip());
        save(logged);
        Timber.tag("UserManager").i("login %s, user %d", loginType, logged.getId());
        for (LoginListener listener : listeners) {
            // Listeners run after save, so getUser inside them returns the new user. LiveData
            // observers may be reached later when this runs off the main thread.
            listener.onUserLogin(loginType, logged);
        }
    }

    public void loginOut(@NonNull LogOutReason reason) {
        User old = user;
        // Logging out while logged out saves nothing and calls no listener.
        if (old == null) {
            return;
        }
        save(null);
        Timber.tag("UserManager").i("logout %s, user %d", reason, old.getId());
        for (LoginListener listener : listeners) {
            // Listeners get the user read before save, not the empty user.
            listener.onUserLogout(reason, old);
        }
    }

    public void updateUser(@NonNull User user) {
        // Ignored while logged out, so an update never logs anyone in.
        if (isLogin()) {
            save(user);
        }
    }

    public void updateVip(@NonNull User.Vip vip) {
        User u = user;
        if (u != null) {
            updateUser(u.copy(u.getId(), u.getSign(), u.getUsername(), u.getHeadUrl(), u.getPhone(),
                    u.isNewRegister(), u.getLoginTime(), vip));
        }
    }

    public void addLoginListener(LoginListener listener) {
        // Adding the same listener twice still calls it once.
        listeners.addIfAbsent(listener);
    }

    public void removeLoginListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * The login state; with onlyChanges true the state at the time of the call is not delivered,
     * only later logins and logouts.
     */
    public LiveData<LoginState> getLoginStateLiveData2(boolean onlyChanges) {
        MediatorLiveData<LoginState> result = new MediatorLiveData<>();
        LoginState now = stateLiveData.getValue();
        // Example: the current state has sequence 3 and onlyChanges is true, so since is 3. The
        // replay of state 3 is skipped and state 4 is delivered. With no value yet, or with
        // onlyChanges false, since is -1 and everything passes.
        int since = onlyChanges && now != null ? now.sequence : -1;
        result.addSource(stateLiveData, state -> {
            if (state.sequence > since) {
                result.setValue(state);
            }
        });
        return result;
    }

    /** The user (empty when logged out) with the login state, after each login and logout. */
    public LiveData<Pair<User, LoginState>> getLoginStateLiveData() {
        return loginStateLiveData;
    }

    private synchronized void save(User newUser) {
        // Only a flip of null-ness counts. updateUser and a login over a login write the new user
        // but publish nothing.
        boolean changed = (user == null) != (newUser == null);
        user = newUser;
        if (newUser == null) {
            // apply writes to disk in the background; the memory value is already set.
            sp.edit().remove(KEY_USER).apply();
        } else {
            sp.edit().putString(KEY_USER, gson.toJson(newUser)).apply();
        }
        if (changed) {
            publish();
        }
    }

    private void publish() {
        // Uses the current sequence, then raises it, so every state gets a higher number than the
        // one before.
        LoginState state = new LoginState(user != null, sequence++);
        // On logout getUser gives the empty user, so the pair never holds null.
        Pair<User, LoginState> pair = new Pair<>(getUser(), state);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stateLiveData.setValue(state);
            loginStateLiveData.setValue(pair);
        } else {
            // setValue is allowed only on the main thread. Values posted before the main thread
            // runs are merged, so only the last one reaches observers.
            stateLiveData.postValue(state);
            loginStateLiveData.postValue(pair);
        }
    }
}
