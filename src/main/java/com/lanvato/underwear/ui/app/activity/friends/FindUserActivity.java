/*
 * Lets the user type an ID, sends it to the shared friends logic as a people search, and shows the
 * matches in a list backed by userList. The search icon and the title's back button share one
 * click listener. Results and failures come back later through handleStateMessage, which replaces
 * userList and refreshes the adapter. Clearing the text field empties the list again, so the
 * list's empty view reappears. Tapping a row opens the friend's home screen with that User, and
 * the row's function button hands the User to the Bluetooth logic.
 */
package com.lanvato.underwear.ui.app.activity.friends;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.friends.FriendsLogic;
import com.lanvato.underwear.model.friends.SearchUserResult;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.activity.user.FriendHomeActivity;
import com.lanvato.underwear.ui.app.adapter.FriendsListAdapter;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FindUserActivity extends BoogieBaseActivity {

    private EditText edit_key;

    private ImageView image_search;

    private TextView text_empty;

    private ListView listview;

    private FriendsListAdapter friendsAdapter;

    /**
     * Shared by reference with friendsAdapter, so the list is changed in place and the adapter is
     * then notified; assigning a new list to this field would leave the adapter showing the old
     * one.
     */
    private List<User> userList = new ArrayList<User>();

    private FriendsLogic friendLogic;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.image_search:
                // The key is trimmed, so input of only spaces counts as empty and shows the prompt
                // toast instead of starting a search.
                String key = edit_key.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    ToastUtils.showToast("请输入用户ID");
                } else {
                    // The search runs asynchronously. friendLogic is set in initData, which
                    // onCreate runs right after initUI, so it is ready before any click arrives.
                    friendLogic.requestSearchPeople(key);
                }
                break;
            case R.id.button_title_left:
                finish();
                break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // position indexes userList directly because this is a plain ListView. The User is
            // cast to Serializable so it can travel in the Bundle, under the same key the other
            // friends screens use.
            bundle.putSerializable("friendhomeactivity_intent_key_user", (Serializable) userList.get(position));
            App.getInstance().getUiMananger()
                    .startChildActivity(FindUserActivity.this, FriendHomeActivity.class, bundle);
        }
    };

    private FriendsListAdapter.OnClickCallback onItemCallback = new FriendsListAdapter.OnClickCallback() {

        @Override
        public void onAvatarClick(User user) {
        }

        @Override
        public void onFunButtonClick(User user) {
            App.getInstance().getLogicManager().getBluetoothLogic().gotoInteractionMassage(FindUserActivity.this, user);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the empty case is handled. Typing new text leaves the last results in place
            // until a new search completes.
            if (TextUtils.isEmpty(edit_key.getText().toString().trim())) {
                userList.clear();
                friendsAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initData();
    }

    private void initUI() {
        setContentFrameView(R.layout.activity_find_user);
        setTitleName(R.string.search);

        setLeftButtonVisible(true);
        setOnLeftTitleButtonClickListener(onClickListener);
        setLeftButtonImage(R.drawable.arrow_left);

        edit_key = (EditText) findViewById(R.id.edit_key);
        image_search = (ImageView) findViewById(R.id.image_search);
        text_empty = (TextView) findViewById(R.id.text_empty);
        listview = (ListView) findViewById(R.id.listview);

        friendsAdapter = new FriendsListAdapter(this, userList);
        friendsAdapter.setCallback(onItemCallback);
        listview.setOnItemClickListener(onItemClickListener);
        // While userList is empty, the ListView shows text_empty instead of rows.
        listview.setEmptyView(text_empty);
        listview.setAdapter(friendsAdapter);

        image_search.setOnClickListener(onClickListener);
        edit_key.addTextChangedListener(textWatcher);
    }

    private void initData() {
        friendLogic = App.getInstance().getLogicManager().getFriendsLogic();
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);

        switch (message.what) {
        case 24589:
            // SearchUserActivity also handles results with this message code. Checking that this
            // screen is in front keeps a FindUserActivity in the background from taking them.
            if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                SearchUserResult result = (SearchUserResult) message.obj;
                List<User> list = result.getUserList();
                // An empty result leaves the previous matches on screen and only shows the
                // not-found dialog. For example, a search returning 0 users after one returning 3
                // still shows those 3.
                if (!list.isEmpty()) {
                    userList.clear();
                    userList.addAll(list);

                    friendsAdapter.notifyDataSetChanged();
                } else {
                    App.getInstance().getDialogManager()
                            .showDefaultDialogView(this, "没找到该用户...", null, getString(R.string.confirm), null);
                }
            }
            break;
        // This code shows the same not-found dialog, but without the top-of-stack check.
        case 24590:
            App.getInstance().getDialogManager()
                    .showDefaultDialogView(this, "没找到该用户...", null, getString(R.string.confirm), null);
            break;
        default:
            break;
        }
    }

}
