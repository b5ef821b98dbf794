/*
 * Static helpers for building chat sessions and outgoing messages, resolving cached media files,
 * reading audio durations, and converting between bitmaps and Base64 JPEG thumbnails. The message
 * builders fill the sender fields from the current user, which they get through App's logic
 * manager. That user must therefore be available, with a photo set, before any of them is called.
 */
package com.lanvato.underwear.logic.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.lanvato.core.infrastructure.crypto.Base64;
import com.lanvato.core.infrastructure.utils.IDGenerator;
import com.lanvato.core.infrastructure.utils.IOCloseUtils;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.chat.ChatSession;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.utils.DirHelper;
import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 聊天逻辑工具组
 * 
 */
public class ChatLogicUtils
{
	private static final String TAG = ChatLogicUtils.class.getSimpleName();
	/** ID默认长度 */
	private static final int ID_DEFAULT_LENGTH = 7;
	/** ID产生器 */
	private static IDGenerator generator;
	/** 消息序列号 */
	private static int msgNo = 0;
	/**
	 * 生成ID 时间戳
	 * 
	 * @return ID
	 */
	public static String generateId()
	{
		// The result is the generator's id, a hyphen and a process-wide counter that starts at 1.
		// For example, the third call yields "<id>-3". The generator is created lazily on the
		// first call.
		if (generator == null)
			generator = IDGenerator.createGenerator(ID_DEFAULT_LENGTH);
		
		return String.format("%s-%s", generator.nextID(), ++msgNo);
	}
	/**
	 * 生成聊天会话
	 * 
	 * @param userJid 用户id
	 * @return 生成的会话
	 */
	public static ChatSession createSessionForUser(Jid userJid)
	{
		// A null jid gives null and logs an error. A known friend is delegated to the User
		// overload, so name, photo and gender get filled in. A stranger gets a bare session keyed
		// by the resource-less jid, or null if that jid is empty.
		ChatSession session = null;
		if (userJid == null)
		{
			Logger.e(TAG, "不知道你要创建什么会话");
		}
		else
		{
			User friend = App.getInstance().getLogicManager().getFriendsLogic().getFriend(userJid);
			if (friend == null)
			{
				// 不是好友
				String jidString = userJid.getJIDWithoutResource();
				if (TextUtils.isEmpty(jidString))
					Logger.e(TAG, "不能给火星人创建会话");
				else
					session = new ChatSession(jidString);
			}
			else
			{
				session = createSessionForUser(friend);
			}
		}
		return session;
	}
	/**
	 * 生成聊天会话
	 * 
	 * @param user 用户
	 * @return 生成的会话
	 */
	public static ChatSession createSessionForUser(User user)
	{
		// Returns null, with a log entry, when the user is null or its resource-less jid is empty.
		// Otherwise the session copies the user's nick, photo and gender.
		ChatSession session = null;
		if (user == null)
		{
			Logger.e(TAG, "不能给火星人创建会话");
		}
		else
		{
			String friendJid = user.getJid().getJIDWithoutResource();
			if (TextUtils.isEmpty(friendJid))
				Logger.e(TAG, "不能给火星人创建会话");
			else
			{
				session = new ChatSession(friendJid);
				session.setName(user.getNick());
				session.setPhoto(user.getPhoto());
				session.setGender(user.getGender());
			}
		}
		return session;
	}
	/**
	 * 消息是否可以转发
	 * 
	 * @param message 消息
	 * @return 是否可以转发
	 */
	public static boolean isForwardMessage(ChatMessage message)
	{
		// Only text, image and audio messages can be forwarded; chat notices and any unknown type
		// return false.
		boolean isForward;
		switch (message.getType())
		{
		// 文本、图片、语音
		case ChatMessage.TYPE_TEXT:
		case ChatMessage.TYPE_IMAGE:
		case ChatMessage.TYPE_AUDIO:
		{
			isForward = true;
			break;
		}
		default:
		{
			isForward = false;
			break;
		}
		}
		return isForward;
	}
	/**
	 * 生成文字消息
	 * 
	 * @param subject 消息主题
	 * @return 文字消息
	 */
	public static ChatMessage createTextMessage(String subject)
	{
		// The same text is stored as both subject and content. The timestamp is the local clock at
		// creation.
		User me = App.getInstance().getLogicManager().getUserLogic().getMe();
		ChatMessage message = new ChatMessage();
		message.setType(ChatMessage.TYPE_TEXT);
		message.setFromMe(true);
		message.setFromJid(me.getJid());
		message.setFromNickname(me.getNick());
		message.setFromPhoto(me.getPhoto().getPicture());
		message.setFromGender(me.getGender());
		message.setFromUnderwearType(DataFactoryUtil.formatUnderWear(me.getDevList()));
		message.setSubject(subject);
		message.setContent(subject);
		message.setTime(System.currentTimeMillis());
		return message;
	}
	/**
	 * 生成图片消息
	 * 
	 * @param filePath 图片文件路径
	 * @param thumbWidth 缩略图宽度
	 * @param thumbHeight 缩略图高度
	 * @return 图片消息，null表示生成失败
	 */
	public static ChatMessage createImageMessage(String filePath, int thumbWidth, int thumbHeight)
	{
		// Returns null when the file cannot be decoded, for example when it is missing or not an
		// image. The full bitmap is needed only to produce the Base64 thumbnail. The message
		// records the file's size but no file id.
		ChatMessage message = null;
		// 生成缩略图
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null)
			Logger.e(TAG, "图片消息生成缩略图失败");
		else
		{
			String thumbnail = convertToBase64Thumbnail(bitmap, thumbWidth, thumbHeight);
			// Recycled as soon as the thumbnail string exists, because nothing below uses the
			// decoded pixels.
			bitmap.recycle();
			// 生成图片消息
			User me = App.getInstance().getLogicManager().getUserLogic().getMe();
			message = new ChatMessage();
			message.setType(ChatMessage.TYPE_IMAGE);
			message.setFromMe(true);
			message.setFromJid(me.getJid());
			message.setFromNickname(me.getNick());
			message.setFromPhoto(me.getPhoto().getPicture());
			message.setFromGender(me.getGender());
			message.setSubject(App.getInstance().getString(R.string.message_type_image));
			message.setThumbnail(thumbnail);
			message.setTime(System.currentTimeMillis());
			message.setMediaFileSize(FileUtils.getFileSize(filePath));
		}
		return message;
	}
	/**
	 * 生成音频消息
	 * 
	 * @param filePath 音频文件路径
	 * @return 音频消息
	 */
	public static ChatMessage createAudioMessage(String filePath)
	{
		// Marked as downloaded because the file is already local. The duration is stored in whole
		// seconds.
		User me = App.getInstance().getLogicManager().getUserLogic().getMe();
		ChatMessage message = new ChatMessage();
		message.setType(ChatMessage.TYPE_AUDIO);
		message.setFromMe(true);
		message.setFromJid(me.getJid());
		message.setFromNickname(me.getNick());
		message.setFromPhoto(me.getPhoto().getPicture());
		message.setFromGender(me.getGender());
		message.setSubject(App.getInstance().getString(R.string.message_type_audio));
		message.setTime(System.currentTimeMillis());
		message.setMediaFileSize(FileUtils.getFileSize(filePath));
		message.setMediaDurationSeconds(getMediaDuration(filePath));
		message.setMediaDownloaded(true);
		return message;
	}
	/**
	 * 获取多媒体本地文件路径
	 * 
	 * @param msg 消息
	 * @return 文件路径
	 */
	public static String getMediaFilePath(ChatMessage msg)
	{
		// Audio and image ids are resolved inside their own cache directories. Any other message
		// type, or an id that resolves outside its directory, gives an empty string.
		String filePath;
		switch (msg.getType())
		{
		case ChatMessage.TYPE_AUDIO:
		{
			filePath = resolveInDir(DirHelper.getCacheAudio(), msg.getMediaFileId());
			break;
		}
		case ChatMessage.TYPE_IMAGE:
		{
			// Attention:这里读取的是缓存图片地址,因为用在ImageLoader的uri里面,所以此处不需要用下周file:///的前缀
			filePath = resolveInDir(DirHelper.getCacheImage(), msg.getMediaFileId());
			break;
		}
		default:
		{
			filePath = "";
			Logger.e(TAG, "不是多媒体消息, 没有文件路径");
			break;
		}
		}
		return filePath;
	}
	/**
	 * 拼接目录与文件id, 结果必须位于该目录之内
	 * 
	 * @param dir 目录
	 * @param fileId 文件id
	 * @return 文件路径, 不在目录内时为空字符串
	 */
	private static String resolveInDir(String dir, String fileId)
	{
		// Plain concatenation, so dir must end with a separator. For example, "/cache/audio" + "x"
		// becomes "/cache/audiox", which falls outside the base and is rejected. On success the
		// raw, non-canonical path is returned.
		String filePath = dir + fileId;
		try
		{
			String base = new File(dir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// The separator is appended so a sibling such as "/cache/audio2/x" does not pass the
			// prefix test for the base "/cache/audio".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (!target.equals(base) && !target.startsWith(prefix))
			{
				Logger.e(TAG, "文件id不在缓存目录内");
				return "";
			}
		}
		catch (IOException e)
		{
			Logger.e(TAG, "无法解析文件路径");
			return "";
		}
		return filePath;
	}
	/**
	 * 获取多媒体文件的播放时间
	 * 
	 * @param filePath 多媒体文件路径
	 * @return 播放时间
	 */
	public static int getMediaDuration(String filePath)
	{
		// MediaPlayer reports milliseconds, and integer division truncates to seconds, so 2500 ms
		// becomes 2. If setDataSource or prepare fails, duration is still 0 and the method returns
		// 0. A getDuration result of -1 also gives 0.
		long duration = 0;
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try
		{
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			duration = mediaPlayer.getDuration();
		}
		catch (Exception e)
		{
			return (int)duration / 1000;
		}
		finally
		{
			// Runs on both the success and failure paths, so the native player is always released.
			mediaPlayer.release();
		}
		return (int)duration / 1000;
	}
	/**
	 * 将Bitmap压缩为Base64的图片缩略图
	 * 
	 * @param bitmap 位图
	 * @param thumbnailWidth 缩略图宽度
	 * @param thumbnailHeight 缩略图高度
	 * @return Base64的图片缩略图，压缩失败时为空字符串
	 */
	public static String convertToBase64Thumbnail(Bitmap bitmap, int thumbnailWidth, int thumbnailHeight)
	{
		// 获得图片的宽、高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 生成新的宽、高
		Matrix matrix = new Matrix();
		// The two axes scale independently, so the aspect ratio is not kept. A 1000×800 image
		// scales by 0.2 on both axes to 200×160. An 800×1000 image scales by 0.25 and 0.16, and
		// comes out distorted.
		matrix.postScale((float)thumbnailWidth / width, (float)thumbnailHeight / height);
		// 获得新的图片
		Bitmap newBitmap = null;
		try
		{
			// The final true turns on filtering, which smooths the downscaled thumbnail.
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try
			{
				// 压缩
				if (newBitmap != null)
				{
					// JPEG at quality 50. The boolean result of compress is not checked, so a
					// failed compression encodes whatever bytes were written.
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
					return Base64.encode(outputStream.toByteArray());
				}
				else
					return "";
			}
			finally
			{
				IOCloseUtils.closeStream(outputStream);
			}
			
		}
		catch (Exception e)
		{
			// Any exception from scaling, compressing or encoding yields an empty string rather
			// than propagating.
			return "";
		}
		finally
		{
			// Frees the scaled copy on every exit path, after the inner finally has already closed
			// the stream.
			if (newBitmap != null && !newBitmap.isRecycled())
			{
				newBitmap.recycle();
			}
		}
	}
	/**
	 * 将Base64的图片缩略图解压缩为Bitmap
	 * 
	 * @param base64ImageThumbnail Base64的图片缩略图
	 * @return 位图对象
	 */
	public static Bitmap uncompressImage(String base64ImageThumbnail)
	{
		// The bytes are decoded first from Base64 and then as an image. BitmapFactory returns null
		// when the bytes do not form an image.
		byte[] bytes = Base64.decode(base64ImageThumbnail);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	/**
	 * Get file id from file url
	 * 
	 * @param fileUrl file url
	 * @return file id, or null when the url is not an http url or has no file id
	 */
	public static String getBareFileId(String fileUrl)
	{
		String fileId = null;
		if (!TextUtils.isEmpty(fileUrl) && fileUrl.contains("http://"))
			if (fileUrl.contains("fileid="))
				fileId = fileUrl.substring(fileUrl.indexOf("fileid=") + 7);
		return fileId;
	}
}
