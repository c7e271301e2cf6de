/*
 * Robolectric tests of the share plugin: the platform picker, screenshot watching, feedback
 * upload, the shot folder query, image recompression, teardown and the platform rules.
 * MediaProvider, registered under the "media" authority, answers MediaStore queries with the paths
 * in its rows, and takeScreenshot adds a row, notifies the images URI and idles the main looper so
 * the screenshot observer runs at once. startServer binds a local HttpServer on the port of the
 * SDK API URL; it records each request in a queue and answers with the current reply. waitFor and
 * idleFor interleave looper idling with short sleeps so results from background threads get
 * delivered.
 */
package com.evvenia.gup.sharesdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTConsts;
import com.ztgame.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.ztgame.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.ztgame.mobileappsdk.sharesdk.GAShareParams;
import com.ztgame.mobileappsdk.sharesdk.GAShareType;
import com.ztgame.mobileappsdk.utils.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Native graphics makes bitmaps really encode and decode, so BitmapFactory reports true sizes and
 * MIME types for the merge and recompression checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePluginTest {
    /** MediaStore as the device holds it: rows added by the test. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the provider instance created by Robolectric sees rows the test adds; setUp
         * clears it.
         */
        static final List<String> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection and sort are ignored, so each query returns every row ever
            // added; the date filter does not apply here, and only the reported set keeps a path
            // from being reported twice.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String row : rows) {
                cursor.addRow(new Object[]{row});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Only query is used; the other operations change nothing.
         */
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

    private ActivityController<Activity> controller;
    private Activity activity;
    private HttpServer server;
    /**
     * Filled on the server thread and drained on the test thread with a timed poll.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server thread reads it while the test thread swaps it between requests.
     */
    private volatile String reply = "{\"code\":0}";

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the first test's folders; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it; clearing it makes the next getUriForFile
        // build its path strategy from this test's context.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MediaProvider.rows.clear();
        // "media" is the authority of MediaStore's URIs, so queries on EXTERNAL_CONTENT_URI land
        // in this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        IZTLibBase.getUserInfo().put("game_id", "5012");
        IZTLibBase.getUserInfo().put("accid", "acc-77");
        // The feedback test expects this device id in the uploaded form.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void tearDown() {
        // ShareUIDelegate is a singleton, so its picker and screenshot observer are closed here
        // rather than leaking into the next test; the static user info is cleared for the same
        // reason.
        ShareUIDelegate.getInstance().onDestroy();
        IZTLibBase.getUserInfo().clear();
        if (server != null) {
            // Stopping with no delay frees the port for the next test's server.
            server.stop(0);
        }
    }

    @Test
    public void pickerListsConfiguredPlatformsAndSharesTheTappedOne() throws Exception {
        GAShareParams params = new GAShareParams();
        params.setObjMedia(image("share.jpg", 40, 30));
        ShareUIDelegate.getInstance().shareWithUI(activity, params, GAShareType.GAShareTypeImage);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals("分享给好友", title(popup));
        // Image shares list every configured platform in config order, with no Feedback cell.
        assertEquals("[Wechat, WechatMoments, QQ, QZone, SinaWeibo, Douyin]", names(grid(popup)).toString());

        // Position 2 is the third cell, whose platform name the chooser title must then carry.
        grid(popup).performItemClick(null, 2, 0);
        assertFalse(popup.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("QQ", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The content scheme shows the file went out through FileProvider, not as a plain file
        // path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        ShareUIDelegate.getInstance().shareWithUI(activity, params, GAShareType.GAShareTypeImage);
        popup = latestPopup();
        ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void screenshotShowsThePickerWithFeedbackLastUnlessTurnedOff() {
        ShareUIDelegate.getInstance().shareWithUI(activity, new GAShareParams(), GAShareType.GAShareTypeScreenshot);
        // A screenshot share shows nothing until a shot is reported, so no popup exists yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // The folder name puts "Screenshots" in the path, which is what the observer matches.
        takeScreenshot(image("Screenshots/Screenshot_2.jpg", 40, 30));
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals("分享截图给好友", title(popup));
        // The screenshot list differs from the image list: one platform is absent and Feedback
        // comes last.
        assertEquals("[Wechat, WechatMoments, QQ, QZone, Douyin, Feedback]", names(grid(popup)).toString());
        // Advancing the looper clock by 7 seconds expects the picker to close on its own within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(popup.isShowing());

        // While the activity is paused and stopped, a new shot must not open a popup, so the
        // latest popup stays the earlier one.
        controller.pause().stop();
        takeScreenshot(image("Screenshots/Screenshot_7.jpg", 40, 30));
        assertEquals(popup, latestPopup());
        controller.start().resume();

        // With "shotscreen" set to "1" the picker must stay off; onDestroy drops the earlier
        // registration so the next shareWithUI starts with the flag already set.
        IZTLibBase.getUserInfo().put("shotscreen", "1");
        ShareUIDelegate.getInstance().onDestroy();
        ShareUIDelegate.getInstance().shareWithUI(activity, new GAShareParams(), GAShareType.GAShareTypeScreenshot);
        takeScreenshot(image("Screenshots/Screenshot_3.jpg", 40, 30));
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void screenshotSharedToAPlatformIsMergedIntoAJpegOfItsSize() throws Exception {
        ShareUIDelegate.getInstance().shareWithUI(activity, new GAShareParams(), GAShareType.GAShareTypeScreenshot);
        // A 160 by 90 PNG, so the merged result can be checked against the source's size.
        takeScreenshot(image("Screenshots/Screenshot_4.png", 160, 90));
        grid(latestPopup()).performItemClick(null, 0, 0);
        // Merging happens off the main thread, so the test idles until the chooser has started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Wechat", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The merged copy keeps the shot's file name, Screenshot_4.png, yet must decode as a 160
        // by 90 JPEG.
        File merged = new File(NetHelper.getSaveDirectory(activity), "Screenshot_4.png");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(merged.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(160, options.outWidth);
        assertEquals(90, options.outHeight);
    }

    @Test
    public void feedbackPostsTheFormAndClosesOnlyOnCodeZero() throws Exception {
        startServer();
        ShareUIDelegate.getInstance().shareWithUI(activity, new GAShareParams(), GAShareType.GAShareTypeScreenshot);
        takeScreenshot(image("Screenshots/Screenshot_5.jpg", 40, 30));
        GridView grid = grid(latestPopup());
        // The last cell is Feedback, so count minus one opens the feedback dialog.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText et = dialog.findViewById(ResourceUtil.getId(activity, "evvenia_shareplugin_id_feedback_et"));
        et.setText("lag in battle");
        TextView count = dialog.findViewById(ResourceUtil.getId(activity, "evvenia_shareplugin_id_feedback_font_count"));
        // "lag in battle" has 13 characters, against a 200 limit.
        assertEquals("13/200", count.getText().toString());

        // A reply with code 1 must leave the dialog open and show no toast.
        reply = "{\"code\":1}";
        dialog.findViewById(ResourceUtil.getId(activity, "evvenia_shareplugin_id_feedback_commit")).performClick();
        String request = requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request.startsWith("POST /sdk-plugins/api/feedback"));
        // The request body must carry the typed text, game id, account, device id and a file part
        // named after the shot.
        for (String part : new String[]{"lag in battle", "5012", "acc-77", "a1b2c3d4", "filename=\"Screenshot_5.jpg\""}) {
            assertTrue(part, request.contains(part));
        }
        // Idling for real time lets the reply, which arrives on another thread, be handled before
        // the dialog is checked.
        idleFor(500);
        assertTrue(dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        reply = "{\"code\":0}";
        dialog.findViewById(ResourceUtil.getId(activity, "evvenia_shareplugin_id_feedback_commit")).performClick();
        // Code 0 closes the dialog and shows the success toast.
        waitFor(() -> !dialog.isShowing());
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());

        // a later shot of the same name replaces the earlier copy
        File later = image("Pictures/Screenshots/Screenshot_5.jpg", 50, 20);
        // Same file name, different folder: the path is new, so it is reported again.
        takeScreenshot(later);
        grid = grid(latestPopup());
        grid.performItemClick(null, grid.getCount() - 1, 0);
        // Identical bytes show the saved copy was overwritten by the later shot.
        assertArrayEquals(Files.readAllBytes(later.toPath()), Files.readAllBytes(new File(NetHelper.getSaveDirectory(activity), "Screenshot_5.jpg").toPath()));
    }

    @Test
    public void shotFolderQuerySendsBothValuesAndHandsOnTheAnswer() throws Exception {
        startServer();
        reply = "{\"code\":0,\"data\":[]}";
        final ZTHttpBaseBean[] answer = new ZTHttpBaseBean[1];
        // The two values must arrive as the exceptions_type and platform query parameters.
        NetHelper.getDevicesShotFileDir("vivo", "android", new ZTDefaultAsynCallback() {
            @Override
            public void onSuccess(ZTHttpBaseBean baseBean) {
                answer[0] = baseBean;
            }
        });
        assertTrue(requests.poll(10, TimeUnit.SECONDS).startsWith("GET /sdk-plugins/api/exception?exceptions_type=vivo&platform=android"));
        waitFor(() -> answer[0] != null);
        // errorCode carries the HTTP status the server sent, and rawResponse the body unchanged.
        assertEquals(200, answer[0].errorCode);
        assertEquals(reply, answer[0].rawResponse);
    }

    @Test
    public void feedbackImageOverOneMebibyteIsRecompressedAsJpeg() throws Exception {
        startServer();
        // Random pixels barely compress: 700 by 700 pixels by 3 colour bytes is about 1,470,000
        // bytes, above the 1,048,576-byte mark.
        Bitmap noise = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the image, and so its size, the same on every run.
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < 700; y++) {
            for (int x = 0; x < 700; x++) {
                // Alpha is forced opaque and only the colour bits are random.
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        File big = new File(activity.getExternalCacheDir(), "big.png");
        ImageUtils.save(noise, big, Bitmap.CompressFormat.PNG, true);
        // The PNG must start above 1024 by 1024 bytes for recompression to be expected.
        assertTrue(big.length() > 1024 * 1024);
        NetHelper.feedback("slow", big, "1", new ZTDefaultAsynCallback() {
            @Override
            public void onSuccess(ZTHttpBaseBean baseBean) {
            }
        });
        // The upload has to happen before the file is checked, since the file is rewritten in
        // place.
        assertNotNull(requests.poll(10, TimeUnit.SECONDS));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(big.getPath(), options);
        // The file keeps its .png name but must now decode as JPEG.
        assertEquals("image/jpeg", options.outMimeType);
    }

    @Test
    public void onDestroyClosesThePickerAndStopsScreenshotReports() {
        ShareUIDelegate.getInstance().shareWithUI(activity, new GAShareParams(), GAShareType.GAShareTypeScreenshot);
        // Both a screenshot registration and an open picker are in place before onDestroy runs.
        ShareUIDelegate.getInstance().shareWithUI(activity, new GAShareParams(), GAShareType.GAShareTypeImage);
        PopupWindow popup = latestPopup();
        ShareUIDelegate.getInstance().onDestroy();
        assertFalse(popup.isShowing());
        takeScreenshot(image("Screenshots/Screenshot_6.jpg", 40, 30));
        // A shot after onDestroy opens no new popup, so the observer is detached too.
        assertEquals(popup, latestPopup());
    }

    @Test
    public void platformRulesAndGridWidth() {
        // With this model set, the image list is expected to lack two of the six platforms.
        ShadowBuild.setModel("V1824BA");
        PopWrapSharePlatformSelector selector = new PopWrapSharePlatformSelector(activity, activity.getWindow().getDecorView(), null, GAShareType.GAShareTypeImage);
        GridView grid = selector.createShareGridView(activity, null, GAShareType.GAShareTypeImage);
        assertEquals("[Wechat, WechatMoments, SinaWeibo, Douyin]", names(grid).toString());
        // 4 targets of 80px (320dp smallest width, 4 columns) fit the 320px screen; 5 would not
        assertEquals(320, grid.getLayoutParams().width);
        grid = selector.createShareGridView(activity, null, GAShareType.GAShareTypeScreenshot);
        // The screenshot grid fills the width rather than taking a computed one.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, grid.getLayoutParams().width);

        // Title and icon are looked up from the name, so an unmapped name gives 0 for both.
        BaseSharePlatformSelector.ShareTarget weibo = new BaseSharePlatformSelector.ShareTarget(5, "SinaWeibo");
        assertEquals("微博", activity.getString(weibo.titleId));
        assertEquals(ResourceUtil.getDrawableId(activity, "evvenia_shareplugin_weibo"), weibo.iconId);
        BaseSharePlatformSelector.ShareTarget unmapped = new BaseSharePlatformSelector.ShareTarget(9, "Other");
        assertEquals(0, unmapped.titleId);
        assertEquals(0, unmapped.iconId);
    }

    private File image(String name, int width, int height) {
        // The name may include folders, which is how shot paths come to contain "Screenshots".
        File file = new File(activity.getExternalCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        // The format follows the extension: "Screenshot_4.png" is saved as PNG, "share.jpg" and
        // any other name as JPEG.
        ImageUtils.save(bitmap, file, name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, true);
        return file;
    }

    private void takeScreenshot(File file) {
        MediaProvider.rows.add(file.getPath());
        // Notifying the collection URI reaches observers registered on it, and idling runs their
        // main-looper callbacks before this returns.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow latestPopup() {
        // Null until some popup has been shown; once one has, it stays the latest even after it is
        // dismissed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String title(PopupWindow popup) {
        ViewGroup titleLayout = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        return ((TextView) titleLayout.getChildAt(0)).getText().toString();
    }

    private static GridView grid(PopupWindow popup) {
        return (GridView) ((ViewGroup) popup.getContentView()).getChildAt(1);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid item is a ShareTarget, so the list comes out in display order.
            names.add(((BaseSharePlatformSelector.ShareTarget) grid.getItemAtPosition(i)).name);
        }
        return names;
    }

    private void startServer() throws Exception {
        // The port is taken from the SDK's API URL so requests built from that URL reach this
        // server.
        URI uri = URI.create(ZTConsts.Config.CONFIG_SDK_APIS_URL);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/", exchange -> {
            // The body is read before replying so the whole upload is captured.
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
            // The request is queued only after the reply is sent, so a test that receives it from
            // poll knows the answer is already on its way.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + new String(body, StandardCharsets.UTF_8));
        });
        server.start();
    }

    private static void idleFor(long millis) throws InterruptedException {
        // Loops on wall-clock time: 500 milliseconds gives about 25 rounds of idling and sleeping.
        for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 milliseconds, about 10 seconds; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
