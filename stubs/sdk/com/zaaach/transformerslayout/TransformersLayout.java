// Stand-in for TransformersLayout (com.zaaach.transformerslayout): a horizontally scrolling grid
// of `lines` rows with `spanCount` items across the width, and under it a scroll bar (shown only
// when the items do not fit). In paging mode a scroll settles on whole pages.
package com.zaaach.transformerslayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaaach.transformerslayout.holder.Holder;
import com.zaaach.transformerslayout.holder.TransformersHolderCreator;
import com.zaaach.transformerslayout.listener.OnTransformersItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TransformersLayout<T> extends LinearLayout {
    private final RecyclerView recyclerView;
    private final ScrollBar scrollBar;
    private TransformersOptions options = new TransformersOptions.Builder().build();
    private OnTransformersItemClickListener itemClickListener;

    public TransformersLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollBar = new ScrollBar(context);
        addView(scrollBar);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scrollBar.invalidate();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                int page = rv.getWidth();
                if (options.pagingMode && newState == RecyclerView.SCROLL_STATE_IDLE && page > 0) {
                    int offset = rv.computeHorizontalScrollOffset();
                    int target = Math.round(offset / (float) page) * page;
                    if (target != offset) {
                        rv.smoothScrollBy(target - offset, 0);
                    }
                }
            }
        });
    }

    public TransformersLayout<T> apply(TransformersOptions options) {
        this.options = options;
        LayoutParams lp = new LayoutParams(options.scrollBarWidth, options.scrollBarHeight);
        lp.topMargin = options.scrollBarTopMargin;
        lp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        scrollBar.setLayoutParams(lp);
        return this;
    }

    public TransformersLayout<T> addOnTransformersItemClickListener(OnTransformersItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public void load(List<T> data, TransformersHolderCreator<T> creator) {
        List<T> items = data == null ? new ArrayList<>() : data;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, options.lines),
                GridLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // each item gets 1/spanCount of the width, set as the grid takes the item in
                int width = (getWidth() - getPaddingLeft() - getPaddingRight()) / Math.max(1, options.spanCount);
                if (width > 0) {
                    lp.width = width;
                }
                return super.checkLayoutParams(lp);
            }
        });
        recyclerView.setAdapter(new RecyclerView.Adapter<Holder<T>>() {
            @Override
            public Holder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
                return creator.createHolder(view);
            }

            @Override
            public void onBindViewHolder(Holder<T> holder, int position) {
                holder.onBind(getContext(), items, items.get(position), position);
                holder.itemView.setOnClickListener(v -> {
                    int at = holder.getAdapterPosition();
                    if (itemClickListener != null && at != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(at);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        scrollBar.setVisibility(items.size() > options.lines * options.spanCount ? VISIBLE : GONE);
    }

    /** The track and a thumb whose length and place follow the grid's horizontal scroll. */
    private class ScrollBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        ScrollBar(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = options.scrollBarRadius;
            rect.set(0, 0, getWidth(), getHeight());
            paint.setColor(options.scrollBarTrackColor);
            canvas.drawRoundRect(rect, r, r, paint);
            int range = recyclerView.computeHorizontalScrollRange();
            if (range <= 0) {
                return;
            }
            float extent = recyclerView.computeHorizontalScrollExtent() / (float) range;
            float offset = recyclerView.computeHorizontalScrollOffset() / (float) range;
            rect.set(offset * getWidth(), 0, (offset + extent) * getWidth(), getHeight());
            paint.setColor(options.scrollBarThumbColor);
            canvas.drawRoundRect(rect, r, r, paint);
        }
    }
}
