/*
 * Stand-in for the app's API server (part 2 of 2): the catalogue read from stubs/api-data.json and
 * what the app changes while the server runs (users, comments, likes, collections), with the
 * answers of every Api endpoint. Requests are handled one at a time (see ApiServer), so the state
 * needs no locks.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static final String OK = "000000";
    static final String FAILED = "-1";
    static final String UPDATE_FAILED = "999999";

    private final JsonObject channels;
    private final List<JsonObject> index;
    private final List<JsonObject> articles;
    private final List<JsonObject> tatabaoDays;
    private final List<JsonObject> videos;
    private final List<JsonObject> goods;
    private final List<JsonObject> show;
    private final List<JsonObject> shops;
    private final List<JsonObject> albums;
    private final List<JsonObject> nearby;
    private final JsonObject update;
    final File apkFile;

    /** Everything that can be liked or commented on, by channel article id. */
    private final Map<String, JsonObject> articleById = new LinkedHashMap<>();
    private final Map<String, JsonObject> goodsById = new LinkedHashMap<>();

    // What the app changes.
    private final List<JsonObject> users;
    private final List<JsonObject> comments;
    private final Set<String> likes = new HashSet<>();
    private final Map<String, List<String>> collections = new LinkedHashMap<>();
    private int nextUserId;

    Store(File dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        channels = data.getAsJsonObject("channels");
        index = list(data, "index");
        articles = newestFirst(list(data, "articles"), "publish_time");
        tatabaoDays = newestFirst(list(data, "tatabao"), "publish_time");
        videos = newestFirst(list(data, "videos"), "publish_time");
        goods = newestFirst(list(data, "goods"), "timestamp");
        show = list(data, "show");
        shops = newestFirst(list(data, "shops"), "timestamp");
        albums = newestFirst(list(data, "albums"), "album_publish_time");
        nearby = newestFirst(list(data, "nearby"), "timestamp");
        update = data.getAsJsonObject("update");
        apkFile = new File(dataFile.getAbsoluteFile().getParentFile(), str(update, "apk"));
        users = list(data, "users");
        comments = list(data, "comments");

        for (JsonObject article : articles) {
            articleById.put(str(article, "ID"), article);
        }
        for (JsonObject day : tatabaoDays) {
            for (JsonElement entry : day.getAsJsonArray("entries")) {
                articleById.put(str(entry.getAsJsonObject(), "ID"), entry.getAsJsonObject());
            }
        }
        for (JsonObject video : videos) {
            articleById.put(str(video, "ID"), video);
            for (JsonElement child : video.getAsJsonArray("todayList")) {
                articleById.put(str(child.getAsJsonObject(), "ID"), child.getAsJsonObject());
            }
        }
        for (JsonObject item : goods) {
            goodsById.put(str(item, "ID"), item);
        }
        nextUserId = 1;
        for (JsonObject user : users) {
            nextUserId = Math.max(nextUserId, Integer.parseInt(str(user, "id")) + 1);
        }
    }

    // ---- users ----

    String login(String cellphone, String password) {
        JsonObject user = find(users, "cellphone", cellphone);
        if (user == null || isEmpty(password) || !password.equals(str(user, "password"))) {
            return FAILED;
        }
        return str(user, "id");
    }

    String register(String cellphone, String password) {
        if (isEmpty(cellphone) || isEmpty(password) || find(users, "cellphone", cellphone) != null) {
            return FAILED;
        }
        JsonObject user = newUser();
        user.addProperty("cellphone", cellphone);
        user.addProperty("password", password);
        return str(user, "id");
    }

    /** The user's id, or "0" when no user has this third-party uid and type. */
    String checkUser(String uid, String thirdType) {
        JsonObject user = findThirdParty(uid, thirdType);
        return user != null ? str(user, "id") : "0";
    }

    /**
     * Finds the user by id, else by third-party uid and type (making that user when it is new),
     * and stores the profile fields the request names.
     */
    String updateUser(Map<String, String> q) {
        String id = q.get("id");
        String uid = q.get("uid");
        JsonObject user;
        if (!isEmpty(id)) {
            user = find(users, "id", id);
        } else if (!isEmpty(uid)) {
            user = findThirdParty(uid, q.get("thirdType"));
            if (user == null) {
                user = newUser();
            }
        } else {
            user = null;
        }
        if (user == null) {
            return UPDATE_FAILED;
        }
        if (q.containsKey("gender")) {
            try {
                user.addProperty("gender", Integer.parseInt(q.get("gender")));
            } catch (NumberFormatException e) {
                return UPDATE_FAILED;
            }
        }
        for (String key : new String[]{"uid", "thirdType", "nickname", "headimgurl", "age", "xingzuo", "area"}) {
            if (q.containsKey(key)) {
                user.addProperty(key, q.get(key));
            }
        }
        return str(user, "id");
    }

    /** The profile (without phone and password), or null for an unknown user. */
    JsonObject userInfo(String id, String uid) {
        JsonObject user = !isEmpty(id) ? find(users, "id", id) : find(users, "uid", uid);
        if (user == null) {
            return null;
        }
        JsonObject info = user.deepCopy();
        info.remove("cellphone");
        info.remove("password");
        return info;
    }

    private JsonObject newUser() {
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(nextUserId++));
        user.addProperty("gender", 0);
        users.add(user);
        return user;
    }

    private JsonObject findThirdParty(String uid, String thirdType) {
        if (isEmpty(uid)) {
            return null;
        }
        for (JsonObject user : users) {
            if (uid.equals(str(user, "uid")) && str(user, "thirdType").equals(thirdType == null ? "" : thirdType)) {
                return user;
            }
        }
        return null;
    }

    // ---- articles, comments, likes ----

    JsonArray channels(String categoryId) {
        JsonArray list = categoryId != null ? channels.getAsJsonArray(categoryId) : null;
        return list != null ? list : new JsonArray();
    }

    JsonArray indexData() {
        return toArray(index);
    }

    JsonObject articles(String channelId, String timestamp, int count) {
        List<JsonObject> ofChannel = filter(articles, "channel_ID", channelId);
        JsonObject page = new JsonObject();
        page.addProperty("articlesNum", ofChannel.size());
        page.add("articles", toArray(olderThan(ofChannel, "publish_time", timestamp, count)));
        return page;
    }

    JsonObject tatabaoList(String timestamp, int count) {
        JsonArray items = new JsonArray();
        for (JsonObject day : olderThan(tatabaoDays, "publish_time", timestamp, count)) {
            JsonObject item = day.deepCopy();
            item.remove("entries");
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.addProperty("totalNum", tatabaoDays.size());
        page.add("tatabaoItems", items);
        return page;
    }

    /** The entries of the day that the given time falls on. */
    JsonArray todayTatabao(String time) {
        JsonArray entries = new JsonArray();
        String date = datePart(time);
        for (JsonObject day : tatabaoDays) {
            if (datePart(str(day, "publish_time")).equals(date)) {
                for (JsonElement element : day.getAsJsonArray("entries")) {
                    JsonObject entry = element.getAsJsonObject().deepCopy();
                    entry.addProperty("publish_time", str(day, "publish_time"));
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    JsonObject latestVideos(String timestamp, int count) {
        JsonObject page = new JsonObject();
        page.addProperty("totalNum", videos.size());
        page.add("articleArr", toArray(olderThan(videos, "publish_time", timestamp, count)));
        return page;
    }

    JsonObject article(String id) {
        return id != null ? articleById.get(id) : null;
    }

    /** Oldest first, with the commenter's current nickname and avatar. */
    JsonArray comments(String channelArticleId) {
        JsonArray list = new JsonArray();
        for (JsonObject comment : comments) {
            if (str(comment, "channel_articleID").equals(channelArticleId)) {
                JsonObject user = find(users, "id", str(comment, "userID"));
                JsonObject item = new JsonObject();
                item.addProperty("nickname", user != null ? str(user, "nickname") : "");
                item.addProperty("headimgurl", user != null ? str(user, "headimgurl") : "");
                item.addProperty("content", str(comment, "content"));
                item.addProperty("time", str(comment, "time"));
                list.add(item);
            }
        }
        return list;
    }

    String addComment(String userId, String content, String channelArticleId) {
        if (find(users, "id", userId) == null || article(channelArticleId) == null || isEmpty(content)
                || content.trim().isEmpty()) {
            return FAILED;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("channel_articleID", channelArticleId);
        comment.addProperty("userID", userId);
        comment.addProperty("content", content);
        comment.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        comments.add(comment);
        return OK;
    }

    String like(String userId, String channelArticleId, boolean liked) {
        if (find(users, "id", userId) == null || article(channelArticleId) == null) {
            return FAILED;
        }
        if (liked) {
            likes.add(userId + "/" + channelArticleId);
        } else {
            likes.remove(userId + "/" + channelArticleId);
        }
        return OK;
    }

    String isLiked(String userId, String channelArticleId) {
        return likes.contains(userId + "/" + channelArticleId) ? OK : FAILED;
    }

    // ---- goods ----

    JsonObject latestGoods(String timestamp, int count) {
        JsonArray items = new JsonArray();
        for (JsonObject item : olderThan(goods, "timestamp", timestamp, count)) {
            items.add(goodsItem(item));
        }
        JsonObject page = new JsonObject();
        page.addProperty("goodsNum", String.valueOf(goods.size()));
        page.add("goodsArr", items);
        return page;
    }

    JsonArray searchGoods(String keyword) {
        JsonArray found = new JsonArray();
        String word = keyword != null ? keyword.trim().toLowerCase() : "";
        if (word.isEmpty()) {
            return found;
        }
        for (JsonObject item : goods) {
            if (str(item, "title").toLowerCase().contains(word) || str(item, "description").toLowerCase().contains(word)) {
                found.add(goodsItem(item));
            }
        }
        return found;
    }

    /** Show items in the data's order; the page starts after the item with goods id lastId. */
    JsonObject showItems(String lastId, int count) {
        int start = 0;
        if (!isEmpty(lastId) && !"0".equals(lastId)) {
            start = show.size();
            for (int i = 0; i < show.size(); i++) {
                if (str(show.get(i), "goods_ID").equals(lastId)) {
                    start = i + 1;
                }
            }
        }
        JsonArray items = new JsonArray();
        for (int i = start; i < show.size() && i < start + count; i++) {
            JsonObject goodsItem = goodsById.get(str(show.get(i), "goods_ID"));
            if (goodsItem != null) {
                JsonObject item = goodsItem(goodsItem);
                item.addProperty("goods_ID", str(goodsItem, "ID"));
                item.addProperty("recommend_reason", str(show.get(i), "recommend_reason"));
                item.addProperty("is_recommend", 1);
                items.add(item);
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("goodsNum", show.size());
        page.add("goodsArrNew", items);
        return page;
    }

    JsonObject shops(String timestamp, int count) {
        JsonArray items = new JsonArray();
        for (JsonObject shop : olderThan(shops, "timestamp", timestamp, count)) {
            items.add(withGoodsThumbs(shop));
        }
        return albumPage(shops.size(), items);
    }

    JsonObject albums(String timestamp, int count) {
        JsonArray items = new JsonArray();
        for (JsonObject album : olderThan(albums, "album_publish_time", timestamp, count)) {
            items.add(withGoodsThumbs(album));
        }
        return albumPage(albums.size(), items);
    }

    JsonObject nearby(String timestamp, int count) {
        return albumPage(nearby.size(), toArray(olderThan(nearby, "timestamp", timestamp, count)));
    }

    /** An album of goods_album_list or nearby_album_list, by its ID. */
    JsonObject album(String id) {
        JsonObject album = find(albums, "ID", id);
        return album != null ? album : find(nearby, "ID", id);
    }

    JsonObject goods(String id) {
        return id != null ? goodsById.get(id) : null;
    }

    List<JsonObject> goodsOfChannel(String channelId) {
        return filter(goods, "channel_ID", channelId);
    }

    List<JsonObject> articlesOfChannel(String channelId) {
        return filter(articles, "channel_ID", channelId);
    }

    String channelName(String channelId) {
        for (Map.Entry<String, JsonElement> category : channels.entrySet()) {
            JsonObject channel = find(toList(category.getValue().getAsJsonArray()), "ID", channelId);
            if (channel != null) {
                return str(channel, "channel_name");
            }
        }
        return null;
    }

    String collect(String userId, String goodsId, boolean collected) {
        if (find(users, "id", userId) == null || goods(goodsId) == null) {
            return FAILED;
        }
        List<String> list = collections.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(userId, list);
        }
        list.remove(goodsId);
        if (collected) {
            list.add(0, goodsId);
        }
        return OK;
    }

    String isCollected(String userId, String goodsId) {
        List<String> list = collections.get(userId);
        return list != null && list.contains(goodsId) ? OK : FAILED;
    }

    /** The user's collection, the latest collected first. */
    JsonArray collection(String userId) {
        JsonArray items = new JsonArray();
        List<String> list = collections.get(userId);
        if (list != null) {
            for (String goodsId : list) {
                items.add(goodsItem(goodsById.get(goodsId)));
            }
        }
        return items;
    }

    JsonObject updateInfo() {
        JsonObject info = new JsonObject();
        info.add("version", update.get("version"));
        info.add("modify_reason", update.get("modify_reason"));
        return info;
    }

    /** A goods item as the lists send it, with how many users collected it. */
    private JsonObject goodsItem(JsonObject item) {
        int count = 0;
        for (List<String> list : collections.values()) {
            if (list.contains(str(item, "ID"))) {
                count++;
            }
        }
        JsonObject copy = item.deepCopy();
        copy.addProperty("favorite_num", String.valueOf(count));
        return copy;
    }

    /** Replaces an album's or shop's goods ids with their thumbnails and detail links. */
    private JsonObject withGoodsThumbs(JsonObject album) {
        JsonObject copy = album.deepCopy();
        JsonArray thumbs = new JsonArray();
        for (JsonElement id : album.getAsJsonArray("goods")) {
            JsonObject item = goodsById.get(id.getAsString());
            if (item != null) {
                JsonObject thumb = new JsonObject();
                thumb.addProperty("ID", str(item, "ID"));
                thumb.addProperty("thumb_path", str(item, "thumb_path"));
                thumb.addProperty("big_pic_href", str(item, "thumb_path"));
                thumb.addProperty("album_goods_anchor", "http://app.example/ios/goods_detail?id=" + str(item, "ID"));
                thumbs.add(thumb);
            }
        }
        copy.remove("goods");
        copy.add("goodsThumb", thumbs);
        return copy;
    }

    private static JsonObject albumPage(int total, JsonArray items) {
        JsonObject page = new JsonObject();
        page.addProperty("albumTotalNum", String.valueOf(total));
        page.add("albumArr", items);
        return page;
    }

    // ---- helpers ----

    /**
     * Up to count items (newest first) published before the cursor. The app sends "0" for the
     * first page, then the date (or the full time) of the last item it holds; only as many
     * characters of an item's time as the cursor has are compared.
     */
    static List<JsonObject> olderThan(List<JsonObject> newestFirst, String timeKey, String cursor, int count) {
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject item : newestFirst) {
            if (page.size() >= count) {
                break;
            }
            String time = str(item, timeKey);
            if (isEmpty(cursor) || "0".equals(cursor)
                    || time.substring(0, Math.min(time.length(), cursor.length())).compareTo(cursor) < 0) {
                page.add(item);
            }
        }
        return page;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list, final String timeKey) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, timeKey).compareTo(str(a, timeKey));
            }
        });
        return list;
    }

    private static List<JsonObject> list(JsonObject data, String key) {
        JsonArray array = data.getAsJsonArray(key);
        return array != null ? toList(array) : new ArrayList<JsonObject>();
    }

    private static List<JsonObject> toList(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject item : list) {
            array.add(item);
        }
        return array;
    }

    private static List<JsonObject> filter(List<JsonObject> list, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : list) {
            if (str(item, key).equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The first item whose key has this value; none for an empty value. */
    private static JsonObject find(List<JsonObject> list, String key, String value) {
        if (isEmpty(value)) {
            return null;
        }
        for (JsonObject item : list) {
            if (value.equals(str(item, key))) {
                return item;
            }
        }
        return null;
    }

    /** The value as a string, "" when it is absent or null. */
    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String datePart(String time) {
        return time == null ? "" : time.split(" ")[0];
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
