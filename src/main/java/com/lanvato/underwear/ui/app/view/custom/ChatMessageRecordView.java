/*
 * Renders a chat conversation as a vertical list of message bubbles inside a scroll view, and
 * plays voice messages. setMessageList rebuilds the whole list through generateView and
 * addMessageItemView, which insert a time-line row whenever a message is at least thirty minutes
 * after the last stamped one. Each bubble is indexed by message id in viewCacheMap, so later
 * status, progress, download and removal calls can find and refresh it in place. The per-type
 * creators inflate a left or right layout by sender, keep a view holder under tag_view_holder, and
 * forward clicks to OnViewEventListener. Voice playback goes through a single MediaPlayer, moves
 * between earpiece and speaker on proximity events, and shows a tip that the main-thread handler
 * fades out; release stops audio and recycles cached bitmaps.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvato.core.infrastructure.device.monitor.ProximityMonitor;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.chat.ChatLogic;
import com.lanvato.underwear.logic.chat.ChatLogicUtils;
import com.lanvato.underwear.logic.user.UserLogic;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.AppTextHtmlImageGetter;
import com.lanvato.underwear.ui.app.utils.SmilyUtils;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.TimeUtil;
import com.lanvato.underwear.utils.UIL;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天消息记录的显示
 */
@SuppressLint("NewApi")
public class ChatMessageRecordView extends RelativeLayout {

    /**
     * Tag passed to Logger by every log call in this view.
     */
    public static final String TAG = ChatMessageRecordView.class.getSimpleName();

    /******************** 时间线 **************************/
    // 时间线间隔
    private static final long INTERVAL_OF_TIME_LINE = 30 * 60 * 1000;

    /**
     * Handler message code; handling it fades the headphone tip out instead of hiding it at once.
     */
    private static final int MSG_CLOSE_HEADPHONE_TIP = 1;
    /**
     * Time of the most recent time-line row. clearView and generateView reset it to 0, so the
     * first message added afterwards gets a row whenever its time is at least 1,800,000.
     */
    private long lastTimeLine;

    /**
     * Handler message code for the delayed scroll posted by scrollToBottom.
     */
    private static final int MSG_SCROLL_TO_BOTTOM = 2;
    /**
     * Milliseconds the headphone tip stays fully visible after playAudio starts; the fade that
     * follows lasts another 1000 ms.
     */
    private static final int DURATION_OF_HEADPHONE_TIP_CLOSE = 2000;

    /******************** UI元素 **************************/
    private LinearLayout view_message_list;
    /**
     * Scroll container around view_message_list; the scroll target is computed from the heights of
     * both views.
     */
    private ScrollView scroll_message_list;
    /**
     * Tip shown while audio starts playing; hidden by its close button or by the timed fade.
     */
    private View view_headphone_tip;
    /**
     * "Load more" row above the messages, hidden until setButtonMoreVisible(true).
     */
    private TextView button_get_more_message;

    /**
     * May be null; every callback site checks it before calling.
     */
    private OnViewEventListener onViewEventListener;

    /******************** 资源 **************************/
    // service AudioManager
    private AudioManager audioManager;
    // 接近距离监听器
    private ProximityMonitor proximityMonitor;
    // 音频播放
    private MediaPlayer mediaPlayer = null;

    // adapter数据
    private List<ChatMessage> messageList = new ArrayList<ChatMessage>();
    /**
     * Conversation partner; getUserFromMessage copies its jid, nick and photo for incoming
     * messages, so it must be set before an incoming avatar is long-pressed or clicked.
     */
    private User user;
    /**
     * Logic modules are fetched from the App singleton when the view is constructed, not on each
     * use.
     */
    private UserLogic userModule = App.getInstance().getLogicManager().getUserLogic();
    private ChatLogic chatModule = App.getInstance().getLogicManager().getChatLogic();

    // 已经创建的消息视图
    private HashMap<String, View> viewCacheMap = new HashMap<String, View>();
    /**
     * Thumbnails decoded for the user's own image messages, keyed by message id, so clearView can
     * recycle their bitmaps.
     */
    private HashMap<String, BitmapDrawable> pictureCacheMap = new HashMap<String, BitmapDrawable>();

    /******************** listener   **************************/
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the tip's close button is handled here; it hides the tip at once with no fade.
            switch (v.getId()) {
                // 关闭听筒提示
                case R.id.image_headphone_close:
                    closeHeadphoneTip(false);
                    break;
                default:
                    break;
            }
        }
    };

    // 播放音频时的ViewHolder
    private ViewHolderOfAudio playingAudioViewHolder = null;

    // 接近距离监听器
    private ProximityMonitor.ProximityCallback proximityCallback = new ProximityMonitor.ProximityCallback() {
        @Override
        public void onProximityEvent(float distance) {
            // Readings are ignored unless the player is playing. A distance from 0 to 0.5 routes
            // sound to the earpiece; anything else, including a negative value, routes it to the
            // speaker. For example, 0.3 picks the earpiece and 5.0 picks the speaker.
            if (isMediaPlayerPlaying()) {
                if (distance <= 0.5 && distance >= 0) {
                    Logger.i(TAG, "接近距离要开听筒");
                    switchToHeadphone(true);
                } else {
                    Logger.i(TAG, "远距离要开扬声器");
                    switchToHeadphone(false);
                }
            }
        }
    };

    /**
     * Bound to the main looper, so the delayed scroll and the tip fade run on the UI thread no
     * matter which thread posts them.
     */
    private Handler internalHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_HEADPHONE_TIP:
                    closeHeadphoneTip(true);
                    break;
                case MSG_SCROLL_TO_BOTTOM:
                    // Target is content height minus viewport height plus 100. For example, a 2000
                    // list in an 800 viewport gives 1300; a 500 list in an 800 viewport gives
                    // -200, and no scroll happens.
                    int y = view_message_list.getMeasuredHeight() - scroll_message_list.getHeight() + 100;
                    if (y > 0) {
                        scroll_message_list.smoothScrollTo(0, y);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Html.ImageGetter imageGetter;

    /**
     * Each constructor funnels into initUI, so inflating from XML and creating in code give the
     * same setup.
     */
    public ChatMessageRecordView(Context ctx) {
        super(ctx);
        initUI(ctx);
    }

    public ChatMessageRecordView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initUI(ctx);
    }

    public ChatMessageRecordView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initUI(ctx);
    }

    /**
     * Acquires the audio service and a proximity monitor, inflates the record layout into this
     * view, looks up the child views, and wires the close and "load more" buttons.
     */
    private void initUI(Context ctx) {
        /****************** assign system service *******************/
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        proximityMonitor = new ProximityMonitor(ctx);
        imageGetter = new AppTextHtmlImageGetter(ctx);
        /****************** inflate and find resource ******************/
        View.inflate(ctx, R.layout.view_chat_message_record, this);

        scroll_message_list = (ScrollView) findViewById(R.id.scroll_message_list);
        view_headphone_tip = findViewById(R.id.view_headphone_tip);
        button_get_more_message = (TextView) findViewById(R.id.button_get_more_message);
        view_message_list = (LinearLayout) findViewById(R.id.view_message_list);

        findViewById(R.id.image_headphone_close).setOnClickListener(onClickListener);

        /****************** event listener ********************/
        // 按扭文字颜色
        button_get_more_message.setTextColor(Color.BLACK);
        // The button starts hidden; setMessageList shows it only when haveMoreLog is true.
        button_get_more_message.setVisibility(View.GONE);
        button_get_more_message.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the listener, if one is set; this view loads nothing by
                // itself.
                if (onViewEventListener != null) {
                    onViewEventListener.onButtonMoreClick();
                }
            }
        });
    }

    // 设置事件处理回调
    public void setOnViewEventListener(OnViewEventListener listener) {
        this.onViewEventListener = listener;
    }

    // 获取更多
    public void setButtonMoreVisible(boolean value) {
        if (value) {
            button_get_more_message.setVisibility(View.VISIBLE);
        } else {
            button_get_more_message.setVisibility(View.GONE);
        }
    }

    /**
     * A null user or list returns early and leaves the current rows as they are. The list is
     * stored by reference and fully rebuilt into views. The scroll runs after the rebuild, and the
     * "load more" button follows haveMoreLog.
     */
    public void setMessageList(User user, List<ChatMessage> messageList, boolean haveMoreLog, boolean needScroll2End) {
        if (user == null || messageList == null) {
            return;
        }
        this.user = user;
        this.messageList = messageList;
        generateView();

        if (needScroll2End) {
            scrollToBottom();
        }

        setButtonMoreVisible(haveMoreLog);
    }


    /**
     * 新增消息
     */
    public synchronized void addMessage(ChatMessage message, boolean needScroll2End) {
        // Adds only a view; messageList is not changed, so a later rebuild from that list shows
        // this message only if the caller's list holds it.
        if (message == null) {
            return;
        }
        addMessageItemView(message);
        if (needScroll2End) {
            scrollToBottom();
        }
    }


    /**
     * Finds the row by id and checks that its tagged message still has that id, then sets the
     * status on the tagged ChatMessage object and redraws by type. Ids with no row are ignored.
     */
    public void updateMessageStatus(String msgId, int status) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        View view = viewCacheMap.get(msgId);
        if (view != null) {
            ChatMessage message = (ChatMessage) view.getTag(R.id.tag_message);
            // The tag holds the same object that addMessageItemView stored, so the status change
            // is also visible to anyone else holding that ChatMessage.
            if (msgId.equals(message.getId())) {
                message.setStatus(status);
                switch (message.getType()) {
                    // 文本消息
                    case ChatMessage.TYPE_TEXT:
                        updateTextItemView(view, message);
                        break;
                    // 图片消息
                    case ChatMessage.TYPE_IMAGE:
                        updateImageItemView(view, message);
                        break;
                    // 语音消息
                    case ChatMessage.TYPE_AUDIO:
                        updateAudioItemView(view, message);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Same lookup and id check as updateMessageStatus; rows not on screen are logged and skipped.
     */
    public void updateMessageProgress(String msgId, float progress) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        View view = viewCacheMap.get(msgId);
        if (view == null) {
            Logger.i(TAG, String.format("消息%s不在界面上, 不处理了", msgId));
            return;
        }
        ChatMessage message = (ChatMessage) view.getTag(R.id.tag_message);
        if (!msgId.equals(message.getId())) {
            Logger.i(TAG, "界面关联的消息已经变了, 不处理了");
            return;
        }
        // Progress only moves forward. If 40 is stored and 35 arrives, 40 stays, but the row is
        // still redrawn.
        if (progress > message.getTranstionProgress()) {
            message.setTranstionProgress(progress);
        }
        switch (message.getType()) {
            // 文本消息
            case ChatMessage.TYPE_TEXT:
                updateTextItemView(view, message);
                break;
            // 图片消息
            case ChatMessage.TYPE_IMAGE:
                updateImageItemView(view, message);
                break;
            // 语音消息
            case ChatMessage.TYPE_AUDIO:
                updateAudioItemView(view, message);
                break;
            default:
                break;
        }
    }

    /**
     * Records whether the media is on disk and redraws image and audio rows; text rows have no
     * media state to show.
     */
    public void updateMessageMediaDownloaded(String msgId, boolean isDownloaded) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        View view = viewCacheMap.get(msgId);
        if (view == null) {
            Logger.i(TAG, String.format("消息%s不在界面上, 不处理了", msgId));
            return;
        }
        ChatMessage message = (ChatMessage) view.getTag(R.id.tag_message);
        if (!msgId.equals(message.getId())) {
            Logger.i(TAG, "界面关联的消息已经变了, 不处理了");
            return;
        }
        message.setMediaDownloaded(isDownloaded);
        switch (message.getType()) {
            // 图片消息
            case ChatMessage.TYPE_IMAGE:
                updateImageItemView(view, message);
                break;
            // 语音消息
            case ChatMessage.TYPE_AUDIO:
                updateAudioItemView(view, message);
                break;
            default:
                break;
        }
    }

    /**
     * Only the bubble is detached from the list; messageList and viewCacheMap are not changed
     * here.
     */
    public void removeMessage(String msgId, boolean needScroll2End) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        View view = viewCacheMap.get(msgId);
        if (view == null) {
            Logger.i(TAG, String.format("消息%s不在界面上, 不处理了", msgId));
            return;
        }
        view_message_list.removeView(view);

        if (needScroll2End) {
            scrollToBottom();
        }
        view_message_list.invalidate();
    }

    // 滚动到底部
    public void scrollToBottom() {
        // Posted 150 ms later so the handler reads getMeasuredHeight after newly added rows have
        // been laid out. Each call posts its own message.
        internalHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_BOTTOM, 150);
    }


    /**
     * 释放资源
     */
    public void release() {
        // Stops playback and animation first, then clears the rows and recycles the cached
        // thumbnails.
        stopAudio();
        clearView();
    }

    /**
     * True only when this message's row is the one whose animation was started by playAudio and
     * the player still reports playing. A message with no row on screen gives false.
     */
    public boolean isPlayingAudio(ChatMessage message) {
        boolean result = false;
        if (message != null && message.getType() == ChatMessage.TYPE_AUDIO) {
            View view = viewCacheMap.get(message.getId());
            if (view != null) {
                ViewHolderOfAudio viewHolder = (ViewHolderOfAudio) view.getTag(R.id.tag_view_holder);
                if (viewHolder == playingAudioViewHolder) {
                    result = isMediaPlayerPlaying();
                }
            }
        }
        return result;
    }


    /**
     * Non-audio and null messages are ignored. Any current playback is stopped, the file path is
     * resolved, the tip is shown, audio is routed to the earpiece with proximity switching, and
     * the row's voice animation starts.
     */
    public void playAudio(final ChatMessage message) {
        if (message == null) {
            return;
        }
        if (message.getType() != ChatMessage.TYPE_AUDIO) {
            return;
        }

        // 停止播放先
        if (isMediaPlayerPlaying()) {
            stopAudio();
        }
        String mediaPath;
        // A message still being sent is played from its outgoing file; other messages use the
        // stored media path.
        if (message.getStatus() == ChatMessage.STATUS_TRANSTION_SENDING) {
            mediaPath = chatModule.getMediaPart().getSendingMediaFilePath(message);
        } else {
            mediaPath = ChatLogicUtils.getMediaFilePath(message);
        }
        // A missing path or file returns before any routing or tip changes, so nothing needs
        // undoing.
        if (TextUtils.isEmpty(mediaPath)) {
            return;
        }
        File mediaFile = new File(mediaPath);
        if (!mediaFile.exists()) {
            return;
        }
        showHeadphoneTip();
        // Any pending fade is cancelled so that back-to-back plays each get the full 2000 ms
        // before the fade.
        internalHandler.removeMessages(MSG_CLOSE_HEADPHONE_TIP);
        internalHandler.sendEmptyMessageDelayed(MSG_CLOSE_HEADPHONE_TIP, DURATION_OF_HEADPHONE_TIP_CLOSE);
        switchToHeadphone(true);
        // Starts on the earpiece; proximityCallback then switches the route as the distance
        // changes while playing.
        proximityMonitor.start(proximityCallback);

        startMediaPlayer(mediaPath, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAudio();
                if (onViewEventListener != null) {
                    onViewEventListener.onAudioPlayCompleted(message);
                }
            }
        });
        // startMediaPlayer leaves mediaPlayer null on failure; stopAudio then stops proximity
        // monitoring and restores speaker mode.
        if (mediaPlayer == null) {
            stopAudio();
            return;
        }

        // The animation is started only if the row is on screen; its holder is remembered so
        // stopAudio and isPlayingAudio can match it.
        View view = viewCacheMap.get(message.getId());
        if (view != null) {
            playingAudioViewHolder = (ViewHolderOfAudio) view.getTag(R.id.tag_view_holder);
            AnimationDrawable animationDrawable = (AnimationDrawable) playingAudioViewHolder.image_voice.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    /**
     * Called by the user, by release, and by the completion listener. It resets the playing row's
     * animation to its first frame, stops proximity monitoring, releases the player, and ends in
     * speaker mode.
     */
    public void stopAudio() {
        if (playingAudioViewHolder != null) {
            AnimationDrawable anim = (AnimationDrawable) playingAudioViewHolder.image_voice.getDrawable();
            if (anim != null) {
                anim.stop();
                anim.selectDrawable(0);
                anim.invalidateSelf();
            }
            playingAudioViewHolder = null;
        }
        proximityMonitor.stop();
        stopMediaPlayer();
        switchToHeadphone(false);
    }

    /******************** 辅助方法 **************************/
    // 切换听筒/扬声器
    private void switchToHeadphone(boolean headphone) {
        // MODE_IN_CALL with the speakerphone off plays through the earpiece; MODE_NORMAL with the
        // speakerphone on plays aloud.
        if (headphone) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);    // 听筒模式
            audioManager.setSpeakerphoneOn(false);    // 关闭扬声器
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);        // 免提模式
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * Clears all rows, then adds one view per list entry in order. Time-line rows depend on that
     * order, so an unsorted list gives rows at odd places.
     */
    private synchronized void generateView() {
        clearView();

        int count = messageList.size();
        if (count < 1) {
            return;
        }
        lastTimeLine = 0;
        for (int i = 0; i < count; i++) {
            addMessageItemView(messageList.get(i));
        }
    }

    /**
     * 清除界面
     */
    @SuppressWarnings("deprecation")
    private void clearView() {
        // Views and the id cache are cleared before the bitmaps are recycled, so no displayed row
        // still draws a recycled bitmap.
        lastTimeLine = 0;
        view_message_list.removeAllViews();
        viewCacheMap.clear();
        // 图片缓存清除
        Collection<BitmapDrawable> values = pictureCacheMap.values();
        for (BitmapDrawable bitmapDrawable : values) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // Bitmaps already recycled elsewhere are skipped, because recycling a bitmap again is
            // not needed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        pictureCacheMap.clear();
    }

    private void addMessageItemView(ChatMessage message) {
        if (message == null) {
            return;
        }
        // A row is added when the gap reaches 30 minutes. For times 10:00, 10:20 and 10:45 after a
        // reset, rows go before 10:00 and 10:45: 20 minutes is too short, and 45 minutes measured
        // from 10:00 is enough.
        if (message.getTime() - lastTimeLine >= INTERVAL_OF_TIME_LINE) {
            lastTimeLine = message.getTime();
            View viewTimeLine = createTimeLineView(lastTimeLine);
            view_message_list.addView(viewTimeLine, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            view_message_list.invalidate();
        }

        // An unknown type gives null. A time-line row may already have been added, but no bubble
        // or cache entry is created.
        View view = createMsgItemView(message);
        if (view != null) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not density-scaled units.
            param.topMargin = 8;
            param.bottomMargin = 8;
            view.setLayoutParams(param);

            view_message_list.addView(view);
            view_message_list.invalidate();

            // cache
            view.setTag(R.id.tag_message, message);
            // A duplicate id replaces the earlier entry; the older row stays in the list but no
            // longer receives updates.
            viewCacheMap.put(message.getId(), view);
        }
    }


    // 更新好友
    public void updateUser(User user) {
        // Replaces the partner used by later avatar clicks; rows already on screen are not
        // redrawn.
        this.user = user;
    }


    /**
     * 创建消息布局
     */
    private View createMsgItemView(ChatMessage message) {
        View result = null;
        // Dispatches on message type; types other than text, image and audio give no view.
        switch (message.getType()) {
            // 文本消息
            case ChatMessage.TYPE_TEXT:
                result = createTextItemView(message);
                break;
            // 图片消息
            case ChatMessage.TYPE_IMAGE:
                result = createImageItemView(message);
                break;
            // 语音消息
            case ChatMessage.TYPE_AUDIO:
                result = createAudioItemView(message);
                break;
            default:
                break;
        }
        return result;
    }

    // 创建时间线布局
    private View createTimeLineView(long timeline) {
        // Inflated without a parent; addMessageItemView supplies full-width layout params when
        // adding it.
        View result = View.inflate(getContext(), R.layout.view_chat_time_line, null);
        TextView text_time = (TextView) result.findViewById(R.id.text_time);
        text_time.setText(TimeUtil.formatTimeDay(getContext(), timeline));
        return result;
    }

    //文本样式  创建文本
    private View createTextItemView(ChatMessage message) {
        int resource;
        // Messages from the user use the right-aligned layout, others the left-aligned one; the
        // layouts must contain the ids looked up below.
        if (message.isFromMe()) {
            resource = R.layout.view_chat_text_right;
        } else {
            resource = R.layout.view_chat_text_left;
        }

        View result = View.inflate(getContext(), resource, null);
        ViewHolderOfText viewHolder = new ViewHolderOfText();
        viewHolder.image_photo = (CircleImageView) result.findViewById(R.id.image_photo);
        viewHolder.text_content = (TextView) result.findViewById(R.id.text_content);
        result.setTag(R.id.tag_view_holder, viewHolder);

        setImagePhoto(viewHolder.image_photo, message);
        String string = message.getContent();
        string = string.replaceAll("http://", " http://");
        string = string.replace(".com", ".com ");
        string = string.replace("www.", " www.");
        string = string.replace(".cn", ".cn ");

        //处理表情
        viewHolder.text_content.setText(SmilyUtils.convertSmily(getContext(), string));

        // Text rows wire only the avatar and the content; there is no cancel or retry control.
        setViewEventListener(message, viewHolder.image_photo, viewHolder.text_content, null, null);

        return result;
    }

    //创建图片
    private View createImageItemView(ChatMessage message) {
        int resource = 0;
        if (message.isFromMe()) {
            resource = R.layout.view_chat_image_right;
        } else {
            resource = R.layout.view_chat_image_left;
        }

        View result = View.inflate(getContext(), resource, null);
        ViewHolderOfImage viewHolder = new ViewHolderOfImage();
        viewHolder.image_photo = (CircleImageView) result.findViewById(R.id.image_photo);
        viewHolder.view_message_item = result.findViewById(R.id.view_message_item);
        viewHolder.image_picture = (ImageView) result.findViewById(R.id.image_picture);
        viewHolder.image_unread = (ImageView) result.findViewById(R.id.image_unread);
        viewHolder.image_failed = (ImageView) result.findViewById(R.id.image_failed);
        viewHolder.view_progress = result.findViewById(R.id.view_progress);
        viewHolder.progress_bar = (ProgressBar) result.findViewById(R.id.progress_bar);
        viewHolder.button_cancel = (ImageButton) result.findViewById(R.id.button_cancel);
        result.setTag(R.id.tag_view_holder, viewHolder);

        setImagePhoto(viewHolder.image_photo, message);
        // Thumbnails from other users are loaded by URL. The user's own thumbnails are first
        // decoded locally, and only if decoding yields null do they fall back to the URL.
        if (!message.isFromMe()) {
            // 其他人发送的
            UIL.display(App.getInstance().getLogicManager().getNetLogic().formatMediaUrl(message.getThumbnail()), viewHolder.image_picture);
        } else {
            // 自己发送的
            Bitmap bitmap = ChatLogicUtils.uncompressImage(message.getThumbnail());
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                viewHolder.image_picture.setImageDrawable(bitmapDrawable);
                // Cached so clearView can recycle this bitmap when the list is cleared or rebuilt.
                pictureCacheMap.put(message.getId(), bitmapDrawable);
            } else {
                UIL.display(App.getInstance().getLogicManager().getNetLogic().formatMediaUrl(message.getThumbnail()), viewHolder.image_picture);
            }
        }

        // Sets the initial failed, unread and progress state with the same method later used for
        // updates.
        updateImageItemView(result, message);
        setViewEventListener(message, viewHolder.image_photo, viewHolder.view_message_item, viewHolder.button_cancel, viewHolder.image_failed);

        return result;
    }

    // 创建语音
    private View createAudioItemView(ChatMessage message) {
        int resource = 0;
        if (message.isFromMe()) {
            resource = R.layout.view_chat_audio_right;
        } else {
            resource = R.layout.view_chat_audio_left;
        }

        View result = View.inflate(getContext(), resource, null);
        ViewHolderOfAudio viewHolder = new ViewHolderOfAudio();
        viewHolder.image_photo = (CircleImageView) result.findViewById(R.id.image_photo);
        viewHolder.view_message_item = result.findViewById(R.id.view_message_item);
        viewHolder.image_voice = (ImageView) result.findViewById(R.id.image_voice);
        viewHolder.text_duration = (TextView) result.findViewById(R.id.text_duration);
        viewHolder.image_unread = (ImageView) result.findViewById(R.id.image_unread);
        viewHolder.image_failed = (ImageView) result.findViewById(R.id.image_failed);
        viewHolder.audioProgressBar = (ProgressBar) result.findViewById(R.id.audio_progressbar);
        result.setTag(R.id.tag_view_holder, viewHolder);

        setImagePhoto(viewHolder.image_photo, message);
        if (!message.isFromMe()) {
            viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
        }
        // Duration is shown as seconds followed by a double quote, e.g. 12 becomes 12".
        viewHolder.text_duration.setText(formatMediaDuration(message.getMediaDurationSeconds()));

        // Sets the final spinner visibility from the message status, after the line above.
        updateAudioItemView(result, message);
        setViewEventListener(message, viewHolder.image_photo, viewHolder.view_message_item, null, viewHolder.image_failed);

        // Shows the voice icon at its first frame so a new row looks idle until playAudio starts
        // it.
        AnimationDrawable anim = (AnimationDrawable) viewHolder.image_voice.getDrawable();
        if (anim != null) {
            anim.stop();
            anim.selectDrawable(0);
            anim.invalidateSelf();
        }

        return result;
    }

    // 更新文本消息
    private void updateTextItemView(View view, ChatMessage message) {
        // do nothing
        return;
    }

    // 更新图片消息状态 (状态 7: 失败, 3: 发送中, 10: 下载中)
    private void updateImageItemView(View view, ChatMessage message) {
        // The row must have been built by createImageItemView, or this cast fails.
        ViewHolderOfImage viewHolder = (ViewHolderOfImage) view.getTag(R.id.tag_view_holder);
        if (message.isFromMe()) {
            // For sent images, the retry icon follows the failed status and the progress overlay
            // follows the sending status.
            if (message.getStatus() == ChatMessage.STATUS_TRANSTION_FAILED) {
                viewHolder.image_failed.setVisibility(View.VISIBLE);
            } else {
                viewHolder.image_failed.setVisibility(View.GONE);
            }

            if (message.getStatus() == ChatMessage.STATUS_TRANSTION_SENDING) {
                viewHolder.view_progress.setVisibility(View.VISIBLE);
                // The bar runs to 10000 and receives progress times 100, so progress is read as a
                // percentage: 42.5 becomes 4250, about 42 percent of the bar.
                viewHolder.progress_bar.setMax(10000);
                viewHolder.progress_bar.setProgress((int) (message.getTranstionProgress() * 100));
            } else {
                viewHolder.view_progress.setVisibility(View.GONE);
            }
        } else {
            // For received images, the unread marker shows until the media is downloaded, and the
            // overlay shows only while downloading.
            if (message.isMediaDownloaded()) {
                viewHolder.image_unread.setVisibility(View.GONE);
            } else {
                viewHolder.image_unread.setVisibility(View.VISIBLE);
            }
            viewHolder.image_failed.setVisibility(View.GONE);
            if (message.getStatus() == ChatMessage.STATUS_DISPLAY_DOWNLOADING) {
                viewHolder.view_progress.setVisibility(View.VISIBLE);
                viewHolder.progress_bar.setMax(10000);
                viewHolder.progress_bar.setProgress((int) (message.getTranstionProgress() * 100));
            } else {
                viewHolder.view_progress.setVisibility(View.GONE);
            }
        }


    }

    // 更新语音消息状态 (状态 7: 失败, 3: 发送中, 10: 下载中)
    private void updateAudioItemView(View view, ChatMessage message) {
        // Same rules as images, except that audio shows an indeterminate-looking spinner with no
        // numeric progress.
        ViewHolderOfAudio viewHolder = (ViewHolderOfAudio) view.getTag(R.id.tag_view_holder);
        if (message.isFromMe()) {
            if (message.getStatus() == ChatMessage.STATUS_TRANSTION_FAILED) {
                viewHolder.image_failed.setVisibility(View.VISIBLE);
            } else {
                viewHolder.image_failed.setVisibility(View.GONE);
            }

            if (message.getStatus() == ChatMessage.STATUS_TRANSTION_SENDING) {
                viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.audioProgressBar.setVisibility(View.GONE);
            }
        } else {
            if (message.isMediaDownloaded()) {
                viewHolder.image_unread.setVisibility(View.GONE);
            } else {
                viewHolder.image_unread.setVisibility(View.VISIBLE);
            }

            if (message.getStatus() == ChatMessage.STATUS_DISPLAY_DOWNLOADING) {
                viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.audioProgressBar.setVisibility(View.GONE);
            }
            viewHolder.image_failed.setVisibility(View.GONE);
        }
    }


    // 显示头像
    private void setImagePhoto(CircleImageView imageView, ChatMessage message) {
        // Avatar is loaded from the sender photo id carried on the message, with a default image
        // as placeholder and fallback.
        String fileId = getPhotoFileId(message);
        UIL.display(App.getInstance().getLogicManager().getNetLogic().formatMediaUrl(fileId), imageView, UIL.getOption(R.drawable.head_list_item_default));
    }

    // 设置消息事件 监听
    private void setViewEventListener(final ChatMessage message, View viewAvatar, View viewMsgItem, View viewButtonCancel, View viewButtonFailed) {
        // 头像
        if (viewAvatar != null) {
            // Click gives the current user for outgoing messages and a copy of the partner for
            // incoming ones. The listener is read at click time, so it can be set after the rows
            // are built.
            viewAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onViewEventListener != null) {
                        if (message.isFromMe()) {
                            onViewEventListener.onAvatarClick(userModule.getMe());
                        } else {
                            User user = getUserFromMessage(message);
                            if (user != null) {
                                onViewEventListener.onAvatarClick(user);
                            }
                        }
                    }
                }
            });

            // Returning true consumes the long press, so no click follows it; both senders go
            // through getUserFromMessage.
            viewAvatar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onViewEventListener != null) {
                        User user = getUserFromMessage(message);
                        if (user != null) {
                            onViewEventListener.onAvatarLongClick(user);
                        }
                    }
                    return true;
                }
            });
        }

        // 消息项内容
        if (viewMsgItem != null) {
            // Tap and long press on the bubble pass the message itself to the listener, for
            // example to play audio or show options.
            viewMsgItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onViewEventListener != null) {
                        onViewEventListener.onMessageClick(message);
                    }
                }
            });

            viewMsgItem.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onViewEventListener != null) {
                        onViewEventListener.onMessageLongClick(message);
                    }
                    return true;
                }
            });
        }
        // 按扭
        if (viewButtonCancel != null) {
            // Present only on image rows, where it cancels the transfer through the listener.
            viewButtonCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onViewEventListener != null) {
                        onViewEventListener.onCancelButtonClick(message);
                    }
                }
            });
        }

        if (viewButtonFailed != null) {
            // Retry icon on image and audio rows; the listener decides what to do with the failed
            // message.
            viewButtonFailed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onViewEventListener != null) {
                        onViewEventListener.onFailedButtonClick(message);
                    }
                }
            });
        }
    }

    // 显示提示
    private void showHeadphoneTip() {
        // Cancels a running fade first; otherwise the fade's end callback would hide the tip just
        // shown.
        stopHeadphoneTipAnimation();
        view_headphone_tip.setVisibility(View.VISIBLE);
    }

    // 关闭提示
    private void closeHeadphoneTip(boolean delayClose) {
        if (delayClose) {
            // Fades from opaque to transparent over 1000 ms; the view is set to GONE only when the
            // fade ends.
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clears the finished animation so stopHeadphoneTipAnimation does not later
                    // find and cancel it.
                    view_headphone_tip.setAnimation(null);
                    view_headphone_tip.setVisibility(View.GONE);
                }
            });
            view_headphone_tip.startAnimation(animation);
        } else {
            stopHeadphoneTipAnimation();
            view_headphone_tip.setVisibility(View.GONE);
        }
    }

    private void stopHeadphoneTipAnimation() {
        // Cancels and detaches any running fade so its end callback no longer applies.
        Animation animation = view_headphone_tip.getAnimation();
        if (animation != null) {
            animation.cancel();
            view_headphone_tip.setAnimation(null);
        }
    }


    // 格式化播放语音时间
    private String formatMediaDuration(int mediaDurationSeconds) {
        // Appends a double quote after the number, e.g. 5 becomes 5".
        return String.format("%s\"", mediaDurationSeconds);
    }


    /**
     * 启动音频播放
     */
    private void startMediaPlayer(String mediaPath, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Releases any previous player, then creates, prepares and starts a new one synchronously.
        // Any failure is logged, the new player is released, and mediaPlayer is left null, which
        // playAudio checks.
        try {
            stopMediaPlayer();
            mediaPlayer = new MediaPlayer();
            Logger.i(TAG, String.format("播放语音 : %s", mediaPath));
            try {
                // Each inner catch prints and rethrows, so all failures reach the outer catch that
                // releases the player.
                mediaPlayer.setDataSource(mediaPath);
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
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }


    /**
     * 停止音频播放
     */
    private void stopMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                // Listeners are detached first so the callback from playAudio cannot run for a
                // player being torn down.
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            // Exceptions here are printed and swallowed, so stopAudio always goes on to restore
            // speaker mode.
            ex.printStackTrace();
        }
    }


    // 音频是否播放中
    private boolean isMediaPlayerPlaying() {
        // Without a player, nothing counts as playing; the proximity callback and playAudio rely
        // on this.
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * 获取头像的文件ID (取自消息本身)
     */
    private String getPhotoFileId(ChatMessage message) {
        // A null message gives an empty id, which is still passed to formatMediaUrl.
        if (message == null) {
            return "";
        }
        return message.getFromPhoto();
    }

    /***
     * 获取个人的性别
     */
    private Gender getGender(ChatMessage message) {
        // A null message reports Gender.UNKNOW; otherwise it uses the sender gender carried on the
        // message.
        if (message == null) {
            return Gender.UNKNOW;
        }
        return message.getFromGender();
    }


    /**
     * 根据消息获取用户
     */
    private User getUserFromMessage(ChatMessage message) {
        // Builds a fresh User holding only jid, nick and photo, taken from the current user or
        // from the partner set by setMessageList or updateUser.
        if (message == null) {
            return null;
        }

        User user = new User();
        if (message.isFromMe()) {
            // 当前用户
            User me = userModule.getMe();
            user.setJid(me.getJid());
            user.setNick(me.getNick());
            user.setPhoto(me.getPhoto());
        } else {
            // 接收的消息
            user.setJid(this.user.getJid());
            user.setNick(this.user.getNick());
            user.setPhoto(this.user.getPhoto());
        }
        return user;
    }

    /******************** 内部类定义 ***********************/

    /**
     * 文本消息ViewHolder
     */
    private class ViewHolderOfText {
        /**
         * Filled once by createTextItemView and stored under tag_view_holder.
         */
        public CircleImageView image_photo;
        public TextView text_content;
    }

    /**
     * 图片消息ViewHolder
     */
    private class ViewHolderOfImage {
        /**
         * Filled once by createImageItemView; updateImageItemView reads it back from the row's
         * tag.
         */
        public CircleImageView image_photo;
        public View view_message_item;                // 消息点击按扭
        public ImageView image_picture;                // 图片
        public ImageView image_unread;                // 未读标识
        /**
         * Shown only for the user's own failed sends; clicking it calls onFailedButtonClick.
         */
        public ImageView image_failed;
        /**
         * Container shown during sending or downloading; it holds progress_bar and the cancel
         * button.
         */
        public View view_progress;
        public ProgressBar progress_bar;
        /**
         * Click calls onCancelButtonClick with the row's message.
         */
        public ImageButton button_cancel;
    }

    /**
     * 语音消息ViewHolder
     */
    private class ViewHolderOfAudio {
        /**
         * Filled once by createAudioItemView; playAudio and stopAudio read image_voice from it to
         * run the voice animation.
         */
        public CircleImageView image_photo;
        public View view_message_item;                // 消息点击按扭
        public ImageView image_voice;                // 语音图片
        public TextView text_duration;                // 持续时间
        /**
         * Shown for received audio until the media is downloaded.
         */
        public ImageView image_unread;
        public ImageView image_failed;                // 发送失败按扭
        public ProgressBar audioProgressBar;        // 发送语音进度
    }


    /**********************************************************************************************/

    // 消息事件回调
    public interface OnViewEventListener {
        /**
         * Receives the current user for outgoing rows and a copied partner for incoming rows.
         */
        void onAvatarClick(User user);

        /**
         * Always receives a User built by getUserFromMessage.
         */
        void onAvatarLongClick(User user);

        /**
         * Tap on the bubble body of an image or audio row, or on a text row's content.
         */
        void onMessageClick(ChatMessage message);

        void onMessageLongClick(ChatMessage message);

        /**
         * Fired from the cancel button on image rows only.
         */
        void onCancelButtonClick(ChatMessage message);

        void onFailedButtonClick(ChatMessage message);

        /**
         * Fired after stopAudio when playback finishes normally; not fired when playback is
         * stopped early.
         */
        void onAudioPlayCompleted(ChatMessage message);

        /**
         * Fired from the "load more" button, which shows only after setMessageList with
         * haveMoreLog true.
         */
        void onButtonMoreClick();
    }

    private class MyURLSpan extends ClickableSpan {

        private String uri;

        public MyURLSpan(String uri) {
            this.uri = uri;
        }

        @Override
        public void onClick(View widget) {
            if (TextUtils.isEmpty(uri)) {

            }
        }

    }


}
