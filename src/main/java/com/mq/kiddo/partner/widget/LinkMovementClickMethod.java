package com.mq.kiddo.partner.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Clicks on links in the text, but a press held past the long-press timeout is left to the
 * view's long click instead of opening the link.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
    private static LinkMovementClickMethod sInstance;
    private long mDownTime;

    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = System.currentTimeMillis();
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP
                && System.currentTimeMillis() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
            links[0].onClick(widget);
        }
        return true;
    }
}
