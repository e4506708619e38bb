// Stand-in for AndroidX RecyclerView: a platform ListView whose rows come from a RecyclerView.Adapter
// (views created once per recycled row, kept with their ViewHolder, rebound on scroll and on notify).
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ListView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int VERTICAL = 1;

    public abstract static class Adapter {
        private RecyclerView view;

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public void notifyDataSetChanged() {
            if (view != null) view.rows.notifyDataSetChanged();
        }

        public void notifyItemChanged(int position) {
            // Rebinds the visible row at once; AndroidX schedules the rebind for the next layout
            // pass.
            View row = view == null ? null : view.getChildAt(position - view.getFirstVisiblePosition());
            if (row != null) view.bind((ViewHolder) row.getTag(), position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getAdapterPosition() {
            return position;
        }

        public int getLayoutPosition() {
            return position;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    private Adapter adapter;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    ItemTouchHelper touchHelper;

    private final BaseAdapter rows = new BaseAdapter() {
        public int getCount() {
            return adapter.getItemCount();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View row, ViewGroup parent) {
            // viewType is always 0 here; AndroidX passes the adapter's getItemViewType result.
            ViewHolder h = row == null ? adapter.onCreateViewHolder(RecyclerView.this, 0) : (ViewHolder) row.getTag();
            h.itemView.setTag(h);
            bind(h, position);
            return h.itemView;
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView v, int state) {
                for (OnScrollListener l : scrollListeners) l.onScrollStateChanged(RecyclerView.this, state);
            }

            public void onScroll(AbsListView v, int first, int count, int total) {
            }
        });
    }

    private void bind(ViewHolder h, int position) {
        h.position = position;
        h.itemView.setTranslationX(0);
        adapter.onBindViewHolder(h, position);
    }

    public void setAdapter(Adapter a) {
        adapter = a;
        a.view = this;
        super.setAdapter(rows);
    }

    /**
     * The argument is ignored in this stub, unlike AndroidX, which lays rows out through it.
     */
    public void setLayoutManager(LinearLayoutManager layout) {
    }

    public void setItemAnimator(DefaultItemAnimator animator) {
    }

    public void addOnScrollListener(OnScrollListener l) {
        scrollListeners.add(l);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return touchHelper != null && touchHelper.onTouch(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return touchHelper != null && touchHelper.onTouch(e) || super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (touchHelper != null) touchHelper.draw(canvas);
        super.dispatchDraw(canvas);
    }
}
