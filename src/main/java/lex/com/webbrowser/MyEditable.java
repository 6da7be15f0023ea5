/*
 * Wraps a plain Editable and passes every Editable call through to it, so the input method sees
 * ordinary text storage. Before each replace, insert and append, it hands the incoming text to the
 * MyTextListener. Before each delete, it fires the MyTextBackspace listener. In both cases the
 * listener sees the edit before the buffer changes. clear and the span, filter and read methods
 * pass straight through with no notification. Both listeners are optional and can be set at any
 * time after construction.
 */
package lex.com.webbrowser;

import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;

public class MyEditable  implements Editable {


    public MyTextListener getListener() {
        return listener;
    }

    public void setListener(MyTextListener listener) {
        this.listener = listener;
    }

    public MyTextBackspace getBackspaceListener() {
        return backspaceListener;
    }

    public void setBackspaceListener(MyTextBackspace backspaceListener) {
        this.backspaceListener = backspaceListener;
    }

    /**
     * Backing buffer that holds the real text; every override ends by delegating here.
     */
    private Editable editable;
    private MyTextListener listener;
    private MyTextBackspace backspaceListener;
    public MyEditable() {
        // Starts empty, so the first text reported to a listener is compared against an empty
        // buffer.
        this.editable = Editable.Factory.getInstance().newEditable("");
    }

    @Override
    public Editable replace(int st, int en, CharSequence source, int start, int end) {
        // The listener runs before the buffer changes, so it can diff the incoming text against
        // the old contents; MyInputConnection depends on this order.
        if (listener != null) {
            listener.onNewChars(source);
        }
        return this.editable.replace(st,en,source,start,end);
    }

    @Override
    public Editable replace(int st, int en, CharSequence text) {
        if (listener != null) {
            listener.onNewChars(text);
        }
        return this.editable.replace(st,en,text);
    }

    @Override
    public Editable insert(int where, CharSequence text, int start, int end) {
        if (listener != null) {
            listener.onNewChars(text);
        }
        return this.editable.insert(where,text,start,end);
    }

    @Override
    public Editable insert(int where, CharSequence text) {
        if (listener != null) {
            listener.onNewChars(text);
        }

        return this.editable.insert(where,text);
    }

    @Override
    public Editable delete(int st, int en) {
        Editable e;
        // The backspace listener fires once per call whatever the st..en range is, so removing
        // three characters in one delete reports a single backspace, and an empty range still
        // reports one.
        Log.d(getClass().getSimpleName(), "delete from:" + st + ",to" + en);

        if (backspaceListener != null) {
            backspaceListener.onBackspace();
        }
        // Any exception from the backing delete, such as an out-of-range index, is swallowed, and
        // the unchanged buffer is returned instead.
        try {
            e = this.editable.delete(st,en);
        } catch(Exception ex) {
            e = this.editable;
        }
        return e;
    }

    @Override
    public Editable append(CharSequence text) {
        if (listener != null) {
            listener.onNewChars(text);
        }

        return this.editable.append(text);
    }

    @Override
    public Editable append(CharSequence text, int start, int end) {
        if (listener != null) {
            listener.onNewChars(text);
        }

        return this.editable.append(text,start,end);
    }

    @Override
    public Editable append(char text) {
        if (listener != null) {
            // The single char is wrapped in a one-character string so the listener always receives
            // a CharSequence.
            listener.onNewChars(""+text);
        }
        return this.editable.append(text);
    }

    @Override
    public void clear() {
        // Sends no notification; MyInputConnection calls this after commitText to reset the
        // baseline that later text is diffed against.
        this.editable.clear();
    }

    @Override
    public void clearSpans() {
        this.editable.clearSpans();
    }

    @Override
    public InputFilter[] getFilters() {
        return this.editable.getFilters();

    }

    @Override
    public void setFilters(InputFilter[] filters) {
         this.editable.setFilters(filters);
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
         this.editable.getChars(start,end,dest,destoff);
    }

    @Override
    public void setSpan(Object what, int start, int end, int flags) {
         this.editable.setSpan(what,start,end,flags);
    }

    @Override
    public void removeSpan(Object what) {
         this.editable.removeSpan(what);
    }

    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        return this.editable.getSpans(start,end,type);
    }

    @Override
    public int getSpanStart(Object tag) {
        return this.editable.getSpanStart(tag);
    }

    @Override
    public int getSpanEnd(Object tag) {
        return this.editable.getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        return this.editable.getSpanFlags(tag);
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return this.editable.nextSpanTransition(start,limit,type);
    }

    @Override
    public int length() {
        return this.editable.length();
    }

    @Override
    public char charAt(int index) {
        return this.editable.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
         return this.editable.subSequence(start,end);

    }

    @Override
    public String toString() {
        // Builds the String from a full-length subSequence of the backing buffer.
        return this.editable.subSequence(0, editable.length()).toString();
    }

}
