/*
 * Wraps a four-column RecyclerView grid and an empty-state text in one frame, showing one or the
 * other, and passes item taps and long presses to listeners. Listeners are kept on the view and
 * copied into the adapter. The adapter hands them to each holder as that holder is created, and
 * the holder then reports its adapter position. Because the copy into a holder happens only at
 * creation, a listener set later reaches only holders created after that; existing holders keep
 * the one they were given.
 */
package com.fensatro.hdclass.student.ui.notebook;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fensatro.hdclass.student.R;

public class NoteGridView extends FrameLayout {

    private TextView emptyText;  // 列表为空时显示
    private RecyclerView recyclerView;   // 显示列表
    /**
     * Kept so that listeners set after the adapter can still be forwarded to it.
     */
    private BaseGridAdapter adapter;
    /**
     * Stored so that an adapter supplied later picks up listeners set before it.
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public NoteGridView(Context context) {
        this(context, null);
    }

    public NoteGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NoteGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUp();
    }

    public void setUp() {
        // Inflates the layout into this frame, so both child views are found on this view.
        inflate(getContext(), R.layout.grid_note, this);
        emptyText = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.rv_content);
        RecyclerView.LayoutManager lm = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(lm);
        recyclerView.setNestedScrollingEnabled(true);
        // At construction no adapter is set yet, so this branch only applies if setUp runs again
        // after an adapter was supplied.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void showRecycler() {
        // The two states are exclusive: each method hides one child and shows the other.
        emptyText.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    public void showEmptyText() {
        emptyText.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setEmptyTextViewText(String text) {
        emptyText.setText(text);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        if (adapter != null) {
            adapter.setClickListener(listener);
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        if (adapter != null) {
            adapter.setLongClickListener(listener);
        }
    }

    public void setRecyclerViewAdapter(BaseGridAdapter adapter) {
        // The adapter must not be null, since its setters are called directly. Stored listeners
        // are copied before the adapter is attached, so holders get them whichever of this method
        // and the listener setters runs first.
        this.adapter = adapter;
        this.adapter.setClickListener(itemClickListener);
        this.adapter.setLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(adapter);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public static abstract class ClickableViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;

        public ClickableViewHolder(View itemView) {
            super(itemView);
            // The holder registers itself on the item view, so every tap and long press goes
            // through onClick and onLongClick below.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(OnItemClickListener listener) {
            clickListener = listener;
        }

        public void setLongClickListener(OnItemLongClickListener listener) {
            longClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
                // removed; the value is passed to the listener as it is.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returns true even when there is no listener, so the long press always counts as
            // handled.
            return true;
        }
    }

    public static abstract class BaseGridAdapter<VH extends ClickableViewHolder>
            extends RecyclerView.Adapter {
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder comes from createHolder, which is why the cast to VH in
            // onBindViewHolder holds.
            return createHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindItem((VH) holder, position);
        }

        public void setClickListener(OnItemClickListener listener) {
            clickListener = listener;
        }

        public void setLongClickListener(OnItemLongClickListener listener) {
            longClickListener = listener;
        }

        public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

        // Creates the holder and hands it the current item listeners
        public VH createHolder(ViewGroup parent, int viewType) {
            VH holder = createItemViewHolder(parent, viewType);
            holder.setClickListener(clickListener);
            holder.setLongClickListener(longClickListener);
            return holder;
        }

        public void onBindItem(VH holder, int position) {
            bindItem(holder, position);
        }

        public abstract void bindItem(VH holder, int position);
    }
}
