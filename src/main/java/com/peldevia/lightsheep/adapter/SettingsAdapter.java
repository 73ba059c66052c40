/*
 * Shows a fixed menu of six settings rows, each an icon and a title taken from parallel arrays at
 * the same index. Rows hold no state beyond the arrays. A click only reports the row position to
 * the listener, which decides what each entry does.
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

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.StrokeHolder> {
    /**
     * icons and titles must keep the same length and order. The row count comes from icons, so a
     * shorter titles array throws on bind.
     */
    private int[] icons = new int[]{R.mipmap.add_device, R.mipmap.store_pressed, R.mipmap.info, R.mipmap.mine_pressed, R.mipmap.mine_pressed,R.mipmap.innter};
    /**
     * Index order here is what the click listener sees, so inserting or reordering entries shifts
     * the meaning of every later position.
     */
    private String[] titles = new String[]{"Add Device", "Update Software", "info", "Time Setting", "Alarm sound Setting", " Instruction manual"};
    private OnItemClickListener onItemClickListener;

    @Override
    public StrokeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the inflated row has no layout params, so the holder gives it full
        // width and a height from ConvertUtils.dp2px with 50.
        View view = View.inflate(parent.getContext(), R.layout.item_settings, null);
        return new StrokeHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(StrokeHolder holder, int position) {
        int res = icons[position];
        String title = titles[position];
        holder.setData(res, title);
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    class StrokeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle;
        ImageView ivIcon;
        OnItemClickListener onItemClick;

        public StrokeHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(itemView.getContext(),50)));
            onItemClick = onItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClick != null){
                // The position is an index into icons and titles, e.g. 0 is "Add Device" and 3 is
                // "Time Setting".
                onItemClick.onItemClick(v,getPosition());
            }
        }

        public void setData(int res, String title) {
            // Icon and title are both reset on every bind, so a recycled holder never keeps the
            // previous row's content.
            ivIcon.setImageResource(res);
            tvTitle.setText(title);
        }
    }

    /**
     * A listener set here does not reach holders already created, since each holder keeps its own
     * reference; set it before the list first lays out.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
