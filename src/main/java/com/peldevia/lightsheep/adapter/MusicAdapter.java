/*
 * Lists six fixed sound titles and shows an icon only on the row whose position equals the
 * selected index held by the adapter. setPosition changes that index and rebinds every row. Clicks
 * pass the row position to a listener captured when each holder is created.
 */
package com.peldevia.lightsheep.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.inter.OnItemClickListener;
import com.peldevia.lightsheep.utils.ConvertUtils;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.StrokeHolder> {
    private String[] titles = {"White noise", "Campfire", "Ocean waves", "Rain", "Rainforest","Tranquil"};
    private OnItemClickListener onItemClickListener;
    /**
     * Selected row index, 0 by default so the first title starts marked; a value outside 0 to 5
     * leaves every icon hidden.
     */
    private int position = 0;

    @Override
    public StrokeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_music, null);
        return new StrokeHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(StrokeHolder holder, int position) {
        String title = titles[position];
        holder.setData(title);
    }

    class StrokeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle;
        ImageView ivIcon;
        OnItemClickListener onItemClick;

        public StrokeHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title_music);
            ivIcon = itemView.findViewById(R.id.iv_icon_music);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(itemView.getContext(), 50)));
            onItemClick = onItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClick != null) {
                onItemClick.onItemClick(v, getPosition());
            }
        }

        public void setData(String title) {
            tvTitle.setText(title);
            // Here position is the adapter's selected-index field, not a bind parameter; e.g.
            // after setPosition(2) only "Ocean waves" shows its icon.
            ivIcon.setVisibility(getPosition() == position ? View.VISIBLE :  View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setPosition(int position){
        this.position = position;
        // A full refresh is needed because both the old and the new selected rows must be rebound
        // to move the icon.
        notifyDataSetChanged();
    }
}
