/*
 * Holds app-wide static settings and shared state: default screen size, two refresh flags, server
 * endpoint strings, Weibo login settings, the current user and session, and a folder path on
 * external storage. Every URL is built once, when the class is initialized, by appending a path to
 * RootUrl, so reassigning RootUrl later does not change any of them. The fields are public and,
 * apart from the three Weibo values, not final, so any class can read and overwrite them.
 */
package com.syrovio.paint.utils;

import android.os.Environment;

import com.syrovio.paint.model.User;

public class Constants {
    /**
     * Default pixel size used until other code stores the real screen dimensions here.
     */
    public static int screenWidth = 720;
    public static int screenHeight = 1280;
    /**
     * Static booleans start false; they act as flags shared between screens that any code can set
     * and clear.
     */
    public static boolean isRefreUser = false;
    public static boolean isRefreCollect = false;
    public static String WeiBo = "http://weibo.example/paintbox";

    public static String RootUrl = "http://www.paintbox.example/artbox/";
    /**
     * Ends with the fileid query key, so a caller appends the file id, e.g. ImgUrl + 42 yields
     * .../phone/idownload.do?fileid=42.
     */
    public static String ImgUrl = RootUrl + "phone/idownload.do?fileid=";
    public static String ImgDownLoadUrl = RootUrl + "phone/adownload.do?fileid=";
    public static String TopicUrl = RootUrl + "phone/infos.do";
    // 校区
    // -----------------------------------------------------------
    public static String SchoolUrl = RootUrl + "school/qlist.do";
    /**
     * Same endpoint string as StudioInfoUrl1; Ads and AdsStudio, and AdDetails and
     * AdStudioDetails, are likewise equal pairs.
     */
    public static String SchoolInfoUrl1 = RootUrl + "school/detail.do";
    public static String SearchSchInfoUrl = RootUrl + "college/search";
    public static String Ads = RootUrl + "phone/adwares.do";
    public static String AdDetails = RootUrl + "phone/adwareContent.do";
    // 美院
    public static String UnivEAdressUrl = RootUrl + "/phone/eadress.do";
    public static String UnivEAdressDetailUrl = RootUrl + "/phone/eadressContent.do";

    public static String UnivExamUrl = RootUrl + "/exam/examList.do";
    public static String UnivExamDetailUrl = RootUrl + "exam/examDetail.do";

    public static String UnivMajorUrl = RootUrl + "/major/majorList.do";
    public static String UnivMajorDetailUrl = RootUrl + "major/majorDetail.do";

    public static String UnivArtLineUrl = RootUrl + "/phone/offerList.do";
    public static String UnivArtLineDetailUrl = RootUrl + "/phone/offerDetail.do";
    public static String UnivHireUrl = RootUrl + "/intro/introList.do";
    public static String UnivHireDetailUrl = RootUrl + "/intro/introDetail.do";
    public static String UnivNewsUrl = RootUrl + "/phone/newsList.do";
    public static String UnivNewsDetailUrl = RootUrl + "/phone/newsDetail.do";
    // 画室
    // -----------------------------------------------------------
    public static String StudioUrl = RootUrl + "studio/qlist.do";
    public static String StudioInfoUrl1 = RootUrl + "school/detail.do";
    public static String SearchStuInfoUrl = RootUrl + "studio/search";
    public static String AdsStudio = RootUrl + "phone/adwares.do";
    public static String AdStudioDetails = RootUrl + "phone/adwareContent.do";
    // 画室【EDUCATION】
    public static String StudioNewsUrl = RootUrl + "/phone/newsList.do";
    /**
     * StudioNewsUrl and this value repeat UnivNewsUrl and UnivNewsDetailUrl exactly.
     */
    public static String StudioNewsDetailUrl = RootUrl + "/phone/newsDetail.do";

    public static String StudioHireUrl = RootUrl + "/bizIntro/introList.do";
    public static String StudioHireDetailUrl = RootUrl + "/bizIntro/introDetail.do";

    // 图库
    // -----------------------------------------------------------
    public static String GalleryUrl = RootUrl + "phone/albums.do";

    // User用户
    public static String UserRegisterUrl = RootUrl + "phone/addUser.do";

    public static String UserLoginUrl = RootUrl + "phone/phoneLogin.do";
    public static String UserEditUrl = RootUrl + "phone/editUser.do";
    public static String FeedbackUrl = RootUrl + "phone/feedback.do";
    // 祝福墙
    // -----------------------------------------------------------
    public static String BlessUrl = RootUrl + "phone/wish.do";

    public static String SendBlessUrl = RootUrl + "phone/awish.do";

    // 推送消息
    // -----------------------------------------------------------
    public static String PushMsgUrl = RootUrl + "phone/pnewsList.do";

    // 论坛
    // -----------------------------------------------------------
    public static String PostsUrl = RootUrl + "phone/posts.do";
    public static String RepliesUrl = RootUrl + "phone/replies.do";
    public static String CircleUrl = RootUrl + "phone/circle.do";
    public static String AddPostUrl = RootUrl + "phone/addPost.do";
    public static String AddReplyUrl = RootUrl + "phone/addReply.do";
    public static String QuestionsUrl = RootUrl + "phone/questions.do";

    // 画室、收藏的画室、热门专业、考题库、相册图片
    // -----------------------------------------------------------
    public static String RoomUrl = RootUrl + "phone/room.do";
    public static String CollectRoomsUrl = RootUrl + "phone/collectRooms.do";
    public static String HotProfsUrl = RootUrl + "phone/hotProfs.do";
    public static String QuestionLibUrl = RootUrl + "phone/questionLib.do";
    public static String AlbumImagesUrl = RootUrl + "phone/albumImages.do";

    /**
     * The three final String fields are compile-time constants, so their values are copied into
     * each class that reads them; SCOPE is one comma-separated list of permission names with no
     * spaces.
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "http://www.paintbox.example";
    public static final String SCOPE = "email,"
            + "direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,"
            + "statuses_to_me_read,follow_app_official_microblog,"
            + "invitation_write";

    /**
     * The signed-in user and session string; both stay null until other code assigns them, so
     * readers must handle null.
     */
    public static User mUser;
    public static String mSession;

    /**
     * Computed once at class load from the external storage root, with a trailing slash so a file
     * name can be appended directly.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/artpaint/";
}
