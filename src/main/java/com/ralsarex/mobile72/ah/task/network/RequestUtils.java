/*
 * Builds the request-parameter Bundles that the app's network tasks send. Each static factory
 * creates a new Bundle and stores every value as a string, converting numbers with String.valueOf,
 * under the key names the server calls use. The inbox, outbox and favorites factories all pass
 * through createParams, which fixes the page size at 25. The nested SendSmsBuilder gathers message
 * fields through chained setters and produces its Bundle only when build is called, so the builder
 * is the only mutable state here.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;
import android.util.Log;

import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.data.MMSInfo;
import com.ralsarex.mobile72.ah.data.Sms;
import com.ralsarex.mobile72.ah.utils.Utilities;

/**
 * 请求数据工具类
 * <p/>
 */
public class RequestUtils {

    ////////////////////////////////////////////////////////// Auth Module /////////////////////////////////////////////

    public static Bundle createLoginParams(String username, String password, long classId, String phoneModel, String phoneOs, String imei, String uuid) {
        // The password goes into the bundle only after Utilities.md5 has transformed it, so the
        // raw value is never stored. The IMEI, the uuid (as login_key), the phone model and the
        // phone system go in unchanged. classId becomes decimal text, so 42 is sent as "42".
        Bundle params = new Bundle();
        params.putString("username", username);
        params.putString("password", Utilities.md5(password));
        params.putString("classid", String.valueOf(classId));
        params.putString("login_imei", imei);
        params.putString("login_key", uuid);
        params.putString("phone_model", phoneModel);
        params.putString("phone_system", phoneOs);
        return params;
    }

    public static Bundle createLoginClazzWorkParams(String userid) {
        Bundle params = new Bundle();
        // Only the user id is sent, as given, under userid.
        params.putString("userid", userid);
        return params;
    }
    ////////////////////////////////////////////////////////// SMS Module /////////////////////////////////////////////

    public static Bundle createGetTeacherClassParams() {
        Bundle params = new Bundle();
        // Fixed values of type 2 and grouptype 1 are sent with no caller input, so this is the
        // same bundle as createGetSmsContactParams(2, 1, id) without the groupid key.
        params.putString("type", String.valueOf(2));
        params.putString("grouptype", String.valueOf(1));
        return params;
    }

    public static Bundle createGetSmsContactParams(int smsSenderType, int groupType, long groupId) {
        Bundle params = new Bundle();
        // All three values are sent as decimal text. Unlike createGetP2pDialGroupsParams, groupid
        // is always present here, even when it is -1.
        params.putString("type", String.valueOf(smsSenderType));
        params.putString("grouptype", String.valueOf(groupType));
        params.putString("groupid", String.valueOf(groupId));
        return params;
    }

    /**
     * Shared builder behind every inbox, outbox and favorites factory. query_type carries the
     * category code, page_size the requested count, and msgid the caller's lastId unchanged.
     */
    public static Bundle createParams(int queryType, String month, int requestSmsCount,
                                      long lastId, String keyword) {
        Bundle params = new Bundle();
        params.putString("query_type", String.valueOf(queryType));
        params.putString("month", month);
        params.putString("page_size", String.valueOf(requestSmsCount));
        params.putString("msgid", String.valueOf(lastId));
        // A null keyword becomes an empty string, so keystring is always a real string. Other null
        // arguments, such as month, are stored as null.
        if (keyword == null) {
            keyword = "";
        }
        // Logs the query type at info level on every call, before the keyword is stored.
        Log.i("*****************************************querytype***", String.valueOf(queryType));
        params.putString("keystring", keyword);
        return params;
    }

    public static Bundle createJSInboxParams(String month, long lastId, String keyword) {
        // Example: createJSInboxParams(m, 0, null) yields query_type "1", month m, page_size "25",
        // msgid "0" and keystring "".
        return createParams(1, month, 25, lastId, keyword);
    }

    public static Bundle createHSInboxParams(String month, long lastId, String keyword) {
        return createParams(2, month, 25, lastId, keyword);
    }

    public static Bundle createHSNoticeInboxParams(String month, long lastId, String keyword) {
        return createParams(3, month, 25, lastId, keyword);
    }

    public static Bundle createHSCommentInboxParams(String month, long lastId, String keyword) {
        return createParams(4, month, 25, lastId, keyword);
    }

    public static Bundle createHSGradeInboxParams(String month, long lastId, String keyword) {
        return createParams(5, month, 25, lastId, keyword);
    }

    public static Bundle createHSHomeWrokInboxParams(String month, long lastId, String keyword) {
        return createParams(6, month, 25, lastId, keyword);
    }

    /**
     * Code 7 is used only by this inbox factory; no outbox or favorites factory sends it.
     */
    public static Bundle createPingAnInboxParams(String month, long lastId, String keyword) {
        return createParams(7, month, 25, lastId, keyword);
    }

    /**
     * Produces exactly the same bundle as createJSInboxParams for the same arguments, and each
     * outbox factory matches the inbox factory with the same code. The box being queried is
     * therefore not in these parameters and has to come from whichever request sends them.
     */
    public static Bundle createJSOutboxParams(String month, long lastId, String keyword) {
        return createParams(1, month, 25, lastId, keyword);
    }

    public static Bundle createHSOutboxParams(String month, long lastId, String keyword) {
        return createParams(2, month, 25, lastId, keyword);
    }

    public static Bundle createHSNoticeOutboxParams(String month, long lastId, String keyword) {
        return createParams(3, month, 25, lastId, keyword);
    }

    public static Bundle createHSCommentOutboxParams(String month, long lastId, String keyword) {
        return createParams(4, month, 25, lastId, keyword);
    }

    public static Bundle createHSGradeOutboxParams(String month, long lastId, String keyword) {
        return createParams(5, month, 25, lastId, keyword);
    }

    public static Bundle createHSHomeWrokOutboxParams(String month, long lastId, String keyword) {
        return createParams(6, month, 25, lastId, keyword);
    }

    /**
     * Favorites use only codes 1 and 2, the same codes as the JS and HS inbox and outbox
     * factories.
     */
    public static Bundle createJSFavboxParams(String month, long lastId, String keyword) {
        return createParams(1, month, 25, lastId, keyword);
    }

    public static Bundle createHSFavboxParams(String month, long lastId, String keyword) {
        return createParams(2, month, 25, lastId, keyword);
    }

    public static Bundle createVCodeParams(String mobile) {
        Bundle params = new Bundle();
        params.putString("username", mobile);
        // msgtype is fixed at 11 for every verification-code request; only the mobile number
        // varies.
        params.putString("msgtype", String.valueOf(11));
        return params;
    }

    public static Bundle createResetPwdParams(String mobile, int accountType, String vcode, String pwd) {
        Bundle params = new Bundle();
        params.putString("username", mobile);
        params.putString("usertype", String.valueOf(accountType));
        // The verification code travels under the key dentify.
        params.putString("dentify", vcode);
        // The new password is passed through the app singleton's encrypt before it is stored. If
        // encrypt throws, the stack trace is printed and the bundle is still returned, but without
        // a newpassword entry.
        try {
            params.putString("newpassword", SchoolApp.getInstance().encrypt(pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
    
    
    public static Bundle createUpdatePwdParams(String oldPwd, String newPwd) {
        Bundle params = new Bundle();
        // Old and new passwords are stored exactly as passed in.
        params.putString("original_pwd", oldPwd);
        params.putString("new_pwd", newPwd);
        return params;
    }

    public static Bundle createFavoriteSmsParams(Sms sms, int smsRequestType) {
        Bundle params = new Bundle();
        // The sender, content and timestamp are copied out of the Sms alongside its id, so the
        // request carries the whole message. msg_type comes from smsRequestType, not from the Sms.
        params.putString("msg_id", String.valueOf(sms.getId()));
        params.putString("msg_type", String.valueOf(smsRequestType));
        params.putString("send_id", String.valueOf(sms.getSenderId()));
        params.putString("send_name", sms.getSender());
        params.putString("send_content", sms.getContent());
        params.putString("send_date", sms.getTimestamp());
        params.putString("student_id",String.valueOf(sms.getStudentId()));
        // The logged value is sms.getType(), not the smsRequestType placed under msg_type.
        Log.i("*************msg_type****************", String.valueOf(sms.getType()));
        return params;
    }

    public static Bundle createUnFavoriteSmsParams(long smsFavoriteId) {
        Bundle params = new Bundle();
        // Only the favorite record's id is sent, under msg_id, the same key
        // createFavoriteSmsParams uses for the message id.
        params.putString("msg_id", String.valueOf(smsFavoriteId));
        return params;
    }

    ////////////////////////////////////////////////////////// Shuoshuo Module /////////////////////////////////////////////

    public static Bundle createGetDiscussListParams(long classId, long msgId, int pageSize) {
        // Builds the same key set as createGetAlbumsParams: msgid, page_size and clazz_id. The two
        // differ only in name, so the request that sends them decides what is listed.
        Bundle params = new Bundle();
        params.putString("msgid", String.valueOf(msgId));
        params.putString("page_size", String.valueOf(pageSize));
        params.putString("clazz_id", String.valueOf(classId));
        return params;
    }

    public static Bundle createGetAlbumsParams(long classId, long msgId, int pageSize) {
        Bundle params = new Bundle();
        params.putString("msgid", String.valueOf(msgId));
        params.putString("page_size", String.valueOf(pageSize));
        params.putString("clazz_id", String.valueOf(classId));
        return params;
    }

    public static Bundle createGetAlbumImagesParams(long classId, long albumId, long msgId, int pageSize) {
        Bundle params = new Bundle();
        // The album id goes under aid, while the msgid/page_size/clazz_id trio matches the album
        // list bundle.
        params.putString("aid", String.valueOf(albumId));
        params.putString("msgid", String.valueOf(msgId));
        params.putString("page_size", String.valueOf(pageSize));
        params.putString("clazz_id", String.valueOf(classId));
        return params;
    }

    public static Bundle createGetImageCommentsParams(long photoId, long albumId, long lastId, int pageSize) {
        Bundle params = new Bundle();
        // Carries the same paging pair as the album-image request but is keyed by photo_id instead
        // of clazz_id, with lastId under msgid.
        params.putString("aid", String.valueOf(albumId));
        params.putString("photo_id", String.valueOf(photoId));
        params.putString("msgid", String.valueOf(lastId));
        params.putString("page_size", String.valueOf(pageSize));
        return params;
    }

    public static Bundle createAddImageCommentParams(long photoId, String content, String username) {
        Bundle params = new Bundle();
        params.putString("photo_id", String.valueOf(photoId));
        params.putString("content", content);
        params.putString("username", username);
        // origin is fixed to "a01" here, while the discussion and upload factories send the same
        // literal under the key sendorigin.
        params.putString("origin", "a01");
        return params;
    }

    public static Bundle createGetDiscussDetailParams(long discussId) {
        Bundle params = new Bundle();
        params.putString("discuss_id", String.valueOf(discussId));
        return params;
    }

    public static Bundle createGetDiscussComments(long discussId, long lastId, int pageSize) {
        Bundle params = new Bundle();
        // The discussion id is sent under the generic key id, not under discuss_id as in
        // createGetDiscussDetailParams.
        params.putString("id", String.valueOf(discussId));
        params.putString("msgid", String.valueOf(lastId));
        params.putString("page_size", String.valueOf(pageSize));
        return params;
    }

    public static Bundle createAddDiscussComment(long discussId, String content, String username, long classId, int forwardFlag) {
        Bundle params = new Bundle();
        params.putString("content", content);
        // forwardFlag is passed through as decimal text, with no range check.
        params.putString("forwardflag", String.valueOf(forwardFlag));
        params.putString("id", String.valueOf(discussId));

        params.putString("username", username);
        params.putString("clazz_id", String.valueOf(classId));
        params.putString("sendorigin", "a01");
        return params;
    }

    public static Bundle createWriteDiscussParams(String content, long classId, String imagePath, long forwardId, String username) {
        Bundle params = new Bundle();
        params.putString("content", content);
        params.putString("clazz_id", String.valueOf(classId));
        // A null imagePath becomes "", so picpath is always a string. forwardId goes under o_id as
        // decimal text.
        params.putString("picpath", imagePath == null ? "" : imagePath);
        params.putString("o_id", String.valueOf(forwardId));
        params.putString("username", username);
        params.putString("sendorigin", "a01");
        return params;
    }

    public static Bundle createUploadDiscussImageParams(String imagePath, long classId) {
        Bundle params = new Bundle();
        // fileupload holds the local path as a string; this factory does not open or read the
        // file.
        params.putString("fileupload", imagePath);
        params.putString("clazz_id", String.valueOf(classId));
        params.putString("sendorigin", "a01");
        return params;
    }

    public static Bundle createGetSchoolNewsParams(long userId, long classId, long lastId, int pageSize) {
        Bundle params = new Bundle();
        // These keys start with capitals (User_id, Clazz_id, News_id). Bundle keys are
        // case-sensitive, so they are distinct from the lower-case clazz_id used elsewhere.
        params.putString("User_id", String.valueOf(userId));
        params.putString("Clazz_id", String.valueOf(classId));
        params.putString("news_id", String.valueOf(lastId));
        params.putString("page_size", String.valueOf(pageSize));
        return params;
    }

    public static Bundle createGetSchoolNewsDetailParams(long userId, long newsId) {
        Bundle params = new Bundle();
        params.putString("User_id", String.valueOf(userId));
        params.putString("News_id", String.valueOf(newsId));
        return params;
    }

    public static Bundle createAddAlbumParams(String albumName, long classId, String username) {
        Bundle params = new Bundle();
        params.putString("username", username);
        params.putString("clazz_id", String.valueOf(classId));
        params.putString("album_name", albumName);
        return params;
    }

    public static Bundle createCheckUpdateParams(String clientinfo) {
        Bundle params = new Bundle();
        // clientinfo is passed through unchanged.
        params.putString("clientinfo", clientinfo);
        return params;
    }

    public static Bundle createGetSchoolTimeTableParams(long classId, String dateTime) {
        Bundle params = new Bundle();
        // dateTime is stored unchanged under date; no formatting is applied here.
        params.putString("clazz_id", String.valueOf(classId));
        params.putString("date", dateTime);
        return params;
    }

    public static Bundle createGetNetDiskListParams(String folderId, String fileId) {
        Bundle params = new Bundle();
        // Both ids are already strings and are stored even when null.
        params.putString("folder_id", folderId);
        params.putString("file_id", fileId);
        return params;
    }

    public static Bundle createGetResourcesListParams(int categoryIndex, String subjectId, int gradeIndex, String keywords, int pageSize, String grade, String version, int pageNum) {
        Bundle params = new Bundle();
        // Eight arguments map to eight keys. categoryIndex goes to type_id, gradeIndex to tag, and
        // the separate grade string to grade_id, so two grade-related values travel together.
        params.putString("type_id", String.valueOf(categoryIndex));
        params.putString("subject_id", subjectId);
        params.putString("tag", String.valueOf(gradeIndex));
        params.putString("keystring", keywords);
        params.putString("page_size", String.valueOf(pageSize));
        params.putString("grade_id", grade);
        params.putString("version", version);
        params.putString("page_num", String.valueOf(pageNum));
        return params;

    }

    public static Bundle createGetResourcesInfoParams(long resId, int categoryIndex) {
        Bundle params = new Bundle();
        // resId and categoryIndex become decimal text, and categoryIndex uses the same type_id key
        // as the list request.
        params.putString("res_id", String.valueOf(resId));
        params.putString("type_id", String.valueOf(categoryIndex));
        return params;
    }

    public static Bundle getUserInfo(String userId) {
        Bundle params = new Bundle();
        // Whatever the method name suggests, the only entry is the userId argument stored under
        // the key pic.
        params.putString("pic", userId);
        return params;
    }


    //上传头像
    public static Bundle createUploadAvatarParams(String path) {
        Bundle params = new Bundle();
        // Only the path is sent; no user or class id is attached.
        params.putString("fileupload", path);
        return params;
    }

    public static Bundle createUploadPhotoParams(String path, String albumId, String aid, String caption, String clazzid, String username) {
        Bundle params = new Bundle();
        // albumId and aid come from separate arguments and are stored under separate keys. Every
        // id here is already a string and is stored as given.
        params.putString("fileupload", path);
        params.putString("album_id", albumId);
        params.putString("aid", aid);
        // A single space is appended to the caption, so "cat" is sent as "cat " and "" as " ". A
        // null caption becomes "null " through string concatenation.
        params.putString("caption", caption + " ");
        params.putString("clazz_id", clazzid);
        params.putString("username", username);
        params.putString("sendorigin", "a01");
        return params;
    }

    public static Bundle createGetShuoShuoListParams(long ownerId, int page, int count) {
        Bundle params = new Bundle();
        // ownerId goes under user_id, and paging uses the page/count pair rather than
        // page_num/page_size.
        params.putString("user_id", String.valueOf(ownerId));
        params.putString("page", String.valueOf(page));
        params.putString("count", String.valueOf(count));
        return params;
    }

    public static Bundle createAddShuoShuoParams(String content) {
        Bundle params = new Bundle();
        // String.valueOf turns a null content into the text "null" rather than a null entry.
        params.putString("content", String.valueOf(content));
        return params;
    }

    public static Bundle createGetShuoShuoComments(long shuoshuoId, int page) {
        Bundle params = new Bundle();
        params.putString("id", String.valueOf(shuoshuoId));
        params.putString("page", String.valueOf(page));
        // appid is fixed at 9002 in both ShuoShuo comment factories.
        params.putString("appid", String.valueOf(9002));
        return params;
    }

    public static Bundle createAddShuoShuoAddComment(long ownerId, long shuoshuoId, String content) {
        Bundle params = new Bundle();
        params.putString("id", String.valueOf(shuoshuoId));
        params.putString("content", content);
        // The post id goes under id and the owner id under uid, both as decimal text.
        params.putString("uid", String.valueOf(ownerId));
        params.putString("appid", String.valueOf(9002));
        return params;
    }

    public static Bundle createGetShuoShuoFriendGroup(String userid) {
        Bundle params = new Bundle();
        // The key is camel-case userId, which is distinct from the userid used by the group
        // factories.
        params.putString("userId", userid);
        return params;
    }

    ////////////////////////////////////////////////////////// FamiliarityNumber Module /////////////////////////////////////////////

    public static Bundle createQueryFamiliarityNumberParams() {
        // No parameters are added; the bundle is returned empty.
        return new Bundle();
    }

    public static Bundle createTeacherp2pDialParams( int type, String tel,long studentid) {
        Bundle params = new Bundle();
        // type and studentid become decimal text; tel is stored as given.
        params.putString("type", String.valueOf(type));
        params.putString("tel", tel);
        params.putString("studentid", String.valueOf(studentid));
        return params;
    }

    public static Bundle createGetP2pDialGroupsParams(int type, long groupid) {
        Bundle params = new Bundle();
        params.putString("grouptype", String.valueOf(type));
        // A groupid of -1 means no groupid key is sent; any other value, including 0, adds it. For
        // example, (1, -1) gives only grouptype "1", while (1, 5) also adds groupid "5".
        if (groupid != -1) {
            params.putString("groupid", String.valueOf(groupid));
        }

        return params;
    }

    public static Bundle createFamiliarityNumberParams() {
        // Also empty, the same as createQueryFamiliarityNumberParams.
        return new Bundle();
    }

    public static Bundle createEditFamiliarityNumberParams(int type, String name, String tel, int position) {
        Bundle params = new Bundle();
        params.putString("type", String.valueOf(type));
        params.putString("name", name);
        params.putString("tel", tel);
        // position is sent as decimal text, with no bounds check here.
        params.putString("position", String.valueOf(position));

        return params;
    }
    ////////////////////////////////////////////////////////// Schoolyard Module /////////////////////////////////////////////

    public static Bundle createArticleListParams(int topic, int cityId, int page, int pageSize) {
        Bundle params = new Bundle();
        // page and pageSize go under pages and pagesize here, not under the page_size key most
        // other factories use.
        params.putString("topicnum", String.valueOf(topic));
        params.putString("pagesize", String.valueOf(pageSize));
        params.putString("pages", String.valueOf(page));
        params.putString("city_id", String.valueOf(cityId));
        return params;
    }

    public static Bundle createArticleParams(String id) {
        Bundle params = new Bundle();
        params.putString("id", id);
        return params;
    }

    public static Bundle createTopListParams(int page, int pageSize) {
        Bundle params = new Bundle();
        // This factory pairs pages with page_size, so the two list factories in this module spell
        // the size key differently.
        params.putString("pages", String.valueOf(page));
        params.putString("page_size", String.valueOf(pageSize));
        return params;
    }

    public static Bundle createUploadAttachmentParams(String filePath, String contentType) {
        Bundle params = new Bundle();
        // Sends the file path and content type as plain strings under file and contentType.
        params.putString("file", filePath);
        params.putString("contentType", contentType);
        return params;
    }

    public static Bundle createFavoriteAddParams(String content, String id, String province, String currentuserid) {
        Bundle params = new Bundle();
        // Every argument is already a string and is stored as given, including currentuserid.
        params.putString("content", content);
        params.putString("id", id);
        params.putString("province", province);
        params.putString("currentuserid", currentuserid);
        return params;
    }

    public static Bundle createFavoriteListParams(String keyword, String currentUserId) {
        Bundle params = new Bundle();
        params.putString("keyword", keyword);
        params.putString("currentuserid", currentUserId);
        return params;
    }

    public static Bundle createFavoriteDelParams(String favoriteId, String currentUserId) {
        Bundle params = new Bundle();
        params.putString("favoriteid", favoriteId);
        params.putString("currentuserid", currentUserId);
        return params;
    }

    ////////////////////////////////////////////////////////// Group Module /////////////////////////////////////////////
    public static Bundle creatNewGroupParams(String groupName, String groupIntroduction) {
        Bundle params = new Bundle();
        // The group's name and description go under the short keys name and desc.
        params.putString("name", groupName);
        params.putString("desc", groupIntroduction);
        return params;
    }

    public static Bundle creatDissolveGroupParams(String gid) {
        Bundle params = new Bundle();
        // The group is identified only by its id; no user id is sent.
        params.putString("id", gid);
        return params;
    }

    public static Bundle createSearchGroupParams(String groupName) {
        Bundle params = new Bundle();
        params.putString("name", groupName);
        return params;
    }

    public static Bundle createInviteGroupParams(String gid, String uid) {
        Bundle params = new Bundle();
        params.putString("groupid", gid);
        params.putString("userid", uid);
        return params;
    }

    public static Bundle createAddGroupParams(String gid) {
        Bundle params = new Bundle();
        params.putString("groupid", gid);
        return params;
    }

    public static Bundle creatAuditGroupMemberParms(String gid, String uid, String state) {
        Bundle params = new Bundle();
        params.putString("groupid", gid);
        params.putString("userid", uid);
        params.putString("state", state);
        // province is a fixed literal, the same one used by createGetGroupParams and
        // createGroupMemberListParams; state is passed through as text.
        params.putString("province", "安徽");
        return params;
    }

    public static Bundle createGetGroupParams(String userId, String type, String groupId) {
        Bundle params = new Bundle();
        params.putString("userid", userId);
        params.putString("type", type);
        params.putString("groupid", groupId);
        params.putString("province", "安徽");
        return params;
    }

    public static Bundle createGroupMemberListParams(String gid, String type) {
        Bundle params = new Bundle();
        params.putString("groupid", gid);
        params.putString("type", type);
        params.putString("province", "安徽");
        return params;
    }

    public static Bundle creatQuitGroupParams(String gid, String uid) {
        Bundle params = new Bundle();
        // Uses the same keys as createInviteGroupParams, so the two bundles differ only in which
        // request sends them.
        params.putString("groupid", gid);
        params.putString("userid", uid);
        return params;
    }

    public static Bundle createInviteMemberParams(String gid) {
        Bundle params = new Bundle();
        // Only the group id is sent; unlike createInviteGroupParams, no user id is included.
        params.putString("groupid", gid);
        return params;
    }

    ////////////////////////////////////////////////////////// Grow Module /////////////////////////////////////////////
    public static Bundle createGrowListParams(int cityNo, String date) {
        Bundle params = new Bundle();
        // cityNo becomes decimal text, and the date string goes under month.
        params.putString("cityno", String.valueOf(cityNo));
        params.putString("month", date);
        return params;
    }

    public static Bundle createGrowDetailParams(String m_id) {
        Bundle params = new Bundle();
        params.putString("m_id", m_id);
        return params;
    }

    public static Bundle createGrowFav(MMSInfo mmsInfo) {
        Bundle params = new Bundle();
        // Copies five MMSInfo fields into p_-prefixed keys. A null mmsInfo throws
        // NullPointerException on the first getter.
        params.putString("p_title", mmsInfo.getTitle());
        params.putString("p_sub_title", mmsInfo.getSubtitle());
        params.putString("p_time", mmsInfo.getTime());
        params.putString("p_url", mmsInfo.getUrl());
        params.putString("p_content", mmsInfo.getContent());
        return params;
    }

    public static Bundle createGetGrowFavListParams(int firstIndex, int sum) {
        Bundle params = new Bundle();
        // firstIndex is sent unchanged as page_num and sum as page_size; no index-to-page
        // conversion happens here.
        params.putString("page_num", String.valueOf(firstIndex));
        params.putString("page_size", String.valueOf(sum));
        return params;
    }

    public static Bundle createGetGrowFav(String id) {
        Bundle params = new Bundle();
        // createGetGrowFav and createCanelGrowFav build identical bundles holding only p_id.
        params.putString("p_id", id);
        return params;
    }

    public static Bundle createCanelGrowFav(String id) {
        Bundle params = new Bundle();
        params.putString("p_id", id);
        return params;
    }

    ////////////////////////////////////////////////////////// Auditorium Module /////////////////////////////////////////////
    public static Bundle createAuditoriumParams(int first, int sum) {
        Bundle params = new Bundle();
        // Uses the same page_num/page_size pair as createGetGrowFavListParams.
        params.putString("page_num", String.valueOf(first));
        params.putString("page_size", String.valueOf(sum));
        return params;
    }

    public static Bundle createAuditoriumProParams(String p_id, int lastNo, int sum) {
        Bundle params = new Bundle();
        // The item id goes under the generic key id, with lastNo as page_num.
        params.putString("id", p_id);
        params.putString("page_num", String.valueOf(lastNo));
        params.putString("page_size", String.valueOf(sum));
        return params;
    }

    public static Bundle createAuditoriumDetailParams(String m_id) {
        Bundle params = new Bundle();
        params.putString("id", m_id);
        return params;
    }

    public static Bundle createTellPublicParams(int type) {
        Bundle params = new Bundle();
        // type is sent as decimal text under is_public, with no range enforced here.
        params.putString("is_public", String.valueOf(type));
        return params;
    }

    public static Bundle createFreeBookParams(int first, int sum, String clazzes) {
        Bundle params = new Bundle();
        params.putString("page_num", String.valueOf(first));
        params.putString("page_size", String.valueOf(sum));
        // String.valueOf returns the clazzes string unchanged, or the text "null" when it is null.
        params.putString("class", String.valueOf(clazzes));
        return params;
    }

    /**
     * Chained builder for a send-message request. Each setter stores one field and returns this,
     * so setters can be called in any order. build can be called repeatedly, and each call creates
     * a new Bundle from the current field values.
     */
    public static class SendSmsBuilder {
        /**
         * Unset fields keep Java defaults. Numeric fields are sent as "0", and the two id-list
         * strings are sent as "null" because build wraps them in String.valueOf.
         */
        private int sign;
        private int smsType;
        private long senderId;
        private int sendMode;
        private String receiverIds;
        private String receivedClassIds;
        private long replyedSmsId;
        private String sendTime;
        private String content;

        public SendSmsBuilder setSign(final int sign) {
            this.sign = sign;
            return this;
        }

        public SendSmsBuilder setSmsType(final int smsType) {
            this.smsType = smsType;
            return this;
        }

        public SendSmsBuilder setSenderId(final long senderId) {
            this.senderId = senderId;
            return this;
        }

        public SendSmsBuilder setSendMode(final int sendMode) {
            this.sendMode = sendMode;
            return this;
        }

        public SendSmsBuilder setReceiverIds(final String receiverIds) {
            this.receiverIds = receiverIds;
            return this;
        }

        public SendSmsBuilder setReceivedClassIds(final String receivedClassIds) {
            this.receivedClassIds = receivedClassIds;
            return this;
        }

        public SendSmsBuilder setReplyedSmsId(final long replyedSmsId) {
            this.replyedSmsId = replyedSmsId;
            return this;
        }

        public SendSmsBuilder setSendTime(final String sendTime) {
            this.sendTime = sendTime;
            return this;
        }

        public SendSmsBuilder setContent(final String content) {
            this.content = content;
            return this;
        }

        public Bundle build() {
            Bundle params = new Bundle();
            params.putString("msgtype", String.valueOf(smsType));
            params.putString("sendid", String.valueOf(senderId));
            params.putString("sendmode", String.valueOf(sendMode));
            // receivedClassIds and receiverIds are already strings, so String.valueOf only changes
            // them when they are null, giving the text "null". sendTime and content are stored
            // directly, so an unset one stays null.
            params.putString("recivclassid", String.valueOf(receivedClassIds));
            params.putString("recivid", String.valueOf(receiverIds));
            // replyedSmsId goes under msgid, the same key the inbox factories use for lastId; when
            // unset it is sent as "0".
            params.putString("msgid", String.valueOf(replyedSmsId));
            params.putString("sendtime", sendTime);
            params.putString("messagecontent", content);
            // sign is stored under issign as decimal text.
            params.putString("issign", String.valueOf(sign));
            return params;
        }
    }

}
