// Stand-in for indexablerv's IndexableLayout: a RecyclerView listing header adapters, then the adapter's entities grouped under index letters.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class IndexableLayout extends FrameLayout {
    private static final int TITLE = 1;
    private static final int CONTENT = 2;
    private final RecyclerView recyclerView;
    private final List<SimpleHeaderAdapter> headers = new ArrayList<>();
    private final List<EntityWrapper> grouped = new ArrayList<>();
    private final List<EntityWrapper> rows = new ArrayList<>();
    private IndexableAdapter adapter;
    private int compareMode;

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(new Rows());
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    // 0: entities keep their given order within a letter; otherwise they are sorted by their whole pinyin.
    public void setCompareMode(int mode) {
        compareMode = mode;
    }

    public void setAdapter(IndexableAdapter adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        group();
    }

    // There is no side index bar here, so there is no overlay to place.
    public void setOverlayStyle_Center() {
    }

    // A header added later is shown above the earlier ones.
    public void addHeaderAdapter(SimpleHeaderAdapter header) {
        headers.add(0, header);
        show();
    }

    public void removeHeaderAdapter(SimpleHeaderAdapter header) {
        headers.remove(header);
        show();
    }

    void group() {
        grouped.clear();
        List<EntityWrapper> entities = new ArrayList<>();
        List<IndexableEntity> datas = adapter.datas == null ? Collections.<IndexableEntity>emptyList() : adapter.datas;
        for (int i = 0; i < datas.size(); i++) {
            IndexableEntity entity = datas.get(i);
            String pinyin = pinyin(entity.getFieldIndexBy());
            entity.setFieldPinyinIndexBy(pinyin);
            char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
            String index = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
            entities.add(new EntityWrapper(index, index, entity, i, pinyin));
        }
        Collections.sort(entities, new Comparator<EntityWrapper>() {
            @Override
            public int compare(EntityWrapper a, EntityWrapper b) {
                // "#" sorts after the letters.
                int byIndex = a.index.replace("#", "~").compareTo(b.index.replace("#", "~"));
                return byIndex != 0 || compareMode == 0 ? byIndex : a.pinyin.compareTo(b.pinyin);
            }
        });
        for (EntityWrapper e : entities) {
            if (grouped.isEmpty() || !grouped.get(grouped.size() - 1).index.equals(e.index)) {
                grouped.add(new EntityWrapper(e.index, e.index, null, -1, null));
            }
            grouped.add(e);
        }
        show();
        if (adapter.callback != null) {
            adapter.callback.onFinished(new ArrayList<>(grouped));
        }
    }

    private void show() {
        rows.clear();
        for (SimpleHeaderAdapter header : headers) {
            rows.add(new EntityWrapper(header.index, header.indexTitle, null, -1, null));
            for (Object entity : header.datas) {
                rows.add(new EntityWrapper(header.index, header.indexTitle, entity, -1, null));
            }
        }
        rows.addAll(grouped);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private static String pinyin(String name) {
        StringBuilder pinyin = new StringBuilder();
        for (char c : (name == null ? "" : name).toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            // The first reading, without its tone digit; other characters stay as they are.
            pinyin.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0].replaceAll("[0-9]", ""));
        }
        return pinyin.toString();
    }

    private class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return adapter == null ? 0 : rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).data == null ? TITLE : CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            final RecyclerView.ViewHolder holder = viewType == TITLE
                    ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    EntityWrapper row = rows.get(position);
                    if (viewType == CONTENT && adapter.contentClickListener != null) {
                        adapter.contentClickListener.onItemClick(v, row.originalPosition, position, row.data);
                    } else if (viewType == TITLE && adapter.titleClickListener != null) {
                        adapter.titleClickListener.onItemClick(v, position, row.indexTitle);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EntityWrapper row = rows.get(position);
            if (row.data == null) {
                adapter.onBindTitleViewHolder(holder, row.indexTitle);
            } else {
                adapter.onBindContentViewHolder(holder, (IndexableEntity) row.data);
            }
        }
    }
}
