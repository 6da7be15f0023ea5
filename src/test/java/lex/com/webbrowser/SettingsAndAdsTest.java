/*
 * Drives the browser's settings dialog, ad timer and ad-removal purchase through Robolectric, on
 * top of the harness's start(), activity, webView, pointer and controller. openSettings clicks the
 * menu button, picks the settings item on the newest popup menu and returns the newest dialog.
 * minutes moves the main looper's clock forward so that timed callbacks run. The tests check three
 * things: each control writes to MyAppSettings and to the live view or pointer, reset restores the
 * defaults but keeps the paid flag, and an ad toast appears every 35 minutes only while the
 * activity is resumed and the user is unpaid.
 */
package lex.com.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import lex.com.webbrowser.billing.utils.IabHelper;
import lex.com.webbrowser.data.MyAppSettings;

public class SettingsAndAdsTest extends BrowserHarness {

    private static final String AD_SHOWN = "Press Back button to close ad";
    private static final String AD_CLOSED = "Disable in-app ads from Settings";
    private static final String DESKTOP_AGENT = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";

    /**
     * Built on the application context, so it sees the values the dialog stores; the asserts below
     * read them back through this object.
     */
    private final MyAppSettings settings = new MyAppSettings(RuntimeEnvironment.getApplication());

    private Dialog openSettings() {
        activity.findViewById(R.id.menuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's own click listener with the settings item, just as choosing it from the
        // shown menu would, so the app's handler opens the dialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_settings_button));
        return ShadowDialog.getLatestDialog();
    }

    private void minutes(int count) {
        // idleFor runs every message that falls due within the span, both the delayed ad timer and
        // the callbacks InterstitialAd posts to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(count));
    }

    private int scrollSpeed() {
        // scrollSpeed is private on the activity's scrollController, so it is read by field name;
        // renaming either field breaks this helper.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "scrollController"), "scrollSpeed");
    }

    @Test
    public void eachSettingIsSavedAndAppliedAndResetRestoresTheDefaultsButThePaidFlag() {
        start();
        Dialog dialog = openSettings();
        assertTrue(dialog.isShowing());
        CheckBox desktop = dialog.findViewById(R.id.settingsDesktopModeCheckbox);
        CheckBox keyboard = dialog.findViewById(R.id.settingsShowSoftKeyboardCheckbox);
        SeekBar mouse = dialog.findViewById(R.id.settingMouseSpeedSeekBar);
        SeekBar scroll = dialog.findViewById(R.id.settingScrollSpeedSeekBar);
        // Defaults: desktop mode on and soft keyboard off.
        assertTrue(desktop.isChecked());
        assertFalse(keyboard.isChecked());

        // The first click turns desktop mode off and drops the desktop user agent; the second
        // click turns it back on and restores it.
        desktop.performClick();
        assertFalse(settings.isDesktopModeEnabled());
        assertFalse(DESKTOP_AGENT.equals(webView.getSettings().getUserAgentString()));
        desktop.performClick();
        assertEquals(DESKTOP_AGENT, webView.getSettings().getUserAgentString());

        keyboard.performClick();
        assertTrue(settings.isSoftKeyboardEnabled());
        assertTrue(pointer.isKeyBoardEnabled());
        keyboard.performClick();
        assertFalse(pointer.isKeyBoardEnabled());
        // A third click leaves the keyboard on, so reset has a changed value to undo.
        keyboard.performClick();

        // The asserts expect speed = progress + 5: progress 150 gives 155, both in settings and in
        // the live pointer and scroller.
        mouse.setProgress(150);
        scroll.setProgress(150);
        assertEquals(155, settings.getMouseSpeed(), 0);
        assertEquals(155, pointer.xVel, 0);
        assertEquals(155, settings.getScrollSpeed(), 0);
        assertEquals(155, scrollSpeed());

        // Turns desktop mode off and marks the user paid just before reset, so the test can see
        // that reset undoes the first and keeps the second.
        desktop.performClick();
        settings.setPaidUserMode(true);
        dialog.findViewById(R.id.settingsResetButton).performClick();
        assertTrue(settings.isDesktopModeEnabled());
        assertTrue(desktop.isChecked());
        assertEquals(DESKTOP_AGENT, webView.getSettings().getUserAgentString());
        assertFalse(settings.isSoftKeyboardEnabled());
        assertFalse(keyboard.isChecked());
        assertFalse(pointer.isKeyBoardEnabled());
        // Reset puts the bars back at 35 and 5, and the live values follow whatever settings now
        // hold.
        assertEquals(35, mouse.getProgress());
        assertEquals(settings.getMouseSpeed(), pointer.xVel, 0);
        assertEquals(5, scroll.getProgress());
        assertEquals((int) settings.getScrollSpeed(), scrollSpeed());
        assertTrue(settings.isPaidUserModeEnable());
        // The remove-ads button stays disabled because the paid flag survived reset.
        assertFalse(dialog.findViewById(R.id.settingsDisableAdsButton).isEnabled());
    }

    @Test
    public void anUnpaidUserGetsAnAdEvery35MinutesWhileResumed() {
        start();
        // 34 minutes are not enough; the 35th minute fires the first ad.
        minutes(34);
        assertFalse(ShadowToast.showedToast(AD_SHOWN));
        minutes(1);
        assertTrue(ShadowToast.showedToast(AD_SHOWN));
        // show() posts the close callback, which runs within the same idle, so its toast comes
        // last.
        assertEquals(AD_CLOSED, ShadowToast.getTextOfLatestToast());

        // Clears the recorded toasts so the next check sees only the second 35-minute cycle.
        ShadowToast.reset();
        minutes(35);
        assertTrue(ShadowToast.showedToast(AD_SHOWN));

        ShadowToast.reset();
        // Once paused, 40 minutes pass without an ad.
        controller.pause();
        minutes(40);
        assertFalse(ShadowToast.showedToast(AD_SHOWN));
    }

    @Test
    public void aPaidUserGetsNoAd() {
        // Set before start() so the flag is already stored when the activity comes up.
        settings.setPaidUserMode(true);
        start();
        minutes(40);
        assertFalse(ShadowToast.showedToast(AD_SHOWN));
    }

    @Test
    public void purchaseFailsByDefaultAndAGrantedOneTurnsAdsOff() {
        start();
        Dialog dialog = openSettings();
        Button removeAds = dialog.findViewById(R.id.settingsDisableAdsButton);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.settingAdInstruction).getVisibility());

        // No product has been granted yet, so the purchase flow reports failure and the user stays
        // unpaid.
        removeAds.performClick();
        assertEquals("Error purchasing", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isPaidUserModeEnable());

        // grantForTest makes the purchase flow succeed for this product, so the second click turns
        // on paid mode and disables the button.
        IabHelper.grantForTest("managed_ad_remove");
        removeAds.performClick();
        assertTrue(settings.isPaidUserModeEnable());
        assertFalse(removeAds.isEnabled());
        minutes(40);
        assertFalse(ShadowToast.showedToast(AD_SHOWN));
    }

    @Test
    public void anOwnedPurchaseFoundAtStartTurnsPaidModeOn() {
        // Granted before start() so that the inventory query made at startup finds the product
        // already owned.
        IabHelper.grantForTest("managed_ad_remove");
        start();
        assertTrue(settings.isPaidUserModeEnable());
    }
}
