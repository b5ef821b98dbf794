/*
 * Manages the current user's friends, followers, blacklist and nearby users. Relationship requests
 * go out through the XMPP client only while it is connected, and their results come back through a
 * listener registered in the constructor. That listener writes successful friend and follower
 * lists into the database cache, then reposts every result as a numbered message. User search and
 * nearby-user lookup go out as HTTP request objects whose callbacks post success or failure codes.
 * Relationship checks read only the database cache, so they reflect the last saved lists.
 */
package com.lanvato.underwear.logic.friends;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.db.friends.FriendsDbOperator;
import com.lanvato.underwear.logic.base.BoogieLogic;
import com.lanvato.underwear.model.friends.FilterData;
import com.lanvato.underwear.model.friends.Friendship;
import com.lanvato.underwear.model.friends.NearFriendResult;
import com.lanvato.underwear.model.friends.SearchUserResult;
import com.lanvato.underwear.model.system.LocationBean;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.NearbyUser;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.http.GetNearFriendsRequest;
import com.lanvato.underwear.protocol.http.SearchUserRequest;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppFavoriteModuleListener;
import com.renritor.platform.api.base.IReturnCallback;
import com.renritor.platform.net.base.ProtocolType;
import com.renritor.platform.utils.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * 好友管理模块类
 * <P> 目前主要方法有
 * <P> 服务器上请求到的我的好友和粉丝保存到缓存
 * <P> 请求添加、删除好友方法
 * <P> 请求好友、粉丝、附近的人列表
 * <P> 关注好友方法
 * <P> 保存粉丝缓存方法
 * <P> 保存附近的人缓存方法
 * 
 * 
 * */
public class FriendsLogic extends BoogieLogic
{

	private static final String TAG = FriendsLogic.class.getSimpleName();

	private LocationBean locationBean;
	
	/**
	 * Taken once when the object is built; every cache read and write in this class goes through
	 * this operator.
	 */
	private FriendsDbOperator friendsDbOperator = DBManager.getInstance().getFriendsDbOperator();

	public LocationBean getLocationBean()
	{
		return locationBean;
	}

	public void setLocationBean(LocationBean locationBean)
	{
		this.locationBean = locationBean;
	}

	public FriendsLogic(Context context)
	{
		// Field initializers run after super() and in text order, so xmppClient (declared further
		// down) is already set when the listener is registered here.
		super(context);

		// 在协议层注册好友模块的侦听器
		xmppClient.setFavoriteModuleListener(xmppFavoriteListener);

	}

	/**
	 * Each callback packs "success" and "errCode" into a Bundle and posts it under its own code:
	 * 24580 add, 24583 delete, 24586 attention, 24577 friend list, 24578 follower list.
	 */
	private IMXmppFavoriteModuleListener xmppFavoriteListener = new IMXmppFavoriteModuleListener()
	{

		@Override
		public void onFriendAddResult(boolean isAdd, int errorCode)
		{
			Logger.i(TAG, String.format("关注好友成功否(%s),返回码(%s)", isAdd, errorCode));

			Bundle bundle = new Bundle();

			bundle.putBoolean("success", isAdd);
			bundle.putInt("errCode", errorCode);
			sendMessage(24580, bundle);
		}

		@Override
		public void onFriendDelResult(boolean isSuccess, int errorCode)
		{
			Logger.i(TAG, String.format("删除好友成功否(%s),errCode(%s)", isSuccess,
					errorCode));

			Bundle bundle = new Bundle();
			bundle.putBoolean("success", isSuccess);
			bundle.putInt("errCode", errorCode);

			sendMessage(24583, bundle);
		}

		@Override
		public void onFriendAttention(boolean isSuccess, int errCode)
		{
			Logger.i(TAG, String.format("用户是否关注(%s),errCode(%s)", isSuccess,
					errCode));

			Bundle bundle = new Bundle();
			bundle.putBoolean("success", isSuccess);
			bundle.putInt("errCode", errCode);

			sendMessage(24586, bundle);
		}

		@Override
		public void onGetMyfriendListResult(boolean isSuccess,
				List<User> userList, int errCode)
		{
			Logger.i(TAG, String.format("请求好友列表成功否（%s）,共（%s）条数据", isSuccess,
					userList == null ? 0 : userList.size()));

			Bundle bundle = new Bundle();
			bundle.putBoolean("success", isSuccess);
			bundle.putInt("errCode", errCode);
			// The cast needs the list object to be Serializable; a null list is stored as a null
			// "list" entry.
			bundle.putSerializable("list", (Serializable) userList);

			// The cache is written only for a successful, non-null list, and before the message is
			// posted, so a handler that reads getFriendsListCache sees the new rows.
			if (isSuccess && userList != null)
			{
				saveFriendsCache(userList);
			}
			sendMessage(24577, bundle);
		}

		@Override
		public void onGetMyfollerwearListResult(boolean isSuccess,
				List<User> userList, int errCode)
		{
			Logger.i(TAG, String.format("请求粉丝列表成功否（%s）,共（%s）条数据", isSuccess,
					userList == null ? 0 : userList.size()));

			Bundle bundle = new Bundle();
			bundle.putBoolean("success", isSuccess);
			bundle.putInt("errCode", errCode);
			bundle.putSerializable("list", (Serializable) userList);

			// Same rule as the friend list: only successful non-null lists reach the follower
			// cache, ahead of message 24578.
			if (isSuccess && userList != null)
			{
				saveFollowersCache(userList);
			}
			sendMessage(24578, bundle);
		}
	};

	private IMXmppClient xmppClient = IMXmppClient.getInstance();
	
	/**
	 * 拿到缓存中的朋友列表
	 * @return　朋友列表
	 */
	public synchronized List<User> getFriendsListCache()
	{
		// The read methods are synchronized on this instance, but the save methods are not, so a
		// save can run alongside a read.
		List<User> list = friendsDbOperator.getFriendsList(0);
		return list;
	}
	
	/**
	 * 保存一个朋友到朋友表中
	 * @param user
	 */
	public void saveFriendsCache(User user)
	{
		// A null user is only logged; nothing is written.
		if (user == null)
		{
			Logger.i(TAG, "传了个空对象，无法保存");
		}
		else
		{
			Logger.i(TAG, String.format("我保存（%s）到数据库", user.toString()));
			friendsDbOperator.saveFriend(user);
		}
	}
	
	/**
	 * 保存好友列表
	 * @param list
	 */
	public void saveFriendsCache(List<User> list)
	{
		if (list == null)
		{
			Logger.i(TAG, "好友列表为空，无法存储");
		}
		else
		{
			Logger.i(TAG, String.format("我保存了（%s）条好友到数据库", list.size()));
			friendsDbOperator.saveFriendsList(list);
		}
	}
	
	/**
	 * 删除一个好友
	 * @param jid
	 */
	public void deleFriendsCache(Jid jid)
	{
		// Removes only the local row; the server side is handled by requestDeleteFriend.
		friendsDbOperator.deleteFriend(jid);
	}
	
	/**
	 * 更新好友信息
	 * @param user
	 */
	public void updataFriend(User user)
	{
		// Does the same as updataFriendList; both call updataFriends.
		friendsDbOperator.updataFriends(user);
	}
	
	public void saveFollowersCache(List<User> list)
	{
		if (list == null)
		{
			Logger.i(TAG, "粉丝列表为空，无法保存");
		}
		else
		{
			Logger.i(TAG, String.format("我保存了（%s）条好粉丝到数据库",list.size()));
			friendsDbOperator.saveFollowerList(list);
		}
	}
	
	/**
	 * 从缓存中拿到关注我列表
	 * @return 关注我的粉丝列表
	 */
	public synchronized List<User> getFollowersListCache()
	{
		List<User> list = friendsDbOperator.getFollowerList(0);
		return list;
	}
	
	/**
	 * 
	 * @return 返回黑名单列表 
	 */
	public synchronized List<User> getBlackListCache()
	{
		List<User> list = friendsDbOperator.getBlackList();
		return list;
	}
	
	/**
	 * 从缓存中拿到附近的人列表
	 * @return　附近的人列表
	 */
	public synchronized List<NearbyUser> getNearbyUserCache()
	{
		Logger.i(TAG, "读取内存中的附近人列表");
		return friendsDbOperator.getNearbyUser();
	}
	
	/**
	 * 
	 * @param jid
	 * @return
	 * 查询当前用户和传入jid的关系
	 */
	public Friendship getFriendship(Jid jid)
	{
		
		// Both checks query the database. For example, a jid found among friends but not among
		// followers gives Relation.Friend, and one found in both gives Bilateral.
		boolean isFriend = isFriend(jid);
		boolean isFollower = isFollower(jid);
		
		Friendship mFriendship;

		// 判断是否已经是好友
		if (isFriend && isFollower)
		{
			mFriendship = new Friendship(Friendship.Relation.Bilateral);
		}
		else if (isFriend)
		{
			mFriendship = new Friendship(Friendship.Relation.Friend);
		}
		else if (isFollower)
		{
			mFriendship = new Friendship(Friendship.Relation.Follower);
		}
		else
		{
			mFriendship = new Friendship(Friendship.Relation.None);
		}
		
		return mFriendship;
		
	}
	
	/**
	 * 判断当前用户是否为朋的用户
	 * @param jid
	 * @return
	 */
	public boolean isFriend(Jid jid)
	{
		// True exactly when the friend table returns a row for this jid.
		User user = getFriend(jid);
		if (user != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 判断当前用户是否关注的用户
	 * @param jid
	 * @return
	 */
	public boolean isFollower(Jid jid)
	{
		User user = getFollower(jid);
		if (user != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	

	/**
	 * 获取某个用户作为好友信息
	 * 
	 * @param jid
	 * @return
	 */
	public  User getFriend(Jid jid)
	{
		User user = friendsDbOperator.getFriend(jid);
		
		return user;
	}
	
	/**
	 * 获取某个用户作为关注者信息
	 * @param jid
	 * @return
	 */
	public User getFollower(Jid jid)
	{
		User user = friendsDbOperator.getFollower(jid);
		return user;

	}
	
	public void updataFriendList(User user)
	{
		
		friendsDbOperator.updataFriends(user);

	}
	
	public void updataFollowers(User user)
	{
		friendsDbOperator.updataFollower(user);

	}

	/**
	 * 请求添加好友
	 */
	public void requestAddFriend(User user)
	{
		// user must be non-null because getJid is called on it directly.
		requestAddFriend(user.getJid());
	}

	/**
	 * 请求添加好友
	 * @param jid
	 */
	public void requestAddFriend(Jid jid)
	{
		// When disconnected, nothing is sent and no result message follows, so a caller waiting
		// for code 24580 gets no reply.
		if (xmppClient.isConnected())
		{
			Logger.i(TAG, String.format("我要添加用户(%s)", jid));
			xmppClient.requestFriendsAdd(jid);
		}
	}
	
	/**
	 * 
	 * @param user
	 * 删除好友
	 */
	public void requestDeleteFriend(User user)
	{
		requestDeleteFriend(user.getJid());
	} 
	
	/**
	 * 取消关注某个用户
	 * @param jid
	 */
	public void requestDeleteFriend(Jid jid)
	{
		if(xmppClient.isConnected())
		{
			// jid must be non-null here because toString is called on it while logging, unlike
			// requestAddFriend, where %s formats null.
			Logger.i(TAG, String.format("我要取消关注用户(%s)",jid.toString()));
			xmppClient.requestFriendsDel(jid);
		}
	}
	
	/**
	 * 删除或取消某个用户关注我
	 * @param jid
	 */
	public void requestDeleteFollower(Jid jid)
	{
		if(xmppClient.isConnected())
		{
			Logger.i(TAG, String.format("别让用户(%s)关注我", jid.toString()));
			xmppClient.requestFollowerDel(jid);
		}
	}
	
	/**
	 * 请求黑名单列表
	 */
	public void requestGetBlackList()
	{
		if(xmppClient.isConnected())
		{
			Logger.i(TAG, "我要获取黑名单列表！");
			xmppClient.requestGetBlackList();
		}
	}
	
	/**
	 * 加入黑名单
	 */
	public void requestBlackListAdd()
	{
		if(xmppClient.isConnected())
		{
			// Neither blacklist request takes a target user, and both log the same text.
			Logger.i(TAG, "删除或添加黑名单成员");
			xmppClient.requestBlackAdd();
		}
	}
	
	/**
	 * 删除黑名单
	 */
	public void requestBlackListRemove()
	{
		if(xmppClient.isConnected())
		{
			Logger.i(TAG, "删除或添加黑名单成员");
			xmppClient.requestBlackRemove();
		}
	}
	

	/**
	 * 请求查找人
	 * @param key
	 */
	public void requestSearchPeople(final String key)
	{
		Logger.i(TAG, String.format("到服务器查找“%s”的用户", key));
		SearchUserRequest request = new SearchUserRequest(
				new IReturnCallback<SearchUserResult>()
				{

					@Override
					public void onReturn(ProtocolType.ResponseEvent event,
							SearchUserResult result)
					{
						// SUCCESS with a successful result posts 24589 with the result. SUCCESS
						// with a failed result, or ERROR, posts an empty 24590. Any other event
						// posts nothing.
						switch (event)
						{
						case SUCCESS:
						{

							if (!result.isSuccess())
							{
								sendEmptyMessage(24590);
							}
							else
							{
								sendMessage(
										24589, result);
							}
							break;
						}
						case ERROR:
						{
							sendEmptyMessage(24590);
							break;
						}
						default:
						{
							break;
						}

						}
					}
				});
		// The search key is set after construction but before exec; the callback fires later.
		request.userName = key;
		request.exec("param");
	}
	
	/**
	 * 请求获取我的好友
	 * @param pageNo 页码
	 * @param pageSize 每页条数
	 */
	public void requestGetFriendsList(int pageNo, int pageSize)
	{
		if(xmppClient.isConnected())
		{
			Logger.i(TAG, String.format("到服务器查找我的好友，pageNo(%s),pageSize(%s)", pageNo,pageSize));
			// getMe() must return a user, and the current user's jid is passed along with the
			// paging values.
			xmppClient.requestGetFriendsList(pageNo, pageSize, App.getInstance().getLogicManager().getUserLogic().getMe().getJid());
		}
		
	}
	
	/**
	 * 请求获取我的粉丝列表
	 * @param pageNo
	 * @param pageSize
	 */
	public void requestGetFollowearList(int pageNo, int pageSize)
	{
		if(xmppClient.isConnected())
		{
			Logger.i(TAG, String.format("到服务器查找我的粉丝，pageNo(%s),pageSize(%s)", pageNo,pageSize));
			xmppClient.requestGetFollowerList(pageNo, pageSize, App.getInstance().getLogicManager().getUserLogic().getMe().getJid());
		}
	}
	
	/**
	 * 请求此用户关注否
	 * @param fromJid　查找我是否对方关注
	 */
	public void requestFriendAttention(Jid fromJid)
	{
		if(xmppClient.isConnected())
		{
			Logger.i(TAG, String.format("查找用户（%s）是否关注", fromJid.getJIDWithoutResource()));
			xmppClient.requestFriendAttention(fromJid);
		}
	}
	
	/**
	 * 获取最新附近的人
	 * @param pageNo
	 * @param latitude
	 * @param longitude
	 * @param filterData
	 */
	public void getNearbyUserList(final int pageNo, double latitude, double longitude, FilterData filterData)
	{
		
		Logger.i(TAG, "获取最新附近的人列表");
		
		GetNearFriendsRequest request = new GetNearFriendsRequest(
				new IReturnCallback<NearFriendResult>()
				{

					@Override
					public void onReturn(ProtocolType.ResponseEvent event,
							NearFriendResult result)
					{
						switch (event)
						{
						case SUCCESS:
						{
							
							if (!result.isSuccess())
							{
								sendEmptyMessage(24588);
							}
							else
							{
								// The result is posted before the first-page cache write.
								sendMessage(
										24587, result);
								
								// Only page 1 is cached, and only when it is non-empty, so an
								// empty first page leaves the previous nearby list in place.
								if (pageNo == 1)
								{
									List<NearbyUser> userList = result.getUserList();

									if (userList != null && !userList.isEmpty())
									{
										Logger.i(TAG, "缓存附近的人第一页数据");
										friendsDbOperator.saveNearbyUser(userList);
									}
								}
							}
							break;
						}
						case ERROR:
						{
							sendEmptyMessage(24588);
							break;
						}
						default:
						{
							break;
						}
						}
					}
				});
		request.pageNo = pageNo;
		request.latitude = latitude;
		request.longitude = longitude;
		// The page size is fixed at 10 whatever the caller wants.
		request.pageSize = 10;
		// 当前登录用户的id
		request.userId = App.getInstance().getLogicManager().getUserLogic().getMe().getJid().getNode();
		
		// With a null filterData, none of the four filter fields are touched. Otherwise each one
		// is either set or cleared to null. For example, time 0 gives a null lasttime, dev -1
		// gives a null dev, and dev 3 gives "3".
		if(filterData != null)
		{
			if(filterData.getTime() > 0)
			{
				request.lasttime = String.valueOf(filterData.getTime());
			}
			else
			{
				request.lasttime = null;
			}
			if(!TextUtils.isEmpty(filterData.getUnit()))
			{
				request.unit = filterData.getUnit();
			}
			else
			{
				request.unit = null;
			}
			// Gender.UNKNOW means no sex filter is sent.
			if(filterData.getGender() != Gender.UNKNOW)
			{
				request.sex = filterData.getGender().getValue();
			}
			else
			{
				request.sex = null;
			}
			if(filterData.getDev() != -1)
			{
				request.dev = String.valueOf(filterData.getDev());
			}
			else
			{
				request.dev = null;
			}
		} //end if
		request.exec("param");
	}
	
}
