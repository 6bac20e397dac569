/*
 * A collapsible text block: it shows text cut to a set number of lines with "..." and an expand
 * control (icon, text or both), and toggles to the full text on click. setContent stores the text
 * and, once the view has a positive measured width, runs measureEllipsizeText. That method lays
 * the text out with a StaticLayout using the TextView's paint. If the text fits it shows it whole
 * and hides the control; otherwise it builds the shortened string, then reapplies the current
 * expanded or collapsed state. expand() and collapse() rebuild a SpannableString each time, adding
 * bold and span ranges, and the clicks on the icon or label toggle between them and notify the
 * listener.
 */
package com.mq.kiddo.partner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.kiddo.partner.R;

import java.util.ArrayList;

/**
 * The inflated layout is attached to this RelativeLayout. Width is taken from this view's own
 * measured width, so the content TextView is assumed to span it.
 */
public class ExpandLayout extends RelativeLayout {

    private final static String TAG = "ExpandLayout";

    /**
     * Values read from el_expandStyle. initView treats any other number like STYLE_DEFAULT,
     * showing both the icon and the label.
     */
    private static final int STYLE_DEFAULT = 0;
    private static final int STYLE_ICON = 1;
    private static final int STYLE_TEXT = 2;

    private Context mContext;

    private View mRootView;
    public TextView mTvContent;
    private ImageView mIconExpand;
    private TextView mTvExpandHelper;
    private TextView mTvExpand;
    private LinearLayout mLayoutExpandMore;

    /**
     * Text that measuring runs on. handleLastLine may append a newline to it, so after measuring
     * it can differ from what the caller passed.
     */
    private String mOriginContentStr;
    /**
     * Text shown when collapsed: the whole text when it fits, otherwise a prefix ending in "...".
     */
    private CharSequence mEllipsizeStr;

    private OnExpandStateChangeListener mOnExpandStateChangeListener;

    /**
     * 属性
     */
    // 收起时的行数
    private int mMaxLines = 2;

    /**
     * Bold span range in full-text indices, end exclusive; -1 means no bold. The range is applied
     * only when start and end differ.
     */
    private int mBoldIndexStart = -1;
    private int mBoldIndexEnd = -1;
    // 是否展开
    private boolean mIsExpand = false;
    // 是否支持收起
    private boolean isSupportCollapse = true;
    // 文本大小
    private int mContentTextSize;
    // 文本颜色
    private int mContentTextColor;
    // 展开文本
    private String mExpandMoreStr;
    // 收起文本
    private String mCollapseLessStr;
    // 展开文本颜色
    private int mExpandTextColor;
    // 展开文本大小
    private int mExpandTextSize;
    // 展开更多图标
    private int mExpandIconResId;
    // 收起更多图标
    private int mCollapseIconResId;
    // 展开更多箭头图标宽度
    private int mExpandIconWidth = 15;
    // 展开更多样式
    private int mExpandStyle = STYLE_DEFAULT;
    // "..."后预留的间距
    private int mSpaceMargin = 20;

    /**
     * Applied both to the TextViews and to the StaticLayout in handleMeasureEllipsizeText, so the
     * measured line breaks match the drawn ones.
     */
    private float mLineSpacingExtra = 0.0f;
    private float mLineSpacingMultiplier = 1.0f;

    private OnExpandLongClick onExpandLongClick;

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAttributeSet(context, attrs);
        initView();
    }

    private void initAttributeSet(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandLayout);
        if (a != null) {
            // Defaults used when the XML omits an attribute: 2 lines, 14sp text, 15dp icon width
            // and a 20dp margin. A color of 0 means unset, and the color setters ignore it.
            mMaxLines = a.getInt(R.styleable.ExpandLayout_el_maxLines, 2);
            mExpandIconResId = a.getResourceId(R.styleable.ExpandLayout_el_expandIcon, 0);
            mCollapseIconResId = a.getResourceId(R.styleable.ExpandLayout_el_collapseIcon, 0);
            mExpandMoreStr = a.getString(R.styleable.ExpandLayout_el_expandMoreText);
            mCollapseLessStr = a.getString(R.styleable.ExpandLayout_el_collapseLessText);
            mContentTextSize = a.getDimensionPixelSize(R.styleable.ExpandLayout_el_contentTextSize,
                    sp2px(context, 14));

            mContentTextColor = a.getColor(R.styleable.ExpandLayout_el_contentTextColor, 0);
            mExpandTextSize = a.getDimensionPixelSize(R.styleable.ExpandLayout_el_expandTextSize,
                    sp2px(context, 14));

            mExpandTextColor = a.getColor(R.styleable.ExpandLayout_el_expandTextColor, 0);
            mExpandStyle = a.getInt(R.styleable.ExpandLayout_el_expandStyle, STYLE_DEFAULT);

            mExpandIconWidth = a.getDimensionPixelSize(R.styleable.ExpandLayout_el_expandIconWidth,
                    dp2px(context, 15));

            mSpaceMargin = a.getDimensionPixelSize(R.styleable.ExpandLayout_el_spaceMargin, dp2px(context, 20));
            mLineSpacingExtra = a.getDimensionPixelSize(R.styleable.ExpandLayout_el_lineSpacingExtra, 0);
            mLineSpacingMultiplier = a.getFloat(R.styleable.ExpandLayout_el_lineSpacingMultiplier, 1.0f);
            a.recycle();
        }

        // At least one line is required, because handleEllipsizeString reads line mMaxLines - 1 of
        // the layout.
        if (mMaxLines < 1) {
            mMaxLines = 1;
        }
    }

    public void setOnExpandLongClick(OnExpandLongClick onExpandLongClick) {
        this.onExpandLongClick = onExpandLongClick;
    }

    private void initView() {
        mRootView = inflate(mContext, R.layout.layout_expand, this);
        mTvContent = (TextView) findViewById(R.id.expand_content_tv);
        mTvContent.setMovementMethod(LinkMovementClickMethod.getInstance());
        // Gives the listener the text stored by the two-argument setContent. It returns false, so
        // the long press isn't consumed and the TextView's default handling still runs.
        mTvContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onExpandLongClick != null) {
                    onExpandLongClick.onExpandLongClick(replaceContent);
                }
                return false;
            }
        });

        mLayoutExpandMore = (LinearLayout) findViewById(R.id.expand_ll);
        mIconExpand = (ImageView) findViewById(R.id.expand_iv);
        mTvExpand = (TextView) findViewById(R.id.expand_tv);
        mTvExpandHelper = (TextView) findViewById(R.id.expand_helper_tv);

        // 初始化属性
        mTvExpand.setText(mExpandMoreStr);

        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTextSize);
        mTvExpandHelper.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTextSize);
        mTvExpand.setTextSize(TypedValue.COMPLEX_UNIT_PX, mExpandTextSize);

        mTvContent.setLineSpacing(mLineSpacingExtra, mLineSpacingMultiplier);
        mTvExpandHelper.setLineSpacing(mLineSpacingExtra, mLineSpacingMultiplier);
        mTvExpand.setLineSpacing(mLineSpacingExtra, mLineSpacingMultiplier);

        // Resource and color values of 0 are skipped by these setters, so views keep their layout
        // defaults.
        setExpandMoreIcon(mExpandIconResId);
        setContentTextColor(mContentTextColor);
        setExpandTextColor(mExpandTextColor);

        switch (mExpandStyle) {
            case STYLE_ICON:
                mIconExpand.setVisibility(VISIBLE);
                mTvExpand.setVisibility(GONE);
                break;
            case STYLE_TEXT:
                mIconExpand.setVisibility(GONE);
                mTvExpand.setVisibility(VISIBLE);
                break;
            case STYLE_DEFAULT:
            default:
                mIconExpand.setVisibility(VISIBLE);
                mTvExpand.setVisibility(VISIBLE);
                break;
        }

        // The state is switched first and the listener called afterwards, so isExpand() already
        // returns the new state inside onExpand or onCollapse. The icon below repeats the same
        // toggle.
        mTvExpand.setOnClickListener(view -> {
            if (!mIsExpand) {
                expand();
                if (mOnExpandStateChangeListener != null) {
                    mOnExpandStateChangeListener.onExpand();
                }
            } else {
                collapse();
                if (mOnExpandStateChangeListener != null) {
                    mOnExpandStateChangeListener.onCollapse();
                }
            }
        });

        mIconExpand.setOnClickListener(view -> {
            if (!mIsExpand) {
                expand();
                if (mOnExpandStateChangeListener != null) {
                    mOnExpandStateChangeListener.onExpand();
                }
            } else {
                collapse();
                if (mOnExpandStateChangeListener != null) {
                    mOnExpandStateChangeListener.onCollapse();
                }
            }
        });
    }

    /**
     * Zero until a positive width is first known, whether from onMeasure or from the layout
     * listener in setContent. After that, setContent measures at once with this stored width.
     */
    private int mMeasuredWidth;

    /**
     * super.onMeasure must run first so that getMeasuredWidth holds this pass's width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 首次得到有效宽度时计算省略文本
        if (mMeasuredWidth <= 0 && getMeasuredWidth() > 0) {
            mMeasuredWidth = getMeasuredWidth();
            measureEllipsizeText(mMeasuredWidth);
        }
    }

    /**
     * A click span with an empty onClick. updateDrawState turns off the underline, so the spanned
     * range shows only its color.
     */
    class MyClickableSpan extends ClickableSpan {

        private Context context;
        private String userId;

        public MyClickableSpan(Context context, String userId) {
            super();
            this.context = context;
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Only the two-argument setContent updates this, and the long-click callback passes it on.
     */
    private String replaceContent = "";
    /**
     * Shared list that every span loop reads right after calling dealContent. Each entry gives a
     * start and end index into the string being styled.
     */
    private ArrayList<DealData> dealDataArrayList = new ArrayList<>();

    private ArrayList<DealData> dealContent(String content) {
        dealDataArrayList.clear();
        return dealDataArrayList;
    }

    /**
     * Records the text for the long-click callback, then delegates with no bold range (-1, -1).
     */
    public void setContent(String contentStr, OnExpandStateChangeListener onExpandStateChangeListener) {
        replaceContent = contentStr;
        setContent(contentStr, onExpandStateChangeListener, -1, -1);

    }

    public void setContent(String contentStr, int mBoldIndexStart, int mBoldIndexEnd) {
        setContent(contentStr, null, mBoldIndexStart, mBoldIndexEnd);
    }

    public void setContent(String contentStr, OnExpandStateChangeListener onExpandStateChangeListener, int mBoldIndexStart, int mBoldIndexEnd) {
        this.mBoldIndexStart = mBoldIndexStart;
        // The end index is capped at the text length. For example, end 10 on "hello" becomes 5.
        // With null text the values are stored unchanged.
        this.mBoldIndexEnd = contentStr == null ? mBoldIndexEnd : Math.min(mBoldIndexEnd, contentStr.length());
        // Empty or null text returns here after the bold indices were already updated. The shown
        // text and the listener stay as they were.
        if (TextUtils.isEmpty(contentStr) || null == mRootView) {
            return;
        }
        mOriginContentStr = contentStr;
        mOnExpandStateChangeListener = onExpandStateChangeListener;
        // The line cap is set before the text, so the first draw shows at most mMaxLines lines
        // until the measurement decides what to show.
        mTvContent.setMaxLines(mMaxLines);
        mTvContent.setText(mOriginContentStr);
        if (mMeasuredWidth <= 0) {
            // No width yet. The listener waits for the first global layout, removes itself so it
            // runs once, then measures with the width it reads there.
            getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // removeOnGlobalLayoutListener exists from API 16. Older versions only
                            // have the deprecated removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            mMeasuredWidth = getMeasuredWidth();
                            measureEllipsizeText(mMeasuredWidth);
                        }
                    });
        } else {
            measureEllipsizeText(mMeasuredWidth);
        }
    }

    private void measureEllipsizeText(int measuredWidth) {
        if (TextUtils.isEmpty(mOriginContentStr)) {
            return;
        }
        handleMeasureEllipsizeText(measuredWidth);
    }

    private void handleMeasureEllipsizeText(int measuredWidth) {
        TextPaint paint = mTvContent.getPaint();
        // Uses the TextView's paint, the full view width and the same spacing values with
        // includepad false, so the line count predicts how the TextView wraps the text.
        StaticLayout staticLayout = new StaticLayout(mOriginContentStr, paint, measuredWidth, Layout.Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, mLineSpacingExtra, false);
        //no need to ellipsize
        if (staticLayout.getLineCount() <= mMaxLines) {
            // The text fits, so the collapsed and full strings are the same and the expand control
            // is hidden.
            mEllipsizeStr = mOriginContentStr;
            mLayoutExpandMore.setVisibility(View.GONE);
            mTvContent.setMaxLines(Integer.MAX_VALUE);
            // Bold is applied only to a non-empty range with both ends set. setContent clamps the
            // end to the text length.
            if (mBoldIndexStart > -1 && mBoldIndexEnd > -1 && mBoldIndexStart != mBoldIndexEnd) {
                dealContent(mOriginContentStr);
                SpannableString spannableString = new SpannableString(mOriginContentStr);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), mBoldIndexStart, mBoldIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                for (int i = 0; i < dealDataArrayList.size(); i++) {
                    DealData d = dealDataArrayList.get(i);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0F5CB2")), d.startIndex, d.endIndex, 0);
                    spannableString.setSpan(new MyClickableSpan(mContext, d.userId), d.startIndex, d.endIndex, 0);
                }
                mTvContent.setText(spannableString);
            } else {
                dealContent(mOriginContentStr);
                SpannableString spannableString = new SpannableString(mOriginContentStr);
                for (int i = 0; i < dealDataArrayList.size(); i++) {
                    DealData d = dealDataArrayList.get(i);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0F5CB2")), d.startIndex, d.endIndex, 0);
                    spannableString.setSpan(new MyClickableSpan(mContext, d.userId), d.startIndex, d.endIndex, 0);
                }
                mTvContent.setText(spannableString);
            }
        } else {
            // Order matters: handleEllipsizeString cuts mEllipsizeStr before handleLastLine may
            // append a newline to mOriginContentStr. The final branch then redraws in the current
            // state, so a view that was expanded stays expanded after new content.
            mLayoutExpandMore.setVisibility(View.VISIBLE);
            handleEllipsizeString(staticLayout, measuredWidth);
            handleLastLine(staticLayout, measuredWidth);
            if (mIsExpand) {
                expand();
            } else {
                collapse();
            }
        }
    }

    /**
     * Builds mEllipsizeStr by cutting the last visible line (index mMaxLines - 1) so that it,
     * "...", the expand control and mSpaceMargin fit in one line width.
     */
    private void handleEllipsizeString(StaticLayout staticLayout, int measuredWidth) {

        if (null == staticLayout) {
            return;
        }

        TextPaint paint = mTvContent.getPaint();

        int last = mMaxLines - 1;
        int start = staticLayout.getLineStart(last);
        int end = staticLayout.getLineEnd(last);

        // These clamps keep substring within bounds: start is at least 0, end is at most the
        // length, and start never passes end.
        if (start < 0) {
            start = 0;
        }
        if (end > mOriginContentStr.length()) {
            end = mOriginContentStr.length();
        }
        if (start > end) {
            start = end;
        }
        String ellipsisContent = mOriginContentStr.substring(start, end);
        float endTvWidth = 0;
        if (null != ellipsisContent) {
            endTvWidth = paint.measureText(ellipsisContent);
        }

        float moreTvWidth = paint.measureText("...");
        float expandTvWidth = getExpandLayoutReservedWidth();
        // Everything that has to share the last collapsed line: its own text, "...", the control's
        // reserved width and the margin.
        float totalWidth = moreTvWidth + expandTvWidth + endTvWidth + mSpaceMargin;
        if (totalWidth > measuredWidth) {
            float excessWidth = totalWidth - measuredWidth;
            if (endTvWidth != 0) {
                // Characters are removed in proportion to the overflow, as if every character had
                // the same width. For example, width 300 with a line of 20 chars measuring 280,
                // "..." 12, control 40 and margin 20 gives a total of 352 and an excess of 52.
                // That removes (52 / 280) * 20 = 3.7, truncated to 3 chars.
                int replaceStrLen = (int) (((excessWidth / endTvWidth) * 1.0f) * (end - start));
                end -= replaceStrLen;
            }
        }
        // One trailing newline is dropped before "..." so the dots stay on the last line instead
        // of starting a new one.
        mEllipsizeStr = removeEndLineBreak(mOriginContentStr.substring(0, end)) + "...";
    }

    /**
     * Checks the layout's final line, not the collapsed one, because this case only affects the
     * expanded view.
     */
    private void handleLastLine(StaticLayout staticLayout, int measuredWidth) {
        if (null == staticLayout) {
            return;
        }
        final int lineCount = staticLayout.getLineCount();
        if (lineCount < 1) {
            return;
        }
        int last = lineCount - 1;
        int start = staticLayout.getLineStart(last);
        int end = staticLayout.getLineEnd(last);

        if (start < 0) {
            start = 0;
        }
        if (end > mOriginContentStr.length()) {
            end = mOriginContentStr.length();
        }
        if (start > end) {
            start = end;
        }

        // 最后一行放不下展开控件时，在末尾补一个换行
        String endContent = mOriginContentStr.substring(start, end);
        float endTvWidth = 0;
        if (null != endContent) {
            TextPaint paint = mTvContent.getPaint();
            endTvWidth = paint.measureText(endContent);
        }
        float expandTvWidth = getExpandLayoutReservedWidth();
        // Neither "..." nor the margin counts here, since expanded text ends without them.
        float totalWidth = expandTvWidth + endTvWidth;
        if (totalWidth > measuredWidth) {
            // Each time this runs on an overflowing last line it adds another newline to the
            // stored text.
            mOriginContentStr += "\n";

        }
    }

    /**
     * 获取展开更多控件预留的宽度
     */
    private float getExpandLayoutReservedWidth() {

        int iconReserveWidth = 0;
        switch (mExpandStyle) {
            case STYLE_DEFAULT:
            case STYLE_ICON:
                iconReserveWidth = mExpandIconWidth;
                break;
            case STYLE_TEXT:
            default:
                break;
        }

        float textReserveWidth = 0;
        switch (mExpandStyle) {
            case STYLE_DEFAULT:
            case STYLE_TEXT:
                // Measured with the label's own paint, because el_expandTextSize can differ from
                // the content text size.
                textReserveWidth = mTvExpand.getPaint().measureText(mExpandMoreStr);
                break;
            case STYLE_ICON:
            default:
                break;
        }

        return (iconReserveWidth + textReserveWidth);
    }

    /**
     * Removes at most one trailing newline. Text ending in two keeps one of them.
     */
    private String removeEndLineBreak(CharSequence content) {

        if (null == content) {
            return null;
        }
        String c = content.toString();
        if (c.endsWith("\n")) {
            return c.substring(0, c.length() - 1);
        }
        return c;
    }

    /***
     * 设置文本颜色
     */
    public void setContentTextColor(int colorId) {
        if (colorId != 0) {
            mContentTextColor = colorId;
            mTvContent.setTextColor(colorId);
        }
    }

    /**
     * 设置展开文本颜色
     */
    public void setExpandTextColor(int colorId) {
        if (colorId != 0) {
            mExpandTextColor = colorId;
            mTvExpand.setTextColor(colorId);
        }
    }

    /**
     * 设置展开图标
     */
    public void setExpandMoreIcon(int colorId) {
        if (colorId != 0) {
            mExpandIconResId = colorId;
            // Stores the resource for collapse(), but changes the image now only while collapsed.
            // setCollapseLessIcon mirrors this for the expanded state.
            if (!mIsExpand) {
                mIconExpand.setImageResource(colorId);
            }
        }
    }

    /**
     * 设置收起图标
     */
    public void setCollapseLessIcon(int colorId) {
        if (colorId != 0) {
            mCollapseIconResId = colorId;
            if (mIsExpand) {
                mIconExpand.setImageResource(colorId);
            }
        }
    }

    /**
     * 展开
     */
    public void expand() {
        // The flag is set before anything else, so the visibility checks further down already see
        // the expanded state.
        setIsExpand(true);
        // No line cap, so the full text and any newline added by handleLastLine are all shown.
        mTvContent.setMaxLines(Integer.MAX_VALUE);
        // Full-text indices apply directly here, because setContent already capped the end to the
        // text length.
        if (mBoldIndexStart > -1 && mBoldIndexEnd > -1 && mBoldIndexStart != mBoldIndexEnd) {
            dealContent(mOriginContentStr);
            SpannableString spannableString = new SpannableString(mOriginContentStr);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), mBoldIndexStart, mBoldIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            for (int i = 0; i < dealDataArrayList.size(); i++) {
                DealData d = dealDataArrayList.get(i);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0F5CB2")), d.startIndex, d.endIndex, 0);
                spannableString.setSpan(new MyClickableSpan(mContext, d.userId), d.startIndex, d.endIndex, 0);
            }
            mTvContent.setText(spannableString);
        } else {
            dealContent(mOriginContentStr);
            SpannableString spannableString = new SpannableString(mOriginContentStr);
            for (int i = 0; i < dealDataArrayList.size(); i++) {
                DealData d = dealDataArrayList.get(i);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0F5CB2")), d.startIndex, d.endIndex, 0);
                spannableString.setSpan(new MyClickableSpan(mContext, d.userId), d.startIndex, d.endIndex, 0);
            }
            mTvContent.setText(spannableString);
        }

        mTvExpand.setText(mCollapseLessStr);
        // Resource 0 means no collapse icon was set, so the current image stays.
        if (0 != mCollapseIconResId) {
            mIconExpand.setImageResource(mCollapseIconResId);
        }
        if (!isSupportCollapse) {
            mTvExpand.setVisibility(View.INVISIBLE);
        } else {
            mTvExpand.setVisibility(View.VISIBLE);
        }
        if (mIsExpand) {
            mTvExpand.setVisibility(View.INVISIBLE);
        } else {
            mTvExpand.setVisibility(View.VISIBLE);
            mTvExpand.setText(mExpandMoreStr);
        }
    }

    /**
     * 收起
     */
    public void collapse() {
        setIsExpand(false);
        // No line cap is needed: mEllipsizeStr was already cut to fit within mMaxLines lines.
        mTvContent.setMaxLines(Integer.MAX_VALUE);
        // For example, bold 10-50 on a collapsed string of length 30 becomes 10-30. A start of 35
        // fails the check, so no bold is applied.
        int boldEnd = Math.min(mBoldIndexEnd, mEllipsizeStr.length());
        if (mBoldIndexStart > -1 && boldEnd > -1 && mBoldIndexStart < boldEnd) {
            // Bold indexes count from the full text, so the range is cut at the end of the
            // shortened string.
            dealContent(mEllipsizeStr.toString());
            SpannableString spannableString = new SpannableString(mEllipsizeStr);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), mBoldIndexStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            for (int i = 0; i < dealDataArrayList.size(); i++) {
                DealData d = dealDataArrayList.get(i);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0F5CB2")), d.startIndex, d.endIndex, 0);
                spannableString.setSpan(new MyClickableSpan(mContext, d.userId), d.startIndex, d.endIndex, 0);
            }
            mTvContent.setText(spannableString);
        } else {
            dealContent(mEllipsizeStr.toString());
            SpannableString spannableString = new SpannableString(mEllipsizeStr);
            for (int i = 0; i < dealDataArrayList.size(); i++) {
                DealData d = dealDataArrayList.get(i);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0F5CB2")), d.startIndex, d.endIndex, 0);
                spannableString.setSpan(new MyClickableSpan(mContext, d.userId), d.startIndex, d.endIndex, 0);
            }
            mTvContent.setText(spannableString);
        }

        if (0 != mExpandIconResId) {
            mIconExpand.setImageResource(mExpandIconResId);
        }
        if (mIsExpand) {
            mTvExpand.setVisibility(View.INVISIBLE);
        } else {
            mTvExpand.setVisibility(View.VISIBLE);
            mTvExpand.setText(mExpandMoreStr);
        }
    }

    /**
     * 返回文本行数
     */
    public int getLineCount() {
        // Counts the lines of whatever is displayed now, either the collapsed or the full text, as
        // laid out by the TextView.
        return (mTvContent == null ? 0 : mTvContent.getLineCount());
    }

    /***
     * 设置收起之后行数
     */
    public void setShrinkLines(int shrinkLines) {
        // Only stored. It takes effect when the text is next measured through setContent or the
        // first layout. Unlike the XML value, it isn't raised to at least 1 here.
        mMaxLines = shrinkLines;
    }

    public interface OnExpandStateChangeListener {
        void onExpand();

        void onCollapse();
    }

    public interface OnExpandLongClick {
        void onExpandLongClick(String content);
    }

    /**
     * Sets only the flag, with no redraw. The next measurement uses it to choose expand() or
     * collapse().
     */
    public void setIsExpand(boolean isExpand) {
        mIsExpand = isExpand;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    /**
     * Rounds to the nearest pixel for positive values. For example, 15dp at density 3.0 gives
     * 45.5, truncated to 45.
     */
    private int dp2px(Context context, float dpValue) {

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     *
     * @param spValue 文字SP
     * @return 文字像素
     */
    public int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font scale. For example, 14sp at 3.0 gives 42.5,
        // truncated to 42.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;

        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Index range, end exclusive, that the span loops color and make clickable, plus the id passed
     * to MyClickableSpan.
     */
    private class DealData {
        int startIndex = 0, endIndex = 0;
        String userId = "";
        String nick = "";
    }


    /**
     * Read by expand() when it sets the label's visibility.
     */
    public void setSupportCollapse(boolean supportCollapse) {
        isSupportCollapse = supportCollapse;
    }
}
