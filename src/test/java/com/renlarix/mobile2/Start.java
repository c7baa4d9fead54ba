package com.renlarix.mobile2;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.renlarix.mobile2.bean.WebBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: does the host's part for the app under Robolectric. It starts the server stand-in (or uses
 * -Dserver=PREFIX), points WebBean.PREFIX at it, starts the manifest's launcher activity, follows every activity
 * the app starts as Android would (the permissions it asks for granted), answers the album and the camera with a
 * small picture, and saves a PNG of each screen under target/start/. Steps (-Dsteps="..."): a view id to tap,
 * id=text to type, id#n to tap row n (of a list, or title n of a tab strip), back.
 * Run: mvn test -Dtest=Start -Dsteps="firstComing_skip rela_tag2"   (mvn test alone does not run it)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> asked = new ArrayList<>();
    final Map<WebView, String[]> pages = new HashMap<>();
    final InputMethodManager ime = app.getSystemService(InputMethodManager.class);
    ApiServer server;
    int shots, toasts;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "").trim();
        launch(System.getProperty("server", ""));
        save("launch");
        settle(4000);
        save("started");
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            step(step);
            settle(Long.getLong("settle", 2500));
            save(step);
        }
        if (server != null) server.stop();
    }

    /** Starts the server stand-in unless a prefix is given, then the manifest's launcher activity. */
    Activity launch(String prefix) throws Exception {
        if (prefix.isEmpty()) {
            server = ApiServer.start(0);
            prefix = server.prefix();
        }
        WebBean.PREFIX = prefix;
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        ShadowChoreographer.setPaused(true);  // frames come with the clock, as a display paces them
        keyboard();
        ShadowView.setUseRealViewAnimations(true);  // view animations run as the frames draw them (frame())
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts an activity as Android would: the one below stops, the new one runs to resumed. */
    @SuppressWarnings("unchecked")
    Activity open(Intent intent) throws Exception {
        ComponentName name = intent.getComponent();
        if (name == null) {
            answer(intent);
            return top();
        }
        if (!stack.isEmpty()) {
            ime.hideSoftInputFromWindow(null, 0);
            stack.get(stack.size() - 1).pause().stop();
        }
        orient(name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name.getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
        ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS);
        return top();
    }

    /** The soft keyboard: while the app shows it, the visible part of the window is 40% shorter, as above an IME. */
    private void keyboard() {
        shadowOf(ime).setSoftInputVisibilityHandler(new ShadowInputMethodManager.SoftInputVisibilityChangeHandler() {
            @Override
            public void handleSoftInputVisibilityChange(boolean shown) {
                Point size = new Point();
                ShadowDisplay.getDefaultDisplay().getRealSize(size);
                app.getResources().getDisplayAdjustments().getConfiguration().windowConfiguration.getAppBounds().bottom =
                        shown ? size.y * 6 / 10 : size.y;
                top().getWindow().getDecorView().requestLayout();
            }
        });
    }

    private void orient(ComponentName name) throws Exception {
        int o = app.getPackageManager().getActivityInfo(name, 0).screenOrientation;
        RuntimeEnvironment.setQualifiers(o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
    }

    /** Follows what the app asked for: started activities, finished ones (their result goes to the one below). */
    void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
        for (int i = stack.size() - 2; i >= 0; i--) if (stack.get(i).get().isFinishing()) stack.remove(i).destroy();
        while (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            Activity child = done.pause().stop().destroy().get();
            if (stack.isEmpty()) return;
            orient(top().getComponentName());
            result(top(), child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** The result goes to the activity that asked for it: the one below the finished one, or the top for another app. */
    private void result(Activity to, Intent request, int code, Intent data) {
        try {
            shadowOf(to).receiveResult(request, code, data);
        } catch (NullPointerException e) {
            if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) throw e;
            // it was started without asking for a result
        }
    }

    /** Another app's part: the album picks a small picture, the camera writes one; others are only named. */
    private void answer(Intent intent) throws Exception {
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
            picture(Album.PICTURE);
            result(top(), intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(intent.getData(), "1")));
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(new File(out.getPath()));
            result(top(), intent, Activity.RESULT_OK, new Intent());
        } else {
            asked.add(intent);
            System.out.println("[start] asks another app: " + intent);
        }
    }

    static void picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(60, 140, 200));
        new Canvas(bitmap).drawCircle(320, 240, 160, paint(Color.rgb(250, 200, 60)));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** One step: a view id to tap, id=text to type, id#n to tap row n of a list, back for the Back key (it closes an open keyboard first). */
    void step(String step) throws Exception {
        System.out.println("[start] step " + step);
        if (step.equals("back") && shadowOf(ime).isSoftInputVisible()) {
            ime.hideSoftInputFromWindow(null, 0);
        } else if (step.equals("back")) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.contains("=")) {
            ((EditText) view(step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
        } else if (step.contains("#")) {
            View strip = view(step.substring(0, step.indexOf('#')));
            int row = Integer.parseInt(step.substring(step.indexOf('#') + 1));
            if (strip instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) strip;
                list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
            } else {
                tappable(strip, new ArrayList<View>()).get(row).performClick();  // a strip of tabs: its n-th title
            }
        } else {
            View v = view(step);
            while (!v.isClickable() && v instanceof ViewGroup && atCentre((ViewGroup) v) != null) v = atCentre((ViewGroup) v);
            v.performClick();
        }
        follow();
    }

    private static List<View> tappable(View v, List<View> found) {
        if (v.isClickable()) found.add(v);
        for (int i = 0; v instanceof ViewGroup && !v.isClickable() && i < ((ViewGroup) v).getChildCount(); i++) {
            tappable(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /** Where a finger on the centre of a view lands when the view itself does not take taps (a pager: its page). */
    private static View atCentre(ViewGroup group) {
        int x = group.getScrollX() + group.getWidth() / 2, y = group.getScrollY() + group.getHeight() / 2;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View c = group.getChildAt(i);
            if (c.isShown() && x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) return c;
        }
        return null;
    }

    /** The shown view with that id, in the top window first (popups lie above the activity). */
    View view(String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        View found = null;
        for (View root : windows()) {
            View v = root.findViewById(res);
            if (v != null && v.isShown()) found = v;
        }
        if (found == null) throw new IllegalArgumentException("no view shown with id " + id);
        return found;
    }

    List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.getContext() == top() || root.getRootView() == top().getWindow().getDecorView()
                    || root.getWindowToken() == top().getWindow().getDecorView().getWindowToken()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** Lets the app's work settle: other threads, the main looper and its delayed messages. */
    void settle(long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 50) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            follow();
            if (!stack.isEmpty()) frame();
            if (!stack.isEmpty()) web(top().getWindow().getDecorView());
            Thread.sleep(50);
        }
    }

    /** The WebView's part, which Robolectric leaves out: it fetches the page it was told to load and tells its clients. */
    void web(View view) throws Exception {
        if (view instanceof WebView) {
            WebView w = (WebView) view;
            String url = shadowOf(w).getLastLoadedUrl();
            if (url == null || pages.containsKey(w) && url.equals(pages.get(w)[0])) return;
            String html = pages.containsKey(w) ? pages.get(w)[1] : "";
            try {
                URLConnection page = new URL(url).openConnection();
                String type = String.valueOf(page.getContentType());
                if (!type.startsWith("text/") && !type.contains("json")) {
                    pages.put(w, new String[]{url, html});   // not a page (an apk): the page stays, the download is the app's
                    return;
                }
                Scanner in = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A");
                html = in.hasNext() ? in.next() : "";
                in.close();
            } catch (IOException e) {
                html = "网页无法打开 " + url;
            }
            pages.put(w, new String[]{url, html});
            if (shadowOf(w).getWebViewClient() != null) shadowOf(w).getWebViewClient().onPageFinished(w, url);
            if (shadowOf(w).getWebChromeClient() != null) shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) web(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Draws the body text of the pages the WebViews of this window show, where they lie. */
    private void drawPages(View root, Canvas canvas) {
        for (Map.Entry<WebView, String[]> page : pages.entrySet()) {
            WebView w = page.getKey();
            if (w.getRootView() != root || !w.isShown()) continue;
            // Robolectric's WebView keeps a 0 x 0 frame but is measured right; these pages fill their parent's lower part
            View parent = (View) w.getParent();
            int[] at = new int[2];
            parent.getLocationInWindow(at);
            int width = w.getMeasuredWidth(), height = w.getMeasuredHeight();
            at[0] += parent.getWidth() - width;
            at[1] += parent.getHeight() - height;
            CharSequence text = Html.fromHtml(page.getValue()[1].replaceAll("(?s)<head>.*</head>", ""));
            TextPaint ink = new TextPaint(paint(Color.rgb(50, 50, 50)));
            ink.setTextSize(34);
            ink.linkColor = Color.rgb(30, 100, 200);
            canvas.save();
            canvas.clipRect(at[0], at[1], at[0] + width, at[1] + height);
            canvas.translate(at[0] + 24, at[1] + 24);
            StaticLayout.Builder.obtain(text, 0, text.length(), ink, width - 48).build().draw(canvas);
            canvas.restore();
        }
    }

    /** The display's part, which Robolectric leaves out: a frame draws the windows at its time, which runs their view animations. */
    private void frame() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (View root : windows()) {
            Object attach = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attach == null) continue;
            ReflectionHelpers.setField(attach, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }

    /** Saves the top screen with its popups, and the newest toast, as target/start/NN-name.png. */
    void save(String name) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("[start] the app has closed");
            return;
        }
        View decor = top().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            int x = lp.x, y = lp.y;
            if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) y = shot.getHeight() - root.getHeight();
            if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) y = (shot.getHeight() - root.getHeight()) / 2;
            if ((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) x = (shot.getWidth() - root.getWidth()) / 2;
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            drawPages(root, canvas);
            canvas.restore();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            System.out.println("[start] toast: " + text);
            canvas.drawRect(0, shot.getHeight() - 120, shot.getWidth(), shot.getHeight() - 40, paint(Color.argb(220, 40, 40, 40)));
            Paint white = paint(Color.WHITE);
            white.setTextSize(32);
            canvas.drawText(text, 24, shot.getHeight() - 68, white);
        }
        File file = new File("target/start", String.format("%02d-%s-%s.png", ++shots,
                top().getClass().getSimpleName(), name.replaceAll("[^A-Za-z0-9_#=-]", "_")));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[start] saved " + file);
    }

    static Paint paint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    /** The album's side of ACTION_PICK: one picture, whose path the app reads through MediaStore's DATA column. */
    static class Album extends ContentProvider {
        static final File PICTURE = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/picked.jpg");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{PICTURE.getAbsolutePath()});
            return cursor;
        }

        /** MediaStore.scanFile, which a file:// camera output goes through: it answers with the file's own URI. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
