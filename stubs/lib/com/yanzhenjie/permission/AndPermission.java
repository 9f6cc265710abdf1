// Stands in for AndPermission 2.x (com.yanzhenjie.permission): runtime permission requests through a headless fragment.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AndPermission {
    private AndPermission() {
    }

    public interface Action<T> {
        void onAction(T data);
    }

    public static Options with(Activity activity) {
        return new Options(activity);
    }

    public static final class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public Request runtime() {
            return new Request(activity);
        }
    }

    public static final class Request {
        private final Activity activity;
        private String[] permissions = new String[0];
        private Action<List<String>> granted;
        private Action<List<String>> denied;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request permission(String[]... groups) {
            List<String> all = new ArrayList<>();
            for (String[] group : groups) all.addAll(Arrays.asList(group));
            this.permissions = all.toArray(new String[0]);
            return this;
        }

        public Request onGranted(Action<List<String>> action) {
            granted = action;
            return this;
        }

        public Request onDenied(Action<List<String>> action) {
            denied = action;
            return this;
        }

        public void start() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                deliver(new ArrayList<>());
            } else if (activity instanceof FragmentActivity) {
                RequestFragment fragment = new RequestFragment();
                fragment.request = this;
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(fragment, "AndPermission").commitNow();
                fragment.requestPermissions(missing.toArray(new String[0]), 1);
            } else {
                // A missing permission on an activity that is not a FragmentActivity is reported
                // to onDenied without asking the user in this stub, unlike AndPermission, which
                // asks through its own transparent activity.
                deliver(missing);
            }
        }

        void deliver(List<String> deniedPermissions) {
            if (deniedPermissions.isEmpty()) {
                if (granted != null) granted.onAction(Arrays.asList(permissions));
            } else if (denied != null) {
                denied.onAction(deniedPermissions);
            }
        }
    }

    public static final class RequestFragment extends Fragment {
        Request request;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) deniedPermissions.add(permissions[i]);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) request.deliver(deniedPermissions);
        }
    }
}
