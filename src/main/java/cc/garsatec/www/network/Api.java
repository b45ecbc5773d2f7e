/*
 * Declares the server's HTTP GET endpoints as a Retrofit service interface. Each method's path is
 * resolved against BASE_URL, and each annotated parameter becomes a query-string parameter. A
 * method returns a Call that the caller runs with execute or enqueue. Calls typed as ResponseBody
 * hand back the raw body for the caller to read, and the other calls are converted into the model
 * types. checkUpdate gives a full URL instead of a relative path, so Retrofit uses that URL as it
 * is rather than joining it to BASE_URL.
 */
package cc.garsatec.www.network;

import cc.garsatec.www.network.model.ArticleList;
import cc.garsatec.www.network.model.Channel;
import cc.garsatec.www.network.model.CollectGoods;
import cc.garsatec.www.network.model.Comment;
import cc.garsatec.www.network.model.GoodSttufAlbumList;
import cc.garsatec.www.network.model.IndexItem;
import cc.garsatec.www.network.model.LatestGoods;
import cc.garsatec.www.network.model.LatestVideos;
import cc.garsatec.www.network.model.NearByList;
import cc.garsatec.www.network.model.SearchGoodsResult;
import cc.garsatec.www.network.model.ShopList;
import cc.garsatec.www.network.model.TatabaoItem;
import cc.garsatec.www.network.model.TatabaoList;
import cc.garsatec.www.network.model.UpdateInfo;
import cc.garsatec.www.network.model.UserInfo;
import cc.garsatec.www.network.model.XiuchangList;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Every method here is a GET, so all arguments, including the user credentials of login and
 * register, travel in the query string of the request URL.
 */
public interface Api {

    /**
     * Relative paths such as "login" or "get_tataBao_list" are appended after the trailing slash.
     * Retrofit requires a base URL to end in "/".
     */
    String BASE_URL = "http://api.store.example/ios/";

    /**
     * The same host as BASE_URL with no scheme and no path.
     */
    String HOST = "api.store.example";

    /**
     *用户登入 （手机+密码）
     * @param cellphone 手机
     * @param password 密码
     */
    @GET("login")
    Call<ResponseBody> login(
            @Query("cellphone") String cellphone,
            @Query("password") String password);

    /**
     *用户注册（手机+密码）
     * @param cellphone 手机
     * @param password 密码
     */
    @GET("register")
    Call<ResponseBody> register(
            @Query("cellphone") String cellphone,
            @Query("password") String password);

    /**
     * 添加文章評論
     */
    @GET("add_article_comments")
    Call<ResponseBody> addComment (
        @Query("userID") String userID,
        @Query("content") String content,
        @Query("channel_articleID") String channel_articleID
    );

    /**
     * 獲取用戶資訊
     * @param id
     */
    @GET("get_user_info")
    Call<UserInfo> getUserInfo(
            @Query("id") String id,
            @Query("uid") String uid
    );

    /**
     * 当用户使用第三方登录依据此接口检查用户
     * @param uid
     * @param thirdType
     */
    @GET("check_user")
    Call<ResponseBody> checkUser(
            @Query("uid") String uid,
            @Query("thirdType") String thirdType
    );

    /**
     * 用户信息资料更新
     * @param id
     * @param uid
     * @param thirdType
     * @param nickname
     * @param headimgurl
     * @param age
     * @param xingzuo
     * @param gender
     * @param area
     */
    @GET("update_user")
    Call<ResponseBody> updateUserInfo(
            @Query("id") String id,
            @Query("uid") String uid,
            @Query("thirdType") String thirdType,
            @Query("nickname") String nickname,
            @Query("headimgurl") String headimgurl,
            @Query("age") String age,
            @Query("xingzuo") String xingzuo,
            @Query("gender") int gender,
            @Query("area") String area
    );



    /**
     * 獲取首頁資料
     */
    @GET("get_indexdata")
    Call<IndexItem[]> getIndexData();

    /**
     * 獲取導航欄資料
     *
     * @param categoryID 父節點
     */
    @GET("get_channels")
    Call<Channel[]> getChannels(@Query("categoryID") String categoryID);

    /**
     * 獲取文章列表
     *
     * @param channelID 導航欄id
     * @param timestamp 上個最後一篇文章的時間戳
     * @param number    獲取文章數量
     */
    @GET("get_articles_num")
    Call<ArticleList> getArticleList(
            @Query("channel_ID") String channelID,
            @Query("timestamp") String timestamp,
            @Query("articlesNum") int number);

    /**
     * 检查更新
     *
     */
    @GET("http://api.store.example/apk_last_modify.config")
    Call<UpdateInfo> checkUpdate();

    /**
     * 搜索商品
     *
     * @param searchKey 关键字
     */
    @GET("search_goods")
    Call<ArrayList<SearchGoodsResult>> searchGoods(
            @Query("search_word") String searchKey);

    /**
     * 熱門商品
     */
    @GET("shop_album_list")
    Call<ShopList> getShopData(
            @Query("timestamp") String timestamp,
            @Query("albumNum") int number);

    /**
     * 同城商品
     */
    @GET("nearby_album_list")
    Call<NearByList> getNearByAlbumList(
        @Query("timestamp") String timestamp,
        @Query("albumNum") int number);

    /**
     * 秀場
     */
    @GET("get_xiuchang_data")
    Call<XiuchangList> getXiuchangData(
            @Query("id") String id,
            @Query("goodsNum") int number);

    /**
     * 女神行情
     */
    @GET("goods_album_list")
    Call<GoodSttufAlbumList> getAlbumList(
            @Query("timestamp") String timestamp,
            @Query("albumNum") int number);

    /**
     * 获取文章评论
     */
    @GET("get_article_comments")
    public Call<ArrayList<Comment>> getComments(
            @Query("articleID") String articleID,
            @Query("channel_articleID") String channel_articleID);

    /**
     * 点赞文章
     *
     * @param id
     * @param channel_articleID
     */
    @GET("add_praise_article")
    Call<ResponseBody> doLikeArticle(@Query("id") String id, @Query("channel_articleID") String channel_articleID);

    /**
     * 取消点赞文章
     *
     * @param id
     * @param channel_articleID
     */
    @GET("del_praise_article")
    Call<ResponseBody> dontLikeArticle(@Query("id") String id, @Query("channel_articleID") String channel_articleID);

    /**
     * 文章是否点赞
     *
     * @param id
     * @param channel_articleID
     */
    @GET("is_praise_article")
    Call<ResponseBody> isLikedArticle(@Query("id") String id, @Query("channel_articleID") String channel_articleID);


    /**
     * 女神档案列表
     */
    @GET("get_tataBao_list")
    Call<TatabaoList> getTatabaoList(
        @Query("articlesNum") int number,
        @Query("timestamp") String timeStamp);

    /**
     * 女神档案文章内容
     */
    @GET("get_today_tatabao")
    Call<TatabaoItem[]> getTodayTatabao(@Query("time") String timeStamp);

    /**
     * 查看视频
     */
    @GET("get_new_video")
    Call<LatestVideos> getLatestVideos(
            @Query("articlesNum") int number,
            @Query("timestamp") String timeStamp);

    /**
     * 收藏商品
     * @param id 用户id
     * @param goodsID 商品Id
     */
    @GET("add_like_goods")
    Call<ResponseBody> addCollectGoods(@Query("id") String id, @Query("goodsID")String goodsID);

    /**
     * 删除商品
     * @param id 用户id
     * @param goodsID 商品Id
     */
    @GET("del_like_goods")
    Call<ResponseBody> delCollectGoods(@Query("id") String id, @Query("goodsID")String goodsID);

    /**
     * 获取收藏商品
     * @param id 用户id
     */
    @GET("get_like_goods")
    Call<ArrayList<CollectGoods>> getCollectGoods(@Query("id") String id);

    /**
     * 检查用户收藏商品
     * @param id 用户id
     * @param goodsID 商品Id
     */
    @GET("is_like_goods")
    Call<ResponseBody> isCollectGoods(@Query("id") String id, @Query("goodsID")String goodsID);

    /**
     * 获取最新商品
     */
    @GET("get_new_goods")
    Call<LatestGoods> getLatestGoods(@Query("timestamp") String timeStamp,
                                     @Query("goodsNum") int goodsNum);

}
