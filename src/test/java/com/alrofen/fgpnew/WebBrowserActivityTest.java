/*
 * Tests the browser screen and its address input under Robolectric, where the WebView loads
 * nothing. Tests call its client callbacks by hand and read the shadow's last loaded URL. build
 * and open start the activity from a view intent, and menu presses back to raise the menu dialog
 * before tapping an item. dialog, popup and pick always act on the most recently shown dialog or
 * popup, so each must follow the step that opened it. Settings live in the "env" preferences,
 * which outlast one activity within a test, so a second open sees what the first saved.
 */
package com.alrofen.fgpnew;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Vibrator;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

    /**
     * Base address; tests expect results built on it, e.g. typing "other" in the address bar ends
     * with PAGE + "other" loaded.
     */
    static final String PAGE = "http://example.com/";

    /**
     * setup runs the lifecycle from create through resume; the controller is returned so a test
     * can still pause, resume or change configuration.
     */
    static ActivityController<WebBrowserActivity> build(String url) {
        return Robolectric.buildActivity(WebBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
    }

    static WebBrowserActivity open(String url) {
        return build(url).get();
    }

    /**
     * Mode 0 is MODE_PRIVATE; the tests write here before build, or before a pause and resume, for
     * the activity to pick the values up.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("env", 0);
    }

    /**
     * Records every loadUrl argument, including javascript: addresses, so it also shows which page
     * function a menu item called.
     */
    static String loaded(WebBrowserActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    // Clicks the view that shows the text, as a user taps a menu item
    static void tap(View root, String text) {
        // findViewsWithText matches views whose text contains the words, ignoring case, and the
        // first match is clicked, so the text must pick out one view; no match throws. Idling the
        // main looper then runs work the click posted.
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void menu(WebBrowserActivity activity, String item) {
        // Outside edit mode the back key raises the menu dialog; in edit mode the tests get a
        // popup instead, so they call onBackPressed and popup directly.
        activity.onBackPressed();
        tap(dialog(), item);
    }

    static boolean touch(View view, int action, float x, float y) {
        // Down time and event time are both zero; the return value says whether the view handled
        // the event, which the pad test checks for an empty spot.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Presses and lifts at the element's stored x, y, which in edit mode opens that element's
     * popup and otherwise sends its key.
     */
    static void tapAt(View view, GamePadElement element) {
        touch(view, ACTION_DOWN, element.x, element.y);
        touch(view, ACTION_UP, element.x, element.y);
    }

    /**
     * With a null view and id 0 the item listener learns only the position.
     */
    static void pick(int listId, int position) {
        ((AdapterView<?>) dialog().findViewById(listId)).performItemClick(null, position, 0);
    }

    /**
     * append keeps any text already in the field; tapping Go submits it.
     */
    static void type(InputActivity input, String text) {
        ((EditText) input.findViewById(R.id.input_url)).append(text);
        tap(input.getWindow().getDecorView(), "Go");
    }

    static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void launcherOpensTheAddressAndRefusesAnEmptyOne() {
        // An empty address starts nothing and shows a toast; a real one starts the browser with
        // it.
        InputActivity input = Robolectric.setupActivity(InputActivity.class);
        type(input, "");
        assertNull(shadowOf(input).getNextStartedActivity());
        assertEquals("Enter an address", toast());
        type(input, PAGE);
        Intent started = shadowOf(input).getNextStartedActivity();
        assertEquals(PAGE, loaded(Robolectric.buildActivity(WebBrowserActivity.class, started).setup().get()));
    }

    @Test
    public void webPageOpensAsDesktopSiteWithAddressAndProgress() {
        WebBrowserActivity activity = open(PAGE);
        // The desktop site comes from a user agent containing "X11; Linux"; the menu switches it
        // to an "Android; Mobile" one.
        assertTrue(activity.webView.getSettings().getUserAgentString().contains("X11; Linux"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_bar).getVisibility());
        // The callbacks are invoked directly because the shadow WebView neither loads pages nor
        // reports progress.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.loadingProgress.getProgress());
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, PAGE + "next", null);
        assertEquals(PAGE + "next", activity.urlText.getText().toString());
    }

    @Test
    public void localFilesLoadThroughTheLoaderOrWithCacheBusting() throws Exception {
        WebBrowserActivity activity = open("file:///sdcard/games/tank.swf");
        String url = loaded(activity);
        // A .swf is wrapped in a loader page from a local server on port 7001, with a numeric t=
        // query for cache busting. The server really answers, so the page text can be read and
        // must point at the file's path.
        assertTrue(url, url.matches("http://localhost:7001/.*/flash_loader.html\\?t=\\d+"));
        assertEquals(View.GONE, activity.findViewById(R.id.tool_bar).getVisibility());
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes()).contains("src=\"/sdcard/games/tank.swf\""));
        }
        // Other local files load directly, with the same t= query appended.
        assertTrue(loaded(open("file:///sdcard/games/index.html")).startsWith("file:///sdcard/games/index.html?t="));
        // Without intent data the activity finishes during create and explains why in a toast;
        // destroy then releases it.
        ActivityController<WebBrowserActivity> none = Robolectric.buildActivity(WebBrowserActivity.class).create();
        assertTrue(none.get().isFinishing());
        assertEquals("No address to open", toast());
        none.destroy();
    }

    @Test
    public void menuDrivesThePage() {
        WebBrowserActivity activity = open(PAGE);
        menu(activity, "Desktop / mobile site");
        assertTrue(activity.webView.getSettings().getUserAgentString().contains("Android; Mobile"));
        // The reload after switching the user agent is posted with a delay, so it is only counted
        // after a second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        // The shadow is told it can go back before the Back item is tapped.
        shadowOf(activity.webView).setCanGoBack(true);
        menu(activity, "Back");
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        menu(activity, "Tool bar");
        assertEquals(View.GONE, activity.findViewById(R.id.tool_bar).getVisibility());
        menu(activity, "Close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressBarOpensTheReturnedAddress() {
        WebBrowserActivity activity = open(PAGE);
        // onPageStarted sets the shown address, and clicking the bar starts InputActivity for a
        // result. Robolectric does not route the result back, so receiveResult hands it over.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, PAGE, null);
        activity.urlText.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        InputActivity input = Robolectric.buildActivity(InputActivity.class, request).setup().get();
        type(input, "other");
        assertTrue(input.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals(PAGE + "other", loaded(activity));
    }

    @Test
    public void addsThePageToFavourites() {
        WebBrowserActivity activity = open(PAGE);
        menu(activity, "Add to favourites");
        assertEquals("Added to Favorite", toast());
        // The bookmarks table is queried directly to check that exactly one row holds the page.
        try (SQLiteDatabase db = activity.openOrCreateDatabase("bookmarks.db", 0, null)) {
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "bookmarks", "url = 'http://example.com/'"));
        }
    }

    @Test
    public void flashInPageIsListedDownloadedAndPreviewed() {
        WebBrowserActivity activity = open(PAGE);
        menu(activity, "Flash in page");
        assertEquals("No flash in this page", toast());
        // The repeated .swf address, query included, is listed once and the .js is ignored,
        // leaving one entry; any .swf also reveals the flash button.
        for (String url : new String[]{PAGE + "a.swf?v=1", PAGE + "a.swf?v=1", PAGE + "a.js"}) {
            shadowOf(activity.webView).getWebViewClient().onLoadResource(activity.webView, url);
        }
        assertEquals(View.VISIBLE, activity.flashButton.getVisibility());
        activity.flashButton.performClick();
        assertEquals(1, activity.flashAdapter.getCount());
        pick(R.id.flash_list, 0);
        tap(dialog(), "Download");
        // Download is checked by the number of requests the shadow DownloadManager received.
        assertEquals(1, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        activity.flashButton.performClick();
        pick(R.id.flash_list, 0);
        tap(dialog(), "Preview");
        assertTrue(loaded(activity).matches("http://localhost:7001/.*/flash_loader.html\\?t=\\d+"));
    }

    @Test
    public void zoomAndFullScreenCallTheLoaderPage() throws Exception {
        // A bare path ending in .swf also goes through the loader. Its page is written into the
        // app's external files dir with the functions that Full screen and Zoom call through
        // javascript: addresses.
        WebBrowserActivity activity = open("/sdcard/tank.swf");
        String page = Files.readString(Paths.get(activity.getExternalFilesDir(null).getPath(), "flash_loader.html"));
        assertTrue(page.contains("function fullScreen()") && page.contains("function zoomIn()") && page.contains("function zoomOut()"));
        menu(activity, "Full screen");
        assertEquals("javascript:fullScreen()", loaded(activity));
        menu(activity, "Zoom");
        tap(popup(), "Zoom in");
        assertEquals("javascript:zoomIn()", loaded(activity));
    }

    @Test
    public void padAndButtonsSendKeysToThePage() {
        // Vibration is off first, then switched on across a pause and resume, so the setting must
        // be read again on resume. The WebView is swapped after setup for one that records
        // "action:keyCode", so the pad must look the field up at each key.
        prefs().edit().putBoolean("isVibrator", false).commit();
        ActivityController<WebBrowserActivity> controller = build(PAGE);
        WebBrowserActivity activity = controller.get();
        List<String> keys = new ArrayList<>();
        activity.webView = new WebView(activity) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return keys.add(event.getAction() + ":" + event.getKeyCode());
            }
        };
        GController pad = activity.gameController;
        DPadElement dpad = pad.directionPad;
        // Pressing above centre sends up (0:19); sliding right of centre releases up and presses
        // right (1:19, 0:22); lifting releases right. Button 2 then sends 54 (Z). After its key
        // becomes "n/a", which maps to 0, a tap adds nothing.
        touch(pad, ACTION_DOWN, dpad.x, dpad.y - dpad.size / 4);
        touch(pad, ACTION_MOVE, dpad.x + dpad.size / 4, dpad.y);
        touch(pad, ACTION_UP, dpad.x + dpad.size / 4, dpad.y);
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertNull(shadowOf(vibrator).getPattern());
        prefs().edit().putBoolean("isVibrator", true).commit();
        controller.pause().resume();
        tapAt(pad, pad.buttons.get(2));
        assertNotNull(shadowOf(vibrator).getPattern());
        pad.buttons.get(2).setKey("n/a");
        tapAt(pad, pad.buttons.get(2));
        assertEquals(List.of("0:19", "1:19", "0:22", "1:22", "0:54", "1:54"), keys);
        // A touch at 5, 5, away from every element, is not handled.
        assertFalse(touch(pad, ACTION_DOWN, 5, 5));
    }

    @Test
    public void keyNamesMapToKeyCodes() {
        // BS maps to delete, single letters and digits to their own keys, F-names to function keys
        // and anything unknown to 0.
        assertEquals(List.of(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_F12, KeyEvent.KEYCODE_7, 0),
                List.of(GController.keyCode("BS"), GController.keyCode("F"), GController.keyCode("F12"), GController.keyCode("7"), GController.keyCode("n/a")));
    }

    @Test
    public void hiddenPadAndTransparencyAreKept() {
        WebBrowserActivity activity = open(PAGE);
        // Hiding the pad and the alpha slider value are saved, so a freshly opened activity starts
        // the same way.
        menu(activity, "Hide / show game pad");
        assertEquals(View.INVISIBLE, activity.gameController.getVisibility());
        assertEquals(View.INVISIBLE, open(PAGE).gameController.getVisibility());
        activity.onBackPressed();
        ((SeekBar) dialog().findViewById(R.id.controller_alpha)).setProgress(10);
        assertEquals(10, open(PAGE).controllerAlpha);
    }

    @Test
    public void editModeChangesKeysColoursSizesAndPlaces() {
        WebBrowserActivity activity = open(PAGE);
        GController pad = activity.gameController;
        DPadElement dpad = pad.directionPad;
        menu(activity, "Edit game pad");
        // In edit mode a tap on an element opens its popup; key grid positions 64 and 65 hold W
        // and X, and colour grid position 16 is opaque red.
        tapAt(pad, dpad);
        popup().findViewById(R.id.menu_key_up).performClick();
        pick(R.id.key_grid, 64);
        assertEquals("W", dpad.upKey);
        for (int i = 0; i < 10; i++) {
            tap(popup(), "Smaller");
        }
        assertEquals(80, dpad.size);
        TextKeyButton button = pad.buttons.get(0);
        tapAt(pad, button);
        tap(popup(), "Key");
        pick(R.id.key_grid, 65);
        tap(popup(), "Colour");
        pick(R.id.color_grid, 16);
        assertEquals("X ffff0000", button.key + " " + Integer.toHexString(button.color));
        // Remove drops the selected button from the default four; a drag in edit mode moves the
        // pad by the finger's offset instead of sending keys.
        tap(popup(), "Remove");
        assertEquals(3, pad.buttons.size());
        int x = dpad.x;
        touch(pad, ACTION_DOWN, x, dpad.y);
        touch(pad, ACTION_MOVE, x + 100, dpad.y);
        assertEquals(x + 100, dpad.x);
        // Each later action starts with back, which in edit mode reopens the edit popup; Reset
        // restores visibility, place and keys, and Save leaves edit mode.
        activity.onBackPressed();
        tap(popup(), "Add button");
        assertEquals(4, pad.buttons.size());
        activity.onBackPressed();
        tap(popup(), "Show / hide pad");
        assertFalse(dpad.visible);
        activity.onBackPressed();
        tap(popup(), "Reset");
        assertTrue(dpad.visible && dpad.x == x && dpad.upKey.equals("↑"));
        activity.onBackPressed();
        tap(popup(), "Save");
        assertFalse(pad.isEditMode());
    }

    @Test
    public void profilesAreSavedLoadedUpdatedAndReset() {
        WebBrowserActivity activity = open(PAGE);
        menu(activity, "Edit game pad");
        activity.gameController.directionPad.setUpKey("W");
        activity.onBackPressed();
        tap(popup(), "Save as");
        // A name of only spaces counts as empty and leaves the dialog open for another try.
        answer(" ");
        assertEquals("The name can't be empty", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer("Racing");
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || activity.gameController.isEditMode());
        // Position 0 in the profile list is the default layout and 1 the saved one. Saving while a
        // loaded profile is active updates it in place, so the count stays at two and reloading
        // brings the changed key back.
        WebBrowserActivity again = open(PAGE);
        menu(again, "Load profile");
        AdapterView<?> list = dialog().findViewById(R.id.profile_list);
        pick(R.id.profile_list, 1);
        assertEquals("W", again.gameController.directionPad.upKey);
        menu(again, "Edit game pad");
        again.gameController.buttons.get(0).setKey("Q");
        again.onBackPressed();
        tap(popup(), "Save");
        assertEquals("Profile updated", toast());
        menu(again, "Load profile");
        pick(R.id.profile_list, 0);
        assertEquals("↑", again.gameController.directionPad.upKey);
        menu(again, "Load profile");
        assertEquals("Racing 2", list.getItemAtPosition(1) + " " + list.getCount());
        pick(R.id.profile_list, 1);
        assertEquals("Q", again.gameController.buttons.get(0).key);
    }

    @Test
    public void tenMenuKeysOpenTheDebugConsole() {
        WebBrowserActivity activity = open(PAGE);
        for (int i = 0; i < 10; i++) {
            // Ten menu-key presses open a prompt whose answer is loaded as an address, here a
            // javascript: call.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
        answer("javascript:go()");
        assertEquals("javascript:go()", loaded(activity));
    }

    /**
     * Opens a new activity each time, so the banner's state comes from saved preferences.
     */
    static int banner() {
        return open(PAGE).findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void bannerHidesForADayAfterAClick() {
        View banner = open(PAGE).findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, banner());
        // AD_TIME is moved 25 hours back, past the one-day hiding, so the banner returns;
        // adsRemoved on App then hides it whatever the time.
        prefs().edit().putLong("AD_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        assertEquals(View.VISIBLE, banner());
        ((App) RuntimeEnvironment.getApplication()).adsRemoved = true;
        assertEquals(View.GONE, banner());
    }

    @Test
    public void orientationFullScreenAndRotation() {
        // Saved orientation 2 gives landscape. Regaining focus puts back the immersive flags the
        // test cleared. After the switch to landscape qualifiers, the configuration change places
        // the pad higher on the shorter screen.
        prefs().edit().putInt("orientation", 2).commit();
        ActivityController<WebBrowserActivity> controller = build(PAGE);
        WebBrowserActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        int y = activity.gameController.directionPad.y;
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(activity.gameController.directionPad.y < y);
    }
}
