/*
 * Runs an action on a Handler immediately and then again every repeatMilis milliseconds (200 by
 * default) until stopped; the no-argument Handler binds to the creating thread's Looper.
 */
package lex.com.webbrowser.utils;

import android.os.Handler;

public class MyRepeat {
    private MyOnRepeatAction action;
    private Handler handler = new Handler();
    private Runnable runnable;
    private long repeatMilis = 200;
    /**
     * Guards against posting the runnable twice, which would start two overlapping chains.
     */
    private boolean working;

    public MyRepeat() {
        this.working = false;
    }

    public void setAction(MyOnRepeatAction action) {
        this.action = action;
    }

    public void setRepeatMilis(long milis) {
        this.repeatMilis = milis;
    }

    public void doRepeat() {
        if(runnable == null) {
            // Built once and reused, so the same instance that removeCallbacks looks for is the
            // one being posted.
            runnable = new Runnable() {
                public void run() {
                    if(action != null)
                        action.doThis();
                    // The delay is read on each run, so setRepeatMilis applies from the next
                    // cycle.
                    handler.postDelayed(runnable, repeatMilis);
                }
            };
            handler.post(runnable);
            working = true;
        } else {
            if(!working) {
                handler.post(runnable);
                working = true;
            }
        }
    }

    public void stopRepeat() {
        if(runnable != null)
            handler.removeCallbacks(runnable);
        working = false;
    }

    public interface MyOnRepeatAction {
        void doThis();
    }
}
