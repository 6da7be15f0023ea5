/*
 * Runs a TV-style web browser screen: a WebView steered by a pointer overlay and a scroll
 * controller, a row of control buttons, an address box with url suggestions, and a settings
 * dialog. Navigation goes through goToUrl into the WebView. The WebViewClient callbacks then
 * update the buttons and address box and keep a shared currentPage record in the app database up
 * to date with visits, history, title, icon and a delayed screenshot. Three local asset pages (top
 * visits, favourites, history) are filled after load by calling their JavaScript functions, and
 * they answer through js alerts that the chrome client handles. A fullscreen video takes over key
 * handling until it is hidden, and an interstitial ad is reloaded on a timer unless paid mode has
 * been set through in-app billing.
 */
package lex.com.webbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lex.com.webbrowser.billing.utils.IabHelper;
import lex.com.webbrowser.billing.utils.IabResult;
import lex.com.webbrowser.billing.utils.Inventory;
import lex.com.webbrowser.billing.utils.Purchase;
import lex.com.webbrowser.data.MyAppDatabase;
import lex.com.webbrowser.data.MyAppSettings;
import lex.com.webbrowser.data.MyHistoryItem;
import lex.com.webbrowser.data.MyWebPageData;
import lex.com.webbrowser.utils.MyImgHelper;
import lex.com.webbrowser.utils.MyScreenCapper;

public class MainBrowserTvActivity extends Activity{

    /**
     * Fraction of the web view's size used for stored screenshots; a 1920x1080 web view gives a
     * 384x216 bitmap before it is cropped to a square.
     */
    private final static float SCALE = 0.2f;
    private ImageButton homeButton, menuButton,backButton,forwardButton,refreshButton,favButton;
    private AutoCompleteTextView urlTextBox;
    private LinearLayout controlsLayout;
    private ProgressBar myProgressBar;
    private MyWebView myWebView;
    private MyWebChromeClient mClient;
    private PointerOverlay pointerOverlay;
    private Handler handler = new Handler();
    private MyAppSettings settings;
    private Dialog settingsPopup;
    /**
     * Database record of the web page now loaded. onPageStarted replaces it for each non-asset url
     * and leaves it as it is for asset pages. The favourite button, the title and icon callbacks
     * and the screenshot timer all read and save it.
     */
    private MyWebPageData currentPage;
    /**
     * Only the latest toast is kept, so showToast can cancel it and each new message replaces the
     * old one instead of queuing behind it.
     */
    private Toast settingsToast;
    private ScrollController scrollController;
    /**
     * A separate handler, so the pending screenshot can be cancelled on its own without touching
     * focus requests posted to the other handler.
     */
    private Handler screenshotHandler = new Handler();


    /**
     * Posted 15 seconds after a web page finishes loading. It captures the browser layout, scales
     * it down, crops a centred square and saves that as the page's screenshot. onPageStarted and
     * onPause cancel it, so it only fires for a page that stayed loaded and in front for the whole
     * delay.
     */
    private Runnable screenshotTimer = new Runnable() {
        @Override
        public void run() {
            if(myWebView != null){
                if(currentPage != null){
                    View view = MainBrowserTvActivity.this.findViewById(R.id.browserRelativeLayout);
                    Bitmap bmp = MyScreenCapper.getBitmapFromView(view);
                    // Both sides are scaled by SCALE; with a 1920x1080 web view, w is 384 and h is
                    // 216.
                    int w = (int)(myWebView.getWidth()*SCALE);
                    int h = (int)(myWebView.getHeight()*SCALE);
                    bmp = Bitmap.createScaledBitmap(bmp, w, h, false);
                    // Cuts an h-by-h square from the middle of the scaled image: with w 384 and h
                    // 216 the crop starts at x (384 - 216) / 2 = 84 and spans the full height.
                    bmp = Bitmap.createBitmap(bmp, (w - h) / 2, 0, h, h);
                    currentPage.setScreenshot(MyScreenCapper.bitmapToByteArr(bmp));
                    currentPage.save(MainBrowserTvActivity.this);

                    MyAppDatabase.getInstance(MainBrowserTvActivity.this).exists(currentPage.getUrl());
                }
            }
        }
    };

    /**
     * True when the current url is one of the local asset pages
     */
    private boolean isResourceURL = false;
    /**
     * Used as prefixes by isUrlFromFileResources, so an asset url followed by a query or fragment
     * still counts as that asset page.
     */
    private String topPage = "file:///android_asset/top_visits.html";
    private String favouritesPage = "file:///android_asset/favourites.html";
    private String historyPage = "file:///android_asset/history.html";


    /**
     * Local asset pages talk back to the app through js alerts,
     * which the chrome client's onJsAlert() handles
     * history (url) favorite (title | url ) top (title | screenshot | url)
     */

    private IabHelper mHelper;
    /**
     * Set only from the billing setup callback. initSettingsPopup reads it once to decide whether
     * the ad-removal button and its instruction text are shown.
     */
    private boolean isBillingSetup = false;
    /**
     * Time between ad loads: 60 * 35 * 1000 = 2,100,000 ms, that is 35 minutes.
     */
    private static final long adLoadIntervalTimeMilis =  60*35*1000L;
    private Handler adLoadHandler = new Handler();
    /**
     * Loads a new interstitial. onResume posts it first, and the ad listener posts it again after
     * each close or failed load, so ads keep coming at most once per interval.
     */
    private Runnable adLoadTimer = new Runnable() {
        @Override
        public void run() {
            requestNewAd();
        }
    };
    private InterstitialAd ad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_browser_tv);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        settings = new MyAppSettings(this);
        pointerOverlay = findViewById(R.id.pointerOverlayView);

        findViewById(R.id.baseLayout).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.d("baseLayout","focus change on:"+view.getClass().getSimpleName() + ",has focus:"+b);
            }
        });

        // Order matters here. initSettingsPopup reads isBillingSetup and the settings, the
        // controls need the web view, and the scroll controller needs both the home button and the
        // web view.
        initBilling();
        initAd();
        initTreeListener();
        initSettingsPopup();
        initWebview();
        initControlsButtons();

        // Links the overlay found above into the web view; both must already exist.
        myWebView.setPointerOverlayView(pointerOverlay);
        initControlsLayout();
        initProgressBar();
        pointerOverlay.setFocusable(true);

        // pointer overlay
        pointerOverlay.setPointerVelocity(settings.getMouseSpeed());
        // The keyboard flag starts from the saved setting; the settings checkbox changes it later.
        pointerOverlay.setKeyBoardEnabled(settings.isSoftKeyboardEnabled());

        initAddressBox();
        // Needs homeButton from initControlsButtons and myWebView from initWebview, so it must
        // stay after both. Home is always enabled, so it can take focus from the top edge.
        scrollController = new ScrollController(this,pointerOverlay,homeButton,myWebView);
        scrollController.setScrollSpeed((int)settings.getScrollSpeed());

        // The web view only gets the scroll controller and the keyboard presenter once both exist.
        myWebView.setScrollController(scrollController);
        myWebView.setKeyboardPresenter(pointerOverlay);

        // Queued on the handler, so the focus request runs after onCreate and the layout work it
        // triggers have finished.
        requestFocusOnView(pointerOverlay);
        setInputMethod();

        // Every launch opens on the local top-visits page, which onPageFinished then fills from
        // the database.
        goToUrl(topPage);
    }

    private void setInputMethod(){
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initBilling(){

        // Setup is asynchronous: the listener runs later and, only on success, asks for the owned
        // items. If the ad-removal product is owned, paid mode is saved in the settings.
        mHelper = new IabHelper(this,getResources().getString(R.string.purchase_key));
        if(mHelper == null){
            isBillingSetup = false;
        }
        else{
            try{
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult iabResult) {
                        if(iabResult.isSuccess()){
                            isBillingSetup = iabResult.isSuccess();
                            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                    if (result.isSuccess()) {
                                        // Paid mode is persisted, so onResume and the settings
                                        // dialog can check it without asking billing again.
                                        if(inv.hasPurchase("managed_ad_remove")){
                                            settings.setPaidUserMode(true);
                                        }
                                    }
                                }
                            });
                        }

                    }
                });
            }catch (Exception e){
                // Any exception from startSetup leaves billing marked as unavailable, which hides
                // the purchase controls.
                isBillingSetup = false;
            }

        }

    }

    private void initAd(){
        // There is one interstitial for the whole activity. Its listener chains the reload timer:
        // a close or a failed load schedules the next load one interval later, and a successful
        // load cancels the pending timer and shows the ad at once.
        ad = new InterstitialAd(this);
        ad.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        ad.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Removing before posting means there is never more than one pending load, even if
                // callbacks repeat.
                adLoadHandler.removeCallbacks(adLoadTimer);
                adLoadHandler.postDelayed(adLoadTimer,adLoadIntervalTimeMilis);
                // Also dismisses the settings dialog if it is open, so the toast that follows is
                // not hidden behind it.
                settingsPopup.dismiss();
                showToast("Disable in-app ads from Settings");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adLoadHandler.removeCallbacks(adLoadTimer);
                adLoadHandler.postDelayed(adLoadTimer,adLoadIntervalTimeMilis);
            }

            @Override
            public void onAdLoaded() {
                adLoadHandler.removeCallbacks(adLoadTimer);
                ad.show();
                showToast("Press Back button to close ad");
            }
        });
    }

    private void requestNewAd(){
        // The keywords only shape the request; the result arrives through the listener set in
        // initAd, which shows the ad.
        AdRequest ar = new AdRequest.Builder()
            .addKeyword("tv")
            .addKeyword("video")
            .addKeyword("shows")
            .addKeyword("movies")
            .build();

            ad.loadAd(ar);
    }

    /**
     * Builds the settings dialog once. Each control saves its value to MyAppSettings and pushes it
     * into the live component right away (web view, pointer overlay or scroll controller), so
     * changes apply without a restart.
     */
    private void initSettingsPopup() {

        // popup dialog
        settingsPopup = new Dialog(this);
        settingsPopup.setContentView(R.layout.settings_layout);
        settingsPopup.setTitle("Settings");

        // desktop checkbox
        CheckBox desktopModeCheckBox = settingsPopup.findViewById(R.id.settingsDesktopModeCheckbox);
        // The saved state is set before the listener is attached, so building the dialog does not
        // fire the toast or change the user agent.
        desktopModeCheckBox.setChecked(settings.isDesktopModeEnabled());

        desktopModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                settings.enableDesktopMode(checked);
                showToast(checked ? "Will request desktop pages" : "Will request mobile pages");
                // Mobile mode uses an empty user agent, which the WebView treats as its default
                // agent.
                String newUA = "";
                if (checked) {
                    newUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
                }
                // Only later requests use the new agent; the page already shown is not reloaded.
                myWebView.getSettings().setUserAgentString(newUA);

            }
        });

        CheckBox softKeyboardCheckBox = settingsPopup.findViewById(R.id.settingsShowSoftKeyboardCheckbox);
        softKeyboardCheckBox.setChecked(settings.isSoftKeyboardEnabled());
        softKeyboardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.enableSoftKeyboard(isChecked);
                showToast(isChecked ? "On-screen keyboard enabled" : "On-screen keyboard disabled");

                // if not checked, hide soft keyboard
                if(!isChecked){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard for both views that can hold it, then stops the overlay
                    // from showing it again.
                    imm.hideSoftInputFromWindow(urlTextBox.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(pointerOverlay.getWindowToken(), 0);
                    pointerOverlay.setKeyBoardEnabled(false);
                }
                // checked, pop keyboard next time on focus
                else{
                    pointerOverlay.setKeyBoardEnabled(true);
                }
            }
        });

        // mouse speed
        SeekBar mouseSpeedSeekBar = settingsPopup.findViewById(R.id.settingMouseSpeedSeekBar);
        // Maps the stored speed onto the bar, the inverse of the listener's mapping. For example,
        // with a max of 300, a speed of 155 gives progress 150.
        int mouseSpeedFraction = (int)((settings.getMouseSpeed()-5)/300.0f * mouseSpeedSeekBar.getMax());
        mouseSpeedSeekBar.setProgress(mouseSpeedFraction);

        mouseSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value from onProgressChanged; it is only used inside that method.
            int progress =0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                progress = i;

                // range for speed (5-305)
                float newValue = 5 + 300*(progress/(float)seekBar.getMax());
                // Maps progress onto 5 to 305. With a bar max of 100, progress 50 gives 5 + 300 *
                // 0.5 = 155. The fromUser flag is ignored, so setProgress calls from the reset
                // button also save, toast and apply here.
                settings.setMouseSpeed(newValue);
                showToast("Mouse speed set to:"+settings.getMouseSpeed());
                pointerOverlay.setPointerVelocity(settings.getMouseSpeed());
                Log.d("settings", "Mouse speed set to:" + settings.getMouseSpeed());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // scroll speed
        SeekBar scrollSpeedSeekBar = settingsPopup.findViewById(R.id.settingScrollSpeedSeekBar);
        // Same inverse mapping as the mouse bar: a stored speed of 65 on a bar with a max of 100
        // gives progress (60 / 300) * 100 = 20.
        int scrollSpeedFraction = (int)((settings.getScrollSpeed()-5)/300.0f * scrollSpeedSeekBar.getMax());
        scrollSpeedSeekBar.setProgress(scrollSpeedFraction);

        scrollSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress =0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                progress = i;

                // range for speed (5-305)
                float newValue = 5 + 300*(progress/(float)seekBar.getMax());
                // The cast drops the fraction: with a bar max of 7, progress 1 gives 5 + 300 / 7 ≈
                // 47.86, which is stored as 47.
                settings.setScrollSpeed((int)newValue);
                showToast("Scroll speed set to:"+settings.getScrollSpeed());
                // Pushed to the live scroll controller, so scrolling uses the new speed at once.
                scrollController.setScrollSpeed((int) settings.getScrollSpeed());
                Log.d("settings", "Scroll speed set to:" + settings.getScrollSpeed());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Log.d("Settings pop up","billing supported:"+isBillingSetup);
        final Button disableAdsButton = settingsPopup.findViewById(R.id.settingsDisableAdsButton);
        final TextView settingInfoText = settingsPopup.findViewById(R.id.settingAdInstruction);

        // The label shows paid mode as it is now; the purchase callback and the reset button
        // update it again later.
        if(settings.isPaidUserModeEnable()){
            disableAdsButton.setText("In-app ads are disabled.");
            disableAdsButton.setEnabled(false);
        }


        // Without billing, both the button and its text are hidden, so the purchase flow cannot be
        // started from this dialog.
        if(!isBillingSetup){
            disableAdsButton.setVisibility(View.GONE);
            settingInfoText.setVisibility(View.GONE);
        }
        else{
            disableAdsButton.setVisibility(View.VISIBLE);
            settingInfoText.setVisibility(View.VISIBLE);

            disableAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHelper.launchPurchaseFlow(MainBrowserTvActivity.this, "managed_ad_remove", 12345, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
                            if(iabResult.isFailure()){
                                showToast("Error purchasing");
                            }
                            else{
                               // Only the ad-removal product sets paid mode. The button then shows
                               // the new state and becomes disabled, and the pending ad load is
                               // cancelled.
                               if(purchase.getSku().equals("managed_ad_remove")){
                                   settings.setPaidUserMode(true);
                                   Button disableAdsButton = settingsPopup.findViewById(R.id.settingsDisableAdsButton);
                                   if(settings.isPaidUserModeEnable()){
                                       disableAdsButton.setText("In-app ads are disabled.");
                                       disableAdsButton.setEnabled(false);
                                       // With paid mode saved, onResume will not schedule ads
                                       // again either.
                                       adLoadHandler.removeCallbacks(adLoadTimer);
                                   }
                               }
                            }
                        }
                    });
                }
            });
        }
        // reset
        final Button settingsResetButton = settingsPopup.findViewById(R.id.settingsResetButton);

        settingsResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the stored defaults, then brings every control and live component back
                // in line with them.
                settings.restoreToDefaults();
               CheckBox desktopModeCheckBox = settingsPopup.findViewById(R.id.settingsDesktopModeCheckbox);
                desktopModeCheckBox.setChecked(settings.isDesktopModeEnabled());

                // setChecked only fires the checkbox listener when the state changes, so the user
                // agent is set here as well. The null in the else branch gives the default agent,
                // like the listener's empty string.
                if(settings.isDesktopModeEnabled()){
                    myWebView.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
                }
                // reset user agent
                else{
                    myWebView.getSettings().setUserAgentString(null);
                }
                // This box's listener likewise applies the keyboard setting to the pointer overlay.
                ((CheckBox) settingsPopup.findViewById(R.id.settingsShowSoftKeyboardCheckbox)).setChecked(settings.isSoftKeyboardEnabled());

                // mouse speed
                SeekBar mouseSpeedSeekBar = settingsPopup.findViewById(R.id.settingMouseSpeedSeekBar);
                int mouseSpeedFraction = (int)((settings.getMouseSpeed()-5)/300.0f * mouseSpeedSeekBar.getMax());
                // setProgress only fires the bar listener when the value changes, so the velocity
                // is also pushed directly. When the listener does fire, it saves and toasts as
                // well.
                mouseSpeedSeekBar.setProgress(mouseSpeedFraction);
                pointerOverlay.setPointerVelocity(settings.getMouseSpeed());

                // scroll speed
                SeekBar scrollSpeedSeekBar = settingsPopup.findViewById(R.id.settingScrollSpeedSeekBar);
                int scrollSpeedFraction = (int)((settings.getScrollSpeed()-5)/300.0f * scrollSpeedSeekBar.getMax());
                scrollSpeedSeekBar.setProgress(scrollSpeedFraction);
                scrollController.setScrollSpeed((int)settings.getScrollSpeed());

                // Ad button
                if(settings.isPaidUserModeEnable()){
                    Button disableAdsButton = settingsPopup.findViewById(R.id.settingsDisableAdsButton);
                    disableAdsButton.setText("In-app ads are disabled.");
                    disableAdsButton.setEnabled(false);
                }


                // Shown last, so it cancels and replaces any speed toasts the bar listeners raised
                // during the reset.
                showToast("Settings reset to defaults");


            }
        });

        // Sizes the dialog from the display: 35% of the width and 75% of the height, for example
        // 672 by 810 pixels on a 1920x1080 display.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        settingsPopup.getWindow().setLayout((int)(width*.35), (int)(height*.75));

    }

    /**
     * Waits for a layout pass so the web view has a real size, then centres the pointer, focuses
     * the overlay and asks for the soft keyboard implicitly.
     */
    private void initTreeListener(){
        LinearLayout browserLayout = findViewById(R.id.browserLayout);
        ViewTreeObserver viewTreeObserver = browserLayout.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                myWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Half of each dimension: a 1920x1000 web view puts the pointer at 960, 500.
                int centerX = myWebView.getWidth() / 2;
                int centerY = myWebView.getHeight() / 2;

                pointerOverlay.setPosition(centerX, centerY);
                pointerOverlay.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pointerOverlay,InputMethodManager.SHOW_IMPLICIT);

            }
        });
    }

    /**
     * The controls row is not focusable itself; its listener only acts when the layout as a whole
     * gets focus.
     */
    private void initControlsLayout(){
        controlsLayout = findViewById(R.id.controlsLayout);
        controlsLayout.setFocusable(false);
        controlsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.d("controlsLayout","focus:" + hasFocus + ",view:" + view.getClass().getSimpleName());
                // A focused row hands focus to the back button and makes the address box focusable
                // again.
                if(hasFocus && view instanceof LinearLayout ){
                    urlTextBox.setFocusable(true);
                    backButton.requestFocus();

                }
            }
        });
    }

    private void initProgressBar(){
        myProgressBar = findViewById(R.id.progressBar);
        // 0 to 100 matches the range that the chrome client's onProgressChanged passes in.
        myProgressBar.setMax(100);
        myProgressBar.setScaleY(4f);
        myProgressBar.setFocusable(false);
    }

    /**
     * Init web view
     */
    private void initWebview(){

        // The web view gets both custom clients, JavaScript for the asset pages' functions, no
        // zoom controls and no focus of its own. It also gets an initial scale of 1 percent, the
        // smallest the engine allows, and desktop mode adds a desktop user agent with overview and
        // wide viewport.
        myWebView = findViewById(R.id.webView);

        // custom chrome client
        mClient = new MyWebChromeClient();
        myWebView.setWebChromeClient(mClient);

        // web settings
        WebSettings webSettings = myWebView.getSettings();

        // set user agent
        boolean isMobile = !settings.isDesktopModeEnabled();

        // Desktop mode also turns on overview mode and the wide viewport, so pages laid out for
        // desktop fit the view's width.
        if (!isMobile) {
            String newUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
            webSettings.setUserAgentString(newUA);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
        }

        // JavaScript is needed for the javascript: calls that fill the asset pages and for
        // MyWebView.TEXTBOX_FOCUS_SCRIPT.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        // rendering
        myWebView.setInitialScale(1);
        myWebView.setWebViewClient(new MyWebViewClient());
        // The web view never takes focus; keys go to the pointer overlay that sits over it.
        myWebView.setFocusable(false);
        myWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    private void initAddressBox(){

        // Down from the address box goes to the pointer overlay, like the control buttons.
        urlTextBox = findViewById(R.id.addressText);
        urlTextBox.setNextFocusDownId(R.id.pointerOverlayView);
        urlTextBox.setFocusable(true);
        urlTextBox.setFocusableInTouchMode(true);
        urlTextBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.d("urlBox", "list item clicked");
                // Drops queued input events on the box before focus moves to the overlay and the
                // chosen suggestion loads.
                urlTextBox.cancelPendingInputEvents();
                requestFocusOnView(pointerOverlay);
                // The adapter holds the url strings from the database, so the chosen item goes
                // straight to goToUrl.
                goToUrl(((String) urlTextBox.getAdapter().getItem(position)));
            }
        });

        urlTextBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Right moves focus to the back button. Select or enter on key up loads the typed
                // text. Down returns to the overlay. Up is always consumed, so focus cannot leave
                // upward. Select and down are left alone while the suggestion list is open, so the
                // list can handle them.
                boolean consumed = false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && view.hasFocus() &&
                    keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    requestFocusOnView(MainBrowserTvActivity.this.findViewById(R.id.backButton));
                    consumed = true;
                } else if ((keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER) && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if(!urlTextBox.isPopupShowing()){
                        requestFocusOnView(pointerOverlay);
                        goToUrl(urlTextBox.getText().toString());
                        consumed = true;
                    }
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                    if(!urlTextBox.isPopupShowing()){
                        Log.d("UrlTextbox","downPress");
                        requestFocusOnView(pointerOverlay);
                        consumed = true;
                    }
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    consumed = true;
                }

                return consumed;
            }
        });

        urlTextBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean consumed = false;

                // Only the Done action navigates; other editor actions are not consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    goToUrl(textView.getText().toString());
                    requestFocusOnView(pointerOverlay);
                    consumed = true;
                }

                return consumed;
            }
        });

        urlTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // show keyboard
                    urlTextBox.setSelection(urlTextBox.getText().length()); // set cursor at end of text
                    // On focus the cursor goes to the end of the text. The soft keyboard is then
                    // forced open when enabled; otherwise a toast points to an external keyboard
                    // instead.
                    if(settings.isSoftKeyboardEnabled()){
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(urlTextBox,InputMethodManager.SHOW_FORCED);
                    }
                    else{
                        Toast toast = Toast.makeText(getApplicationContext(),"Use phone keyboard to enter text",Toast.LENGTH_SHORT);
                        toast.show();

                    }

                }
                else {
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(urlTextBox.getWindowToken(), 0);
                }
            }
        });

        // top urls
        List<String> urls = MyAppDatabase.getInstance(this).getUniqueUrls();
        // Suggestions are the unique urls read once at start-up; pages visited later are not added
        // to this adapter.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, urls);
        urlTextBox.setAdapter(arrayAdapter);

    }

    private void initControlsButtons(){
        // Every control button sends focus down to the pointer overlay, so a remote can return to
        // the page from anywhere on the top row.
        homeButton = findViewById(R.id.homeButton);
        homeButton.setNextFocusDownId(R.id.pointerOverlayView);
        homeButton.setEnabled(true);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl(topPage);
            }
        });

        menuButton = findViewById(R.id.menuButton);
        menuButton.setNextFocusDownId(R.id.pointerOverlayView);
        menuButton.setEnabled(true);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup menu is inflated on each press and anchored to the menu button.
                PopupMenu popup = new PopupMenu(MainBrowserTvActivity.this, menuButton);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                    /*
                     * Click listener on menu item
                     */
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.menu_favourites_button) {
                            goToUrl(favouritesPage);
                        } else if (item.getItemId() == R.id.menu_history_button) {
                            goToUrl(historyPage);
                        } else if (item.getItemId() == R.id.menu_settings_button) {
                            settingsPopup.show();
                        }

                        // Every item click is reported as handled, including ids that match none
                        // of the branches above.
                        return true;
                    }
                });

                //displaying the popup

                popup.show();
            }
        });
        backButton = findViewById(R.id.backButton);
        backButton.setNextFocusDownId(R.id.pointerOverlayView);
        // Back and forward start disabled; both page callbacks enable them from the web view's
        // history.
        backButton.setEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myWebView != null){
                    myWebView.goBack();
                }
            }
        });
        forwardButton = findViewById(R.id.forwardButton);
        forwardButton.setNextFocusDownId(R.id.pointerOverlayView);
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myWebView != null){
                    myWebView.goForward();
                }
            }
        });
        refreshButton = findViewById(R.id.reloadButton);
        refreshButton.setNextFocusDownId(R.id.pointerOverlayView);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myWebView != null){
                    myWebView.reload();
                }
            }
        });
        favButton = findViewById(R.id.favButton);
        favButton.setNextFocusDownId(R.id.pointerOverlayView);
        // Flips the favourite flag on currentPage, saves it and swaps the star icon to match.
        // Nothing happens before the first web page has started loading.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("favButton","fav button tapped");
                if(currentPage != null){
                    Log.d("favButton","current page data stored");
                    Log.d("favButton","fav status before save " + currentPage.isFavourite());
                    currentPage.setFavourite(!currentPage.isFavourite());
                    currentPage.save(MainBrowserTvActivity.this);
                    Log.d("favButton","fav status after save " + currentPage.isFavourite());
                    if(currentPage.isFavourite()){
                        favButton.setImageResource(R.drawable.ic_action_toggle_star);
                        Toast toast = Toast.makeText(getApplicationContext(),"Page added to favourites",Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else{
                        Toast toast = Toast.makeText(getApplicationContext(),"Page removed from favourites",Toast.LENGTH_SHORT);
                        toast.show();
                        favButton.setImageResource(R.drawable.ic_action_toggle_star_outline);
                    }
                }

            }
        });
    }

    private void showToast(String message){
        showToast(message, getApplicationContext());
    }

    /**
     * Cancels the previous toast, so quick messages, such as those from a dragged seek bar,
     * replace each other instead of queuing.
     */
    private void showToast(String message,Context context){
        if(settingsToast != null){
            settingsToast.cancel();
        }

        settingsToast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
        settingsToast.show();
    }

    private void requestFocusOnView(final View v) {
        // Posting defers the request until the current event handling has returned, so that
        // handling cannot move focus again afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                v.requestFocus();
            }
        });
    }

    /**
     * Escapes a value for use inside a single-quoted js string literal of a javascript: URL
     */
    private static String jsEscape(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again. For example, it's becomes it\'s. A null value becomes the text "null".
        // The engine percent-decodes the URL before running it, so % is sent as %25.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
    }

    /**
     * Loads url into webview, searching for the text if it does not look like an address
     */
    private void goToUrl(String urlString) {
        isResourceURL = isUrlFromFileResources(urlString);

        if (isResourceURL) {
            // Loaded directly; this branch has none of the null checks of the other branch.
            myWebView.loadUrl(urlString);
        } else {
            if (myWebView != null && urlString != null) {
                String tempUrlString = urlString.trim();

                if (!tempUrlString.isEmpty()) {
                    if (tempUrlString.contains(" ") ||
                            !tempUrlString.contains(".") ||
                            tempUrlString.contains("'")) {
                        try {
                            // URLEncoder turns spaces into + and the quote into %27, so the typed
                            // text cannot break the query.
                            tempUrlString = "https://www.google.ca/search?q=" + URLEncoder.encode(tempUrlString, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // If encoding fails, the raw text is kept and still goes through the
                            // scheme step below.
                            e.printStackTrace();
                        }
                    }

                    if (!tempUrlString.startsWith("http://") && !tempUrlString.startsWith("https://")) {
                        tempUrlString = "http://" + tempUrlString;
                    }

                    myWebView.loadUrl(tempUrlString);
                }
            }

        }
    }

    private boolean isUrlFromFileResources(String urlString) {

        // fix file:///android_asset/'file:///android_asset/
        if (urlString.startsWith("file:///android_asset/'file:///android_asset/")) {
            urlString = urlString.replace("file:///android_asset/'file:///android_asset/",
                    "file:///android_asset/");
        }

        // A url counts as an asset page only when it starts with one of the three asset pages;
        // this decides how goToUrl loads a url and whether the page callbacks treat it as a web
        // page.
        return urlString.startsWith(topPage) || urlString.startsWith(favouritesPage) || urlString.startsWith(historyPage);
    }

    private void fillHistoryPage(String startDate,String endDate,String dateTitle) {
        // Each step is a separate javascript: load on the history page, run in order: clear the
        // rows, add one row per visit in the range, then set the title and the arrow buttons.
        myWebView.loadUrl("javascript:clearRows();");
        // add date range
        List<MyHistoryItem> tempResults = MyAppDatabase.getInstance(this).getHistoryFor(startDate,endDate);
        for (MyHistoryItem tempItem : tempResults) {
            // The first column always gets a fixed underscore.
            String placeholder = "_";
            String visitUrl = tempItem.getUrl();
            String visitDate = MyAppDatabase.dateToString(tempItem.getDate());
            myWebView.loadUrl("javascript:addRowWithHistData('" + placeholder + "','" + jsEscape(visitUrl) + "','" + jsEscape(visitDate) + "');");

        }
        myWebView.loadUrl("javascript:setTitle('" + jsEscape(dateTitle) + "');");
        // Start and end are joined with #; the page sends that back with a direction in a
        // history_dates: alert, and onJsAlert splits it into three tokens.
        myWebView.loadUrl("javascript:addArrowButtons('"+jsEscape(startDate+"#"+endDate)+"');");
    }

    @Override
    protected void onPause() {
        // Both timers stop while paused. onResume only reschedules the ad timer; the screenshot
        // timer is posted again by the next finished web page.
        adLoadHandler.removeCallbacks(adLoadTimer);
        screenshotHandler.removeCallbacks(screenshotTimer);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Paid users never get the ad timer. For others, the first load comes a full interval
        // after each resume.
        if(!settings.isPaidUserModeEnable()){
            adLoadHandler.postDelayed(adLoadTimer,adLoadIntervalTimeMilis);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing helper and clears the reference.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a fullscreen video is shown, every key event goes to the pointer overlay and is
        // reported as consumed, so normal focus handling never sees it. Otherwise, dispatch
        // proceeds as usual.
        boolean consumed = false;
        View videoView = mClient.videoView;

        if(videoView != null){
            Log.d("Activity"," video key:"+event.getKeyCode());
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                // Back hides the video first, and the same event is still passed to the overlay
                // afterwards.
                onBackPressed();
            }
            pointerOverlay.dispatchKeyEvent(event);
            consumed = true;
        }
        // normal event
        else{
            Log.d("Activity"," key:"+event.getKeyCode());
            consumed = super.dispatchKeyEvent(event);
        }


        return consumed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        Log.i("MainBrowserTvActivity", "genericMotionEvent");
        return super.dispatchGenericMotionEvent(ev);
    }

    /**
     * While a video is fullscreen, key downs go to the pointer overlay
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        View videoView = mClient.videoView;
        if(videoView != null){
            Log.d("Activity","video keydown:"+keyCode);
            pointerOverlay.handleKeyDown(keyCode, event);
            consumed = true;
        }
        // normal event
        else{
            Log.i("MainBrowserTvActivity", "onKeyDOwn");
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    /**
     * While a video is fullscreen, key ups go to the pointer overlay
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;

        View videoView = mClient.videoView;
        if(videoView != null){
            Log.d("Activity","video keyup:"+keyCode);
            pointerOverlay.handleKeyUp(keyCode, event);
            consumed = true;
        }
        // normal event
        else{
            Log.i("MainBrowserTvActivity", "onKeyDOwn");
            consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
    }


    @Override
    public void onBackPressed() {
        Log.d("MainActivity","onBack");
        // Back leaves fullscreen video first, then steps back through web history, and only closes
        // the activity when there is no page to go back to.
        if(mClient.videoView != null){
            Log.d("MainActivity","onBack will hide video view");
            mClient.onHideCustomView();
        }
        else{

            if (myWebView.canGoBack()) {
                Log.d("MainActivity","onBack will go back in browser");
                myWebView.goBack();
            } else {
                Log.d("MainActivity","onBack will kill app");
                finish();
            }
        }

    }

    /**
     * Walks the view tree depth first, logging the class name of each child and logging an extra
     * line for any VideoView leaf.
     */
    private void recursiveViewNamePrint(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View nextChild = group.getChildAt(i);
                Log.d("Parent view", "view name:" + nextChild.getClass().getSimpleName());
                recursiveViewNamePrint(nextChild);
            }
        }
        else {
            Log.d("Sub View", "view name:" + view.getClass().getSimpleName());
            if (view instanceof VideoView) {
                Log.d("Subview", "Bingo!");
            }
        }
    }

    /**
     * Routes page events back into the activity: alerts from the local asset pages, fullscreen
     * video, load progress, titles and icons.
     */
    class MyWebChromeClient extends WebChromeClient {

        /**
         * Set while a fullscreen view is shown. A non-null videoView is what the activity's key
         * and back handling test for video mode.
         */
        WebChromeClient.CustomViewCallback callback;
        View videoView;
        /**
         * The overlay's own focus listener, saved in onShowCustomView so onHideCustomView can put
         * it back.
         */
        View.OnFocusChangeListener overlayFocusListener;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            // only messages from the local asset pages are handled

            boolean consumed = false;

            if(url != null){

                if(url.startsWith("file:///")){
                    result.confirm();
                    consumed = true;

                    // delete: followed by a url clears that stored page's favourite flag; a url
                    // with no record is ignored.
                    if(message.startsWith("delete:")){
                            String url2Del = message.substring("delete:".length());
                            MyWebPageData webPageData = MyAppDatabase.getInstance(MainBrowserTvActivity.this).exists(url2Del);
                            if(webPageData != null){
                                webPageData.setFavourite(false);
                                webPageData.save(MainBrowserTvActivity.this);
                            }

                    }
                    else if(message.startsWith("history_dates:")){
                        String newData = message.substring("history_dates:".length());
                        // Expects three tokens, start, end and direction, built from the value
                        // that fillHistoryPage passed to addArrowButtons; any other count is
                        // ignored.
                        String tokens[] = newData.split("#");

                        if(tokens.length == 3){
                            String startDate = tokens[0];
                            String endDate = tokens[1];
                            String direction = tokens[2];

                            // date calcs
                            Date startDateDate = MyAppDatabase.dateFromString(startDate);
                            Date endDateDate = MyAppDatabase.dateFromString(endDate);
                            Calendar startCal = Calendar.getInstance();
                            startCal.setTime(startDateDate);
                            Calendar endCal = Calendar.getInstance();
                            endCal.setTime(endDateDate);
                            // The range moves a week at a time: down shifts both dates seven days
                            // later, and any other direction shifts them seven days earlier.
                            // Calendar carries the shift across month and year ends.
                            int daysToAdd = 7;

                            if(direction.equals("down")){
                                startCal.add(Calendar.DAY_OF_MONTH,daysToAdd);
                                endCal.add(Calendar.DAY_OF_MONTH,daysToAdd);
                            }
                            // up
                            else{
                                startCal.add(Calendar.DAY_OF_MONTH,-daysToAdd);
                                endCal.add(Calendar.DAY_OF_MONTH,-daysToAdd);
                            }

                            String startCalStr = MyAppDatabase.dateToString(startCal.getTime());
                            String endCalStr = MyAppDatabase.dateToString(endCal.getTime());
                            // The title is built the same way as the first history view's, and
                            // fillHistoryPage redraws the page in place.
                            fillHistoryPage(startCalStr, endCalStr, startCalStr + "  -  " + endCalStr);
                        }
                    }
                }
            }

            return consumed;

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            Log.d("MyWebChromeClient","onShowCustomView");
            // show video fullscreen (hide controls, show video view in its container)
            if(view != null){
                // The callback is kept so onHideCustomView can tell the WebView that the
                // fullscreen view has gone.
                this.callback = callback;
                videoView = view;
                videoView.setKeepScreenOn(true);

                videoView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        Log.d("VideoView","onkey:"+i);
                        return false;
                    }
                });

                videoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        Log.d("VideoView","focus:"+b);
                    }
                });

                // While the video is shown, the overlay's focus listener is replaced by one that
                // only logs; onHideCustomView restores the saved one.
                overlayFocusListener = pointerOverlay.getOnFocusChangeListener();

                pointerOverlay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if(!b){
                              Log.d("PointerOverlay","focusChangedListener, focus lost.Will regain it");
                        }
                    }
                });

                // Hides the controls, turns off scrolling and tells the web view about the video
                // before adding the video to its container.
                controlsLayout.setVisibility(View.GONE);
                scrollController.setScrollEnabled(false);
                myWebView.setVideoOverlay(videoView);
                videoView.setBackgroundColor(Color.BLACK);

                RelativeLayout videoContainer = MainBrowserTvActivity.this.findViewById(R.id.videoContainer);
                // onHideCustomView removes the view from this same container.
                videoContainer.addView(videoView);

                showToast("Press Back key to exit fullscreen");

            }
        }

        @Override
        public void onHideCustomView() {
            Log.d("MyWebChromeClient","onHideCustomView");

            // Undoes onShowCustomView. Both onBackPressed and the WebView can call it, so the
            // container removal and the callback only run while videoView is set, and a second
            // call changes nothing there.
            pointerOverlay.setOnFocusChangeListener(overlayFocusListener);
            scrollController.setScrollEnabled(true);
            controlsLayout.setVisibility(View.VISIBLE);
            myWebView.setVideoOverlay(null);

            pointerOverlay.requestFocus();

            if(videoView != null){
                RelativeLayout videoContainer = MainBrowserTvActivity.this.findViewById(R.id.videoContainer);
                videoContainer.removeView(videoView);
                // Clearing videoView ends video mode for dispatchKeyEvent, onKeyDown, onKeyUp and
                // onBackPressed.
                videoView = null;

                if(callback != null){
                    callback.onCustomViewHidden();
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            myProgressBar.setProgress(newProgress);
            // The bar hides at 100 and only reappears at 0 or below; onPageStarted also shows it
            // and resets it to 0 for each new page.
            if (newProgress >= 100) {
                myProgressBar.setVisibility(View.GONE);
            } else if (newProgress <= 0) {
                myProgressBar.setVisibility(View.VISIBLE);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            // Saves each received title to the record that currentPage holds at that moment.
            if (currentPage != null) {
                currentPage.setTitle(title);
                currentPage.save(MainBrowserTvActivity.this);
            }

            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {

            if (currentPage != null) {
                // The icon is only a fallback: it is stored when no screenshot exists yet, and the
                // delayed screenshot later overwrites it.
                if (currentPage.getScreenshot() == null) {
                    currentPage.setScreenshot(MyImgHelper.bmpToByteArr(icon));
                    currentPage.save(MainBrowserTvActivity.this);
                }
            }

            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Keeps the controls and stored data in step with navigation. onPageStarted picks or creates
     * currentPage and sets the buttons, and onPageFinished records history, schedules the
     * screenshot and fills the asset pages.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Log.d("pageStarted","url:"+url);
            // Recomputed here because links, redirects and history moves load pages without going
            // through goToUrl.
            isResourceURL = isUrlFromFileResources(url);
            // A pending screenshot belongs to the previous page, so it is dropped before the new
            // page loads.
            screenshotHandler.removeCallbacks(screenshotTimer);
            myProgressBar.setVisibility(View.VISIBLE);
            myProgressBar.setProgress(0);


            if (!isResourceURL) {
                favButton.setEnabled(true);
                // A first visit creates and saves a new record with the current time; a repeat
                // visit adds one to the stored visit count.
                currentPage = MyAppDatabase.getInstance(MainBrowserTvActivity.this).exists(url);

                if (currentPage == null) {
                    currentPage = new MyWebPageData(url, Calendar.getInstance().getTime());
                    currentPage.save(MainBrowserTvActivity.this);
                    Log.d("currentPage","never visited before");
                }
                else {
                    currentPage.setVisitCount(currentPage.getVisitCount() + 1);
                    currentPage.save(MainBrowserTvActivity.this);
                    Log.d("currentPage","visited before");
                }

                refreshButton.setEnabled(true);

                urlTextBox.setText(url);

                if(currentPage != null){
                    Log.d("curretnPage","favourited:"+(currentPage.isFavourite()?"yes":"no"));
                    favButton.setImageResource(currentPage.isFavourite() ? R.drawable.ic_action_toggle_star : R.drawable.ic_action_toggle_star_outline);
                }
            }
            else{
                // Favourites cannot be toggled on asset pages, and the address box is left empty.
                favButton.setEnabled(false);
                urlTextBox.setText("");
            }

            // done for all pages
            if (view.canGoBack()) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }

            if (view.canGoForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.d("pageFinished","url:"+url);
            // The web view's text box focus script is injected after every finished load, asset
            // pages included.
            isResourceURL = isUrlFromFileResources(url);
            view.loadUrl(MyWebView.TEXTBOX_FOCUS_SCRIPT);

            if (!isResourceURL) {
                // screenshot later, record history now
                screenshotHandler.postDelayed(screenshotTimer,15000);
                // One history item per finished load, so reloads and repeat visits each add an
                // entry.
                MyAppDatabase.getInstance(MainBrowserTvActivity.this).createHistoryItem(new MyHistoryItem(url,Calendar.getInstance().getTime()));


                if(currentPage != null){
                    // title
                    currentPage.setTitle(view.getTitle());
                }

                urlTextBox.setText(url);
            }
            // local asset page: fill it with data
            else {
                urlTextBox.setText("");

                // fill the top visits grid
                if (url.startsWith(topPage)) {
                    // Asks for at most 10 of the most visited pages. Each one becomes a grid cell
                    // with its title, its screenshot as base64 (empty when there is none) and its
                    // url.
                    List<MyWebPageData> topUsed = MyAppDatabase.getInstance(MainBrowserTvActivity.this).getMostVisitedWithLimit(10);
                    String pageTitle = "";
                    String screenshotBase64 = "";
                    String pageUrl = "";

                    view.loadUrl("javascript:clearRows();");
                    for (MyWebPageData tempItem : topUsed) {

                        Log.d("js","calling  addCellToGrid()");
                        pageTitle = tempItem.getTitle();
                        pageUrl = tempItem.getUrl();
                        byte[] tempImgBytes = tempItem.getScreenshot();
                        screenshotBase64 = tempImgBytes != null ? MyImgHelper.bytesToBase64(tempImgBytes) : "";

                        view.loadUrl("javascript:addCellToGrid('" + jsEscape(pageTitle) + "','" + screenshotBase64 + "','" + jsEscape(pageUrl) + "');");
                    }

					// Blank cells with # as url pad the grid to 10: with 3 stored pages, 7 blank
					// cells are added.
					int maxGridCellCount = 10;


					 //add dummy elements if less than grid count
					 int diff = maxGridCellCount - topUsed.size();
					 if(diff > 0){
						 for(int i = 0; i<diff; i++){
							 view.loadUrl("javascript:addCellToGrid('','','#');");
						 }
					 }


                } else if (url.startsWith(favouritesPage)) {
                    // Each favourite becomes one row with its title and url; the page can clear
                    // one again with a delete: alert.
                    List<MyWebPageData> tempResults = MyAppDatabase.getInstance(MainBrowserTvActivity.this).getAllFavourites();

                    String pageTitle = "";
                    String pageUrl = "";

                    for (MyWebPageData tempItem : tempResults) {
                        pageTitle = tempItem.getTitle();
                        pageUrl = tempItem.getUrl();

                        view.loadUrl("javascript:addRowWithFavData('" + jsEscape(pageTitle) + "','" + jsEscape(pageUrl) + "');");
                    }

                } else if (url.startsWith(historyPage)) {

                    // The first history view covers the seven days up to today; the page's arrows
                    // then shift it a week at a time through onJsAlert.
                    Date today = Calendar.getInstance().getTime();
                    String endDate = MyAppDatabase.dateToString(today);
                    Calendar last = Calendar.getInstance();
                    last.add(Calendar.DAY_OF_MONTH,-7);

                    String startDate = MyAppDatabase.dateToString(last.getTime());
                    String dateTitle = startDate + "  -  " + endDate;
                    fillHistoryPage(startDate, endDate, dateTitle);

                }
            }

            // Back and forward availability is set again once the load has finished, for web pages
            // and asset pages alike.
            if (view.canGoBack()) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }

            if (view.canGoForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }

            super.onPageFinished(view, url);
        }
    }




}
