/*
 * Shows a list of Bluetooth devices and marks the one the app's BLE connection currently points
 * to. updateData replaces the whole list and redraws every row. Each holder reads the connection
 * state from App when it binds, so a row's marker shows the state at its last bind. Row clicks
 * pass the row position to a listener that must be set before rows are created.
 */
package com.peldevia.lightsheep.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.inter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.StrokeHolder> {
    /**
     * Owned copy of the devices; updateData empties and refills it instead of keeping the caller's
     * list, and a null argument throws only after the clear.
     */
    private List<BluetoothDevice> dataEntityList = new ArrayList<>();
    private Context context;
    private OnItemClickListener onItemClickListener;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public StrokeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout's root params, which is why the holder sets
        // full-width, wrap-height params itself.
        View view = View.inflate(context, R.layout.item_list_device, null);
        // The listener is captured here, so rows created before setOnItemClickListener keep a null
        // listener and ignore clicks.
        return new StrokeHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(StrokeHolder holder, int position) {
        BluetoothDevice resultEntity = dataEntityList.get(position);
        holder.setData(resultEntity);
    }

    public void updateData(List<BluetoothDevice> bluetoothDeviceList) {
        dataEntityList.clear();
        dataEntityList.addAll(bluetoothDeviceList);
        notifyDataSetChanged();
    }

    class StrokeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvConnect, tvName;
        OnItemClickListener onItemClick;

        public StrokeHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            tvConnect = itemView.findViewById(R.id.tv_connect);
            tvName = itemView.findViewById(R.id.tv_name);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT));
            onItemClick = onItemClickListener;
            itemView.setOnClickListener(this);
        }

        public void setData(BluetoothDevice resultEntity) {
            // The address comparison only runs while connected; otherwise every row hides the
            // marker. Addresses are compared rather than device objects, so a matching device from
            // a fresh scan still gets marked.
            if (App.getInstance().getIBLE().getConnectStatus()) {
                if(resultEntity.getAddress().equals(App.getInstance().getIBLE().getConnectBluetooth().getAddress())){
                    tvConnect.setVisibility(View.VISIBLE);
                    tvConnect.setTextColor(Color.parseColor("#81de08"));
                }else {
                    tvConnect.setVisibility(View.INVISIBLE);
                    tvConnect.setTextColor(Color.GRAY);
                }
            } else {
                tvConnect.setVisibility(View.INVISIBLE);
                tvConnect.setTextColor(Color.GRAY);
            }
            tvName.setText(resultEntity.getName());
        }

        @Override
        public void onClick(View v) {
            if (onItemClick != null){
                onItemClick.onItemClick(v,getPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataEntityList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
