/*
 * Shows the comments of one article in a pull-to-refresh list and lets the user post a new one.
 * The three ids come in as intent extras set by actionComment. mArticleId and mChannelArticleId
 * select which comments to load, and mUserId and mChannelArticleId go with each new post. Every
 * refresh calls getComments, whose response replaces the whole adapter list and updates the title
 * count. Posting goes through addComment, which reloads the list and scrolls to its end when the
 * server answers with the expected body.
 */
package cc.garsatec.www.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.Comment;

import com.taltara.component.utility.AndroidBug5497Workaround;
import com.taltara.component.utility.ImageUtil;
import com.taltara.component.utility.StatusBarColorManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the send button and its own refresh listener for the list;
 * initViews wires both.
 */
public class CommentActivity extends NavigationBarActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    public static final String EXTRA_CHANNEL_ARTICLE_ID = "extra_channel_article_id";

    private String mUserId;
    private String mArticleId;
    private String mChannelArticleId;
    private PullToRefreshListView mPullToRefreshListView;
    private ListAdapter mAdapter;
    private EditText mInputView;

    /**
     * Static launcher that stores the three ids under the EXTRA_ keys that onCreate reads back; a
     * null id is stored and read back as null.
     */
    public static void actionComment(Context context, String userId, String articleId, String channelArticleId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_CHANNEL_ARTICLE_ID, channelArticleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Applies the layout workaround only on API levels 19 through 22 (above JELLY_BEAN_MR2,
        // which is 18, and below M, which is 23); all other levels skip it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AndroidBug5497Workaround.assistActivity(this);
        }

        // The ids must be read before initViews and before the refresh below, because getComments
        // reads mArticleId and mChannelArticleId when it runs.
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        mArticleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);
        mChannelArticleId = getIntent().getStringExtra(EXTRA_CHANNEL_ARTICLE_ID);

        initViews();

        // Shows the refreshing state; nothing here calls getComments directly, so the first load
        // depends on this refresh reaching onRefresh.
        mPullToRefreshListView.setRefreshing(true);
    }

    private void initViews() {
        setTitle("评论");
        setTitleColor(ContextCompat.getColor(this, R.color.textColorSecondary));
        new StatusBarColorManager(this).setStatusBarColor(Color.WHITE);
        setNavigationBarBackgroundResource(R.color.white);
        setLeftButton1(R.mipmap.back_button_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A transparent selector means tapped rows show no highlight; no item click handler is set
        // here.
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullToRefreshListView.getRefreshableView().setSelector(R.color.transparent);
        // The adapter starts with a null list, so getCount returns 0 and no rows show until the
        // first response arrives.
        mAdapter = new ListAdapter();
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(this);

        mInputView = (EditText) findViewById(R.id.input);
        findViewById(R.id.send_button).setOnClickListener(this);
    }

    /**
     * Fetches the full comment list and hands it to the adapter, which replaces what was shown.
     * The flag is true after a post and false for a pull.
     */
    private void getComments(final boolean srollToBottom) {
        Call<ArrayList<Comment>> call = ApiController.getApi().getComments(mArticleId, mChannelArticleId);
        call.enqueue(new Callback<ArrayList<Comment>>() {
            @Override
            public void onResponse(Call<ArrayList<Comment>> call, Response<ArrayList<Comment>> response) {
                // The refresh indicator is stopped in both callbacks, so the pull gesture is
                // released whatever the outcome.
                mPullToRefreshListView.onRefreshComplete();
                // body() is null on a non-2xx response; the adapter then holds null and shows no
                // rows, and the title count reads 0. For 12 comments the title becomes the label
                // followed by 12.
                final ArrayList<Comment> comments = response.body();
                mAdapter.update(comments);
                setTitle("评论 " + (comments != null ? comments.size() : 0));
                if (srollToBottom) {
                    // Selects position getCount(), one past the last index (12 for 12 rows), to
                    // bring the end of the list into view.
                    mPullToRefreshListView.getRefreshableView().setSelection(mAdapter.getCount());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Comment>> call, Throwable t) {
                // On a network failure the current rows and title are kept as they were.
                mPullToRefreshListView.onRefreshComplete();
                t.printStackTrace();
            }
        });
    }

    /**
     * Posts under mUserId for the channel article. Only a body exactly "000000" reloads the list
     * and scrolls to the end. Any other body changes nothing on screen; a failed call puts the
     * comment back in the input.
     */
    private void addComment(final String content) {
        Call<ResponseBody> call = ApiController.getApi().addComment(mUserId, content, mChannelArticleId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing body takes the failure path, so the text is put back in the input
                    // and the error toast shows. The IOException carries the HTTP status, for
                    // example "HTTP 500".
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // string() reads the whole body once, and the result is compared as raw text,
                    // with no trimming or JSON parsing.
                    String result = response.body().string();
                    if ("000000".equals(result)) {
                        // true makes the reload jump to the end of the refreshed list.
                        getComments(true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // content is the untrimmed text captured in onClick, so the user gets back exactly
                // what was typed.
                mInputView.setText(content);
                showErrorToast("连接服务器失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_button: {
                // The trimmed text is used only to test for emptiness: input of only whitespace
                // shows the info toast, while the text actually sent is the untrimmed input.
                String comment = mInputView.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    addComment(mInputView.getText().toString());
                    // The input is cleared right away, before the server answers; addComment puts
                    // the text back only if the call fails.
                    mInputView.setText("");
                } else {
                    showInfoToast("评论内容不能为空");
                }
            }
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getComments(false);
    }

    /**
     * Adapter over the list reference passed to update. It keeps that reference rather than a
     * copy, and a null list counts as empty.
     */
    class ListAdapter extends BaseAdapter {

        private ArrayList<Comment> mCommentList;

        public void update(ArrayList<Comment> commentList) {
            mCommentList = commentList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCommentList != null ? mCommentList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mCommentList.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
                holder = new ViewHolder();
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
                holder.timestampView = (TextView) convertView.findViewById(R.id.timestamp);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Comment comment = mCommentList.get(position);
            // A null or empty nickname shows the fixed anonymous label instead.
            holder.nicknameView.setText(TextUtils.isEmpty(comment.getNickname()) ? "匿名用户" : comment.getNickname());
            holder.timestampView.setText(comment.getTime());
            holder.contentView.setText(comment.getContent());

            // Uses the application context for loading the image, and passes the same default
            // avatar resource for both resource arguments.
            ImageUtil.loadImage(getApplicationContext(), comment.getAvatar(), R.mipmap.default_avatar, R.mipmap.default_avatar, holder.avatarView);
            return convertView;
        }
    }

    /**
     * Holds the child views of one row. It is static, so it keeps no reference to the activity.
     */
    static class ViewHolder {
        CircleImageView avatarView;
        TextView nicknameView;
        TextView timestampView;
        TextView contentView;
    }
}
