/*
 * Controls sound playback on the device reached through App.getInstance().getIBLE() and shows the
 * elapsed play time. Taps on the list or the transport buttons change the track, play state and
 * loop mode. updateMusic sends these as an 8-byte packet and saves them to preferences, and
 * onViewCreated restores the screen from those preferences. A background thread posts a tick each
 * second while isPlay is set, and the main-thread handler turns the ticks into an mm:ss label. A
 * broadcast receiver applies state carried by MUSIC broadcasts, and becoming visible sends a read
 * request.
 */
package com.peldevia.lightsheep.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peldevia.lightsheep.App;
import com.peldevia.lightsheep.R;
import com.peldevia.lightsheep.adapter.MusicAdapter;
import com.peldevia.lightsheep.config.Config;
import com.peldevia.lightsheep.inter.OnItemClickListener;
import com.peldevia.lightsheep.utils.HexStringUtils;
import com.peldevia.lightsheep.utils.UtilSharedPreference;

public class SoothingSoundsFragment extends Fragment implements OnItemClickListener, Runnable, SeekBar.OnSeekBarChangeListener {
    /**
     * volatile because the counting thread reads it while the main thread writes it.
     */
    private volatile boolean isPlay = false; //是否播放
    /**
     * Seconds since the last reset; only the handler and the main-thread track changes touch it.
     */
    private int time = 0; //时间计数
    /**
     * Track index; the last and next buttons keep it in 0 to 5 by wrapping.
     */
    private int music = 0; //选中了哪一首音乐
    /**
     * The default 6 holds only until onViewCreated loads the saved volume.
     */
    private int vol = 6;
    /**
     * 1 shows the list-loop icon and 0 the single-loop icon; any other restored value shows list
     * loop, and the loop button then sets it to 1.
     */
    private int isLoop = 1; //是否顺序播放
    /**
     * The counting thread of the current view. Cleared in onDestroyView, which ends its loop.
     */
    private volatile Thread countThread;
    
    @BindView(R.id.recy_view)
    RecyclerView recyView;
    @BindView(R.id.iv_loop)
    ImageView ivLoop;
    @BindView(R.id.iv_last)
    ImageView ivLast;
    @BindView(R.id.iv_pause)
    ImageView ivPause;
    @BindView(R.id.iv_next)
    ImageView ivNext;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    
    private MusicAdapter musicAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_music, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates musicAdapter, which must exist before musicAdapter.setPosition further down.
        initRecyclerView();
        //计数线程
        countThread = new Thread(this);
        countThread.start();
        //注册广播
        getActivity().registerReceiver(broadcastReceiver, Config.initFilter());
        //SeekBar滚动监听
        seekBar.setOnSeekBarChangeListener(this);
        //是否顺序播放
        isLoop = UtilSharedPreference.getIntValue(getContext(), "isLoop");
        if (isLoop == 0){ //单曲循环
            ivLoop.setImageResource(R.mipmap.single_loop);
        }else {
            ivLoop.setImageResource(R.mipmap.list_loop);
        }
        // A restored true flag also lets the new counting thread start ticking at once.
        isPlay = UtilSharedPreference.getBooleanValue(getContext(), "isPlay");
        if (isPlay){
            ivPause.setImageResource(R.mipmap.playing);
        }else {
            ivPause.setImageResource(R.mipmap.pause);
        }
        //选择了那首音乐
        music = UtilSharedPreference.getIntValue(getContext(), "music");
        musicAdapter.setPosition(music);
        //音乐音量进度条
        vol = UtilSharedPreference.getIntValue(getContext(), "vol");
        // setProgress does not call onStopTrackingTouch, so restoring the volume sends nothing.
        seekBar.setProgress(vol);
    }
    
    private void initRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyView.setLayoutManager(linearLayoutManager);
        recyView.setHasFixedSize(false);
        recyView.setItemAnimator(new DefaultItemAnimator());
        musicAdapter = new MusicAdapter();
        recyView.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With isPlay false, the counting thread stops posting ticks. With countThread cleared,
        // its loop ends after the current sleep; onViewCreated starts a new one.
        isPlay = false;
        countThread = null;
        // The receiver is kept, so a recreated view registers it again in onViewCreated.
        if(broadcastReceiver != null){
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0, posted by run, is handled; other codes are ignored.
            switch (msg.what){
                case 0:
                    // Counted here, on the main thread that also resets time, so no reset is lost.
                    time++;
                    int min = time / 60;
                    int s = time % 60;
                    // Pads each part to two digits, so time 75 gives min 1 and s 15, shown as
                    // "01:15"; from 100 minutes on, the minutes show three digits.
                    tvTime.setText((min > 9?min:"0"+min) + ":" + (s > 9?s:"0"+s));
                    break;
            }
        }
    };

    @Override
    public void onItemClick(Object item, int position) {
        // Picking a track restarts the count, starts playing, and then sends and saves the state;
        // unlike the buttons, this runs whether or not the device is connected.
        musicAdapter.setPosition(position);
        music = position;
        time = 0;
        isPlay = true;
        ivPause.setImageResource(R.mipmap.playing);
        updateMusic();
    }

    @OnClick({R.id.iv_loop, R.id.iv_last, R.id.iv_pause, R.id.iv_next, R.id.seek_bar})
    public void onClick(View view){
        // While the device is not connected, every button tap is ignored and the screen stays
        // unchanged.
        if (App.getInstance().getIBLE().getConnectStatus()) {
            switch (view.getId()){
                case R.id.iv_loop: //循环
                    if (isLoop == 1){
                        isLoop = 0;
                        ivLoop.setImageResource(R.mipmap.single_loop);
                    }else {
                        isLoop = 1;
                        ivLoop.setImageResource(R.mipmap.list_loop);
                    }
                    // Only the loop mode changes, but the whole state is sent again.
                    updateMusic();
                    break;
                case R.id.iv_last: //上一首
                    time = 0;
                    isPlay = true;
                    ivPause.setImageResource(R.mipmap.playing);
                    // Wraps from the first track to index 5: music 0 becomes 5, and music 3
                    // becomes 2.
                    if (music > 0){
                        music--;
                    }else {
                        music = 5;
                    }
                    musicAdapter.setPosition(music);
                    updateMusic();
                    break;
                case R.id.iv_pause: //暂停，播放
                    // Toggling does not reset time, so the count resumes where it paused.
                    if (!isPlay){
                        isPlay = true;
                        ivPause.setImageResource(R.mipmap.playing);
                    }else {
                        isPlay = false;
                        ivPause.setImageResource(R.mipmap.pause);
                    }
                    updateMusic();
                    break;
                case R.id.iv_next: //下一首
                    time = 0;
                    isPlay = true;
                    ivPause.setImageResource(R.mipmap.playing);
                    // Wraps after index 5 back to 0.
                    if (music < 5){
                        music++;
                    }else {
                        music = 0;
                    }
                    musicAdapter.setPosition(music);
                    updateMusic();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ticks once per second while isPlay is set, until its view is destroyed. Exceptions,
     * interrupts included, are printed and the loop goes on.
     */
    @Override
    public void run() {
        // Checks the field rather than a flag, so a thread from an earlier view exits once
        // countThread is null or points to a newer thread.
        while (countThread == Thread.currentThread()){
            try {
                Thread.sleep(1000);
                if (isPlay){
                    // Only posts a message; time itself changes on the handler's thread.
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Config.DISCONNECT)){ //蓝牙连接断开
                // A disconnect stops the count but sends and saves nothing.
                isPlay = false;
                ivPause.setImageResource(R.mipmap.pause);
            }else if (action.equals(Config.MUSIC)){ //更新设置参数
                String musicString = intent.getStringExtra("music");
                if (musicString == null){
                    return;
                }
                // Bytes 2 to 5 are read in the same positions updateMusic writes them, so at least
                // six bytes are required.
                byte[] bytes = HexStringUtils.hexString2Bytes(musicString);
                if (bytes == null || bytes.length < 6){
                    return;
                }
                // Java bytes are signed, so a byte value above 127 comes out negative here.
                music = bytes[2];
                vol = bytes[3];
                isPlay = bytes[4] != 0;
                musicAdapter.setPosition(music);
                // State from the broadcast resets the count and is shown but not saved; the next
                // updateMusic saves it.
                time = 0;
                if (isPlay){
                    ivPause.setImageResource(R.mipmap.playing);
                }else {
                    ivPause.setImageResource(R.mipmap.pause);
                }
                isLoop = bytes[5];
                // Here only 1 selects the list-loop icon, whereas onViewCreated picks list loop
                // for anything but 0.
                ivLoop.setImageResource((isLoop == 1?R.mipmap.list_loop:R.mipmap.single_loop));
                seekBar.setProgress(vol);
            }
        }
    };

    /**
     * 发送音乐信息
     */
    private void updateMusic(){
        // Bytes 0 and 1 are fixed, bytes 2 to 5 carry track, volume, play flag (1 or 0) and loop
        // mode, and bytes 6 and 7 are zero. The packet is written before the preferences are
        // saved.
        byte[] sendData = new byte[8];
        sendData[0] = 0x04;
        sendData[1] = 4;
        sendData[2] = (byte) music;
        sendData[3] = (byte) vol;
        sendData[4] = (byte) (isPlay?1:0);
        sendData[5] = (byte) isLoop;
        sendData[6] = 0;
        sendData[7] = 0;
        App.getInstance().getIBLE().writeData(sendData);
        // onViewCreated restores the screen from these four values.
        UtilSharedPreference.saveInt(getContext(), "music", music);
        UtilSharedPreference.saveInt(getContext(), "vol", vol);
        UtilSharedPreference.saveBoolean(getContext(), "isPlay", isPlay);
        UtilSharedPreference.saveInt(getContext(), "isLoop", isLoop);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Volume is sent only when the drag ends, not on each progress change.
        vol = seekBar.getProgress();
        updateVol();
    }

    private void updateVol(){
        // Sends only the volume, with a byte 1 different from updateMusic's packet; vol is not
        // saved here, so the stored volume changes only on the next updateMusic.
        byte[] sendData = new byte[8];
        sendData[0] = 4;
        sendData[1] = 2;
        sendData[2] = 0;
        sendData[3] = (byte) vol;
        sendData[4] = 0;
        sendData[5] = 0;
        sendData[6] = 0;
        sendData[7] = 0;
        App.getInstance().getIBLE().writeData(sendData);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, it asks the device for its state.
        if (isVisibleToUser){
            readMusic();
        }
    }
    
    private void readMusic(){
        byte[] sendData = new byte[8];
        sendData[0] = 4;
        // An 8-byte request with only the first byte set, the same first byte as both write
        // packets.
        App.getInstance().getIBLE().readData(sendData);
    }
}
