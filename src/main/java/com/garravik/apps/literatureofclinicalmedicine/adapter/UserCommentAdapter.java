/*
 * Shows the user's comments grouped by article: each row holds one sub-view per comment, and one
 * footer row follows the last article. Comment sub-views are pooled in commentViewStack, which
 * getView fills when it clears a row and getCommentView empties. Clicking a comment's content
 * opens ShowCommentActivitya with the article id. Clicking delete posts DELETE_COMMENT_ERQUEST
 * with the comment id to the handler. The footer asks onShowLast for more data and sets loading,
 * which stays true until setLoading(false), so the request is not repeated.
 */
package com.garravik.apps.literatureofclinicalmedicine.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmelin.tools.OnShowLast;
import com.garravik.apps.literatureofclinicalmedicine.R;
import com.garravik.apps.literatureofclinicalmedicine.ShowCommentActivitya;
import com.garravik.apps.literatureofclinicalmedicine.ShowMyCommentActivity;
import com.garravik.apps.literatureofclinicalmedicine.bean.CommentsView;
import com.garravik.apps.literatureofclinicalmedicine.bean.UserComment;
import com.garravik.apps.literatureofclinicalmedicine.bean.UserCommentView;

import java.util.List;
import java.util.Stack;

/**
 * 用于显示我的评论
 */
public class UserCommentAdapter extends BaseAdapter {

    private Context context;//执行该adapter的activity
    private LayoutInflater inflater;//视图填充器
    private List<UserComment> list;//用户评论
    /**
     * Holds comment layouts detached from their rows; their holder tags and click listeners are
     * kept, so popped layouts need no rewiring.
     */
    private Stack<LinearLayout> commentViewStack;//用于复用评论视图
    private Handler handler;//ui更新handl
    /**
     * 自动加载
     */
    private boolean autoLoading = true;

    //是否正在加载
    private boolean loading;


    //自动加载监听
    private OnShowLast onShowLast;

    //加载类型，回调时传给自动加载监听
    private int type = 0;

    /**
     * One instance serves every comment sub-view and tells content clicks from delete clicks by
     * view id.
     */
    private View.OnClickListener commentsOnClickListener = new CommentsOnClickLinstener();

    private class CommentsOnClickLinstener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                //评论评论点击前往评论内容
                case R.id.list_my_comments_comments_content:
                    // The content view's tag is the CommentsView from getCommentView, whose tid
                    // getView rewrites on every bind.
                    Object object = v.getTag();
                    if(object != null){
                        CommentsView cv = (CommentsView) object;
                        intent = new Intent(context, ShowCommentActivitya.class);
                        intent.putExtra("id",cv.tid);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                break;
                //评论删除点击按钮
                case R.id.list_my_comment_item_comments_comment_delete:
                    //发送删除更新
                    Message msg = new Message();
                    msg.what = ShowMyCommentActivity.DELETE_COMMENT_ERQUEST;
                    Bundle data = new Bundle();
                    // The delete button's tag is the comment's mid, stored as a Long in getView.
                    data.putLong("id",(Long) v.getTag());
                    msg.setData(data);
                    // The handler must be set before any delete click. It receives DELETE_COMMENT_ERQUEST with the
                    // comment id under "id".
                    handler.sendMessage(msg);

                break;
            }
        }
    }

    /**
     * 获取自动加载监听器
     */
    public OnShowLast getOnShowLast() {
        return onShowLast;
    }

    /**
     * 设置自动加载监听器
     *
     * @param onShowLast
     */
    public void setOnShowLast(OnShowLast onShowLast) {
        this.onShowLast = onShowLast;
    }

    /**
     * 获取自动加载状态
     */
    public boolean isAutoLoading() {
        return autoLoading;
    }

    /**
     * 设置自动加载
     *
     * @param autoLoading
     */
    public void setAutoLoading(boolean autoLoading) {
        this.autoLoading = autoLoading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        // Refreshing the list re-renders the footer, so setting false lets the next footer render
        // request another load.
        this.loading = loading;
        notifyDataSetChanged();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 构造函数
     *
     * @param list 传递过来的评论列表
     * @param c    执行该adapter的activity
     */
    public UserCommentAdapter(List<UserComment> list, Context c) {
        this.list = list;
        this.context = c;
        inflater = LayoutInflater.from(c);
        commentViewStack = new Stack<LinearLayout>();
    }

    @Override
    public int getCount() {
        // A null list gives no rows and no footer. Otherwise one extra row is added: 4 articles
        // give 5 rows, and position 4 is the footer.
        return list == null ? 0 : list.size() + 1;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int location, View v, ViewGroup parent) {
        if (location != getCount() - 1) {
            UserCommentView ucv;
            // Footer views are inflated without a tag, so a recycled footer is replaced by a fresh
            // article row instead of being cast.
            if (v == null || v.getTag() == null) {
                ucv = new UserCommentView();
                v = inflater.inflate(R.layout.list_my_comment_item, null);
                ucv.comments = (LinearLayout) v.findViewById(R.id.list_my_comment_item_comments);
                ucv.icon = (TextView) v.findViewById(R.id.list_my_comment_item_icon);
                ucv.title = (TextView) v.findViewById(R.id.list_my_comment_item_title);
                v.setTag(ucv);
            } else {
                ucv = (UserCommentView) v.getTag();
            }

            UserComment uc = list.get(location);
            //开始从具体位置获取评论信息
            //获取评论数量
            ucv.icon.setText(uc.getComments().size() + "");
            //获取文章名
            ucv.title.setText(uc.getTitle());
            //获取文章id
            ucv.tid = uc.getTid();

            //开始加载评论，先回收旧的评论视图
            for(int i =0;i< ucv.comments.getChildCount();i++){
                commentViewStack.push((LinearLayout) ucv.comments.getChildAt(i));
            }
            ucv.comments.removeAllViews();
            for (UserComment.Comments comments : uc.getComments()) {
                LinearLayout comment = getCommentView();
                // The comment's holder sits on the content view, not on the layout, because the
                // click listener reads it from there.
                CommentsView cv = (CommentsView) comment.findViewById(R.id.list_my_comments_comments_content).getTag();
                // Rewritten on every bind, since a pooled layout may still carry another comment's
                // id.
                comment.findViewById(R.id.list_my_comment_item_comments_comment_delete).setTag(Long.valueOf(comments.mid));
                cv.comment.setText(comments.comment);
                cv.time.setText(comments.getComment_time());
                cv.tid = uc.getTid();
                ucv.comments.addView(comment);
            }
        } else {
            // The footer is inflated fresh on each render. Only when no load is running does it
            // call onShowLast with type; loading then stays true without a refresh.
            if (autoLoading) {
                //如果还没有后续数据
                if (loading)
                    //已经在加载
                    v = inflater.inflate(R.layout.auto_loading, null);
                else {
                    v = inflater.inflate(R.layout.auto_loading, null);
                    //启动加载
                    if (onShowLast != null)
                        onShowLast.onShowLast(type);
                    loading = true;
                }
            } else {
                //没有后续数据
                v = inflater.inflate(R.layout.can_not_loading, null);
            }
        }
        return v;
    }

    private LinearLayout getCommentView(){
        LinearLayout layout;
        // Only an empty pool inflates a new layout, which gets its holder and both click listeners
        // once here.
        if(commentViewStack.size() == 0){
            CommentsView cv = new CommentsView();
            layout = (LinearLayout) inflater.inflate(R.layout.list_my_comment_item_comments,null);
            cv.comment = (TextView) layout.findViewById(R.id.list_my_comment_item_comments_comment);
            cv.time = (TextView) layout.findViewById(R.id.list_my_comment_item_comments_comment_time);
            layout.findViewById(R.id.list_my_comments_comments_content).setTag(cv);
            layout.findViewById(R.id.list_my_comments_comments_content).setOnClickListener(commentsOnClickListener);
            layout.findViewById(R.id.list_my_comment_item_comments_comment_delete).setOnClickListener(commentsOnClickListener);
        }else
            layout = commentViewStack.pop();
        return layout;
    }

    /**
     * 获取该adapter数据的列表
     */
    public List<UserComment> getList() {
        return list;
    }

    /**
     * 设置该adapter的数据列表
     *
     * @param list 用户评论列表
     */
    public void setList(List<UserComment> list) {
        // Unlike setLoading, this does not call notifyDataSetChanged, so the list changes on
        // screen only after the next refresh.
        this.list = list;
    }
}
