package com.belretra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the Android host's part and no more. It fills the database stand-in from a seed file, signs a
 * user into the auth stand-in when asked to, launches SplashActivity as a launcher does, then starts each activity
 * that the app asks for in turn. For every screen it prints the activity name and its visible texts and writes a
 * PNG of it under target/screens/.
 * Properties: seed (default stubs/seed.json), user ("email:password", created when missing), steps (a person's
 * input, comma separated: "tap:view_id" or "type:view_id=text", played one by one once the app is idle; a target
 * in quotes, as in tap:"Netherlands", is the view showing that text, and a tap goes to the clickable view that holds
 * it). A step looks in the dialog shown last, when one is open, before the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private int mScreenCount;

    @Test
    public void start() throws Exception {
        File[] old = new File("target/screens").listFiles();
        for (File png : old == null ? new File[0] : old) png.delete();
        // Frames wait for the clock, as on a screen; else the redeem screens' endless animations never let the
        // looper go idle.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Android creates the manifest's providers at process start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "com.belretra.FacebookInitProvider");
        loadSeed(new File(System.getProperty("seed", "stubs/seed.json")));
        String user = System.getProperty("user");
        if (user != null && !user.isEmpty()) {
            signIn(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));
        }
        List<String> steps = new ArrayList<>();
        for (String step : System.getProperty("steps", "").split(",")) {
            if (!step.trim().isEmpty()) steps.add(step.trim());
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity current = show(launch);
        while (true) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = show(next);
                continue;
            }
            if (steps.isEmpty()) break;
            play(current, steps.remove(0));
            print(current);
        }
    }

    /** Replaces the database with the seed file's tree. */
    public static void loadSeed(File seed) throws Exception {
        String json = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        FirebaseDatabase.getInstance().getReference().setValue(toPlain(new JSONTokener(json).nextValue()));
        idle();
    }

    /** Signs the user in, registering them first when the auth stand-in does not know them. */
    public static void signIn(String email, String password) throws Exception {
        // The auth stand-in answers with completed tasks, so this needs no waiting on the main thread.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (!auth.signInWithEmailAndPassword(email, password).isSuccessful()) {
            auth.createUserWithEmailAndPassword(email, password);
        }
    }

    /**
     * Runs the main looper, with the time that the app's delayed work waits for, and gives background work (image
     * loading, HTTP calls) real time to post its results.
     */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        print(activity);
        return activity;
    }

    private void play(Activity activity, String step) {
        String target = step.substring(step.indexOf(':') + 1);
        String text = null;
        if (step.startsWith("type:")) {
            text = target.substring(target.indexOf('=') + 1);
            target = target.substring(0, target.indexOf('='));
        }
        View dialog = dialogRoot(activity);
        View view = dialog == null ? null : find(dialog, target);
        if (view == null) view = find(activity.getWindow().getDecorView(), target);
        if (view == null) throw new IllegalStateException("No view " + target + " on " + activity.getClass().getSimpleName());
        System.out.println("> " + step);
        if (text != null) {
            ((EditText) view).setText(text);
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
        }
        idle();
    }

    /** The view with the id that the target names, or the shown view whose text is the quoted target. */
    private static View find(View root, String target) {
        if (!target.startsWith("\"")) {
            return root.findViewById(root.getResources().getIdentifier(target, "id", root.getContext().getPackageName()));
        }
        String text = target.substring(1, target.length() - 1);
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = find(group.getChildAt(i), target);
                if (view != null) return view;
            }
        }
        return null;
    }

    /** The window of the dialog shown last, when it is open over this activity; else null. */
    private static View dialogRoot(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity ? dialog.getWindow().getDecorView() : null;
    }

    private void print(Activity activity) throws Exception {
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView().getRootView());
        View dialog = dialogRoot(activity);
        if (dialog != null) print(activity.getClass().getSimpleName() + "-dialog", dialog);
    }

    private void print(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + name + " " + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++mScreenCount, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** org.json values as the plain maps, lists and numbers that the database holds. */
    private static Object toPlain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toPlain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toPlain(array.get(i)));
            return list;
        }
        if (value instanceof Integer) return ((Integer) value).longValue();
        return value == JSONObject.NULL ? null : value;
    }
}
