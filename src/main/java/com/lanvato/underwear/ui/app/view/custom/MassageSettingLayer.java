/*
 * Builds a sliding control panel with mode, music and custom-instruct buttons, plus a horizontal
 * strip of voice-message bubbles. User actions are reported to the MassageLayerCallback set by the
 * host. Each bubble made by addMessageToView is stored in viewCacheMap under its message id, and
 * later progress, download and playback updates find it again by that id. Playback runs playAudio,
 * then startMediaPlayer, and stopAudio resets the bubble animation and releases the one shared
 * MediaPlayer. A main-looper Handler runs the delayed scroll to the end of the strip and the
 * headphone-tip timer.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvato.core.infrastructure.device.monitor.ProximityMonitor;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.chat.ChatLogic;
import com.lanvato.underwear.logic.chat.ChatLogicUtils;
import com.lanvato.underwear.model.bluetooth.DBCustomInstruct;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MassageSettingLayer extends RelativeLayout {
    private static final String TAG = MassageSettingLayer.class.getSimpleName();
    //耳机提示自动关闭的延时
    private static final int DURATION_OF_HEADPHONE_TIP_CLOSE = 2000;
    //计时器消息
    private static final int MSG_CLOSE_HEADPHONE_TIP = 1;
    /**
     * Handler message id for the delayed scroll to the end of the message strip, queued by
     * scrollToBottom and handled in internalHandler.
     */
    private static final int MSG_SCROLL_TO_BOTTOM = 2;

    private ImageView image_arrow;
    private LinearLayout view_message_list;
    private ImageView image_delete_custom1;
    private HorizontalScrollView scroll_message_list;
    private Button button_touch1;
    private Button button_touch2;
    private Button button_touch3;
    private Button button_touch4;
    private Button button_touch_custom1;
    private Button button_touch_custom2;
    private Button button_touch_custom3;
    private Button button_music1;
    private Button button_music2;
    private Button button_music3;
    private Button button_music4;
    private Button button_speak;
    private View view_arrow;
    private View view_speak;
    private TextView text_delete;
    private View view_custom1;
    private MassageLayerCallback listener;
    /**
     * Whether the layer is currently shown. The arrow click flips it through changeUpDownArrow,
     * then passes the new value to the listener.
     */
    private boolean layerVisibily = false;
    /**
     * Copy of the last non-empty list given to refreshCustomUI. The touch3 and delete-icon
     * handlers read only index 0, so they need at least one entry here.
     */
    private List<DBCustomInstruct> customList = new ArrayList<>();

    //正在播放语音的消息view
    private ViewHolderOfAudio playingAudioViewHolder = null;
    /**
     * The single player instance. startMediaPlayer creates it, and stopMediaPlayer, or a failed
     * start, releases it and sets it to null; null means nothing is loaded.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Maps message id to its bubble view. A second message with the same id replaces the mapping,
     * so lookups then reach only the newest bubble.
     */
    private HashMap<String, View> viewCacheMap = new HashMap<>();
    /**
     * Read once at construction from the app singleton. It is used only to find the file path of a
     * message that is still sending.
     */
    private ChatLogic chatLogic = App.getInstance().getLogicManager().getChatLogic();

    private AudioManager audioManager;
    /**
     * Edit mode for the custom slot, toggled by text_delete. While true the delete icon is shown
     * and the label reads cancel.
     */
    private boolean isEditCustom = false;

    //监听感应距离
    private ProximityMonitor proximityMonitor;

    //距离感应回调，近距离切换到听筒，远距离切换到扬声器
    private ProximityMonitor.ProximityCallback proximityCallback = new ProximityMonitor.ProximityCallback() {
        @Override
        public void onProximityEvent(float distance) {
            // Only reacts while audio is actually playing. A reading from 0.0 to 0.5 counts as
            // near and routes to the earpiece, for example 0.0 goes to the earpiece and 5.0 goes
            // to the speaker.
            if(isMediaPlayerPlaying()){
                if(distance <= 0.5 && distance >= 0.0){
                    Logger.i(TAG, "近距离要开听筒");
                    switchToHeadphone(true);
                }else{
                    Logger.i(TAG, "远距离要开扬声器");
                    switchToHeadphone(false);
                }
            }
        }
    };

    /**
     * Every callback site checks for null, so passing null simply turns off notifications.
     */
    public void setLayerListener(MassageLayerCallback listener) {
        this.listener = listener;
    }

    /**
     * Valid only after construction, because initUI assigns button_speak. The host supplies the
     * press handling for the speak button.
     */
    public void setOnSpeakButtonTouchListener(OnTouchListener onTouchListener) {
        button_speak.setOnTouchListener(onTouchListener);
    }

    public MassageSettingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    public MassageSettingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private Activity context;

    /**
     * This is the only constructor that stores the Activity in the context field, which
     * createAudioItemView and the delete and add click handlers read.
     */
    public MassageSettingLayer(Activity context) {
        super(context);
        this.context = context;
        initUI(context);
    }


    /**
     * Inflates view_interaction_layer into this layout and binds views and listeners. Every public
     * method relies on the fields set here.
     */
    private void initUI(Context context) {
        inflate(context, R.layout.view_interaction_layer, this);
        image_arrow = (ImageView) this.findViewById(R.id.image_arrow);
        view_message_list = (LinearLayout) findViewById(R.id.view_message_list);
        text_delete = (TextView) findViewById(R.id.text_delete);

        button_music1 = (Button) findViewById(R.id.button_music1);
        button_music2 = (Button) findViewById(R.id.button_music2);
        button_music3 = (Button) findViewById(R.id.button_music3);
        button_music4 = (Button) findViewById(R.id.button_music4);

        button_touch1 = (Button) findViewById(R.id.button_touch1);
        button_touch2 = (Button) findViewById(R.id.button_touch2);
        button_touch3 = (Button) findViewById(R.id.button_touch3);
        button_touch4 = (Button) findViewById(R.id.button_touch4);
        button_touch_custom1 = (Button) findViewById(R.id.button_touch_custom1);
        button_touch_custom2 = (Button) findViewById(R.id.button_touch_custom2);
        button_touch_custom3 = (Button) findViewById(R.id.button_touch_custom3);

        view_speak = findViewById(R.id.view_speak);


        // The touch and music buttons share one listener that dispatches on the view id.
        button_touch1.setOnClickListener(onClickListener);
        button_touch2.setOnClickListener(onClickListener);
        button_touch3.setOnClickListener(onClickListener);
        button_touch4.setOnClickListener(onClickListener);

        button_music1.setOnClickListener(onClickListener);
        button_music2.setOnClickListener(onClickListener);
        button_music3.setOnClickListener(onClickListener);
        button_music4.setOnClickListener(onClickListener);


        view_arrow = findViewById(R.id.view_arrow);
        view_arrow.setOnClickListener(onClickListener);
        findViewById(R.id.button_add).setOnClickListener(onClickListener);
        button_speak = (Button) findViewById(R.id.button_speak);
        text_delete.setOnClickListener(onClickListener);
         view_custom1 =  findViewById(R.id.view_custom1);
        image_delete_custom1 = (ImageView)findViewById(R.id.image_delete_custom1);
        image_delete_custom1.setOnClickListener(onClickListener);

        scroll_message_list = (HorizontalScrollView) findViewById(R.id.scroll_message_list);
        // The audio and proximity services come from the context passed to the constructor, not
        // from the context field.
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        proximityMonitor = new ProximityMonitor(context);

        scroll_message_list.performClick();
    }

    /**
     * While disabled, arrow clicks never reach onClickListener, so the layer state cannot be
     * toggled.
     */
    public void setViewArrorEnabled(boolean enabled){
        view_arrow.setEnabled(enabled);
    }

    public void setAudioModuleVisibily(boolean visilibily){
        if(visilibily){
            view_speak.setVisibility(View.VISIBLE);
        }else{
            view_speak.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新自定义UI状态
     */
    public void refreshCustomUI(List<DBCustomInstruct> list) {
        // Null hides the controls but keeps customList as it was. Empty clears the list and leaves
        // view_custom1 INVISIBLE so its space stays. Non-empty copies the list, shows the slot and
        // hides the delete icon.
        if(list == null){
            text_delete.setVisibility(View.GONE);
            view_custom1.setVisibility(View.GONE);
        }else if(list.isEmpty()){
            customList.clear();
            text_delete.setVisibility(View.GONE);
            view_custom1.setVisibility(View.INVISIBLE);
        }else{
            customList.clear();
            customList.addAll(list);

            text_delete.setVisibility(View.VISIBLE);
            view_custom1.setVisibility(View.VISIBLE);
            image_delete_custom1.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the state and swaps the arrow: the down drawable while the layer is visible, the up
     * drawable while it is hidden.
     */
    public void changeUpDownArrow(boolean visibiley){
        layerVisibily = visibiley;
        if(visibiley){
            image_arrow.setImageResource(R.drawable.down_setting_arrow);
        }else{
            image_arrow.setImageResource(R.drawable.up_setting_arrow);
        }
    }

    /**
     * 添加消息到聊天记录框
     * @param message
     */
    public void addMessageToView(ChatMessage message, boolean scrollToBottom) {
        // A null message is ignored completely, including the scroll.
        if(message != null){
            View view = this.createAudioItemView(message);

            if(view != null){
                // Layout params take raw pixels, so each bubble gets 10 px on each side whatever
                // the screen density.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 10;
                layoutParams.rightMargin = 10;
                view.setLayoutParams(layoutParams);
                view_message_list.addView(view);
                view_message_list.invalidate();

                // The message is stored on the view so the update methods can later read it back
                // and compare its id with the requested one.
                view.setTag(R.id.tag_message,message);
                viewCacheMap.put(message.getId(), view);
            }

            // Scrolls even when no view was created, because the request depends only on the flag.
            if(scrollToBottom){
                scrollToBottom();
            }
        }
    }

    /**
     * 滚动到最下方
     */
    public void scrollToBottom(){
        // The 150 ms delay gives the pending layout pass time to run, so getMeasuredWidth includes
        // the new bubble. Repeated calls each queue their own scroll.
        internalHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_BOTTOM, 150);
    }

    /**
     * Inflates one bubble and keeps its views in a holder under tag_view_holder. Outgoing bubbles
     * are gray and show the spinner while sending. Incoming bubbles are green, show the point
     * until the media is downloaded, and show the spinner while downloading.
     */
    private View createAudioItemView(final ChatMessage message){
        View view = View.inflate(context,R.layout.view_massage_audio_item,null);
        ViewHolderOfAudio viewHolder = new ViewHolderOfAudio();
        viewHolder.image_background = (ImageView)view.findViewById(R.id.image_background);
        viewHolder.image_voice = (ImageView)view.findViewById(R.id.image_voice);
        viewHolder.image_point = (ImageView)view.findViewById(R.id.image_point);
        viewHolder.text_time = (TextView)view.findViewById(R.id.text_time);
        viewHolder.audioProgressBar = (ProgressBar)view.findViewById(R.id.audio_progressbar);
        view.setTag(R.id.tag_view_holder,viewHolder);
        viewHolder.image_background.setImageDrawable(null);

        if(message.isFromMe()){
            viewHolder.image_background.setImageResource(R.drawable.bubble_gray);

            //发送中
            if(message.getStatus() == ChatMessage.STATUS_TRANSTION_SENDING){
                viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
            }else{
                viewHolder.audioProgressBar.setVisibility(View.GONE);
            }
        }else{
            viewHolder.image_background.setImageResource(R.drawable.bubble_green);
            if(message.isMediaDownloaded()){
                viewHolder.image_point.setVisibility(View.GONE);
            }else{
                viewHolder.image_point.setVisibility(View.VISIBLE);
            }

            //接收中
            if(message.getStatus() == ChatMessage.STATUS_DISPLAY_DOWNLOADING){
                viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
            }else{
                viewHolder.audioProgressBar.setVisibility(View.GONE);
            }
        }

        // Shows the duration with a seconds mark, for example 12 becomes 12".
        viewHolder.text_time.setText(String.format("%s\"",message.getMediaDurationSeconds()));
        // A tap is only forwarded to the listener; the host decides whether to call playAudio.
        viewHolder.image_background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onMessageClick(message);
                }
            }
        });

        // Assumes image_voice holds an AnimationDrawable. Resetting it to frame 0 makes the new
        // bubble start in its idle frame.
        AnimationDrawable drawable = (AnimationDrawable)viewHolder.image_voice.getDrawable();
        if(drawable != null){
            drawable.stop();
            drawable.selectDrawable(0);
            drawable.invalidateSelf();
        }
        return view;
    }

    public void playAudio(final ChatMessage message){
        //语音消息
        if(message != null && message.getType() == ChatMessage.TYPE_AUDIO){
            // Stops any current playback first, which also resets the previous bubble's animation,
            // so only one message plays at a time.
            if(isMediaPlayerPlaying()){
                stopAudio();
            }

            String filePath;
            // A message still sending gets its path from the chat logic's media part, and every
            // other message gets it through ChatLogicUtils.
            if(message.getStatus() == ChatMessage.STATUS_TRANSTION_SENDING){
                filePath = chatLogic.getMediaPart().getSendingMediaFilePath(message);
            }else{
                filePath = ChatLogicUtils.getMediaFilePath(message);
            }

            // An empty path or a missing file returns silently, without the completion callback.
            if(!TextUtils.isEmpty(filePath)){
                File file = new File(filePath);

                if(file.exists()){
                    showHeadphoneTip();
                    // The pending close is removed before a new one is queued, so each play
                    // restarts the full 2000 ms timer.
                    internalHandler.removeMessages(MSG_CLOSE_HEADPHONE_TIP);
                    internalHandler.sendEmptyMessageDelayed(MSG_CLOSE_HEADPHONE_TIP, DURATION_OF_HEADPHONE_TIP_CLOSE);

                    //播放
                    startMediaPlayer(filePath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On natural completion the animation and player are cleaned up first,
                            // and then the host is told.
                            stopAudio();

                            if(listener != null){
                                listener.onAudioPlayCompleted(message);
                            }
                        }
                    });

                    // startMediaPlayer sets the field to null when setup fails. Completion is
                    // reported at once so the host does not wait for playback that never started.
                    if(mediaPlayer == null){
                        if(listener != null){
                            listener.onAudioPlayCompleted(message);
                        }
                        return;
                    }

                    // If the bubble is not in the cache, audio still plays but no animation
                    // starts.
                    View view = viewCacheMap.get(message.getId());
                    if(view != null){
                        playingAudioViewHolder = (ViewHolderOfAudio)view.getTag(R.id.tag_view_holder);
                        AnimationDrawable drawable = (AnimationDrawable)playingAudioViewHolder.image_voice.getDrawable();
                        if(drawable != null){
                            drawable.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Works when nothing is playing, because each step checks for null. It resets the animation to
     * frame 0, stops the proximity monitor and releases the player.
     */
    public void stopAudio(){
        if(playingAudioViewHolder != null){
            AnimationDrawable drawable = (AnimationDrawable)playingAudioViewHolder.image_voice.getDrawable();
            if(drawable != null){
                drawable.stop();
                drawable.selectDrawable(0);
                drawable.invalidateSelf();
            }

            playingAudioViewHolder = null;
        }

        proximityMonitor.stop();
        stopMediaPlayer();
    }

    /**
     * True only if this message's bubble holder is the same object recorded by playAudio and the
     * player reports playing. A message that is not in the cache returns false.
     */
    public boolean isPlayingAudio(ChatMessage message){
        boolean playing = false;
        if(message != null && message.getType() == ChatMessage.TYPE_AUDIO){
            View view = viewCacheMap.get(message.getId());
            if(view != null){
                ViewHolderOfAudio viewHolder = (ViewHolderOfAudio)view.getTag(R.id.tag_view_holder);
                if(viewHolder == playingAudioViewHolder){
                    playing = isMediaPlayerPlaying();
                }
            }
        }

        return playing;
    }

    /**
     * 播放语音
     * @param filepath
     * @param listener
     */
    private void startMediaPlayer(String filepath, MediaPlayer.OnCompletionListener listener){
        // The inner catches log and rethrow, so the outer catch handles every setup failure in one
        // place by releasing the half-built player.
        try {

            // Releases any previous player, so at most one instance exists.
            stopMediaPlayer();

            mediaPlayer = new MediaPlayer();
            Logger.i(TAG,String.format("播放语音 : %s",filepath));
            try {
                mediaPlayer.setDataSource(filepath);
                // prepare is synchronous and blocks the calling thread until the file is ready to
                // play.
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw e;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

            mediaPlayer.setLooping(false);
            // The listener is attached before start, so even a very short clip reports completion.
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if(mediaPlayer != null){
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * 停止语音
     */
    private void stopMediaPlayer(){
        try {
            if(mediaPlayer != null){
                // Listeners are cleared before stop and release, so no callback can reach the old
                // completion listener during teardown. Any exception is only logged.
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null player counts as not playing.
     */
    private boolean isMediaPlayerPlaying(){
        return mediaPlayer != null? mediaPlayer.isPlaying(): false;
    }


    /**
     * Bound to the main looper, so both delayed tasks touch views on the UI thread whatever thread
     * queued them.
     */
    private Handler internalHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_CLOSE_HEADPHONE_TIP:
                    closeHeadphoneTip(true);
                    break;
                case MSG_SCROLL_TO_BOTTOM:
                    // Scroll target is the content width minus the viewport width plus an extra 80
                    // px. For example 1000 − 600 + 80 = 480; a result of 0 or less leaves the
                    // strip unscrolled.
                    int scrollLen = view_message_list.getMeasuredWidth() - scroll_message_list.getWidth() + 80;
                    if(scrollLen > 0){
                        scroll_message_list.smoothScrollTo(scrollLen, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showHeadphoneTip(){
        stopHeadphoneTipAnimation();
    }

    private void stopHeadphoneTipAnimation(){
    }

    private void closeHeadphoneTip(boolean fade){
        if(fade){
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }else{
            stopHeadphoneTipAnimation();
        }
    }

    /**
     * True sets MODE_IN_CALL with speakerphone off to route audio to the earpiece. False restores
     * MODE_NORMAL with speakerphone on.
     */
    private void switchToHeadphone(boolean headphoneOn){
        if(headphoneOn){
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);
        }else{
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * 更新消息发送或接收的进度，包括音频文件的上传和下载进度
     */
    public void updateMessageProgress(String msgId, float progress){
        // An empty id is ignored. Progress only moves forward: with 0.6 stored, 0.4 is dropped and
        // 0.8 is kept.
        if(!TextUtils.isEmpty(msgId)){
            View view = viewCacheMap.get(msgId);

            if(view == null){
                Logger.i(TAG,String.format("消息%s不在界面上, 不处理了",msgId));
            }else{
                // Compares the message stored on the view with the requested id before changing
                // anything.
                ChatMessage message = (ChatMessage)view.getTag(R.id.tag_message);
                if(!msgId.equals(message.getId())){
                    Logger.i(TAG,"界面关联的消息已经变了, 不处理了");
                }else{
                    if(progress > message.getTranstionProgress()){
                        message.setTranstionProgress(progress);
                    }

                    // Only audio messages have a view to refresh; other types change only the
                    // stored progress.
                    switch(message.getType()){
                        case ChatMessage.TYPE_AUDIO:
                            updateAudioItemView(view, message);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Applies the same spinner and point rules as createAudioItemView without rebuilding the
     * bubble. Outgoing messages always hide the point.
     */
    private void updateAudioItemView(View view, ChatMessage message){
        ViewHolderOfAudio viewHolder = (ViewHolderOfAudio)view.getTag(R.id.tag_view_holder);

        if(message.isFromMe()){ 	//发送
            viewHolder.image_point.setVisibility(View.GONE);

            //发送中
            if(message.getStatus() == ChatMessage.STATUS_TRANSTION_SENDING){
                viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
            }else{
                viewHolder.audioProgressBar.setVisibility(View.GONE);
            }
        }else{
            if(message.isMediaDownloaded()){
                viewHolder.image_point.setVisibility(View.GONE);
            }else{
                viewHolder.image_point.setVisibility(View.VISIBLE);
            }

            //接收中
            if(message.getStatus() == ChatMessage.STATUS_DISPLAY_DOWNLOADING){
                viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
            }else{
                viewHolder.audioProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same lookup and id check as updateMessageProgress, then stores the downloaded flag and
     * refreshes an audio bubble.
     */
    public void updateMessageMediaDownloaded(String msgId, boolean downloaded){
        if(!TextUtils.isEmpty(msgId)){
            View view = viewCacheMap.get(msgId);

            if(view == null){
                Logger.i(TAG,String.format("消息%s不在界面上, 不处理了",msgId));
            }else{
                ChatMessage message = (ChatMessage)view.getTag(R.id.tag_message);
                if(!msgId.equals(message.getId())){
                    Logger.i(TAG,"界面关联的消息已经变了, 不处理了");
                }else{
                    // Changes the ChatMessage object stored on the view, so later reads of
                    // tag_message see the new flag.
                    message.setMediaDownloaded(downloaded);

                    switch(message.getType()){
                        case ChatMessage.TYPE_AUDIO:
                            updateAudioItemView(view, message);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Callback for the custom-massage tip dialog. Both buttons continue to the add-custom step.
     */
    private DefaultDialogView.DefaultDialogCallback tipDialogViewCallback = new DefaultDialogView.DefaultDialogCallback() {
        @Override
        public void onRightButtonClick() {
            if(listener != null){
                listener.onAddCustonModuel();
            }
        }

        @Override
        public void onLeftButtonClick() {
            if(listener != null){
                listener.onAddCustonModuel();
            }
        }
    };

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_arrow:
                    // Flips the stored state first, then reports the new value.
                    changeUpDownArrow(!layerVisibily);
                    if(listener != null){
                        listener.onLayerArrowButtonClick(layerVisibily);
                    }
                    break;
                case R.id.button_music1:
                    // The music buttons act as a group where at most one is selected. Tapping the
                    // selected one clears it, and tapping another selects it and clears the other
                    // three. The listener is not told which button was tapped.
                    boolean selected = button_music1.isSelected();
                    button_music1.setSelected(selected? false: true);
                    button_music2.setSelected(false);
                    button_music3.setSelected(false);
                    button_music4.setSelected(false);
                    if(listener != null){
                        listener.onMusicButtonClick();
                    }
                    break;
                case R.id.button_music2:
                    selected = button_music2.isSelected();
                    button_music2.setSelected(selected? false: true);
                    button_music1.setSelected(false);
                    button_music3.setSelected(false);
                    button_music4.setSelected(false);

                    if(listener != null){
                        listener.onMusicButtonClick();
                    }
                    break;
                case R.id.button_music3:
                    selected = button_music3.isSelected();
                    button_music3.setSelected(selected? false: true);
                    button_music1.setSelected(false);
                    button_music2.setSelected(false);
                    button_music4.setSelected(false);

                    if(listener != null){
                        listener.onMusicButtonClick();
                    }
                    break;
                case R.id.button_music4:
                    selected = button_music4.isSelected();
                    button_music4.setSelected(selected? false: true);
                    button_music1.setSelected(false);
                    button_music2.setSelected(false);
                    button_music3.setSelected(false);

                    if(listener != null){
                        listener.onMusicButtonClick();
                    }
                    break;
                case R.id.button_touch1:
                    // touch1 to touch3 clear each other. The listener receives the new selected
                    // state of the tapped button.
                    selected = button_touch1.isSelected();
                    button_touch1.setSelected(selected? false: true);
                    button_touch2.setSelected(false);
                    button_touch3.setSelected(false);

                    if(listener != null){
                        listener.onModuelButtonClick(selected? false: true);
                    }
                    break;
                case R.id.button_touch2:
                    selected = button_touch2.isSelected();
                    button_touch2.setSelected(selected? false: true);
                    button_touch1.setSelected(false);
                    button_touch3.setSelected(false);

                    if(listener != null){
                        listener.onModuelButtonClick(selected? false: true);
                    }
                    break;
                case R.id.button_touch3:
                    selected = button_touch3.isSelected();
                    button_touch3.setSelected(selected? false: true);
                    button_touch1.setSelected(false);
                    button_touch2.setSelected(false);

                    if(listener != null){
                        // Sends the id of the first custom instruct, so customList must not be
                        // empty when this button is tapped.
                        listener.onCustomButtonClick(customList.get(0).getId(),selected? false: true);
                    }
                    break;
                case R.id.image_delete_custom1:
                    // Hides the custom slot but keeps its space, leaves edit controls hidden, and
                    // reports the first instruct's id for deletion.
                    image_delete_custom1.setVisibility(View.GONE);
                    view_custom1.setVisibility(View.INVISIBLE);
                    text_delete.setVisibility(View.GONE);
                    if(listener != null){
                        listener.onDeleteCustom(customList.get(0).getId());
                    }
                    break;
                case R.id.text_delete:
                    // Toggles edit mode: entering shows the delete icon and the cancel label, and
                    // leaving hides the icon and restores the delete label.
                    if(!isEditCustom){
                        image_delete_custom1.setVisibility(View.VISIBLE);
                        text_delete.setText(context.getString(R.string.cancel));
                    }else{
                        image_delete_custom1.setVisibility(View.GONE);
                        text_delete.setText(context.getString(R.string.delete));
                    }
                    isEditCustom = !isEditCustom;
                    break;
                case R.id.button_add:
                    // The custom_massage_tip config flag defaults to false. While it is false the
                    // tip dialog is shown first, and both its buttons lead to onAddCustonModuel;
                    // once it is true, the add goes straight to the listener.
                    boolean isTipBefor = PlatformConfig.getBoolean("custom_massage_tip", false);
                    if(!isTipBefor){
                        App.getInstance().getDialogManager().showCustomMassageDialog(context,tipDialogViewCallback);
                    }else if(listener != null){
                        listener.onAddCustonModuel();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Events raised by the layer to its host. Each call site checks that a listener has been set.
     */
    public interface MassageLayerCallback {
        void onLayerArrowButtonClick(boolean showing);
        void onAddCustonModuel();
        void onCustomButtonClick(String instructId, boolean open);
        void onModuelButtonClick(boolean open);
        void onMusicButtonClick();
        void onMessageClick(ChatMessage message);
        void onAudioPlayCompleted(ChatMessage message);
        void onDeleteCustom(String id);
    }

    /**
     * Holds the views of one voice bubble under tag_view_holder. isPlayingAudio compares holders
     * by identity to tell which bubble is playing.
     */
    private class ViewHolderOfAudio{
        public TextView text_time;
        public ImageView image_point;
        public ImageView image_background;
        public ImageView image_voice;
        public ProgressBar audioProgressBar;
    }
}
