/*
 * Stores users, photos, strings, chats and chat messages in one Realm database whose file name and
 * schema version come from the constructor; all database access goes through Realm instances
 * obtained from that single configuration. The convert methods turn HPSUser, HPSPhoto and HPSChat
 * objects into Realm objects (and chats back again), and some of them write photos and partner
 * strings to the database as a side effect. Saving then goes through copyToRealmOrUpdate. A user
 * who still has a chat is only flagged as deleted, and the user queries skip flagged rows. Saving
 * a message bumps its chat's updated time, which orders findAllChats, while the not-viewed queries
 * and their mark methods track unseen likes, chats and messages.
 */
package io.ellefen.kit.localbase;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import io.ellefen.kit.localbase.model.ChatMessageRealm;
import io.ellefen.kit.localbase.model.ChatRealm;
import io.ellefen.kit.localbase.model.PhotoRealm;
import io.ellefen.kit.localbase.model.RealmString;
import io.ellefen.kit.localbase.model.UserRealm;
import io.ellefen.model.hps.HPSChat;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.HPSCurrentUser;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Realm DB helper
 */
public class RealmBase {
    /**
     * Built once by configure; every Realm.getInstance call in this class uses it, so all methods
     * read and write the same database file.
     */
    private RealmConfiguration config;

    /**
     * Schema version handed to Realm; the constructor overwrites this default before configure
     * reads it.
     */
    private int schemeVersion = 1;
    private Context context;

    /**
     * The configuration is built immediately, so schemeVersion has to be assigned before configure
     * runs, as done here.
     */
    public RealmBase(Context context, String DB_postfix, int schemeVersion) {
        this.context = context;
        this.schemeVersion = schemeVersion;
        configure(DB_postfix);
    }


    /**
     * The file name is the app package name followed by postfix, so a postfix of "_chat" gives
     * "<package>_chat" and different postfixes give separate databases.
     * deleteRealmIfMigrationNeeded makes Realm wipe the file instead of migrating when the stored
     * schema differs.
     */
    private void configure(String postfix) {
        config = new RealmConfiguration.Builder(context)
                .name(context.getPackageName() + postfix)
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(schemeVersion)
                .build();
    }


    /**
     * find realmuser by userId
     *
     * @param userId user id
     * @return UserRealm (may be null)
     */
    public UserRealm findRealmUserById(String userId) {
        // The returned object is managed by this Realm, so its fields reflect later writes; null
        // when no user has that id.
        Realm realm = Realm.getInstance(config);
        return realm.where(UserRealm.class).equalTo("userId", userId).findFirst();
    }

    /**
     * get my users without relation
     *
     * @return  list of users
     */
    public List<UserRealm> findRealmUserWithoutRelations() {
        Realm realm = Realm.getInstance(config);
        // Selects users with neither relation set and not soft-deleted, smallest stored distance
        // first.
        return realm.where(UserRealm.class).isNull("userRelation").isNull("myRelation").equalTo("deleted", false).findAllSorted("distance", Sort.ASCENDING);
    }

    /**
     * get users with likes
     *
     * @return  list of users
     */
    public List<UserRealm> findRealmUserWithUsersRelationLike() {
        Realm realm = Realm.getInstance(config);
        // contains matches any userRelation that includes LIKE as a substring; users come oldest
        // first by created, which saveUser sets to the save time.
        return realm.where(UserRealm.class).contains("userRelation", "LIKE").equalTo("deleted", false).findAllSorted("created", Sort.ASCENDING);
    }

    /**
     * Does nothing when no stored user has the id; otherwise the user is removed or soft-deleted
     * by deleteRealmUser.
     */
    public void deleteUser(String userId){
        Realm.getInstance(config);
        UserRealm u = findRealmUserById(userId);
        if (u != null) {
            deleteRealmUser(u);
        }
    }

    /**
     * remove UserRealm object from local DB
    * */
    public void deleteRealmUser(UserRealm item) {
        // A user with a chat found by partner id is only flagged deleted, so the row stays while
        // the queries here filter it out through deleted equal to false; without a chat the row is
        // removed.
        if (!ifChatWithUserExist(item)){
            Realm realm = Realm.getInstance(config);
            // If a transaction is already open on this thread it is joined, and the
            // commitTransaction below closes it for the caller too.
            if (!realm.isInTransaction()) realm.beginTransaction();
            item.removeFromRealm();
            realm.commitTransaction();
        }else {
            Realm realm = Realm.getInstance(config);
            if (!realm.isInTransaction()) realm.beginTransaction();
            item.setDeleted(true);
            realm.copyToRealmOrUpdate(item);
            realm.commitTransaction();

        }
    }

    /**
     * Check we have chats with this user
     * @param item User object
     * @return  true -> chat exist, false -> no chats
     */
    private boolean ifChatWithUserExist(UserRealm item) {
        // Scans every chat's partner list through findChatByPartnerId, so the cost grows with the
        // number of chats.
        HPSChat chat = findChatByPartnerId(item.getUserId());
        return chat != null;

    }

    /**
     * Remove photos RealmList<PhotoRealm> from local DB
     *
     * @param list photos to be removed
     */
    public void deleteRealmPhotos(List<PhotoRealm> list) {
        // count is read once before the loop; each pass removes whatever is at index 0, and an
        // exception in a pass is printed and the loop moves on without rethrowing.
        Realm realm = Realm.getInstance(config);
        int count = list.size();
        for (int i = 0; i < count; i++) {
            try {
                if (!realm.isInTransaction()) realm.beginTransaction();
                list.get(0).removeFromRealm();
                realm.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remove all users objects from DB except my incoming likes
     */
    public void deleteAllUsersExceptIncomingLikes() {
        // The results are copied first: a user kept for his chat stays in the live results, so
        // each pass takes the next user of the copy.
        Realm realm = Realm.getInstance(config);
        List<UserRealm> list = new ArrayList<>(realm.where(UserRealm.class).notEqualTo("userRelation", "LIKE").findAll());
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {

                // Photos are removed for every listed user, including a user that deleteRealmUser
                // then keeps as soft-deleted because a chat exists.
                if (list.get(i).getPhotos() != null)
                    deleteRealmPhotos(list.get(i).getPhotos());
                deleteRealmUser(list.get(i));
            }
        }
    }

    /**
     * Save HPSUser to the local DB. Convert HPSUser -> UserRealm and call saveRealmUser(UserRealm)
     *
     * @param user hps user to be saved
     * @return RealmObject user in DB (UserRealm)
     */
    public UserRealm saveUser(HPSUser user) {
        UserRealm realmUser = null;
        // A null user is only logged and null is returned; nothing is written.
        if (user == null) Log.e("RealmBase", "createUser: user is null");
        else {
            // convert already writes the user's photos to the database before the user itself is
            // saved.
            UserRealm r = convert(user);
            // created is stamped with the save time; findRealmUserWithUsersRelationLike sorts by
            // it.
            r.setCreated(System.currentTimeMillis());
            realmUser = saveRealmUser(r);
        }
        return realmUser;
    }

    /**
     * Save UserRealm object to the local DB. If object with this userId already exists than update it
     *
     * @param item  user Realm
     * @return  UserRealm local DB
     */
    public UserRealm saveRealmUser(UserRealm item) {
        // Any stored user with the same id is looked up first so its likeViewed flag survives a
        // re-save; a like already seen stays seen when fresh server data for that user arrives.
        UserRealm user = findRealmUserById(item.getUserId());
        if (user != null) {
            item.setLikeViewed(user.isLikeViewed());
            // The old row goes through deleteRealmUser, which removes it or, when a chat exists,
            // flags it deleted before item is copied in.
            deleteRealmUser(user);
        }

        Realm uiRealm = Realm.getInstance(config);
        if (!uiRealm.isInTransaction()) uiRealm.beginTransaction();
        // On any failure the open transaction is cancelled and the error rethrown, so a
        // half-written user is not committed.
        try {
            user = uiRealm.copyToRealmOrUpdate(item);
            uiRealm.commitTransaction();
        } catch (Throwable e) {
            uiRealm.cancelTransaction();
            throw e;
        }
        return user;
    }

    /**
     * Save List<HPSPhoto> to the local DB. Convert HPSPhoto -> PhotoRealm and call saveRealmPhoto(PhotoRealm)
     *
     * @param list  photos list
     * @return  photos in local DB
     */

    public RealmList<PhotoRealm> savePhotos(List<HPSPhoto> list) {
        // A null list gives null rather than an empty list; each photo is written in its own
        // transaction by saveRealmPhoto and the result holds the stored copies.
        RealmList<PhotoRealm> realmlist = null;
        if (list == null) {
        } else {
            realmlist = new RealmList<>();
            for (HPSPhoto s : list) {
                PhotoRealm r = convert(s);
                realmlist.add(saveRealmPhoto(r));

            }
        }
        return realmlist;
    }

    /**
     * Save PhotoRealm to the local DB.
     *
     * @param photo photo to be saved
     * @return  photo in local DB
     */
    public PhotoRealm saveRealmPhoto(PhotoRealm photo) {
        PhotoRealm ph = null;
        Realm uiRealm = Realm.getInstance(config);
        if (!uiRealm.isInTransaction()) uiRealm.beginTransaction();
        try {
            // copyToRealmOrUpdate updates a stored object with the same primary key rather than
            // inserting a second one.
            ph = uiRealm.copyToRealmOrUpdate(photo);
            uiRealm.commitTransaction();
        } catch (Throwable e) {
            uiRealm.cancelTransaction();
            throw e;
        }
        return ph;
    }

    /**
     * Save String List to the local realm DB
     *
     * @param strings String list
     * @return RealmString list
     */
    public RealmList<RealmString> saveRealmStrings(List<String> strings) {
        // strings must not be null. Because saveRealmString reuses stored rows, the input ["x",
        // "x"] gives a list holding the same stored RealmString twice.
        RealmList<RealmString> result = new RealmList<>();
        for (String s : strings)
            result.add(saveRealmString(s));
        return result;
    }

    /**
     * Save String to the local DB as RealmString, unless a matching RealmString already exists
     *
     * @param string string to be saved
     * @return RealmString
     */
    public RealmString saveRealmString(String string) {

        // Looking up by value keeps one stored RealmString per value; a transaction is opened only
        // when the value is new.
        RealmString us = findString(string);
        if (us == null) {
            Realm uiRealm = Realm.getInstance(config);
            if (!uiRealm.isInTransaction()) uiRealm.beginTransaction();
            try {
                us = uiRealm.copyToRealmOrUpdate(new RealmString(string));
                uiRealm.commitTransaction();
            } catch (Throwable e) {
                uiRealm.cancelTransaction();
                throw e;
            }
        }
        return us;
    }

    /**
     * Search RealmString in database
     *
     * @param val search parameter
     * @return RealmString (may be null)
     */
    public RealmString findString(String val) {
        Realm realm = Realm.getInstance(config);
        return realm.where(RealmString.class).equalTo("val", val).findFirst();
    }


    /**
     * Convert HPSPhoto -> PhotoRealm
     *
     * @param hpsPhoto hpsPhoto that should be converted
     * @return PhotoRealm object
     */
    public PhotoRealm convert(HPSPhoto hpsPhoto) {
        // Only id, url and status are copied; nothing is written to the database here.
        PhotoRealm photoRealm = new PhotoRealm();
        photoRealm.setPhotoId(hpsPhoto.getPhotoId());
        photoRealm.setUrl(hpsPhoto.getUrl());
        photoRealm.setStatus(hpsPhoto.getStatus());
        return photoRealm;
    }

    /**
     * Convert HPSChat -> ChatRealm
     *
     * @param hpsChat hpsChat that should be converted
     * @return ChatRealm object
     */
    public ChatRealm convert(HPSChat hpsChat) {
        ChatRealm chatRealm = new ChatRealm();
        // The channel id becomes the chat id and the created value is stored as validTill;
        // convert(ChatRealm) maps it back the same way.
        chatRealm.setChatId(hpsChat.getChannelId());
        chatRealm.setStatus(hpsChat.getMyStatus());
        chatRealm.setValidTill(hpsChat.getCreated());
        List<String> partners = new ArrayList<>();
        partners.add(hpsChat.getPartnerId());
        // This writes the partner id as a RealmString to the database, opening a transaction only
        // if the string is not stored yet.
        chatRealm.setPartnerIds(saveRealmStrings(partners));
        // updated is set to now, so a freshly converted chat sorts first in findAllChats.
        chatRealm.setUpdated(System.currentTimeMillis());
        return chatRealm;
    }

    /**
     * Reverses convert(HPSChat) but keeps only the first partner id. An empty partner list makes
     * get(0) throw; the exception is printed and partnerId stays unset.
     */
    public HPSChat convert(ChatRealm chatRealm) {
        HPSChat hps = new HPSChat();
        hps.setChannelId(chatRealm.getChatId());
        hps.setMyStatus(chatRealm.getStatus());
        hps.setCreated(chatRealm.getValidTill());
        List<String> partners = new ArrayList<>();
        if (chatRealm.getPartnerIds() != null) {
            for (RealmString rs : chatRealm.getPartnerIds())
                partners.add(rs.getVal());
            try {
                hps.setPartnerId(partners.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hps;
    }

    /**
     * The partner string is saved before the transaction so that convert, run inside
     * executeTransaction, finds it through findString and does not begin or commit a transaction
     * of its own.
     */
    public void saveChat(HPSChat hpsChat) {
        List<String> partners = new ArrayList<>();
        partners.add(hpsChat.getPartnerId());
        saveRealmStrings(partners);

        Realm uiRealm = Realm.getInstance(config);
        uiRealm.executeTransaction(realm -> {
            realm.copyToRealmOrUpdate(convert(hpsChat));
        });
    }


    /**
     * Live results, most recently updated first; updateChat moves a chat to the front.
     */
    public List<ChatRealm> findAllChats() {
        Realm realm = Realm.getInstance(config);
        return realm.where(ChatRealm.class).findAllSorted("updated", Sort.DESCENDING);
    }

    /**
     * Each chat is converted into a new HPSChat holding copied values, so the returned list does
     * not change with later writes.
     */
    public List<HPSChat> findAllChatsHPS() {
        List<HPSChat> list = new ArrayList<>();
        List<ChatRealm> findAllChats = findAllChats();
        if (findAllChats != null)
            for (ChatRealm r : findAllChats)
                list.add(convert(r));
        return list;
    }

    /**
     * null when no chat has this id.
     */
    public HPSChat findChat(String chatId) {
        ChatRealm rch = findChatRealm(chatId);
        return rch != null ? convert(rch) : null;
    }

    public HPSChat findChatByPartnerId(String partnerId) {
        ChatRealm rch = findChatRealmByPartner(partnerId);
        return rch != null ? convert(rch) : null;
    }

    public ChatRealm findChatRealm(String chatId) {
        Realm realm = Realm.getInstance(config);
        return realm.where(ChatRealm.class).equalTo("chatId", chatId).findFirst();
    }

    /**
     * Linear scan over all chats; the first chat whose partner list contains partnerId is
     * returned. partnerId must not be null because equals is called on it.
     */
    public ChatRealm findChatRealmByPartner(String partnerId) {
        Realm realm = Realm.getInstance(config);
        RealmResults<ChatRealm> chList = realm.where(ChatRealm.class).findAll();
        for (ChatRealm chat : chList) {
            RealmList<RealmString> partners = chat.getPartnerIds();
            for (RealmString partnerString : partners)
                if (partnerId.equals(partnerString.getVal()))
                    return chat;
        }
        return null;
    }

    /**
     * Rebuilds the partner list without userId; for partners [a, b] and userId a the chat ends
     * with [b]. chat must be a stored object, since its list is replaced inside a transaction. A
     * null partner list leaves the chat unchanged.
     */
    public void removePartnerFromChat(ChatRealm chat, String userId) {
        List<String> newPartners = new ArrayList<>();
        if (chat.getPartnerIds() != null) {
            for (RealmString rs : chat.getPartnerIds())
                if (!rs.getVal().equals(userId)) newPartners.add(rs.getVal());

            RealmList<RealmString> ps = saveRealmStrings(newPartners);

            Realm uiRealm = Realm.getInstance(config);
            uiRealm.executeTransaction(realm -> {
                chat.setPartnerIds(ps);
            });
        }

    }

    public void updateChat(String chatId) {
        Realm realm = Realm.getInstance(config);
        try {
            ChatRealm chat = realm.where(ChatRealm.class).equalTo("chatId", chatId).findFirst();
            if (!realm.isInTransaction()) realm.beginTransaction();
            // Bumping updated moves the chat to the front of findAllChats, which sorts descending.
            // A missing chatId makes chat null; the resulting exception is printed and the
            // transaction cancelled.
            chat.setUpdated(System.currentTimeMillis());
            realm.copyToRealmOrUpdate(chat);
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }

    }

    /**
     * Looks the chat up by id and hands it to the two-argument overload, which removes it and then
     * its messages. When no chat matches, item is null, so the overload's removal throws, is
     * printed, and nothing is deleted.
     */
    public void deleteRealmChat(String chatId) {
        Realm realm = null;
        try {
            realm = Realm.getInstance(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        deleteRealmChat(chatId, realm.where(ChatRealm.class).equalTo("chatId", chatId).findFirst());

    }

    /**
     * chatId is used only to find the messages to delete after item itself has been removed.
     */
    public void deleteRealmChat(String chatId, ChatRealm item) {
        Realm realm = Realm.getInstance(config);
        try {
            if (!realm.isInTransaction()) realm.beginTransaction();
            item.removeFromRealm();
            realm.commitTransaction();
            // History is deleted only after the chat removal has committed. If the removal throws,
            // the transaction is cancelled and the messages stay.
            deleteMessageHistory(chatId);
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Convert HPSUser -> UserRealm. hpsUser  must not be null!
     *
     * @param hpsUser hpsUser that should be converted
     * @return UserRealm object
     */

    public UserRealm convert(HPSUser hpsUser) {
        // hpsUser must not be null, and HPSCurrentUser.getCurrentUser() must return a user, since
        // it is read whenever a location is present.
        UserRealm userRealm = new UserRealm();
        userRealm.setUserId(hpsUser.getUserId());
        userRealm.setGender(hpsUser.getGender());
        userRealm.setPushToken(hpsUser.getPushToken());
        userRealm.setTarget(hpsUser.getTarget());
        // Coordinates are stored as floats. When the current user's location is known, distance is
        // the meters to it from Location.distanceTo truncated to int, so 1523.7 m is stored as
        // 1523; the server's distance is used only when the user has no usable location.
        if (hpsUser.getLocation() != null && hpsUser.getLocation().getLng() != null) {
            userRealm.setLat((float) hpsUser.getLocation().getLat().doubleValue());
            userRealm.setLng((float) hpsUser.getLocation().getLng().doubleValue());
            UsersLocation selfLocation = HPSCurrentUser.getCurrentUser().getLocation();
            if (selfLocation != null) {
                Location location = new Location("");
                location.setLatitude(selfLocation.getLat());
                location.setLongitude(selfLocation.getLng());

                Location dest = new Location("");
                dest.setLatitude(hpsUser.getLocation().getLat());
                dest.setLongitude(hpsUser.getLocation().getLng());

                userRealm.setDistance((int) location.distanceTo(dest));
            }
        } else if (hpsUser.getDistance() != null) {
            userRealm.setDistance(hpsUser.getDistance());
        }
        boolean visibility = false;
        // A null searchVisible or mapVisible is stored as false.
        if (hpsUser.isSearchVisible() != null) visibility = hpsUser.isSearchVisible();
        userRealm.setSearchVisible(visibility);

        userRealm.setMapVisible(hpsUser.isMapVisible() != null ? hpsUser.isMapVisible() : false);
        userRealm.setSlogan(hpsUser.getSlogan());
        // Chat id and relation types are copied only when present, leaving the Realm defaults
        // otherwise.
        if (hpsUser.getChat() != null) {
            userRealm.setChatId(hpsUser.getChat().getChannelId());
        }
        if (hpsUser.getMyRelation() != null) {
            userRealm.setMyRelation(hpsUser.getMyRelation().getType());
        }
        if (hpsUser.getUsersRelation() != null) {
            userRealm.setUserRelation(hpsUser.getUsersRelation().getType());
        }
        // savePhotos writes the photos now, so converting a user stores its photos even if the
        // user is never saved; a null photo list gives null.
        userRealm.setPhotos(savePhotos(hpsUser.getPhotos()));
        return userRealm;
    }

    public List<ChatMessageRealm> getMessageHistory(String chatId) {
        ArrayList<ChatMessageRealm> history = new ArrayList<>();
        // A null chatId gives an empty list without opening a Realm.
        if (chatId != null) {
            Realm realm = Realm.getInstance(config);
            if (!realm.isInTransaction()) realm.beginTransaction();
            try {
                RealmResults<ChatMessageRealm> res = realm.where(ChatMessageRealm.class)
                        .equalTo("chatId", chatId).findAll();
                // Messages are ordered oldest first by timestamp and copied into a plain
                // ArrayList, so the returned list does not grow or shrink as messages are added or
                // removed.
                res.sort("timestamp", Sort.ASCENDING);
                history.addAll(res);
                // The query runs inside a transaction that writes nothing; on failure it is
                // cancelled and the error rethrown.
                realm.commitTransaction();
            } catch (Throwable e) {
                realm.cancelTransaction();
                throw e;
            }
        }
        return history;
    }

    /**
     * Counts messages of one chat that were not sent by the current user and whose status is not
     * VIEWED.
     */
    public long getChatNotViewedMessageCount(String chatId) {

        Realm r = Realm.getInstance(config);
        String userId = HPSCurrentUser.getCurrentUser().getUserId();

        return r.where(ChatMessageRealm.class)
                .equalTo("chatId", chatId)
                .notEqualTo("userId", userId)
                .notEqualTo("status", "VIEWED").count();
    }

    /**
     * Same filter as getChatNotViewedMessageCount, applied across all chats.
     */
    public long getAllNotViewedMessageCount() {

        Realm r = Realm.getInstance(config);
        String userId = HPSCurrentUser.getCurrentUser().getUserId();

        return r.where(ChatMessageRealm.class).notEqualTo("userId", userId)
                .notEqualTo("status", "VIEWED").count();
    }


    /**
     * The query results are live and a message set to VIEWED no longer matches, so they are copied
     * into an ArrayList before the loop; each message is then updated in its own transaction.
     */
    public void markAllNotViewedMessageAsViewed(String chatId) {
        List<ChatMessageRealm> list = getChatNotViewedMessages(chatId);
        if (list != null) {
            List<ChatMessageRealm> newList = new ArrayList<>();
            for (ChatMessageRealm m : list) newList.add(m);

            for (int i = 0; i < newList.size(); i++) {
                int finalI = i;
                Realm.getInstance(config).executeTransaction(realm -> {
                    newList.get(finalI).setStatus("VIEWED");
                });
            }
        }
    }

    /**
     * Same pattern for likes: the matching users are copied first because setting likeViewed makes
     * them leave the query, then each is flagged in its own transaction.
     */
    public void markAllNotViewedLikesAsViewed() {
        List<UserRealm> list = getAllNotViewedLikes();
        if (list != null) {
            List<UserRealm> newList = new ArrayList<>();
            for (UserRealm m : list) newList.add(m);

            for (int i = 0; i < newList.size(); i++) {
                int finalI = i;
                Realm.getInstance(config).executeTransaction(realm -> {
                    newList.get(finalI).setLikeViewed(true);
                });
            }
        }
    }

    /**
     * Each chat is marked through markChatsAsViewed by id, which looks the chat up again and runs
     * one transaction per chat.
     */
    public void markAllNotViewedChatsAsViewed() {
        List<ChatRealm> list = getAllNotViewedChats();
        if (list != null) {
            List<ChatRealm> newList = new ArrayList<>();
            for (ChatRealm m : list) newList.add(m);

            for (int i = 0; i < newList.size(); i++) {
                markChatsAsViewed(newList.get(i).getChatId());
            }
        }

    }


    //##############  Likes and messages notifications

    /**
     * Find not viewed Likes
     *
     * @return not viewed likes
     */
    public List<UserRealm> getAllNotViewedLikes() {
        Realm r = Realm.getInstance(config);
        // A like counts as not viewed when userRelation is LIKE, myRelation is unset, likeViewed
        // is false and the user is not soft-deleted; getAllNotViewedLikesCount uses the same
        // filter.
        return r.where(UserRealm.class)
                .equalTo("userRelation", "LIKE")
                .isNull("myRelation")
                .equalTo("likeViewed", false)
                .equalTo("deleted", false).findAll();
    }

    /**
     * Find all not viewed chats
     *
     * @return list of not viewed chats
     */
    public List<ChatRealm> getAllNotViewedChats() {
        // Chats whose viewed flag is false; markChatsAsViewed sets it to true.
        Realm r = Realm.getInstance(config);
        return r.where(ChatRealm.class)
                .equalTo("viewed", false)
                .findAll();
    }

    /**
     * Find count of not viewed Likes
     *
     * @return not viewed likes count
     */
    public long getAllNotViewedLikesCount() {
        long count = 0;
        Realm r = Realm.getInstance(config);
        try {
            // Any query exception is printed and the count falls back to 0.
            return r.where(UserRealm.class)
                    .equalTo("userRelation", "LIKE")
                    .isNull("myRelation")
                    .equalTo("likeViewed", false)
                    .equalTo("deleted", false)
                    .count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Find count of not viewed chats
     *
     * @return chat count
     */
    public long getAllNotViewedChatsCount() {
        long count = 0;
        Realm r = Realm.getInstance(config);
        try {
            // As with likes, a query exception is printed and 0 is returned.
            return r.where(ChatRealm.class)
                    .equalTo("viewed", false)
                    .count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Find not viewed messages of the chat sent by other users
     *
     * @return not viewed messages
     */
    public List<ChatMessageRealm> getChatNotViewedMessages(String chatId) {
        Realm r = Realm.getInstance(config);
        String userId = HPSCurrentUser.getCurrentUser().getUserId();
        // Messages sent by the current user are excluded, so one's own messages never count as
        // unread.
        return r.where(ChatMessageRealm.class)
                .equalTo("chatId", chatId)
                .notEqualTo("userId", userId)
                .notEqualTo("status", "VIEWED").findAll();
    }

    /**
     * Delete whole chat history
     *
     * @param chatId id of the chat whose messages are deleted
     */
    public void deleteMessageHistory(String chatId) {
        // Messages come from getMessageHistory, which returns a copied list, so removing each one
        // in its own transaction does not disturb the loop.
        List<ChatMessageRealm> list = getMessageHistory(chatId);
        if (list != null) {
            for (ChatMessageRealm m : list) {
                Realm.getInstance(config).executeTransaction(realm -> {
                    m.removeFromRealm();
                });
            }
        }
    }

    public ChatMessageRealm findMessage(String msgId) {
        Realm r = Realm.getInstance(config);
        // messageIdentifier is the key saveMessage uses to skip messages already stored.
        return r.where(ChatMessageRealm.class).equalTo("messageIdentifier", msgId).findFirst();
    }

    /**
     * A message is stored only if its identifier is new, but updateChat runs either way, so even a
     * duplicate moves its chat to the front of findAllChats.
     */
    public void saveMessage(ChatMessageRealm message) {
        if (findMessage(message.getMessageIdentifier()) == null)
            save(message);
        updateChat(message.getChatId());
    }

    /**
     * An unknown msgId is ignored; otherwise the stored message's status is set inside a
     * transaction.
     */
    public void updateMessageStatus(String msgId, String status) {
        ChatMessageRealm message = findMessage(msgId);
        if (message != null) {
            Realm.getInstance(config).executeTransaction(realm -> {
                message.setStatus(status);
            });
        }
    }

    /**
     * An unknown chatId is ignored.
     */
    public void markChatsAsViewed(String chatId) {
        ChatRealm chat = findChatRealm(chatId);
        if (chat != null) {
            Realm.getInstance(config).executeTransaction(realm -> {
                chat.setViewed(true);
            });
        }
    }

    /**
     * Any exception from the write is printed and swallowed, so callers such as saveMessage get no
     * sign that the save failed.
     */
    public <T extends RealmObject> void save(T object) {
        try {
            Realm.getInstance(config).executeTransaction(realm -> {
                realm.copyToRealmOrUpdate(object);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
