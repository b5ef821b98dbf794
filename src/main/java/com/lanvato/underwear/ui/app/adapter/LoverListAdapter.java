/*
 * Binds a list of User records to rows inflated from view_lover_list_item, showing each user's
 * nickname, avatar, a gender icon and one or two underwear icons. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag, then rebinds every field from the user at that
 * position. The bind button on each row carries the current User in its tag, and one shared click
 * listener reads it back and passes it to the IListItemViewCallback registered through
 * setListItemViewCallback.
 */
package com.lanvato.underwear.ui.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.UIL;

import java.util.List;

/**
 * 情侣列表: List Adapter.
 */
public class LoverListAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes made to the caller's list show up here once the list view asks
     * for the count and rows again.
     */
    private List<User> list;
    private Context context;
    /**
     * Stays null until setListItemViewCallback is called, and bind clicks are ignored while it is
     * null.
     */
    private IListItemViewCallback callback;

    public LoverListAdapter(Context context, List<User> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the list on every call, so an empty list gives zero rows and a null list throws.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    public void setListItemViewCallback(IListItemViewCallback listener) {
        this.callback = listener;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a freshly inflated row needs its child views looked up; recycled rows bring their
        // holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_lover_list_item,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.text_name = (TextView) convertView
                    .findViewById(R.id.text_name);
            viewHolder.text_distance = (TextView) convertView
                    .findViewById(R.id.text_distance);
            viewHolder.image_avatar = (CircleImageView) convertView
                    .findViewById(R.id.image_avatar);
            viewHolder.image_sex = (ImageView) convertView
                    .findViewById(R.id.image_sex);
            viewHolder.button_bind = (TextView) convertView
                    .findViewById(R.id.button_bind);
            viewHolder.image_bra = (ImageView) convertView.findViewById(R.id.image_bra);
            viewHolder.image_briefs = (ImageView) convertView.findViewById(R.id.image_briefs);

            // Attached once per inflated row; the user is taken from the button's tag at click
            // time, so reused rows need no new listener.
            viewHolder.button_bind.setOnClickListener(onClickListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 取得数据
        User user = list.get(position);
        viewHolder.text_name.setText(user.getNick());

        // 格式化头像 显示
        String url_avatar = App
                .getInstance()
                .getLogicManager()
                .getNetLogic()
                .formatMediaUrl(user.getPhoto().getPicture());
        // 显示头像
        UIL.display(url_avatar, viewHolder.image_avatar);

        // Only FEMALE gets the female icon; every other gender value falls through to the male
        // icon.
        switch (user.getGender()) {
            case FEMALE:
                viewHolder.image_sex.setImageResource(R.drawable.female);
                break;
            default:
                viewHolder.image_sex.setImageResource(R.drawable.male);
                break;
        }

        // Every branch sets the visibility of both icons, because a recycled row may still show
        // the bra icon from an earlier female user; for example FEMALE_PANT shows bra_u with
        // underwear_female_h, and MALE_PANT hides the bra icon.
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
                // With no recognised under type the icons are chosen by gender instead: one briefs
                // icon for males, bra and briefs icons otherwise.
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

        // Reset on each bind so a click on a reused row reports the user now shown, not the one it
        // was inflated for.
        viewHolder.button_bind.setTag(user);
        return convertView;
    }

    // 小部件
    public class ViewHolder {

        /**
         * Filled once when the row is inflated and reused for every later bind of that row.
         */
        private TextView text_name;
        private TextView text_time;

        private TextView text_distance;

        private CircleImageView image_avatar;
        private ImageView image_sex;
        private ImageView image_bra;
        private ImageView image_briefs;
        private TextView button_bind;

    }

    /**
     * One listener instance is shared by the bind buttons of all rows.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the User set in getView.
            User user = (User) v.getTag();

            if(callback != null){
                callback.onButtonBindClick(user);
            }
        }
    };

    /**
     * Lets the screen hosting the list react when a row's bind button is pressed.
     */
    public interface IListItemViewCallback {


        /**
         * 单击 button_bind 按钮
         *
         * @param user
         */
        void onButtonBindClick(User user);


    }

}
