// The host's part: boots the app in Robolectric as a device would and lets a user drive it from the
// command line (see README: ./start). Not a test; surefire runs it only when asked by name.
package com.galdefen.host;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galdefen.stub.server.BackendServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Boots the app under Robolectric on a 360x640dp hdpi screen, first bringing back preferences and
 * backend state saved by an earlier run, then runs steps read one per token line from a file
 * (click, type, back, wait, shot, scroll, pick) and prints what the screen shows after each. It
 * keeps its own activity stack in two parallel lists, stack and requestCodes, which settle() feeds
 * by draining the activities Robolectric records as started, pairing each with the request code
 * its caller asked for, and by closing finishing ones. The system permission dialog and another
 * app opened for a result are tracked through asking() and the outside field, and both block
 * touches until click or back or pick answers them. At the end the preferences and backend state
 * are written back under target/device for the next run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

    /** What a phone keeps between starts: the app's preferences and the backend's state. */
    private static final File DEVICE = new File("target/device");
    private static BackendServer server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private Intent outside; // another app started for a result, until `pick` or `back` answers it
    private Activity outsideFor;
    private int toastsSeen;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start();
        File state = new File(DEVICE, "backend-state.json");
        if (state.exists()) {
            server.loadState(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8));
        }
        System.setProperty("app.host", server.baseUrl());
        System.out.println("backend stand-in on " + server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, "com.android.calendar");
        if (restorePreferences(app)) {
            // A later start: App.onCreate ran before the stored preferences were back, so its main
            // process start-up runs again with them, as on a phone whose storage kept them.
            app.getClass().getMethod("onMainProcessCreate").invoke(app);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).setPackage(app.getPackageName());
        }
        start(launch, -1);
        settle(1500);
        report("start");
        shot("target/launch.png");

        List<String> args = readSteps();
        for (int i = 0; i < args.size(); i++) {
            String step = args.get(i);
            String what = step;
            switch (step) {
                case "click": what += " " + args.get(++i); click(args.get(i)); break;
                case "type": what += " " + args.get(i + 1) + " " + args.get(i + 2); type(args.get(++i), args.get(++i)); break;
                case "back": back(); break;
                case "wait": what += " " + args.get(++i); settle(Long.parseLong(args.get(i))); break;
                case "shot": what += " " + args.get(++i); shot(args.get(i)); break;
                case "scroll": what += " " + args.get(++i); scroll(args.get(i)); break;
                case "pick":
                    List<String> files = new ArrayList<>();
                    while (i + 1 < args.size() && !STEPS.contains(args.get(i + 1))) {
                        files.add(args.get(++i));
                    }
                    what += " " + String.join(" ", files);
                    pick(files);
                    break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            if (!step.equals("wait")) {
                settle(300);
            }
            report(what);
        }
        savePreferences(app);
        DEVICE.mkdirs();
        Files.write(new File(DEVICE, "backend-state.json").toPath(), server.saveState().getBytes(StandardCharsets.UTF_8));
    }

    // ---- steps ----

    private static final List<String> STEPS = Arrays.asList("click", "type", "back", "wait", "shot", "scroll", "pick");

    private void click(String target) {
        // Only these two labels answer the dialog; any other click while it is open finds no
        // window, since touchable() returns an empty list then.
        if (asking() != null && (target.equals("允许") || target.equals("拒绝"))) {
            answerPermissions(target.equals("允许"));
            return;
        }
        for (View root : touchable()) {
            View v = findById(root, target);
            if (v == null) {
                v = findByText(root, target, true);
            }
            if (v == null) {
                v = findByText(root, target, false);
            }
            if (v == null) {
                continue;
            }
            if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
                Spanned text = (Spanned) ((TextView) v).getText();
                int at = text.toString().indexOf(target);
                if (at >= 0) {
                    ClickableSpan[] spans = text.getSpans(at, at + target.length(), ClickableSpan.class);
                    if (spans.length > 0) {
                        spans[0].onClick(v);
                        return;
                    }
                }
            }
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View) {
                if (c.getParent() instanceof AdapterView) { // a row of a list: the list's item click
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int at = list.getPositionForView(c);
                    list.performItemClick(c, at, list.getItemIdAtPosition(at));
                    return;
                }
                c = (View) c.getParent();
            }
            (c != null && c.isClickable() ? c : v).performClick();
            return;
        }
        System.out.println("  ! nothing to click called " + target);
    }

    private void type(String id, String text) {
        if (server.lastCode != null) {
            text = text.replace("{code}", server.lastCode);
        }
        for (View root : touchable()) {
            View v = findById(root, id);
            if (v != null && !(v instanceof TextView)) {
                v = firstTextField(v); // a box that holds its text field
            }
            if (v instanceof TextView) {
                v.requestFocus();
                if (!stack.isEmpty()) {
                    shadowOf(top()).setCurrentFocus(v); // Robolectric keeps the activity's focus apart
                }
                ((TextView) v).setText(text);
                return;
            }
        }
        System.out.println("  ! no text field " + id);
    }

    /** The back key, down and up, into the window that has the key focus. */
    private void back() {
        if (asking() != null) {
            answerPermissions(false);
            return;
        }
        if (outside != null) {
            answerOutside(Activity.RESULT_CANCELED, null);
            return;
        }
        for (View root : roots()) {
            if ((flags(root) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                long now = SystemClock.uptimeMillis();
                root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                return;
            }
        }
    }

    private void scroll(String id) {
        for (View root : touchable()) {
            View v = findById(root, id);
            if (v == null) {
                continue;
            }
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                ((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
            } else if (v instanceof AbsListView) {
                ((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1);
            } else {
                v.scrollBy(0, Integer.MAX_VALUE / 2); // a scroll view stops at its end
            }
            return;
        }
        System.out.println("  ! nothing to scroll called " + id);
    }

    /** The system's permission dialog: answers the top screen's open request. */
    private ShadowActivity.PermissionsRequest asking() {
        ShadowActivity.PermissionsRequest r = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
        return answered.contains(r) ? null : r;
    }

    private void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest r = asking();
        answered.add(r);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        }
        top().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /** Answers another app started for a result with these files, as the system's picker does. */
    private void pick(List<String> files) {
        if (outside == null) {
            System.out.println("  ! no picker open");
            return;
        }
        Intent data = new Intent();
        for (String f : files) {
            ClipData.Item item = new ClipData.Item(Uri.fromFile(new File(f).getAbsoluteFile()));
            if (files.size() == 1) {
                data.setData(item.getUri());
            } else if (data.getClipData() == null) {
                data.setClipData(new ClipData(null, new String[]{"*/*"}, item));
            } else {
                data.getClipData().addItem(item);
            }
        }
        answerOutside(Activity.RESULT_OK, data);
    }

    private void answerOutside(int resultCode, Intent data) {
        Intent asked = outside;
        outside = null;
        shadowOf(outsideFor).receiveResult(asked, resultCode, data);
    }

    // ---- the activity stack the OS would keep ----

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission dialog: asking()
        }
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            cn = intent.resolveActivity(app.getPackageManager());
        }
        if (cn == null && requestCode >= 0 && !stack.isEmpty()) {
            outside = intent;
            outsideFor = top();
            return;
        }
        if (cn == null) {
            System.out.println("  (an outside app would open: " + intent + ")");
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("  (no such screen in this build: " + cn.getClassName() + ")");
            return;
        }
        int flags = intent.getFlags();
        // Only CLEAR_TASK and CLEAR_TOP are read here; other flags such as
        // FLAG_ACTIVITY_SINGLE_TOP and the manifest's launch modes are ignored, so a new instance
        // is always built, unlike Android, which can hand the intent to an existing instance
        // through onNewIntent.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                finishTop(false);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) {
                        finishTop(false);
                    }
                    break;
                }
            }
        }
        // The covered activity is paused and stopped before the new one is set up, whereas on a
        // device the old one is paused, the new one is created and resumed, and only then is the
        // old one stopped.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        requestCodes.add(requestCode);
    }

    private void finishTop(boolean resumeBelow) {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        ShadowActivity shadow = shadowOf(c.get());
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            System.out.println("  (" + c.get().getClass().getSimpleName() + " failed to close: " + e + ")");
        }
        if (!stack.isEmpty() && resumeBelow) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(
                        new Intent().setClass(RuntimeEnvironment.getApplication(), c.get().getClass()),
                        shadow.getResultCode(), shadow.getResultIntent());
            }
            if (!below.get().isFinishing()) {
                below.restart().resume();
            }
        }
    }

    /** Runs the main looper for the given time, starting and closing screens as the OS would. */
    private void settle(long millis) throws Exception {
        long step = 50;
        long begin = System.currentTimeMillis();
        for (long t = 0; t <= millis; t += step) {
            for (int guard = 0; guard < 50; guard++) {
                ShadowLooper.idleMainLooper();
                boolean changed = false;
                // Robolectric hands the newest first: start them in the order the app started them,
                // each with the request code its activity asked for (-1: no result wanted)
                List<Intent> started = new ArrayList<>();
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    started.add(0, i);
                }
                List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
                for (ActivityController<? extends Activity> c : stack) {
                    for (ShadowActivity.IntentForResult r; (r = shadowOf(c.get()).getNextStartedActivityForResult()) != null; ) {
                        forResult.add(r);
                    }
                }
                for (Intent i : started) {
                    int code = -1;
                    for (ShadowActivity.IntentForResult r : forResult) {
                        if (r.intent.filterEquals(i)) {
                            code = r.requestCode;
                            forResult.remove(r);
                            break;
                        }
                    }
                    start(i, code);
                    changed = true;
                }
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().isFinishing()) {
                        if (i == stack.size() - 1) {
                            finishTop(true);
                        } else {
                            // A finishing activity below the top is dropped without pausing and
                            // without passing its result on; only the top one goes through
                            // finishTop and can return a result.
                            ActivityController<? extends Activity> c = stack.remove(i);
                            requestCodes.remove(i);
                            c.stop().destroy();
                        }
                        changed = true;
                        break;
                    }
                }
                if (stack.isEmpty()) {
                    System.out.println("  (the app has closed)");
                    return;
                }
                if (!changed) {
                    break;
                }
            }
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            frame();
            // real time keeps pace, for timers and network answers on other threads
            Thread.sleep(Math.max(0, begin + t + step - System.currentTimeMillis()));
        }
    }

    // ---- what the user sees ----

    private List<View> roots() {
        List<View> views = new ArrayList<>();
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<Object> covered = new ArrayList<>();
            for (int i = 0; i < stack.size(); i++) {
                covered.add(stack.get(i).get().getWindow().getDecorView()); // the top one goes under its dialogs
                if (i < stack.size() - 1) {
                    covered.add(stack.get(i).get()); // the dialogs of screens under the top one
                }
            }
            for (Object o : (List<?>) f.get(global)) {
                View v = (View) o;
                if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE && !covered.contains(v) && !covered.contains(owner(v))) {
                    views.add(0, v); // topmost first
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) {
            views.add(top().getWindow().getDecorView());
        }
        return views;
    }

    /** The windows a touch reaches, topmost first, down to the first that takes every touch. */
    private List<View> touchable() {
        List<View> out = new ArrayList<>();
        if (asking() != null || outside != null) {
            return out; // the system's dialog or another app is on top
        }
        for (View v : roots()) {
            int flags = flags(v);
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                out.add(v);
            }
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                break;
            }
        }
        return out;
    }

    private static int flags(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) root.getLayoutParams()).flags : 0;
    }

    /** The activity a dialog's or popup's window belongs to. */
    private static Activity owner(View root) {
        for (Context c = root.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
        }
        return null;
    }

    private void report(String step) {
        System.out.println("== " + step);
        System.out.println("activity: " + (stack.isEmpty() ? "(none)" : top().getClass().getName()));
        if (asking() != null) {
            System.out.println("the system's permission dialog on top:");
            for (String t : asking().requestedPermissions) {
                System.out.println("  · " + t);
            }
            System.out.println("  · 允许\n  · 拒绝");
        }
        if (outside != null) {
            Intent inner = outside.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("another app on top, for a result (pick <file>... or back): " + (inner != null ? inner : outside));
        }
        for (View root : roots()) {
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            boolean window = root != (stack.isEmpty() ? null : top().getWindow().getDecorView());
            System.out.println(window ? "window on top:" : "screen:");
            for (String t : texts) {
                System.out.println("  · " + t);
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            List<String> texts = new ArrayList<>();
            if (toasts.get(i).getView() != null) {
                collectTexts(toasts.get(i).getView(), texts); // a toast with a view of its own
            } else {
                texts.add(ShadowToast.getTextOfLatestToast());
            }
            System.out.println("toast: " + String.join(" ", texts));
        }
        toastsSeen = toasts.size();
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            out.add("[web page " + ((WebView) v).getUrl() + "]");
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString().trim();
            if (text.isEmpty() && v instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                out.add(text.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    /** The view with that id, one on screen first (a pager keeps pages beside the shown one). */
    private View findById(View root, String name) {
        Context app = RuntimeEnvironment.getApplication();
        List<View> found = new ArrayList<>();
        withId(root, app.getResources().getIdentifier(name, "id", app.getPackageName()), found);
        found.sort(Comparator.comparing(v -> !v.getGlobalVisibleRect(new Rect())));
        return found.isEmpty() ? null : found.get(0);
    }

    private static void withId(View v, int id, List<View> out) {
        if (id != 0 && v.getId() == id && v.isShown()) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            withId(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private static View firstTextField(View v) {
        if (v instanceof EditText) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = firstTextField(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findByText(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (t.trim().equals(text) || (!exact && t.contains(text))) {
                return v;
            }
        }
        return null;
    }

    /** Draws the windows as the display does; each frame also moves scrolls and animations on. */
    private Bitmap frame() {
        Context app = RuntimeEnvironment.getApplication();
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i);
            // Horizontal gravity and the window's x and y offsets are ignored: each window is
            // centred horizontally, and vertically too unless its gravity is TOP or BOTTOM, unlike
            // the window manager, which honours all of them.
            int left = (w - v.getWidth()) / 2;
            int topY = (h - v.getHeight()) / 2;
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams) {
                int gravity = ((WindowManager.LayoutParams) v.getLayoutParams()).gravity;
                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                    topY = h - v.getHeight();
                } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                    topY = 0;
                }
            }
            if (i < roots.size() - 1) {
                // The dim is drawn under every window above the bottom one, whatever its
                // FLAG_DIM_BEHIND and dimAmount, where a device dims only behind windows that ask
                // for it.
                canvas.drawColor(0x66000000); // the dim behind a dialog
            }
            canvas.save();
            canvas.translate(left, topY);
            v.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private void shot(String file) throws Exception {
        Bitmap bitmap = frame();
        File out = new File(file);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out.getPath());
    }

    // ---- steps and storage between starts ----

    private static List<String> readSteps() throws Exception {
        File f = new File(System.getProperty("app.steps.file", "target/launcher-steps.txt"));
        if (!f.exists()) {
            return new ArrayList<>();
        }
        List<String> lines = new ArrayList<>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
        lines.removeIf(String::isEmpty);
        return lines;
    }

    private static File[] prefsFiles(Application app) {
        File dir = new File(app.getDataDir(), "shared_prefs");
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
        return files == null ? new File[0] : files;
    }

    private static boolean restorePreferences(Application app) throws Exception {
        File saved = new File(DEVICE, "prefs.json");
        if (!saved.exists()) {
            return false;
        }
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> file : all.entrySet()) {
            SharedPreferences.Editor e = app.getSharedPreferences(file.getKey(), Context.MODE_PRIVATE).edit().clear();
            for (Map.Entry<String, JsonElement> kv : file.getValue().getAsJsonObject().entrySet()) {
                JsonObject typed = kv.getValue().getAsJsonObject();
                String type = typed.get("t").getAsString();
                JsonElement v = typed.get("v");
                switch (type) {
                    case "Boolean": e.putBoolean(kv.getKey(), v.getAsBoolean()); break;
                    case "Integer": e.putInt(kv.getKey(), v.getAsInt()); break;
                    case "Long": e.putLong(kv.getKey(), v.getAsLong()); break;
                    case "Float": e.putFloat(kv.getKey(), v.getAsFloat()); break;
                    default: e.putString(kv.getKey(), v.getAsString());
                }
            }
            e.commit();
        }
        return true;
    }

    private static void savePreferences(Application app) throws Exception {
        JsonObject all = new JsonObject();
        for (File f : prefsFiles(app)) {
            String name = f.getName().substring(0, f.getName().length() - 4);
            JsonObject values = new JsonObject();
            for (Map.Entry<String, ?> kv : app.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
                // Null values and string sets are not saved, so a later start comes back without
                // them, unlike a phone, whose storage keeps every preference.
                if (kv.getValue() == null || kv.getValue() instanceof java.util.Set) {
                    continue;
                }
                JsonObject typed = new JsonObject();
                typed.addProperty("t", kv.getValue().getClass().getSimpleName());
                typed.add("v", new Gson().toJsonTree(kv.getValue()));
                values.add(kv.getKey(), typed);
            }
            all.add(name, values);
        }
        DEVICE.mkdirs();
        Files.write(new File(DEVICE, "prefs.json").toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
    }
}
