/*
 * Holds the signed-in user's profile in me and keeps it in step with the server. Construction
 * loads me from UserProfileManager and registers xmppListener on the shared IMXmppClient, so vCard
 * replies arrive there. Each successful reply may update me or the lover held by BluetoothLogic,
 * then saves me and passes the User on through sendMessage with a numeric code. Photo uploads and
 * deletes go over HTTP, and their success callbacks change me before calling requestEditVCard, so
 * the vCard sent to the server carries the new photo list or avatar.
 */
package com.lanvato.underwear.logic.user;

import android.content.Context;
import android.text.TextUtils;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.logic.base.BoogieLogic;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.model.user.UserProfileManager;
import com.lanvato.underwear.protocol.http.DeletePhotoRequest;
import com.lanvato.underwear.protocol.http.UploadChatMediaRequestForm;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppUserModuleListener;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.utils.Logger;

public class UserLogic extends BoogieLogic {
    public static final String TAG = UserLogic.class.getSimpleName();
    private Context context;

    // 与XMPP服务器通讯，每一个类负责各自功能模块
    private IMXmppUserModuleListener xmppListener = new IMXmppUserModuleListener() {
        @Override
        public void onGetVCard(boolean isSuccess, User user, int errCode) {
            if (isSuccess) {
                // Jid equality leaves out the resource, so our own vCard is known whether or not
                // the reply's from carries one.
                if (me.getJid().equals(user.getJid())) {
                    Logger.i(TAG, String.format("得到自己的VCard( %s )", user.toString()));
                    // copyFrom is called on the existing me rather than replacing the reference,
                    // so callers holding the result of getMe keep the same object.
                    me.copyFrom(user);
                    sendMessage(16386, user);
                } else {
                    Logger.i(TAG, String.format("得到用户(%s)的VCard", user.getJid()));
                    // Another user's vCard is adopted only when its bare JID matches the current
                    // lover; me and BluetoothLogic then both get the same new User object.
                    User lover = App.getInstance().getLogicManager().getBluetoothLogic().getLover();
                    if (lover != null && user.getJid().equalsWithoutResource(lover.getJid())) {
                        me.setLover(user);
                        App.getInstance().getLogicManager().getBluetoothLogic().setLover(user);
                    }
                    sendMessage(16387, user);
                }
                // Runs in both branches, so me is saved even when only another user's vCard
                // arrived, since the lover inside me may have changed.
                UserProfileManager.saveMyProfile(me);
            } else {
                Logger.w(TAG, "VCard获取失败, 必须检查");
                // Each reply sends exactly one of 16386, 16387 or 16388; on failure the boxed
                // error code is the payload.
                sendMessage(16388, Integer.valueOf(errCode));
            }
        }

        @Override
        public void onEditVCardResult(boolean isSuccess, int errCode) {
            if (isSuccess) {
                Logger.i(TAG, "修改VCard成功");
                // The pending nick, email and sex edit keys are set to null only after a
                // successful edit; on failure they keep their stored values.
                PlatformConfig.setValue("edit_vcard_nick_key", null);
                PlatformConfig.setValue("edit_vcard_email_key", null);
                PlatformConfig.setValue("edit_vcard_sex_key", null);
            } else {
                Logger.i(TAG, String.format("修改VCard失败(%s)", errCode));
            }
            sendMessage(16385, Boolean.valueOf(isSuccess));
        }
    };
    
    private IMXmppClient xmppClient = IMXmppClient.getInstance();
    private User me;

    public UserLogic(Context context) {
        super(context);
        xmppClient.setUserModuleListener(xmppListener);
        me = UserProfileManager.loadMyProfile();
    }

    public User getMe() {
        return me;
    }

    /**
     * Replaces the reference outright, unlike the vCard path, which copies into the existing
     * object; later callbacks and requests act on the new User.
     */
    public void setMyProfile(User currentUser) {
        this.me = currentUser;
    }

    /**
     * Null gives false; otherwise the resource part is ignored, so the same bare address with any
     * resource counts as me.
     */
    public boolean isMe(Jid jid) {
        if (jid == null) {
            return false;
        }
        return jid.equalsWithoutResource(me.getJid());
    }

    /**
     * 请求自己的V卡
     */
    public void requestMyVCard() {
        // When disconnected it returns without a message, so callers get no failure notice.
        if (!xmppClient.isConnected()) {
            return;
        }
        Logger.i(TAG, String.format("请求获取VCard(%s)", me.getJid().getJIDWithoutResource()));
        xmppClient.requestVCard(me.getJid());
    }
    
    public void requestUserVCard(Jid userJid) {
        if (!xmppClient.isConnected() || userJid == null) {
            return;
        }
        Logger.i(TAG, String.format("请求获取VCard(%s)", userJid.getJIDWithoutResource()));
        xmppClient.requestVCard(userJid);
    }
    
    /**
     * 请求修改自己的V卡
     */
    public void requestEditVCard() {
        // Sends the whole me object as the new vCard; the upload and delete callbacks rely on this
        // after changing me.
        if (!xmppClient.isConnected()) {
            return;
        }

        Logger.i(TAG, String.format("请求修改自己的VCard(%s)", me.getJid()));
        xmppClient.requestEditVcard(me);
    }

    /**
     * Same request as requestEditVCard, but the given User is sent as is and is not stored into
     * me.
     */
    public void register2EditVCard(User currentUser) {
        if (!xmppClient.isConnected()) {
            return;
        }
        Logger.i(TAG, String.format("请求修改自己的VCard(%s)", currentUser.toString()));
        xmppClient.requestEditVcard(currentUser);
    }

    /**
     * 上传相册
     * 
     * @param fileName
     */
    public void requestAddPhotos(String fileName) {
        // Returns with no upload and no message when no account is current; the form gets the
        // upload servlet, my JID and the server time disparity from NetLogic.
        Logger.i(TAG, String.format("请求添加照片(%s)", fileName));
        LogicManager logicManager = App.getInstance().getLogicManager();
        if (logicManager.getAccountLogic().getCurrentAccount() == null) {
            return;
        }
        String uploadServletSite = logicManager.getNetLogic().getMediaUploadServlet();
        UploadChatMediaRequestForm requestForm = new UploadChatMediaRequestForm(uploadServletSite, fileName,
                me.getJid(), logicManager.getNetLogic().getAppServerInfo().getDisparityTime());
        requestForm.requestAsync(new UploadAlbumCallback());
    }

    public void requestUploadAvatarPhoto(String fileName) {
        Logger.i(TAG, String.format("请求添加照片(%s)", fileName));
        LogicManager logicManager = App.getInstance().getLogicManager();
        if (logicManager.getAccountLogic().getCurrentAccount() == null) {
            return;
        }
        String uploadServletSite = logicManager.getNetLogic().getMediaUploadServlet();
        UploadChatMediaRequestForm requestForm = new UploadChatMediaRequestForm(uploadServletSite, fileName,
                me.getJid(), logicManager.getNetLogic().getAppServerInfo().getDisparityTime());
        requestForm.requestAsync(new UploadAvatarCallback());
    }

    /**
     * Only failure and success act; progress and cancel are ignored, so a cancelled upload sends
     * no message.
     */
    private class UploadAlbumCallback implements UploadChatMediaRequestForm.Callback {
        @Override
        public void onProcessing(UploadChatMediaRequestForm requestForm, long uploadedBytes, long totalBytes) {

        }

        @Override
        public void onFailed(UploadChatMediaRequestForm requestForm, int errCode) {
            Logger.i(TAG, String.format("上传相册图片失败，errCode(%s)", errCode));
            // Success sends no 16390 itself; its only later signal is 16385 from the vCard edit,
            // if the client is connected.
            sendMessage(16390, Boolean.valueOf(false));
        }

        @Override
        public void onCancelled(UploadChatMediaRequestForm requestForm) {
        }

        @Override
        public void onSuccess(UploadChatMediaRequestForm requestForm, String fileId, String fileLength) {
            // A null or empty fileId counts as no result: me and the vCard stay unchanged and
            // nothing is sent.
            if (!TextUtils.isEmpty(fileId)) {
                Logger.i(TAG, String.format("上传相册成功，返回fileId(%s),fileSize(%s),开始修改vCard", fileId, fileLength));
                // The photo is appended before requestEditVCard so the edited vCard includes it;
                // the album thumbnail uses size 200, the avatar 180.
                me.getPhotoList().add(
                        new Photograph(fileId, DataFactoryUtil.formatImageSmailURL(fileId, 200)));
                requestEditVCard();
            }
        }
    }

    private class UploadAvatarCallback implements UploadChatMediaRequestForm.Callback {
        @Override
        public void onProcessing(UploadChatMediaRequestForm requestForm, long uploadedBytes, long totalBytes) {

        }

        @Override
        public void onFailed(UploadChatMediaRequestForm requestForm, int errCode) {
            Logger.i(TAG, String.format("上传头像失败，errCode(%s)", errCode));
            sendMessage(16393, Boolean.valueOf(false));
        }

        @Override
        public void onCancelled(UploadChatMediaRequestForm requestForm) {
        }

        @Override
        public void onSuccess(UploadChatMediaRequestForm requestForm, String fileId, String fileLength) {
            if (!TextUtils.isEmpty(fileId)) {
                Logger.i(TAG, String.format("上传头像成功，返回fileId(%s),fileSize(%s),开始修改vCard", fileId, fileLength));
                // Replaces the avatar instead of appending, and the stored temp path under
                // edit_vcard_avatar_key is nulled only when it is non-empty.
                me.setPhoto(new Photograph(fileId, DataFactoryUtil.formatImageSmailURL(fileId, 180)));
                String tempFilePath = PlatformConfig.getString("edit_vcard_avatar_key");
                if (!TextUtils.isEmpty(tempFilePath)) {
                    PlatformConfig.setValue("edit_vcard_avatar_key", null);
                }
                requestEditVCard();
            }
        }
    }

    /**
     * 删除相片
     * 
     * @param photo
     */
    public void requestDeletPhotos(final Photograph photo) {
        // The picture field, which the upload callbacks fill with the fileId, names the file to
        // delete.
        String fileName = photo.getPicture();
        Logger.i(TAG, String.format("请求删除照片（%s）", fileName));
        LogicManager logicManager = App.getInstance().getLogicManager();
        if (logicManager.getAccountLogic().getCurrentAccount() == null) {
            return;
        }
        String deleteSite = logicManager.getNetLogic().getDeletMediaUrl();
        DeletePhotoRequest deletRequest = new DeletePhotoRequest(deleteSite, fileName);
        deletRequest.requestAsync(new DeletePhotoRequest.Callback() {

            @Override
            public void onSuccess(DeletePhotoRequest requestForm) {
                // Removal relies on Photograph equality, and it comes before requestEditVCard so
                // the edited vCard omits the photo.
                me.getPhotoList().remove(photo);
                requestEditVCard();
                sendMessage(16391, photo);
            }

            @Override
            public void onFailed(DeletePhotoRequest requestForm, int errCode) {
                // Failure leaves me and the vCard untouched.
                sendMessage(16392, Integer.valueOf(errCode));
            }
        });
    }
}
