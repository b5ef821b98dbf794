/*
 * Describes how another user relates to the current user: a relation kind plus a special-follow
 * flag. Relation turns server text into a value with parseFrom and gives a display label with
 * getValue, and the query methods read the stored relation.
 */
package com.lanvato.underwear.model.friends;

import java.io.Serializable;

/**
 * 表示对方与我的关系.
 */
public class Friendship implements Serializable {
    public enum Relation {
        None, Friend, Follower, Bilateral;

        public String getValue() {
            switch (this) {
                case Friend:
                    return "好友";
                case Follower:
                    return "粉丝";
                case Bilateral:
                    return "相互关注";
                default:
                    return "木有关系";
            }
        }
        
        /**
         * Matching is exact and case-sensitive: "to" gives Friend, "from" gives Follower, "both"
         * gives Bilateral, and any other text (for example "To") gives None.
         */
        public static Relation parseFrom(String value){
            return value.equals("to") ? Friend 
                    : (value.equals("from") ? Follower 
                            : (value.equals("both") ? Bilateral : None));
        }
    }

    private static final long serialVersionUID = -5428141932422453952L;

    private Relation relation = Relation.None; // 用户与对方的关系类型
    private boolean isSpecial = false; // 是否是特别关注

    public Friendship() {

    }

    public Friendship(Relation relation) {
        this.relation = relation;
    }
    
    public Relation getRelation(){
        return this.relation;
    }

    public void setRelation(Relation r) {
        this.relation = r;
    }

    public boolean isFriend() {
        // Bilateral counts as a friend, so a mutual relation returns true here and in isFollower.
        return relation == Relation.Friend || relation == Relation.Bilateral;
    }

    public boolean isSpecialFriend() {
        // The special flag only counts while the relation is Friend or Bilateral, so
        // setSpecial(true) on a None relation still returns false here.
        return isFriend() && isSpecial;
    }

    public boolean isFollower() {
        return relation == Relation.Follower || relation == Relation.Bilateral;
    }
    
    public boolean isBilateral(){
        return relation == Relation.Bilateral;
    }
    
    public void setSpecial(boolean s) {
        this.isSpecial = s;
    }

}
