/*
 * Drives four arrow buttons that let a D-pad or gamepad scroll one view. focusOn shows and focuses
 * the button for the requested edge, but only while the view can still scroll that way; otherwise
 * it sends focus back to the fallback view. Each button's key listener moves the view by
 * scrollSpeed pixels per handled event. When the view reaches that edge or the opposite arrow is
 * released, the listener hides every button and returns focus to the fallback view. Releasing up a
 * second time on the top button sends focus to controlView instead. The class also listens for
 * focus on all four buttons, so focus leaving any of them hides them all.
 */
package lex.com.webbrowser;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

public class ScrollController implements View.OnFocusChangeListener {

    /**
     * Used only by init, from the constructor, so the layout holding the four button ids must
     * already be set when this object is built.
     */
    private Activity activity;
    private ImageButton left;
    private ImageButton right;
    private ImageButton top;
    private ImageButton bottom;
    /**
     * Counts DPAD_UP releases on the top button. The first release only raises it to 1. The next
     * release moves focus to controlView and resets it to 0, as does hiding the buttons.
     */
    private int upReleaseCount = 0;
    /**
     * Gets focus whenever the buttons are dismissed: the view hit its edge, the opposite arrow was
     * pressed, or scrolling is disabled.
     */
    private View focusable;
    private View scrollable;
    /**
     * Gets focus instead of focusable when the user goes up past the top. This happens on a second
     * up release on the top button, or when focusOn(top) is called while the view is already at
     * its top.
     */
    private View controlView;
    /**
     * Pixels moved per handled key event. At the default 20, three key-down repeats on the bottom
     * button move the view 60 px down.
     */
    private int scrollSpeed = 20;
    /**
     * When false, focusOn never shows a button and only returns focus to focusable.
     */
    private boolean scrollEnabled = true;

    /**
     * init runs straight away, so the buttons exist, start hidden and have their listeners before
     * any other method can be called.
     */
    public ScrollController(Activity activity, View gainsFocusOnFinish, View controlView, View scrollable) {
        this.activity = activity;
        this.focusable = gainsFocusOnFinish;
        this.controlView = controlView;
        this.scrollable = scrollable;
        init();
    }

    /**
     * Raises each button to the end of its parent's child order so it draws above its siblings.
     */
    public void bringToFront() {
        left.bringToFront();
        right.bringToFront();
        top.bringToFront();
        bottom.bringToFront();
    }

    private void init() {
        left = activity.findViewById(R.id.leftScrollButton);
        right = activity.findViewById(R.id.rightScrollButton);
        top = activity.findViewById(R.id.topScrollButton);
        bottom = activity.findViewById(R.id.bottomScrollButton);

        // Every button starts GONE; only focusOn makes one visible.
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        top.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);

        // Sharing this one focus listener is what hides all four buttons as soon as focus moves
        // off any of them.
        left.setOnFocusChangeListener(this);
        right.setOnFocusChangeListener(this);
        top.setOnFocusChangeListener(this);
        bottom.setOnFocusChangeListener(this);

        // A down release leaves the top button. Up key-downs, auto-repeats included, scroll up,
        // and up releases are counted. Example after focusOn(top): the first up tap scrolls 20 px
        // and its release sets the count to 1; the second tap scrolls again and its release moves
        // focus to controlView.
        top.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
                    hideButtons();
                    focusable.requestFocus();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (upReleaseCount >= 1) {
                            controlView.requestFocus();
                            hideButtons();
                            upReleaseCount = 0;
                        } else {
                            upReleaseCount++;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        scrollable.scrollBy(0, -scrollSpeed);
                        // canScrollVertically(-1) turns false at the top edge, where the button
                        // has nothing left to do. The buttons are hidden, which also resets the
                        // release count.
                        if (!scrollable.canScrollVertically(-1)) {
                            hideButtons();
                            focusable.requestFocus();
                        }
                    }

                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        scrollable.scrollBy(0, -scrollSpeed);
                        if (!scrollable.canScrollVertically(-1)) {
                            hideButtons();
                            focusable.requestFocus();
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // A center or A key-down scrolls up exactly like an up key-down.
                        scrollable.scrollBy(0, -scrollSpeed);
                        if (!scrollable.canScrollVertically(-1)) {
                            hideButtons();
                            focusable.requestFocus();
                        }
                    }
                }
                // Every key but Back, which goes on to the activity, is consumed, so default D-pad
                // focus search never moves focus off a visible button.
                return keyCode != KeyEvent.KEYCODE_BACK;
            }
        });

        // Like the top listener but without a release counter. Down scrolls on both key-down and
        // key-up, so one tap moves 2 × scrollSpeed, 40 px at the default. An up release dismisses
        // the buttons.
        bottom.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        scrollable.scrollBy(0, scrollSpeed);
                        // canScrollVertically(1) is false at the bottom edge, so the buttons go
                        // away and focus returns to focusable.
                        if (!scrollable.canScrollVertically(1)) {
                            hideButtons();
                            focusable.requestFocus();
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        scrollable.scrollBy(0, scrollSpeed);
                        if (!scrollable.canScrollVertically(1)) {
                            hideButtons();
                            focusable.requestFocus();
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_UP) {
                    hideButtons();
                    focusable.requestFocus();
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        scrollable.scrollBy(0, scrollSpeed);
                        if (!scrollable.canScrollVertically(1)) {
                            hideButtons();
                            focusable.requestFocus();
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        scrollable.scrollBy(0, scrollSpeed);
                        if (!scrollable.canScrollVertically(1)) {
                            hideButtons();
                            focusable.requestFocus();
                        }
                    }
                }
                return keyCode != KeyEvent.KEYCODE_BACK;
            }
        });

        // The arrow scrolls only on its release. A held left arrow therefore moves the view once,
        // when let go, while center or A scroll on every key-down, repeats included.
        left.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP) {
                    scrollable.scrollBy(-scrollSpeed, 0);
                    if (!scrollable.canScrollHorizontally(-1)) {
                        hideButtons();
                        focusable.requestFocus();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP) {
                    hideButtons();
                    focusable.requestFocus();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        scrollable.scrollBy(-scrollSpeed, 0);
                        if (!scrollable.canScrollHorizontally(-1)) {
                            hideButtons();
                            focusable.requestFocus();
                        }
                    }
                }
                return keyCode != KeyEvent.KEYCODE_BACK;
            }
        });

        // Same rules as the left listener with the directions swapped.
        right.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP) {
                    hideButtons();
                    focusable.requestFocus();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP) {
                    scrollable.scrollBy(scrollSpeed, 0);
                    if (!scrollable.canScrollHorizontally(1)) {
                        hideButtons();
                        focusable.requestFocus();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        scrollable.scrollBy(scrollSpeed, 0);
                        if (!scrollable.canScrollHorizontally(1)) {
                            hideButtons();
                            focusable.requestFocus();
                        }
                    }
                }
                return keyCode != KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * Branches are tried in order, and a request for an edge the view can't scroll toward falls to
     * the final else. For example, focusOn(bottom) at the bottom edge hides every button and
     * focuses focusable. Top differs: at the top edge only its own button is hidden, and focus
     * goes to controlView.
     */
    public void focusOn(FocusOn part) {
        Log.d("ScrollController", "called FocusOn:" + part.toString());
        if (scrollEnabled) {
            if (scrollable.canScrollHorizontally(-1) && part == FocusOn.left) {
                left.setVisibility(View.VISIBLE);
                left.requestFocus();
            } else if (scrollable.canScrollHorizontally(1) && part == FocusOn.right) {
                right.setVisibility(View.VISIBLE);
                right.requestFocus();
            } else if (scrollable.canScrollVertically(-1) && part == FocusOn.top) {
                top.setVisibility(View.VISIBLE);
                top.requestFocus();
            } else if (!scrollable.canScrollVertically(-1) && part == FocusOn.top) {
                top.setVisibility(View.GONE);
                controlView.requestFocus();
            } else if (scrollable.canScrollVertically(1) && part == FocusOn.bottom) {
                bottom.setVisibility(View.VISIBLE);
                bottom.requestFocus();
            } else {
                hideButtons();
                focusable.requestFocus();
            }
        } else {
            hideButtons();
            focusable.requestFocus();
        }
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    /**
     * Only changes visibility and never moves focus, so callers that need focus elsewhere must
     * request it afterwards, as every listener here does.
     */
    public void hideButtons() {
        Log.d("ScrollController", "hideButtons");
        upReleaseCount = 0;
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        top.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
    }

    /**
     * Gaining focus cancels deferred high-level input, such as a pending click, already posted for
     * the button. Losing focus hides all four buttons.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d("ScrollController", "focus:" + hasFocus);
        if (hasFocus) {
            v.cancelPendingInputEvents();
        } else {
            hideButtons();
        }
    }

    /**
     * Edge whose button focusOn should try to show; toString gives the lowercase name used in the
     * log line.
     */
    public enum FocusOn {
        top, bottom, left, right
    }
}
