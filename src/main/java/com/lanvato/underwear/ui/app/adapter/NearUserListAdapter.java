/*
 * Binds NearbyUser entries to rows inflated from view_near_user_item, showing distance, nickname,
 * signature, age, avatar thumbnail, gender and underwear icons, and the time text from each entry.
 * Rows are recycled through a ViewHolder kept in the row's tag, and every bind sets each field
 * again from the entry at that position. One shared click listener tells clicks apart by view id,
 * reads the entry or user stored in the clicked view's tag, and forwards it to the OnClickCallback
 * set through setCallback.
 */
package com.lanvato.underwear.ui.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.user.NearbyUser;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.UIL;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 附近的用户: List Adapter.
 */
public class NearUserListAdapter extends BaseAdapter {

    /**
     * Held by reference; each entry wraps a User together with its distance and time text.
     */
    private List<NearbyUser> list;
    private Context context;

    /**
     * Built once in the constructor with head_list_item_default as the fallback image and reused
     * for every avatar load.
     */
    private DisplayImageOptions options;// UIL 参数

    /**
     * Null until setCallback is called, and clicks are dropped while it is null.
     */
    private OnClickCallback callback;

    /**
     * The display options are created here so each getView call does not rebuild them.
     */
    public NearUserListAdapter(Context context, List<NearbyUser> list) {
        this.context = context;
        this.list = list;
        // 初始化 UIL 参数
        options = UIL.getOption(R.drawable.head_list_item_default);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when entries are added or removed.
        return position;
    }

    /**
     * Can be called at any time; the listener reads the field when a click happens.
     */
    public void setCallback(OnClickCallback callback){
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only for new rows; recycled rows return their holder from the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_near_user_item,
                    null);
            viewHolder = new ViewHolder();

            viewHolder.text_name = (TextView) convertView
                    .findViewById(R.id.text_name);
            viewHolder.text_sig = (TextView) convertView
                    .findViewById(R.id.text_sig);
            viewHolder.text_distance = (TextView) convertView
                    .findViewById(R.id.text_distance);
            viewHolder.text_time = (TextView) convertView
                    .findViewById(R.id.text_time);
            viewHolder.text_age = (TextView) convertView
                    .findViewById(R.id.text_age);

            viewHolder.image_avatar = (CircleImageView) convertView
                    .findViewById(R.id.image_avatar);
            viewHolder.image_sex = (ImageView) convertView
                    .findViewById(R.id.image_sex);

            viewHolder.button_fun = (TextView) convertView.findViewById(R.id.button_fun);
            viewHolder.image_bra = (ImageView) convertView.findViewById(R.id.image_bra);
            viewHolder.image_briefs = (ImageView) convertView.findViewById(R.id.image_briefs);

            // Only the fun button gets the listener here, once per inflated row.
            viewHolder.button_fun.setOnClickListener(onClickListener);

            convertView.setTag(viewHolder);
        } else {
            // Recycled row: reuse the holder stored when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // 取得数据
        NearbyUser nearbyUser = list.get(position);
        // 显示距离
        viewHolder.text_distance.setText(DataFactoryUtil.formatDistance(nearbyUser.getDistance()));

        // 取得用户信息
        User user = nearbyUser.getUser();

        // The User is read from inside the entry, so an entry without a user fails here.
        viewHolder.text_name.setText(user.getNick());

        viewHolder.text_sig.setText(user.getSig());
        // 格式化生日[改成年纪]
        int age = DataFactoryUtil.formatBirthday2Age(user.getBirthday());

        // An age of zero hides the label, and the other branch makes it visible again, because a
        // recycled row may have hidden it for an earlier user.
        if (age == 0) {
            viewHolder.text_age.setVisibility(View.GONE);
        } else {
            viewHolder.text_age.setVisibility(View.VISIBLE);
            viewHolder.text_age.setText(age + "");
        }


        // 格式化头像 显示
        String url_avatar = App
                .getInstance()
                .getLogicManager()
                .getNetLogic()
                .formatMediaUrl(user.getPhoto().getThumb());
        // UIL 显示头像
        UIL.display(url_avatar, viewHolder.image_avatar, options);

        // FEMALE gets the female icon and age color; every other gender value gets the male ones.
        // Both branches set the color so a recycled row never keeps the previous user's color.
        switch (user.getGender()) {
            case FEMALE:
                viewHolder.image_sex.setImageResource(R.drawable.female);
                viewHolder.text_age.setTextColor(context.getResources().getColor(R.color.female_age));
                break;
            default:
                viewHolder.image_sex.setImageResource(R.drawable.male);
                viewHolder.text_age.setTextColor(context.getResources().getColor(R.color.male_age));
                break;
        }

        // Each branch sets the visibility of both icons so no icon lingers from a recycled row;
        // for example FEMALE_BRA shows bra_h with underwear_female_u.
        switch (user.getUnderType()) {
            case MALE_PANT:
                viewHolder.image_bra.setVisibility(View.GONE);
                viewHolder.image_briefs.setVisibility(View.VISIBLE);
                viewHolder.image_briefs.setImageResource(R.drawable.underwear_male_h);
                break;
            case FEMALE_BRA:
                viewHolder.image_bra.setVisibility(View.VISIBLE);
                viewHolder.image_briefs.setVisibility(View.VISIBLE);
                viewHolder.image_bra.setImageResource(R.drawable.bra_h);
                viewHolder.image_briefs.setImageResource(R.drawable.underwear_female_u);
                break;
            case FEMALE_PANT:
                viewHolder.image_bra.setVisibility(View.VISIBLE);
                viewHolder.image_briefs.setVisibility(View.VISIBLE);
                viewHolder.image_bra.setImageResource(R.drawable.bra_u);
                viewHolder.image_briefs.setImageResource(R.drawable.underwear_female_h);
                break;
            case FEMALE_UNDERWEAR:
                viewHolder.image_bra.setVisibility(View.VISIBLE);
                viewHolder.image_briefs.setVisibility(View.VISIBLE);
                viewHolder.image_bra.setImageResource(R.drawable.bra_h);
                viewHolder.image_briefs.setImageResource(R.drawable.underwear_female_h);
                break;
            default:
                // An unrecognised under type falls back to gender: one male briefs icon, or bra
                // and briefs icons for non-male users.
                if (user.getGender().isMale()) {
                    viewHolder.image_bra.setVisibility(View.GONE);
                    viewHolder.image_briefs.setVisibility(View.VISIBLE);
                    viewHolder.image_briefs.setImageResource(R.drawable.underwear_male_u);
                } else {
                    viewHolder.image_bra.setVisibility(View.VISIBLE);
                    viewHolder.image_briefs.setVisibility(View.VISIBLE);
                    viewHolder.image_bra.setImageResource(R.drawable.bra_u);
                    viewHolder.image_briefs.setImageResource(R.drawable.underwear_female_u);
                }
                break;
        }


        // Shown as supplied by the entry, with no formatting here.
        viewHolder.text_time.setText(nearbyUser.getDiffTime());

        // The fun button carries the whole NearbyUser, so the callback also receives distance and
        // time, not just the user.
        viewHolder.button_fun.setTag(nearbyUser);
        // The avatar carries only the User, matching what onAvatarClick expects.
        viewHolder.image_avatar.setTag(user);

        return convertView;
    }

    // 小部件
    public class ViewHolder {

        /**
         * Set up once per inflated row and refreshed on every bind.
         */
        private TextView text_name;
        private TextView text_sig;
        private TextView text_time;
        private TextView text_age;

        private TextView text_distance;
        private CircleImageView image_avatar;
        private ImageView image_sex;
        private ImageView image_bra;
        private ImageView image_briefs;
        private TextView button_fun;

    }

    /**
     * One listener shared by all rows; it routes by the clicked view's id, not by the row
     * position.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.button_fun:
                    // The tag set in getView holds the entry for the row now shown.
                    NearbyUser nearbyUser = (NearbyUser) v.getTag();
                    if (callback != null) {
                        callback.onFunButtonClick(nearbyUser);
                    }
                    break;

                // This branch expects the view's tag to be a User, the type getView stores on
                // image_avatar.
                case R.id.image_avatar:
                    User user = (User) v.getTag();
                    if (callback != null) {
                        callback.onAvatarClick(user);
                    }
                    break;
                // Clicks from any other view id are ignored.
                default:
                    break;
            }

        }
    };

    /**
     * 单击两个按钮
     */
    public interface OnClickCallback {

        /**
         * 单击 fun
         * @param nearbyUser
         */
        void onFunButtonClick(NearbyUser nearbyUser);

        /**
         * 单击头像
         * @param user
         */
        void onAvatarClick(User user);
    }


}
