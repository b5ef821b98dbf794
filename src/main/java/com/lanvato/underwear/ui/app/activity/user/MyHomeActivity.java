/*
 * Shows and edits the signed-in user's profile: nickname, gender, birthday, signature, city,
 * avatar, a photo album grid and the state of the paired underwear devices. onCreate builds the
 * views and fills them from the user held by the user logic, then asks for a fresh vcard and the
 * device binding state; the answers arrive later through handleStateMessage, which redraws the
 * views. The title bar's right button toggles edit mode, and only in that mode do the profile rows
 * open the input screen, the place picker or the birthday wheels. Any such change sets isEdit, and
 * leaving edit mode with isEdit set sends the profile. Photos and the avatar come back through
 * onActivityResult request codes and are processed and uploaded on background threads.
 */
package com.lanvato.underwear.ui.app.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.ui.view.wheel.WheelView;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.UserProfileManager;
import com.lanvato.underwear.ui.app.adapter.AlbumsAdapter;
import com.lanvato.underwear.ui.app.adapter.BrithdayArrayWheelAdapter;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.MediaHelper;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.utils.UiBitmapUtils;
import com.lanvato.underwear.ui.app.utils.UiUtils;
import com.lanvato.underwear.ui.app.view.custom.AddPhotoDialogView;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.DirHelper;
import com.lanvato.underwear.utils.TimeUtil;
import com.lanvato.underwear.utils.UIL;
import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人资料设置界面
 */
public class MyHomeActivity extends BoogieBaseActivity {
    /**
     * Row arrows that editStatusUI shows only while edit mode is on.
     */
    private ImageView image_arrow_name, image_arrow_sex, image_arrow_age, image_arrow_sig, image_arrow_city;
    private TextView text_name, text_sex, text_birthday, text_signature, text_city, text_jid;
    private CircleImageView image_avatar;
    private GridView gridview;
    private ImageView image_bra, image_briefs;

    // #start birth day
    LinearLayout view_mask, wheel_layout;
    /**
     * Year, month and day wheels inside wheel_layout; they appear together with view_mask and are
     * filled by setBirthday each time the birthday row is tapped.
     */
    private WheelView year;
    private WheelView month;
    private WheelView day;
    /**
     * Static, so these values are shared by every instance of this activity and outlive it; only
     * confirmBirthday writes them.
     */
    private static String save_brithyear = "";
    private static String save_brithmonth = "";
    private static String save_brithday = "";
    /**
     * Current year as text, set by setBirthday; it stays empty until the picker has been opened
     * once.
     */
    private String thisYear = "";
    /**
     * Values currently under the wheels, kept in step by the wheel listeners and read by
     * confirmBirthday.
     */
    private String brithyear = "";
    private String brithmonth = "";
    private String brithday = "";
    /**
     * Backing arrays for the wheels; null until setBirthday runs, and the wheel listeners index
     * into them.
     */
    private String[] brithYears;
    private String[] brithMonths;
    private String[] brithDays;
    /**
     * Wheel positions chosen in setBirthday, either the defaults or the position of the stored
     * birthday.
     */
    private int indexY = 0;
    private int indexM = 0;
    private int indexD = 0;
    /**
     * Screen density from App, handed to each wheel in initBrithdayUI.
     */
    private float density = 0;

    /** Photo album of personal information maintenance */
    private List<Photograph> photoList = new ArrayList<Photograph>();
    /**
     * Wraps photoList itself, so every in-place change to that list needs notifyDataSetChanged to
     * show.
     */
    private AlbumsAdapter albumAdapter;
    /**
     * True while edit mode is on; it drives the arrows, the adapter's delete buttons and whether
     * row taps do anything.
     */
    private boolean isEditStatus = false;
    /**
     * Manager interface for the interaction with other levels of core
     */
    private LogicManager logicManager = App.getInstance().getLogicManager();
    /**
     * Set by any change made during an edit session; when edit mode ends it decides whether
     * requestEditVCard is sent, and it is cleared again on save and on message 16385.
     */
    private boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initUI, because initBrithdayUI passes it to the wheels.
        density = App.density;
        // initUI comes first because initUIData writes into the views that initUI looks up.
        initUI();
        initData();
    }

    /**
     * load ui
     */
    private void initUI() {
        // The layout has to be in place before any findViewById below, or the lookups return null.
        setContentFrameView(R.layout.activity_my_home);
        setTitleName(R.string.my_home_title);
        setLeftButtonVisible(true);
        setRightButtonVisibility(true);
        setRightButtonText(R.string.edit);
        setRightButtonImage(0);
        setLeftButtonImage(R.drawable.arrow_left);
        setOnLeftTitleButtonClickListener(onLeftButtonClicListener);
        setOnRightTitleDoneButtonClickListener(onRightButtonClicListener);
        // get id
        text_name = (TextView) findViewById(R.id.text_name);
        text_sex = (TextView) findViewById(R.id.text_sex);
        text_birthday = (TextView) findViewById(R.id.text_birthday);
        text_signature = (TextView) findViewById(R.id.text_signature);
        text_city = (TextView) findViewById(R.id.text_city);
        text_jid = (TextView) findViewById(R.id.text_jid);
        image_avatar = (CircleImageView) findViewById(R.id.image_avatar);
        image_bra = (ImageView) findViewById(R.id.image_bra);
        image_briefs = (ImageView) findViewById(R.id.image_briefs);
        gridview = (GridView) findViewById(R.id.gridview);
        // The adapter and the activity hold the same list object, which is why refreshAlbum clears
        // and refills it instead of replacing it.
        albumAdapter = new AlbumsAdapter(this, photoList);
        gridview.setOnItemClickListener(onItemClickListener);
        gridview.setAdapter(albumAdapter);
        albumAdapter.setCallback(albumsCallback);
        // setting arrow gone or visible
        image_arrow_name = (ImageView) findViewById(R.id.image_arrow_name);
        image_arrow_sex = (ImageView) findViewById(R.id.image_arrow_sex);
        image_arrow_age = (ImageView) findViewById(R.id.image_arrow_birthday);
        image_arrow_sig = (ImageView) findViewById(R.id.image_arrow_sig);
        image_arrow_city = (ImageView) findViewById(R.id.image_arrow_city);
        // bind setting click
        findViewById(R.id.view_name).setOnClickListener(onClickListener);
        findViewById(R.id.view_sex).setOnClickListener(onClickListener);
        findViewById(R.id.view_birthday).setOnClickListener(onClickListener);
        findViewById(R.id.view_sig).setOnClickListener(onClickListener);
        findViewById(R.id.view_city).setOnClickListener(onClickListener);
        image_avatar.setOnClickListener(onClickListener);
        // setting birth
        findViewById(R.id.button_birthday_cancel).setOnClickListener(onClickListener);
        findViewById(R.id.button_birthday_confirm).setOnClickListener(onClickListener);
        // The mask sits behind the wheels; tapping it closes the picker the same way cancel does,
        // without saving.
        view_mask = (LinearLayout) findViewById(R.id.view_mask);
        view_mask.setOnClickListener(onClickListener);
        initBrithdayUI();
        // setting default
        editStatusUI();
    }

    /**
     * load user data
     */
    private void initData() {
        // Shows the cached profile at once; when message 16386 arrives, handleStateMessage calls
        // initUIData again to redraw.
        initUIData();// loading current user data
        logicManager.getUserLogic().requestMyVCard();// load current user photo list and vcard
        // Its answer is handled in handleStateMessage under the bluetooth status case, which
        // updates the device images.
        logicManager.getBluetoothLogic().getBleBindStatus(null);
    }

    /**
     * Only binds the wheels and their density; their contents are loaded later by setBirthday.
     */
    private void initBrithdayUI() {
        wheel_layout = (LinearLayout) findViewById(R.id.wheel_layout);
        year = (WheelView) findViewById(R.id.brith_year);
        month = (WheelView) findViewById(R.id.brith_mouth);
        day = (WheelView) findViewById(R.id.brith_day);
        year.setSceenDesity(density);// 设置屏幕密度
        month.setSceenDesity(density);
        day.setSceenDesity(density);
    }

    /**
     * setting default data to User Info UI
     */
    private void initUIData() {
        // With no current user nothing is filled and refreshAlbum is not called, so the album grid
        // stays empty, without even the add slot.
        if (logicManager.getUserLogic().getMe() != null) {
            text_jid.setText(logicManager.getUserLogic().getMe().getJid().getNode());
            text_name.setText(logicManager.getUserLogic().getMe().getNick());
            text_birthday.setText(logicManager.getUserLogic().getMe().getBirthday());
            text_city.setText(logicManager.getUserLogic().getMe().getPlace().toString());
            text_signature.setText(logicManager.getUserLogic().getMe().getSig());
            // Any gender that isMale does not accept is shown as female.
            text_sex.setText(logicManager.getUserLogic().getMe().getGender().isMale() ? getString(R.string.sex_man) : getString(R.string.sex_female));
            // loading head image
            UIL.display(logicManager.getNetLogic().formatMediaUrl(logicManager.getUserLogic().getMe().getPhoto().getPicture()), image_avatar, UIL.getOption(R.drawable.head_list_item_default));
            // loading user photo list
            refreshAlbum(); // refresh Album data
        }
    }

    /**
     * load current device state
     */
    private void refreshDevice() {
        // With no device, a male user sees only the briefs image and any other user sees bra and
        // briefs, all in their _u drawables.
        if (logicManager.getUserLogic().getMe().isNoneDev()) {
            if (logicManager.getUserLogic().getMe().getGender().isMale()) {
                image_bra.setVisibility(View.GONE);
                image_briefs.setVisibility(View.VISIBLE);
                image_briefs.setImageResource(R.drawable.underwear_male_u);
            } else {
                image_bra.setVisibility(View.VISIBLE);
                image_briefs.setVisibility(View.VISIBLE);
                image_bra.setImageResource(R.drawable.bra_u);
                image_briefs.setImageResource(R.drawable.underwear_female_u);
            }
        } else {
            List<Underwear> devlist = logicManager.getUserLogic().getMe().getDevList();
            // Each device count picks the images: one device switches the matching item to its _h
            // drawable, and two devices show both female _h images whatever their types.
            switch (devlist.size()) {
            case 1:
                switch (devlist.get(0).getType()) {
                case MALE_PANT:
                    image_bra.setVisibility(View.GONE);
                    image_briefs.setVisibility(View.VISIBLE);
                    image_briefs.setImageResource(R.drawable.underwear_male_h);
                    break;
                case FEMALE_BRA:
                    image_bra.setVisibility(View.VISIBLE);
                    image_briefs.setVisibility(View.VISIBLE);
                    image_bra.setImageResource(R.drawable.bra_h);
                    image_briefs.setImageResource(R.drawable.underwear_female_u);
                    break;
                // For example, a single FEMALE_PANT gives bra_u together with underwear_female_h.
                case FEMALE_PANT:
                    image_bra.setVisibility(View.VISIBLE);
                    image_briefs.setVisibility(View.VISIBLE);
                    image_bra.setImageResource(R.drawable.bra_u);
                    image_briefs.setImageResource(R.drawable.underwear_female_h);
                    break;
                // Any other single device type falls back to the same images as having no device.
                default:
                    if (logicManager.getUserLogic().getMe().getGender().isMale()) {
                        image_bra.setVisibility(View.GONE);
                        image_briefs.setVisibility(View.VISIBLE);
                        image_briefs.setImageResource(R.drawable.underwear_male_u);
                    } else {
                        image_bra.setVisibility(View.VISIBLE);
                        image_briefs.setVisibility(View.VISIBLE);
                        image_bra.setImageResource(R.drawable.bra_u);
                        image_briefs.setImageResource(R.drawable.underwear_female_u);
                    }
                }
                break;
            case 2:
                image_bra.setVisibility(View.VISIBLE);
                image_briefs.setVisibility(View.VISIBLE);
                image_bra.setImageResource(R.drawable.bra_h);
                image_briefs.setImageResource(R.drawable.underwear_female_h);
                break;
            // Three or more devices, or an empty list, change nothing, so the images from the last
            // call stay on screen.
            default:
                break;
            }
        }
    }

    /**
     * 返回
     */
    private View.OnClickListener onLeftButtonClicListener = new View.OnClickListener() {
        // Closes the screen without sending anything, even if isEdit is set.
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * edit
     */
    private View.OnClickListener onRightButtonClicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The branch reads the old mode: true here means the user is leaving edit mode and the
            // button turns back into the edit button.
            if (isEditStatus) {
                setRightButtonText(R.string.edit);// setting right button text
                albumAdapter.setEditStatus(false);// delete photo button
                albumAdapter.notifyDataSetChanged();
                if (isEdit) { // save user data
                    // Entries with an empty picture, such as the add slot appended by
                    // refreshAlbum, are left out so the placeholder never reaches the stored
                    // profile.
                    List<Photograph> saved = new ArrayList<Photograph>();
                    for (Photograph p : photoList) {
                        if (!TextUtils.isEmpty(p.getPicture())) {
                            saved.add(p);
                        }
                    }
                    logicManager.getUserLogic().getMe().setPhotoList(saved);
                    // Nick, signature and birthday were already written into getMe() as they were
                    // chosen, so this one request sends them all together with the photo list.
                    logicManager.getUserLogic().requestEditVCard();
                }
                isEdit = false;// edit end!
            } else {
                setRightButtonText(R.string.save);
                albumAdapter.setEditStatus(true);
                albumAdapter.notifyDataSetChanged();
            }
            // The flip happens after the branch above, which still needs the old value.
            isEditStatus = isEditStatus ? false : true;
            editStatusUI();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Hides the picker without calling confirmBirthday, so the wheel choice is dropped.
            case R.id.view_mask:
                view_mask.setVisibility(View.GONE);
                wheel_layout.setVisibility(View.GONE);
                break;
            case R.id.image_avatar:// add photo
                // Works in both modes; avatarDialogCallback sets isEdit only when take or select
                // is chosen.
                App.getInstance().getDialogManager().showAddPhotoDialog(MyHomeActivity.this, true, avatarDialogCallback);
                break;
            case R.id.view_name: {// setting nickname
                if (isEditStatus) {
                    isEdit = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_hint", logicManager.getUserLogic().getMe().getNick());
                    bundle.putString("title_name", getString(R.string.nick));
                    bundle.putInt("intent_type_value", 1);
                    // Request code 21 is matched in onActivityResult, which stores the returned
                    // nickname.
                    App.getInstance().getUiMananger().startChildActivityForResult(MyHomeActivity.this, 21, InputActivity.class, bundle);
                }
                break;
            }
            // Gender has no editor here; the tap only marks the session as changed.
            case R.id.view_sex: {// setting gender
                if (isEditStatus) {
                    isEdit = true;
                }
                break;
            }
            case R.id.view_birthday: {// setting birth day
                if (isEditStatus) {
                    isEdit = true;
                    view_mask.setVisibility(View.VISIBLE);
                    wheel_layout.setVisibility(View.VISIBLE);
                    // The wheel contents and starting positions are rebuilt on every opening, from
                    // the stored birthday or from the defaults.
                    setBirthday();
                }
                break;
            }
            case R.id.view_sig: {// setting signature
                if (isEditStatus) {
                    isEdit = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("title_name", getString(R.string.sig));
                    bundle.putString("intent_hint", logicManager.getUserLogic().getMe().getSig());
                    bundle.putInt("intent_type_value", 2);
                    App.getInstance().getUiMananger().startChildActivityForResult(MyHomeActivity.this, 22, InputActivity.class, bundle);
                }
                break;
            }
            case R.id.view_city:
                if (isEditStatus) {
                    isEdit = true;
                    Bundle bundle = new Bundle();
                    // Case 23 in onActivityResult reads the place back from getMe() rather than
                    // from the result intent.
                    bundle.putInt(SelectPlaceActivity.INTENT_LEVEL, 1);
                    App.getInstance().getUiMananger().startChildActivityForResult(MyHomeActivity.this, 23, SelectPlaceActivity.class, bundle);
                }
                break;
            case R.id.button_birthday_cancel: {// 取消
                view_mask.setVisibility(View.GONE);
                wheel_layout.setVisibility(View.GONE);
                break;
            }
            case R.id.button_birthday_confirm: {// 确定
                // Closes the picker and stores the chosen date.
                confirmBirthday();
                break;
            }
            }
        }
    };

    /**
     * Used for the album's add slot; take and select start request codes 4 and 5, and the other
     * two buttons do nothing.
     */
    private AddPhotoDialogView.AddPhotoDialogCallback addPhotoDialogCallback = new AddPhotoDialogView.AddPhotoDialogCallback() {
        @Override
        public void onTakeButtonClick() {
            gotoTakePhotoAdd();
        }

        @Override
        public void onSelectButtonClick() {
            gotoSelectPictureAdd();
        }

        @Override
        public void onLargePhotoButtonClick() {
        }

        @Override
        public void onCancelButtonClick() {
        }
    };

    /**
     * Used for the avatar; request codes 6 and 7. isEdit is set before launching, so a cancelled
     * camera or gallery still marks the session as changed.
     */
    private AddPhotoDialogView.AddPhotoDialogCallback avatarDialogCallback = new AddPhotoDialogView.AddPhotoDialogCallback() {

        @Override
        public void onTakeButtonClick() {
            isEdit = true;
            gotoTakePhotoAvatar();
        }

        @Override
        public void onSelectButtonClick() {
            isEdit = true;
            gotoSelectPictureAvatar();
        }

        @Override
        public void onLargePhotoButtonClick() {
            // Shows the avatar path as stored, without formatMediaUrl, unlike initUIData.
            App.getInstance().getDialogManager().showAvatarLargeImage(MyHomeActivity.this, logicManager.getUserLogic().getMe().getPhoto().getPicture());
        }

        @Override
        public void onCancelButtonClick() {
        }
    };

    /** Gridview onitem click */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A filled slot opens the viewer; the empty add slot opens the add-photo dialog
            // instead.
            if (!TextUtils.isEmpty(photoList.get(position).getPicture())) {// existing photo
                int size = photoList.size();
                // Because refreshAlbum always puts the add slot last, positions of real photos are
                // the same in temp. For example [a, b, add] with b tapped gives temp [a, b] and
                // position 1.
                List<Photograph> temp = new ArrayList<Photograph>();
                for (int i = 0; i < size; i++) {
                    if (!TextUtils.isEmpty(photoList.get(i).getPicture())) {
                        temp.add(photoList.get(i));
                    }
                }
                Bundle bundle = new Bundle();
                // The cast holds because temp is an ArrayList, which implements Serializable.
                bundle.putSerializable("intent_list", (Serializable) temp);
                bundle.putInt("intent_postion", position);
                App.getInstance().getUiMananger().startChildActivity(MyHomeActivity.this, LargePhotoActivity.class, bundle);
            } else {// add photo to album
                App.getInstance().getDialogManager().showAddPhotoDialog(MyHomeActivity.this, false, addPhotoDialogCallback);
            }
        }
    };

    /**
     * Album Adapter callback function
     */
    private AlbumsAdapter.AlbumsCallback albumsCallback = new AlbumsAdapter.AlbumsCallback() {
        @Override
        public void onDeleteButtonClick(Photograph photo) {
            isEdit = true;
            // Deletion never removes the add slot. isEdit is still set even when the click lands
            // on it. The file is deleted on the media server too, which answers with 16391.
            if (!TextUtils.isEmpty(photo.getPicture())) {// skip the empty add-photo slot
                photoList.remove(photo);// delete photo
                albumAdapter.notifyDataSetChanged();
                // The add slot is not put back here, so deleting from a full album of 4 leaves 3
                // photos and no add slot until refreshAlbum runs again.
                logicManager.getUserLogic().requestDeletPhotos(photo);
            }
        }

    };

    /**
     * setting UI to edit status
     */
    private void editStatusUI() {
        // Both branches set all five arrows, so each call leaves them in one consistent state.
        if (isEditStatus) {
            image_arrow_name.setVisibility(View.VISIBLE);
            image_arrow_sex.setVisibility(View.VISIBLE);
            image_arrow_age.setVisibility(View.VISIBLE);
            image_arrow_sig.setVisibility(View.VISIBLE);
            image_arrow_city.setVisibility(View.VISIBLE);
        } else {
            image_arrow_name.setVisibility(View.GONE);
            image_arrow_sex.setVisibility(View.GONE);
            image_arrow_age.setVisibility(View.GONE);
            image_arrow_sig.setVisibility(View.GONE);
            image_arrow_city.setVisibility(View.GONE);
        }
    }

    /**
     * 设置生日
     */
    private void setBirthday() {
        // Defaults when no birthday is stored: the last year entry and the middle month and day;
        // with 12 month entries, 12 / 2 = 6 selects the seventh.
        brithYears = TimeUtil.getDateYears();
        brithMonths = getResources().getStringArray(R.array.month);
        brithDays = getResources().getStringArray(R.array.day);
        indexY = brithYears.length - 1;
        indexM = brithMonths.length / 2;// 取中间值
        indexD = brithDays.length / 2;
        year.setTextSize(25);
        month.setTextSize(25);
        day.setTextSize(25);
        year.setAdapter(new BrithdayArrayWheelAdapter<String>(brithYears));
        month.setAdapter(new BrithdayArrayWheelAdapter<String>(brithMonths));
        day.setAdapter(new BrithdayArrayWheelAdapter<String>(brithDays));
        String bry = "";
        String[] britydays = null;
        try {
            // The "yyyy/MM/dd" text splits on "/" into three parts, and the first part is the
            // current year.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            Date now = new Date();
            britydays = df.format(now).split("/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (britydays.length == 3) {
                bry = britydays[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String birth = logicManager.getUserLogic().getMe().getBirthday();
        String yearItem = "";
        String monthItem = "";
        String dayItem = "";
        // A stored birthday has the form year-month-day; an empty value or "0" counts as unset and
        // keeps the defaults.
        if (!TextUtils.isEmpty(birth) && !birth.equals("0")) {
            String[] parts = birth.split("-");
            yearItem = parts[0];
            monthItem = parts[1];
            dayItem = parts[2];
        }

        if (!"".equals(yearItem) && !"".equals(monthItem) && !"".equals(dayItem)) {
            // The parts must match the array entries exactly as text, including any leading zero,
            // for the lookup to find them.
            indexY = TimeUtil.getStringArrayIndex(brithYears, yearItem);
            indexM = TimeUtil.getStringArrayIndex(brithMonths, monthItem);
            indexD = TimeUtil.getStringArrayIndex(brithDays, dayItem);
        }
        year.setCurrentItem(indexY);
        month.setCurrentItem(indexM);
        day.setCurrentItem(indexD);
        // Reading the selection from the arrays means confirming without scrolling saves the
        // values shown.
        brithyear = brithYears[indexY];
        brithmonth = brithMonths[indexM];
        brithday = brithDays[indexD];
        thisYear = bry;
        year.addChangingListener(new WheelView.OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Keeps brithyear in step with the year wheel; the parsed numbers are not kept.
                brithyear = brithYears[newValue];
                Integer.parseInt(thisYear);
                Integer.parseInt(brithyear);
            }
        });
        month.addChangingListener(new WheelView.OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Month and day follow the same pattern as the year listener.
                brithmonth = brithMonths[newValue];
            }
        });
        day.addChangingListener(new WheelView.OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                brithday = brithDays[newValue];
            }
        });
    }

    /**
     * 选择生日确认
     */
    private void confirmBirthday() {
        // The picker closes before the values are checked, so an incomplete choice just closes it.
        view_mask.setVisibility(View.GONE);
        wheel_layout.setVisibility(View.GONE);
        String brith = "";
        if (!brithyear.equals("") && !brithmonth.equals("") && !brithday.equals("")) {
            save_brithyear = brithyear;
            save_brithmonth = brithmonth;
            save_brithday = brithday;
            // Joined with "-" in the same year-month-day form that setBirthday splits, so
            // reopening the picker finds the saved position.
            brith = (save_brithyear + "-" + save_brithmonth + "-" + save_brithday);
        }
        if (!brith.equals("")) {
            // Written only to the local user object; it reaches the server when edit mode ends and
            // requestEditVCard is sent.
            logicManager.getUserLogic().getMe().setBirthday(brith);
            text_birthday.setText(brith);
            isEdit = true;
        }
    }

    /**
     * 拍照
     */
    private void gotoTakePhotoAdd() {
        // Without an SD card only a toast is shown; with one, the camera result comes back as
        // request code 4.
        if (FileUtils.hasSdcard()) {
            MediaHelper.takePhoto(MyHomeActivity.this, 4);
        } else {
            ToastUtils.showToast(R.string.no_sd_card);
        }
    }

    /** 从相册取 **/
    private void gotoSelectPictureAdd() {
        // Gallery picks for the album come back as request code 5.
        if (FileUtils.hasSdcard()) {
            MediaHelper.selectPicture(MyHomeActivity.this, 5);
        } else {
            ToastUtils.showToast(R.string.no_sd_card);
        }
    }

    /**
     * 拍照头像
     */
    private void gotoTakePhotoAvatar() {
        // Avatar photos from the camera come back as request code 6.
        if (FileUtils.hasSdcard()) {
            MediaHelper.takePhoto(MyHomeActivity.this, 6);
        } else {
            ToastUtils.showToast(R.string.no_sd_card);
        }
    }

    /** 从相册取 **/
    private void gotoSelectPictureAvatar() {
        // Avatar picks from the gallery come back as request code 7.
        if (FileUtils.hasSdcard()) {
            MediaHelper.selectPicture(MyHomeActivity.this, 7);
        } else {
            ToastUtils.showToast(R.string.no_sd_card);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 4: {
                handleTackPhoto(data);
                break;
            }
            case 5: {
                handleSelectPicture(data);
                break;
            }
            case 21: { // modify nickname
                // InputActivity returns the text under "result_intent_content"; it is stored
                // locally and sent later with the profile.
                String nNick = data.getStringExtra("result_intent_content");
                logicManager.getUserLogic().getMe().setNick(nNick);
                text_name.setText(nNick);
                break;
            }
            case 22: { // modify signature
                String nSig = data.getStringExtra("result_intent_content");
                logicManager.getUserLogic().getMe().setSig(nSig);
                text_signature.setText(nSig);
                break;
            }
            case 23: { // modify city
                // The place is read back from getMe() after the picker returns, not taken from the
                // intent.
                text_city.setText(logicManager.getUserLogic().getMe().getPlace().toString());
                break;
            }
            case 6: {
                handleTackPhotoAvatar(data);
                break;
            }
            case 7: {
                handleSelectPictureAvatar(data);
                break;
            }
            default:
                break;
            }
        }
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
        // Ends edit mode as if the user had saved: clears both flags, hides arrows and delete
        // buttons, then reloads through initData.
        case 16385:
            isEdit = false;
            isEditStatus = false;
            setRightButtonText(R.string.edit);
            editStatusUI(); // end setting
            albumAdapter.setEditStatus(false);// update Imageview of delete
                                             // albumPhoto
            albumAdapter.notifyDataSetChanged();
            initData();
            break;
        case 16386:// load user data
            initUIData();
            break;
        // Codes 16389 and 16391 both reload the profile and device state through initData.
        case 16389:
            initData();
            break;
        case 16391:
            initData();
            break;
        case 32784: {// bluetooth status
            // The bundle carries "success" and, on success, "jid" and "devList".
            Bundle bundel = (Bundle) message.obj;
            boolean success = bundel.getBoolean("success");
            if (success) {
                Jid jid = (Jid) bundel.getSerializable("jid");
                // A missing jid is treated as the current user.
                if (jid == null || jid.equals(logicManager.getUserLogic().getMe().getJid())) {// current user
                    List<Underwear> devs = (List<Underwear>) bundel.getSerializable("devList");
                    logicManager.getUserLogic().getMe().setDevList(devs);
                    // The list is also saved through UserProfileManager as well as on the user
                    // object.
                    UserProfileManager.saveDevlist(devs);
                }
            } else {
                bundel.getInt("errCode");
                // On failure the device list is cleared, so refreshDevice shows the images for
                // having no device.
                logicManager.getUserLogic().getMe().removeAllDev();
            }
            // Runs in every outcome; when the jid belongs to someone else it redraws the current
            // user's unchanged list.
            refreshDevice();
            break;
        }
        default:
            break;
        }
    }

    private void handleTackPhoto(Intent data) {
        // Without network nothing is processed and the photo is dropped.
        if (UiUtils.isNetAviable(true)) {
            // The camera result is read from MediaHelper.tmpuri, the location MediaHelper keeps
            // for the capture; the intent is not used.
            final Uri uri = MediaHelper.tmpuri;
            if (uri != null)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // When the URI cannot be resolved to a file path, its own path is used
                        // instead.
                        String filePath = DirHelper.getFilePathByUri(MyHomeActivity.this, uri);
                        if (filePath == null) {
                            filePath = uri.getPath();
                        }

                        if (FileUtils.exists(filePath)) {
                            // The capture is re-encoded into a new randomly named jpg in the temp
                            // image folder, and it is uploaded only if that step returns true.
                            String outpath = DirHelper.getTempImage() + FileUtils.createRandomFileName("sendpic", ".jpg");
                            boolean success = UiBitmapUtils.handleBitmapForSendMessageToFile(filePath, outpath);
                            if (success) {
                                logicManager.getUserLogic().requestAddPhotos(outpath);
                            }
                        }
                    }
                }).start();
        }
    }

    private void handleSelectPicture(Intent data) {
        if (UiUtils.isNetAviable(true)) {
            final Uri uri = data.getData();
            if (uri != null)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = DirHelper.getFilePathByUri(MyHomeActivity.this, uri);
                        if (filePath == null) {
                            filePath = uri.getPath();
                        }

                        if (!MediaHelper.getMIMEType(filePath).endsWith("image/*")) {
                            Logger.i(TAG, "选择文件不是图片格式，无法发送");
                        } else {
                            logicManager.getUserLogic().requestAddPhotos(filePath);
                        }
                    }
                }).start();
        }
    }

    /**
     * Same flow as handleTackPhoto, but the result goes to the avatar upload instead of the album.
     */
    private void handleTackPhotoAvatar(Intent data) {
        if (UiUtils.isNetAviable(true)) {
            final Uri uri = MediaHelper.tmpuri;
            if (uri != null)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = DirHelper.getFilePathByUri(MyHomeActivity.this, uri);
                        if (filePath == null) {
                            filePath = uri.getPath();
                        }

                        if (FileUtils.exists(filePath)) {
                            String outpath = DirHelper.getTempImage() + FileUtils.createRandomFileName("sendpic", ".jpg");
                            boolean success = UiBitmapUtils.handleBitmapForSendMessageToFile(filePath, outpath);
                            if (success) {
                                logicManager.getUserLogic().requestUploadAvatarPhoto(outpath);
                            }
                        }
                    }
                }).start();
        }
    }

    /**
     * Same flow as handleSelectPicture, but the result goes to the avatar upload.
     */
    private void handleSelectPictureAvatar(Intent data) {
        if (UiUtils.isNetAviable(true)) {
            final Uri uri = data.getData();
            if (uri != null)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = DirHelper.getFilePathByUri(MyHomeActivity.this, uri);
                        if (filePath == null) {
                            filePath = uri.getPath();
                        }

                        if (!MediaHelper.getMIMEType(filePath).endsWith("image/*")) {
                            Logger.i(TAG, "选择文件不是图片格式，无法发送");
                        } else {
                            logicManager.getUserLogic().requestUploadAvatarPhoto(filePath);
                        }
                    }
                }).start();
        }
    }

    /**
     * Refresh Album data
     */
    private void refreshAlbum() {
        // Copies the user's photos into the adapter's list and adds an empty add slot when there
        // are fewer than 4. For example 2 photos give 3 cells, while 4 photos give 4 cells and no
        // add slot.
        List<Photograph> list = logicManager.getUserLogic().getMe().getPhotoList();
        photoList.clear();
        if (list != null && !list.isEmpty()) {
            photoList.addAll(list);
        }
        if (list == null || list.size() < 4) {
            photoList.add(new Photograph("", ""));
        }
        // Needed because photoList was changed in place.
        albumAdapter.notifyDataSetChanged();
    }
}
