/*
 * Hosts a WebView that shows a web page or a local swf file and lays a touch game pad over it,
 * turning pad presses into key events sent into the page. onCreate reads the URL from the
 * launching intent, builds the game pad, popup window and WebView, then hands the URL to openUrl.
 * openUrl sends local .swf paths through FlashFileWriter to a generated loader page, gives other
 * local paths a cache-busting query, and loads remote URLs as they are. The back key opens either
 * the main menu dialog or, in edit mode, a popup of edit actions, and the public click* methods
 * carry out the chosen actions. Key and color grids feed onItemClick, which changes
 * gameController.selected or its direction pad; fields such as controllerAlpha, currentProfile and
 * lastScript are shared with the listener objects built around this activity.
 */
package com.alrofen.fgpnew;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.alrofen.fgpnew.util.AdRequests;
import com.alrofen.fgpnew.util.AdTimer;
import com.alrofen.fgpnew.util.BookmarkStore;
import com.alrofen.fgpnew.util.FlashFileWriter;
import com.alrofen.fgpnew.util.Logger;
import com.alrofen.fgpnew.util.ProfileDatabase;
import com.alrofen.fgpnew.util.SessionHelper;
import com.alrofen.fgpnew.util.Toaster;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class WebBrowserActivity extends AppCompatActivity implements GamePadMenuListener, AdapterView.OnItemClickListener, KeyEventListener {

    /**
     * Starts at 240 but setupGamePad replaces it with a third of the shorter screen side;
     * clickEditItem then changes it in steps of 10, with a floor of 80 and no ceiling.
     */
    private int gamePadSize = 240;
    /**
     * Set to half of gamePadSize by setupGamePad, and used as the size of buttons added with
     * menu_add_btn.
     */
    private int buttonSize = 120;
    /**
     * With Vibrator.vibrate(long[], -1), this waits 5 ms and then vibrates for 15 ms, once per
     * key-down.
     */
    private long[] vibratePattern = {5, 15};
    /**
     * Applied by enableDesktopMode, which onCreate calls before the first page load, so pages
     * start with the desktop user agent.
     */
    private String desktopUserAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";
    private String mobileUserAgent = "Mozilla/5.0 (Android; Mobile; rv:23.0) Gecko/23.0 Firefox/23.0";
    /**
     * Tracks which of the two user-agent strings is active; toggleUserAgent flips it together with
     * the WebView setting.
     */
    private boolean desktopMode;
    private Vibrator vibrator;
    /**
     * Refreshed from the "isVibrator" preference (default true) on every onResume by
     * applyPreferences.
     */
    private boolean vibrateEnabled;
    WebBrowserActivity self;
    GController gameController;
    /**
     * One popup is shared by the edit-mode, zoom and game-pad-edit menus; showMenuView swaps its
     * content, so only one of them is visible at a time.
     */
    private PopupWindow popupWindow;
    /**
     * Chooses between the local and web menu layouts, and hides the toolbar for local content.
     */
    private boolean localFile = false;
    /**
     * The profile being edited; menu_save writes the current pad and buttons into it, and
     * setupGamePad(false) clears it.
     */
    GamePadProfile currentProfile;
    WebView webView;
    /**
     * These four labels exist only after showEditGamePadMenu(true) has inflated the key menu;
     * onItemClick rewrites their text when a direction key changes.
     */
    private Button keyUpButton;
    private Button keyDownButton;
    private Button keyLeftButton;
    private Button keyRightButton;
    AlertDialog profileDialog;
    ArrayAdapter profileAdapter;
    private AlertDialog colorDialog;
    private GridView colorGrid;
    private ArrayAdapter<Integer> colorAdapter;
    private AlertDialog keyDialog;
    private GridView keyGrid;
    private ArrayAdapter<String> keyAdapter;
    /**
     * Which direction key the next key-grid pick applies to: 0 up, 1 down, 2 left, 3 right, as set
     * in clickEditItem and read in onItemClick.
     */
    private int selectedKeyButton;
    /**
     * Runs clearCacheTask one second after reloadPage; onDestroy removes any pending run.
     */
    private Handler handler;
    private Runnable clearCacheTask;
    HashSet<String> flashUrls;
    ArrayAdapter flashAdapter;
    private AlertDialog flashDialog;
    ImageView flashButton;
    TextView urlText;
    String lastUrl;
    private View toolBar;
    /**
     * Prefills the debug dialog; when empty, the dialog starts with "javascript:".
     */
    String lastScript;
    SharedPreferences prefs;
    ProgressBar loadingProgress;
    private App app;
    private AlertDialog menuDialog;
    /**
     * Transparency level read from "controller_alpha" and shown on the menu seek bar;
     * applyControllerAlpha turns it into an alpha value.
     */
    int controllerAlpha;
    private SessionHelper sessionHelper;
    private AdView adView;
    private AdapterView.OnItemClickListener profileItemListener = new ProfileItemClickListener(this);
    /**
     * Counts menu-key presses down to the debug dialog; it goes back to 10 after each opening and
     * is never reset by time.
     */
    private int menuPressCount = 10;
    boolean pendingFlag;
    /**
     * True only when app.tryAcquire succeeded, so onDestroy calls app.release only for an acquire
     * this activity actually holds.
     */
    private boolean shouldReleaseApp = false;

    private void enableDesktopMode() {
        desktopMode = true;
        webView.getSettings().setUserAgentString(desktopUserAgent);
    }

    private void enableMobileMode() {
        desktopMode = false;
        webView.getSettings().setUserAgentString(mobileUserAgent);
    }

    /**
     * Inverts the 0–10 level into an alpha value and truncates it: 0 gives 10*25.5 = 255 (opaque),
     * 3 gives 7*25.5 = 178.5, which becomes 178, and 10 gives 0.
     */
    final void applyControllerAlpha() {
        int alpha = (int) ((10 - controllerAlpha) * 25.5f);
        gameController.setControllerAlpha(alpha);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        try {
            // setMediaPlaybackRequiresUserGesture exists only from API 17, so the call is guarded;
            // turning it off lets pages start media without a tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        } else {
            // Older WebViews only expose this setting through reflection
            try {
                // getMethod throws NoSuchMethodException instead of returning null when the method
                // is absent, so a missing method ends in the catch below.
                Method setAllowUniversalAccessFromFileURLs = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
                if (setAllowUniversalAccessFromFileURLs != null) {
                    setAllowUniversalAccessFromFileURLs.invoke(settings, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // setSafeBrowsingEnabled exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                settings.setSafeBrowsingEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Wrapped on its own, so a failure here does not skip the file-access and zoom settings
        // that follow.
        try {
            settings.setPluginState(WebSettings.PluginState.ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings.setAllowFileAccess(true);
        // Pinch zoom is enabled through the built-in controls, while the on-screen zoom buttons
        // are hidden.
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
    }

    private void showMenuView(View menuView) {
        // Dismissing first means a second menu replaces the visible one instead of stacking on it;
        // the popup is anchored on the left edge of the game pad view, centered vertically.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow.setContentView(menuView);
        popupWindow.showAtLocation(gameController, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
    }

    void showFlashChoiceDialog(final String flashUrl) {
        // The positive button downloads the URL and the negative one previews it; both listeners
        // receive the same flashUrl.
        new AlertDialog.Builder(self).setMessage(R.string.what_do_you_want_to_do).setPositiveButton(R.string.download, new DownloadClickListener(this, flashUrl)).setNegativeButton(R.string.preview, new PreviewClickListener(this, flashUrl)).show();
    }

    private void loadPage(String pageUrl, boolean bustCache) {
        // Stops any load in progress so the new URL is not raced by a half-finished one.
        webView.stopLoading();
        // A timestamp query parameter forces a fresh load of local files
        if (bustCache) {
            webView.loadUrl(pageUrl + "?t=" + System.currentTimeMillis());
        } else {
            webView.loadUrl(pageUrl);
        }
    }

    private void callJavaScript(String function, String[] args) {
        // Builds a javascript: URL and passes arguments verbatim, so string arguments must arrive
        // already quoted: ("zoomIn", null) gives "javascript:zoomIn()", ("f", {"1", "'a'"}) gives
        // "javascript:f(1,'a')", and an empty array also gives "f()".
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(function);
        builder.append(args != null ? "(" : "()");
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                builder.append(args[i]);
                if (i != args.length - 1) {
                    builder.append(",");
                }
            }
            builder.append(")");
        }
        webView.loadUrl(builder.toString());
    }

    void loadFlashFile(String flashUrl) {
        Logger.log("WebBrowserActivity", flashUrl);
        prefs.getString("quality", "low");
        // writeLoader returns a path to a generated loader page, or null when it cannot write one.
        String flashFile = FlashFileWriter.writeLoader(this, flashUrl);
        if (flashFile != null) {
            loadPage(app.isLocalServerEnabled() ? "http://localhost:7001" + flashFile : "file://" + flashFile, true);
            return;
        }
        Toast.makeText(this, "Create Flash Loader Error,Can't Write SDCard Or SDCard Full?", Toast.LENGTH_LONG).show();
    }

    private void loadAd(boolean hideAd) {
        // adView is stored before the visibility checks so onPause, onResume and onDestroy still
        // reach it when the banner is hidden.
        adView = findViewById(R.id.adView);
        if (adView == null) {
            return;
        }
        if (hideAd || app.adsRemoved) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setAdListener(new BannerAdListener(this));
        adView.loadAd(AdRequests.build());
    }

    private void openUrl(String url) {
        if (url.startsWith("file://")) {
            url = url.substring(7);
        }
        boolean bustCache = false;
        String lowerCaseUrl = url.toLowerCase(Locale.US);
        if (lowerCaseUrl.startsWith("/")) {
            // The suffix check runs on the lowercased copy, while loadFlashFile gets the original
            // casing; any path ending in "swf" matches, with or without a dot.
            if (lowerCaseUrl.endsWith("swf")) {
                loadFlashFile(url);
                return;
            }
            // Other absolute paths get the scheme back and a cache-busting query; URLs that do not
            // start with "/" (for example http ones) load unchanged.
            url = "file://" + url;
            bustCache = true;
        }
        loadPage(url, bustCache);
    }

    void setupGamePad(boolean reloadState) {
        // reloadState false (onCreate, configuration change) drops the current profile; menu_reset
        // passes true and keeps it, so a later save still targets that profile.
        if (!reloadState) {
            currentProfile = null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // For a 1920x1080 screen: gamePadSize = 1080/3 = 360, the pad is centered at (180, 900)
        // and buttonSize = 180.
        gamePadSize = (width > height ? height : width) / 3;
        gameController.setDirectionPad(gamePadSize / 2, height - (gamePadSize / 2), gamePadSize);
        gameController.setDirectionLabels("↑", "↓", "←", "→");
        gameController.setDirectionPadVisible(true);
        buttonSize = gamePadSize / 2;
        // Clearing first keeps repeated calls from piling up duplicate buttons.
        gameController.clearButtons();
        // With buttonSize 180 on 1920x1080, the four buttons form a 2x2 block in the bottom-right
        // corner: red at (1650, 990), green at (1830, 990), yellow at (1650, 810) and blue at
        // (1830, 810).
        gameController.addButton("▂▂", Color.RED, (width - buttonSize) - (buttonSize / 2), height - (buttonSize / 2), buttonSize);
        gameController.addButton("↵", Color.GREEN, width - (buttonSize / 2), height - (buttonSize / 2), buttonSize);
        gameController.addButton("Z", Color.YELLOW, (width - buttonSize) - (buttonSize / 2), (height - buttonSize) - (buttonSize / 2), buttonSize);
        gameController.addButton("C", Color.BLUE, width - (buttonSize / 2), (height - buttonSize) - (buttonSize / 2), buttonSize);
        // Alpha is reapplied only outside edit mode.
        if (!gameController.isEditMode()) {
            applyControllerAlpha();
        }
    }

    private void showDebugDialog() {
        EditText inputText = new EditText(this);
        inputText.setMaxLines(6);
        inputText.setText(!TextUtils.isEmpty(lastScript) ? lastScript : "javascript:");
        inputText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DebugScriptListener debugListener = new DebugScriptListener(this, inputText);
        // The positive listener is attached after show(), because getButton returns the button
        // only once the dialog is shown; a listener set this way also replaces the default
        // close-on-click, so DebugScriptListener decides when the dialog closes.
        new AlertDialog.Builder(this).setTitle("Debug").setMessage("Input something...").setView(inputText).setPositiveButton(getString(R.string.open_web_go), null).setNegativeButton(getString(R.string.cancel), null).show().getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(debugListener);
    }

    public void clickAddFav(View v) {
        String name = webView.getTitle();
        String url = webView.getUrl();
        // Both the title and the URL must be present; otherwise nothing is stored.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            Toaster.showInfo(this, "Page Not Ready!");
        } else if (BookmarkStore.add(this, new Bookmark(name, url, System.currentTimeMillis()))) {
            Toaster.showInfo(this, "Added to Favorite");
        } else {
            Toaster.showError(this, "Add to Favorite faild!");
        }
    }

    public void clickBack(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void clickCancel(View v) {
        dismissMenu();
    }

    public void clickClose(View v) {
        dismissMenu();
        finish();
    }

    public void clickDownloadFlash(View v) {
        // With no collected links, only a toast is shown and the menu stays open.
        if (flashUrls.size() == 0) {
            Toast.makeText(this, R.string.no_flash_in_page, Toast.LENGTH_SHORT).show();
            return;
        }
        showFlashDialog();
        dismissMenu();
    }

    public void clickDrag(View v) {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
        }
    }

    public void clickEditGamePad(View v) {
        // The pad is forced visible and the WebView paused while editing; menu_save is the path
        // that resumes the WebView and leaves edit mode.
        Toast.makeText(self, R.string.edit_mode, Toast.LENGTH_SHORT).show();
        gameController.setVisibility(View.VISIBLE);
        webView.onPause();
        gameController.setEditMode(true);
        dismissMenu();
    }

    public void clickEditItem(View v) {
        switch (v.getId()) {
            // menu_key_button leaves selectedKeyButton as it was, so for a direction pad the pick
            // goes to the last direction chosen; for a text button onItemClick ignores this index.
            case R.id.menu_key_button:
                toggleKeyDialog();
                return;
            case R.id.menu_key_color:
                toggleColorDialog();
                return;
            case R.id.menu_key_down:
                selectedKeyButton = 1;
                toggleKeyDialog();
                return;
            case R.id.menu_key_left:
                selectedKeyButton = 2;
                toggleKeyDialog();
                return;
            case R.id.menu_key_right:
                selectedKeyButton = 3;
                toggleKeyDialog();
                return;
            case R.id.menu_key_up:
                selectedKeyButton = 0;
                toggleKeyDialog();
                return;
            case R.id.menu_gamepad_smaller:
                gamePadSize -= 10;
                if (gamePadSize < 80) {
                    gamePadSize = 80;
                }
                gameController.setDirectionPadSize(gamePadSize);
                return;
            case R.id.menu_gamepad_bigger:
                gamePadSize += 10;
                gameController.setDirectionPadSize(gamePadSize);
                return;
            case R.id.menu_btn_smaller:
                // Shrinks the selected button by 10, clamped at 50; the grow case below has no
                // upper bound.
                int size = gameController.selected.size - 10;
                if (size < 50) {
                    size = 50;
                }
                gameController.setSelectedSize(size);
                return;
            case R.id.menu_btn_bigger:
                GamePadElement button = gameController.selected;
                if (button != null) {
                    gameController.setSelectedSize(button.size + 10);
                }
                return;
            case R.id.menu_remove_btn:
                // The element is removed and the popup closed, since its menu referred to that
                // element.
                gameController.removeSelected();
                popupWindow.dismiss();
                return;
            default:
                return;
        }
    }

    public void clickForward(View v) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void clickFullScreen(View v) {
        callJavaScript("fullScreen", null);
    }

    @SuppressLint("CommitPrefEdits")
    public void clickHideGamePad(View v) {
        // The choice is saved with a synchronous commit, and onCreate reads "hide_game_pad" to
        // restore it on the next launch.
        if (gameController.isShown()) {
            gameController.setVisibility(View.INVISIBLE);
            prefs.edit().putBoolean("hide_game_pad", true).commit();
        } else {
            gameController.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("hide_game_pad", false).commit();
        }
        dismissMenu();
    }

    public void clickKeyboard(View v) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        dismissMenu();
    }

    public void clickLoadProfile(View v) {
        toggleProfileDialog();
        dismissMenu();
    }

    public void clickMenuItem(View v) {
        // Every branch falls through to the popup dismissal at the end.
        switch (v.getId()) {
            case R.id.menu_add_btn:
                gameController.addNewButton(buttonSize);
                break;
            case R.id.menu_reset:
                setupGamePad(true);
                break;
            case R.id.menu_save:
                if (currentProfile != null) {
                    // Plain reference assignment: after saving, the profile and the controller
                    // share the same pad and button objects.
                    currentProfile.directionPad = gameController.directionPad;
                    currentProfile.buttons = gameController.buttons;
                    if (ProfileDatabase.getInstance().updateProfile(currentProfile)) {
                        Toast.makeText(this, R.string.profile_updated, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Sorry, Error while touch the profile database!", Toast.LENGTH_LONG).show();
                    }
                }
                // Edit mode is left and the WebView resumed even when there is no current profile
                // to write.
                webView.onResume();
                gameController.setEditMode(false);
                break;
            case R.id.menu_save_as:
                showSaveProfileDialog();
                break;
            case R.id.menu_show_gamepad:
                gameController.setDirectionPadVisible(!gameController.directionPad.visible);
                break;
            default:
                break;
        }
        popupWindow.dismiss();
    }

    public void clickRefresh(View v) {
        dismissMenu();
        reloadPage();
    }

    public void clickToolBar(View v) {
        if (toolBar.getVisibility() == View.VISIBLE) {
            toolBar.setVisibility(View.GONE);
        } else {
            toolBar.setVisibility(View.VISIBLE);
        }
    }

    public void clickUA(View v) {
        toggleUserAgent();
        dismissMenu();
    }

    public void clickUrl(View v) {
        Intent intent = new Intent(self, InputActivity.class);
        intent.putExtra("from_player", true);
        intent.putExtra("url", urlText.getText().toString());
        // Request code 1 is matched in onActivityResult, which opens the returned "url" extra.
        startActivityForResult(intent, 1);
    }

    public void clickZoom(View v) {
        toggleZoomMenu();
        dismissMenu();
    }

    public void clickZoomItem(View v) {
        // The zoom functions are called in the page's own script through callJavaScript; other
        // view ids do nothing.
        String zoomScript;
        switch (v.getId()) {
            case R.id.menu_zoom_flash_bigger:
                zoomScript = "zoomIn";
                break;
            case R.id.menu_zoom_flash_smaller:
                zoomScript = "zoomOut";
                break;
            default:
                return;
        }
        callJavaScript(zoomScript, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1 is acted on; the returned URL goes through the
        // same routing as the launch URL.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            openUrl(data.getStringExtra("url"));
        }
    }

    @Override
    public void onBackPressed() {
        if (gameController.isEditMode()) {
            toggleEditModeMenu();
        } else {
            toggleMenuDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pad is rebuilt for the new screen size, and because reloadState is false the current
        // profile is dropped and the default layout returns.
        setupGamePad(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and hides the status bar for as long as this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        app = (App) getApplication();
        self = this;
        prefs = getSharedPreferences("env", MODE_PRIVATE);
        handler = new Handler();
        clearCacheTask = new ClearCacheTask(this);
        sessionHelper = SessionHelper.of(this);
        sessionHelper.refresh();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String url = uri == null ? null : uri.toString();
        // Without a URL the activity finishes before any view or WebView exists, which is why
        // onDestroy checks webView for null.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.no_flash, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        localFile = intent.getBooleanExtra("local", url.startsWith("file://") || url.startsWith("/"));
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        setContentView(R.layout.activity_web_browser);
        loadingProgress = findViewById(R.id.web_loading_progress);
        // The layout must be set before this lookup, and setupGamePad needs the controller found
        // here.
        gameController = findViewById(R.id.game_controller);
        gameController.setListeners(this, this);
        setupGamePad(false);
        flashUrls = new HashSet<>();
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        // Gives the popup a non-null, empty background so that touches outside it can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        LinearLayout webContainer = findViewById(R.id.new_player_container);
        toolBar = findViewById(R.id.tool_bar);
        urlText = findViewById(R.id.tool_bar_url);
        flashButton = findViewById(R.id.flash_button);
        if (localFile) {
            toolBar.setVisibility(View.GONE);
        } else {
            toolBar.setVisibility(View.VISIBLE);
        }
        webView = new WebView(this);
        // A height of 0 with weight 1 makes the WebView fill whatever space the container leaves
        // after the toolbar.
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        webViewParams.weight = 1.0f;
        webView.setSoundEffectsEnabled(false);
        webContainer.addView(webView, webViewParams);
        webView.setOnLongClickListener(null);
        webView.setWebViewClient(new PageClient(this));
        webView.setWebChromeClient(new ChromeClient(this));
        try {
            // Any exception from the settings block is logged and the page is still loaded with
            // whatever settings were applied.
            configureWebSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        shouldReleaseApp = app.tryAcquire();
        if (prefs.getBoolean("hide_game_pad", false)) {
            gameController.setVisibility(View.INVISIBLE);
        } else {
            gameController.setVisibility(View.VISIBLE);
        }
        controllerAlpha = prefs.getInt("controller_alpha", 0);
        applyControllerAlpha();
        loadAd(AdTimer.shouldHideAd(prefs.getLong("AD_TIME", 0)));
        // The desktop user agent must be set before openUrl so the first request already uses it.
        enableDesktopMode();
        openUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        // webView is null when onCreate returned early; in that case app.tryAcquire was never
        // called either, so skipping the release below is consistent.
        if (webView == null) {
            return;
        }
        // Pending cache work is cancelled before the WebView is destroyed, so the task cannot run
        // against a destroyed view.
        handler.removeCallbacks(clearCacheTask);
        webView.clearCache(true);
        webView.destroy();
        if (shouldReleaseApp) {
            app.release();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The two grids share this listener, and the adapter view's identity tells them apart.
        if (colorGrid == adapterView) {
            int color = colorAdapter.getItem(position);
            GamePadElement button = gameController.selected;
            // Colors apply only to text buttons; for other selected elements only a redraw
            // happens.
            if (button instanceof TextKeyButton) {
                ((TextKeyButton) button).setColor(color);
            }
            gameController.invalidate();
            colorDialog.dismiss();
        } else if (keyGrid == adapterView) {
            String keyValue = keyAdapter.getItem(position);
            GamePadElement button = gameController.selected;
            // For a direction pad, selectedKeyButton picks which direction gets the key, and the
            // matching label in the open key menu is updated to match.
            if (button instanceof DPadElement) {
                switch (selectedKeyButton) {
                    case 0:
                        gameController.directionPad.setUpKey(keyValue);
                        keyUpButton.setText(keyValue);
                        break;
                    case 1:
                        gameController.directionPad.setDownKey(keyValue);
                        keyDownButton.setText(keyValue);
                        break;
                    case 2:
                        gameController.directionPad.setLeftKey(keyValue);
                        keyLeftButton.setText(keyValue);
                        break;
                    case 3:
                        gameController.directionPad.setRightKey(keyValue);
                        keyRightButton.setText(keyValue);
                        break;
                }
            } else if (button instanceof TextKeyButton) {
                ((TextKeyButton) button).setKey(keyValue);
            }
            gameController.invalidate();
            keyDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing the menu key ten times opens the hidden debug dialog
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuPressCount--;
            if (menuPressCount <= 0) {
                showDebugDialog();
                menuPressCount = 10;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView here stops page timers and media while the activity is in the
        // background.
        webView.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are applied before the WebView resumes, so orientation and vibration
        // settings changed elsewhere take effect on return.
        applyPreferences();
        webView.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (focus) {
            sessionHelper.refresh();
        }
    }

    private void applyPreferences() {
        // 1 locks portrait, 2 locks landscape, and any other value, including the default 0,
        // leaves orientation to the system.
        int orientation = prefs.getInt("orientation", 0);
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        vibrateEnabled = prefs.getBoolean("isVibrator", true);
    }

    private void reloadPage() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            handler.removeCallbacks(clearCacheTask);
            handler.postDelayed(clearCacheTask, 1000);
        }
    }

    private void dismissMenu() {
        // menuDialog is null until the first toggleMenuDialog call, so early clicks do nothing
        // here.
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    private void toggleColorDialog() {
        // The grid and dialog are built once and reused; later calls only show or hide the dialog.
        if (colorDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.color_list_view, null);
            colorGrid = dialogView.findViewById(R.id.color_grid);
            // The list holds 20 color values; a grid position maps directly to the integer that
            // onItemClick applies.
            colorAdapter = new ColorListAdapter(this, this, R.layout.color_list_item);
            colorAdapter.add(-10066330);
            colorAdapter.add(-10066279);
            colorAdapter.add(-10066228);
            colorAdapter.add(-10066177);
            colorAdapter.add(-10040218);
            colorAdapter.add(-10040167);
            colorAdapter.add(-10040116);
            colorAdapter.add(-10040065);
            colorAdapter.add(-6723994);
            colorAdapter.add(-6723943);
            colorAdapter.add(-6723892);
            colorAdapter.add(-6723841);
            colorAdapter.add(-3381658);
            colorAdapter.add(-3381607);
            colorAdapter.add(-3381556);
            colorAdapter.add(-3381505);
            colorAdapter.add(Color.RED);
            colorAdapter.add(Color.GREEN);
            colorAdapter.add(-16729344);
            colorAdapter.add(-154);
            colorGrid.setAdapter(colorAdapter);
            colorGrid.setOnItemClickListener(this);
            colorDialog = new AlertDialog.Builder(this).setView(dialogView).create();
            colorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (colorDialog.isShowing()) {
            colorDialog.dismiss();
        } else {
            colorDialog.show();
        }
    }

    private void toggleEditModeMenu() {
        // Acts as a toggle: a visible popup of any kind is closed instead of being replaced by the
        // edit menu.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        showMenuView(getLayoutInflater().inflate(R.layout.menu_view_edit_mode, null, false));
    }

    private void toggleKeyDialog() {
        // Built once; the label at a grid position is the exact string handed to setUpKey, setKey
        // and the others, so these labels are the key names the game pad stores.
        if (keyDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.key_list_view, null);
            keyGrid = dialogView.findViewById(R.id.key_grid);
            keyAdapter = new ArrayAdapter<>(this, R.layout.key_list_item);
            keyAdapter.add("n/a");
            keyAdapter.add("↑");
            keyAdapter.add("↓");
            keyAdapter.add("←");
            keyAdapter.add("→");
            keyAdapter.add("▂▂");
            keyAdapter.add("↵");
            keyAdapter.add("ESC");
            keyAdapter.add("BS");
            keyAdapter.add("Del");
            keyAdapter.add("Tab");
            keyAdapter.add("CSL");
            keyAdapter.add("LS");
            keyAdapter.add("RS");
            keyAdapter.add("LC");
            keyAdapter.add("RC");
            keyAdapter.add("LA");
            keyAdapter.add("RA");
            keyAdapter.add("PU");
            keyAdapter.add("PD");
            keyAdapter.add("F1");
            keyAdapter.add("F2");
            keyAdapter.add("F3");
            keyAdapter.add("F4");
            keyAdapter.add("F5");
            keyAdapter.add("F6");
            keyAdapter.add("F7");
            keyAdapter.add("F8");
            keyAdapter.add("F9");
            keyAdapter.add("F10");
            keyAdapter.add("F11");
            keyAdapter.add("F12");
            keyAdapter.add("0");
            keyAdapter.add("1");
            keyAdapter.add("2");
            keyAdapter.add("3");
            keyAdapter.add("4");
            keyAdapter.add("5");
            keyAdapter.add("6");
            keyAdapter.add("7");
            keyAdapter.add("8");
            keyAdapter.add("9");
            keyAdapter.add("A");
            keyAdapter.add("B");
            keyAdapter.add("C");
            keyAdapter.add("D");
            keyAdapter.add("E");
            keyAdapter.add("F");
            keyAdapter.add("G");
            keyAdapter.add("H");
            keyAdapter.add("I");
            keyAdapter.add("J");
            keyAdapter.add("K");
            keyAdapter.add("L");
            keyAdapter.add("M");
            keyAdapter.add("N");
            keyAdapter.add("O");
            keyAdapter.add("P");
            keyAdapter.add("Q");
            keyAdapter.add("R");
            keyAdapter.add("S");
            keyAdapter.add("T");
            keyAdapter.add("U");
            keyAdapter.add("V");
            keyAdapter.add("W");
            keyAdapter.add("X");
            keyAdapter.add("Y");
            keyAdapter.add("Z");
            keyGrid.setAdapter(keyAdapter);
            keyGrid.setOnItemClickListener(this);
            keyDialog = new AlertDialog.Builder(this).setView(dialogView).create();
            keyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (keyDialog.isShowing()) {
            keyDialog.dismiss();
        } else {
            keyDialog.show();
        }
    }

    private void toggleMenuDialog() {
        if (menuDialog == null) {
            // The layout is picked by localFile only on the first build; the dialog is reused
            // afterwards.
            View menuView = getLayoutInflater().inflate(localFile ? R.layout.menu_view_local : R.layout.menu_view_web, null);
            menuDialog = new AlertDialog.Builder(this).setView(menuView).create();
            menuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            SeekBar seekBar = menuView.findViewById(R.id.controller_alpha);
            // The seek bar starts at the saved level, and AlphaSeekBarListener receives its
            // changes.
            seekBar.setProgress(controllerAlpha);
            seekBar.setOnSeekBarChangeListener(new AlphaSeekBarListener(this));
        }
        if (menuDialog.isShowing()) {
            menuDialog.dismiss();
        } else {
            menuDialog.show();
        }
    }

    private void toggleProfileDialog() {
        if (profileDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.profile_dialog_view, null);
            ListView profileList = dialogView.findViewById(R.id.profile_list);
            profileAdapter = new ArrayAdapter(this, R.layout.profile_item);
            profileList.setAdapter(profileAdapter);
            profileList.setOnItemClickListener(profileItemListener);
            profileDialog = new AlertDialog.Builder(this).setView(dialogView).create();
            profileDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (profileDialog.isShowing()) {
            profileDialog.dismiss();
            return;
        }
        // The list is rebuilt on every opening, so profiles saved since the last opening appear;
        // "Default" is always the first entry, and a null result from the database leaves it as
        // the only one.
        profileAdapter.clear();
        List<GamePadProfile> profiles = ProfileDatabase.getInstance().loadProfiles(getResources());
        profileAdapter.add(new GamePadProfile("Default"));
        if (profiles != null) {
            for (GamePadProfile profile : profiles) {
                profileAdapter.add(profile);
            }
        }
        profileDialog.show();
    }

    private void showSaveProfileDialog() {
        final EditText nameEdit = new EditText(this);
        nameEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog cannot be cancelled by tapping outside it, and the save listener is attached
        // after show() so it can validate the name before closing the dialog itself.
        AlertDialog saveDialog = new AlertDialog.Builder(this).setTitle(R.string.edit_save_as).setMessage(R.string.save_profiles_note).setView(nameEdit).setCancelable(false).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null).show();
        saveDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveProfileListener(this, nameEdit, saveDialog));
    }

    private void showFlashDialog() {
        if (flashDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.flash_list_view, null, false);
            flashDialog = new AlertDialog.Builder(this).setTitle(R.string.flash_in_page).setPositiveButton(R.string.close, null).setCancelable(false).setView(dialogView).create();
            ListView flashList = dialogView.findViewById(R.id.flash_list);
            flashList.setOnItemClickListener(new FlashItemClickListener(this));
            flashAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1);
            flashList.setAdapter(flashAdapter);
        }
        // Refilled from flashUrls on every call; a HashSet has no fixed order, so the list order
        // can change between openings.
        flashAdapter.clear();
        for (String url : flashUrls) {
            flashAdapter.add(url);
        }
        flashDialog.show();
    }

    private void toggleZoomMenu() {
        // A visible popup of any kind is closed instead of being replaced by the zoom menu.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        showMenuView(getLayoutInflater().inflate(R.layout.menu_view_zoom, null, false));
    }

    private void toggleUserAgent() {
        if (desktopMode) {
            enableMobileMode();
            Toast.makeText(self, R.string.show_as_mobile_site, Toast.LENGTH_SHORT).show();
        } else {
            enableDesktopMode();
            Toast.makeText(self, R.string.show_as_desktop_site, Toast.LENGTH_SHORT).show();
        }
        // The page is reloaded so the new user agent is used for the next request.
        reloadPage();
    }

    @Override
    public void showEditGamePadMenu(boolean showKeyMenu) {
        View menuView;
        if (showKeyMenu) {
            menuView = getLayoutInflater().inflate(R.layout.menu_view_edit_gamepad, null, false);
            keyUpButton = menuView.findViewById(R.id.menu_key_up);
            keyDownButton = menuView.findViewById(R.id.menu_key_down);
            keyLeftButton = menuView.findViewById(R.id.menu_key_left);
            keyRightButton = menuView.findViewById(R.id.menu_key_right);
            keyUpButton.setText(gameController.directionPad.upKey);
            keyDownButton.setText(gameController.directionPad.downKey);
            keyLeftButton.setText(gameController.directionPad.leftKey);
            keyRightButton.setText(gameController.directionPad.rightKey);
        } else {
            menuView = getLayoutInflater().inflate(R.layout.menu_view_edit_game_btn, null, false);
        }
        showMenuView(menuView);
    }

    @Override
    public void sendKeyUp(int keyCode) {
        webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Override
    public void sendKeyDown(int keyCode) {
        // Vibration happens only on key-down, so one press vibrates once; the matching sendKeyUp
        // dispatches silently.
        if (vibrateEnabled) {
            vibrator.vibrate(vibratePattern, -1);
        }
        webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }
}
