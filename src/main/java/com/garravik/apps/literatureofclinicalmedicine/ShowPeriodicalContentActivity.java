/*
 * Shows a list of literature entries fetched from the server, choosing the endpoint and id
 * parameter by the integer "type" extra (0 journal issue, 1 discipline, 3 collection). onCreate
 * sends the first-page request and shows a progress dialog. Pull-to-refresh replaces `request`
 * with a new task and fetches again from start 0. Reaching the list end fires the adapter's
 * OnShowLast callback, which sends `getMoreRequest` with start set to the current list size. Every
 * task callback only posts a message code to MyHandler, which parses the JSON reply, builds or
 * updates the adapter and stops the refresh and loading indicators. The `list` field is shared:
 * each adapter is built on it and paging appends to it.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmelin.tools.OnShowLast;
import com.garravik.apps.literatureofclinicalmedicine.adapter.HomePagePeriodicalListAdapter;
import com.garravik.apps.literatureofclinicalmedicine.bean.LiteratureInfoViews;
import com.garravik.apps.literatureofclinicalmedicine.bean.LiteratureInfor;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.garravik.apps.literatureofclinicalmedicine.widget.PullToUpdateListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示期刊文章列表
 */
public class ShowPeriodicalContentActivity extends Activity {

    /**
     * Back button in the custom title bar; clicking it just finishes the activity.
     */
    private Button leftButton;

    //下面2个变量可以通过不同type访问不同的PeripheralContent
    private long id;
    /**
     * Together with id, read once from the intent extras "ID" and "type" (both default 0). type
     * picks the endpoint; id is sent as qid for type 0 and did for type 1, and is not sent for
     * type 3.
     */
    private int type;
    private PullToUpdateListView listview; // 显示文章列表的ListView
    /**
     * Replaced by a new task on every refresh; the handler reads the reply from whichever task
     * this field holds when the message arrives.
     */
    private HttpRequestTask request; // 获取文章列表的
    /**
     * A fresh task is created for each page load in MyOnShowLast.
     */
    private HttpRequestTask getMoreRequest; // 加载更多的Task
    /**
     * Null until the first successful reply. The adapter holds this same list, and its size is the
     * start offset of the next page request.
     */
    private List<LiteratureInfor> list; // 全部的列表信息（列表的适配器也会采用这个list）
    private MyHandler handler; // handler负责更新ui
    /**
     * Handed to every adapter built in MyHandler, so paging keeps working after a refresh rebuilds
     * the adapter.
     */
    private MyOnShowLast onShowLast; // 监听上拉，提供更多数据

    /**
     * Message codes posted to MyHandler: 0 and 1 are for first-page or refresh requests, 2 and 3
     * are for page loads.
     */
    public static final int REQUEST_SUCCESS = 0; // Task执行正常结束
    public static final int REQUEST_FILED = 1; // 请求失败(网络原因)
    public static final int GET_MORE_REQUEST_FILED = 3; // 获取更多数据失败(网络原因)
    public static final int REQUEST_GET_MORE_SUCCESS = 2; // 获取更多成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws;
        // setFeatureInt then installs the title layout afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
        setContentView(R.layout.activity_show_peridoical_content);
        // 配置Title(返回按钮和标题)
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.activity_all_title);
        // The title views live in the custom title layout, so they are looked up through the
        // window.
        leftButton = (Button) getWindow().findViewById(
                R.id.activity_all_tittle_leftbutton);
        leftButton.setBackgroundResource(R.drawable.back_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) getWindow().findViewById(R.id.activity_all_title);
        title.setText(getIntent().getStringExtra("title"));
        getWindow().findViewById(R.id.activity_all_tittle_right_button).setVisibility(View.GONE);

        //依照传进的参数配置信息
        listview = (PullToUpdateListView) findViewById(R.id.activity_show_peridoical_content_listview);
        // Pull-to-refresh calls MyOnRefresh.refresh(), which sends the first-page request again.
        listview.setRefresher(new MyOnRefresh());
        request = new HttpRequestTask();

        // A missing "type" extra defaults to 0 and so takes the journal branch.
        id = getIntent().getLongExtra("ID",0);
        type = getIntent().getIntExtra("type",0);
        onShowLast = new MyOnShowLast();
        handler = new MyHandler();
        // The callbacks do no view work; they only hand a code to the handler, which does the
        // parsing and UI updates.
        request.setListener(new HttpRequestTask.onRequestFinishedListener() {

            @Override
            public void onRequestSuccess() {
                handler.sendEmptyMessage(REQUEST_SUCCESS);
            }

            @Override
            public void onRequestFiled() {
                handler.sendEmptyMessage(REQUEST_FILED);
            }
        });
        // Example: type 0 with id 42 sends qid=42 and start=0 to hostURL +
        // "text/journal_text_list.php". A type other than 0, 1 or 3 sends no request at all.
        Map<String, String> parmars = new HashMap<String, String>();
        switch (type) {
            case 0: // 期
                parmars.put("qid", "" + this.id);
                parmars.put("start", "0");
                request.sentRequest(0, getResources()
                        .getString(R.string.hostURL)+"text/journal_text_list.php", parmars,
                        "utf-8");
                break;
            case 1: // 学科
                parmars.put("did", "" + this.id);
                parmars.put("start", "0");
                request.sentRequest(0, getResources()
                        .getString(R.string.hostURL)+"text/document_text_list.php", parmars,
                        "utf-8");
                break;
            case 3: // 收藏
                parmars.put("start", "0");
                request.sentRequest(0, getResources()
                        .getString(R.string.hostURL)+"user/my_collect.php", parmars,
                        "utf-8");
                break;

            default:
                break;
        }
        // The dialog is dismissed in MyHandler on both the success and failure codes.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 inflates the progress layout; any other id yields an empty dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 0:
                View v = LayoutInflater.from(this).inflate(
                        R.layout.dialog_in_progress, null);
                TextView message = (TextView) v
                        .findViewById(R.id.dialog_in_progress_message);
                message.setText("载入中。。。");
                builder.setView(v);
                break;
            default:
                break;
        }
        return builder.create();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking is paired between onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    // 处理request的返回结果
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread whose looper the handler was created with, here the one running
            // onCreate, so view updates are made there.
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    try {
                        // Reads the reply from the task currently held in `request`, which may be
                        // the one a refresh created.
                        JSONObject object = JSON.parseObject(request.getResult());
                        // getInteger returns an Integer, so a reply without "success" throws when
                        // unboxed. The catch below then only stops the refresh animation.
                        if (object.getInteger("success") == 1) { // 请求成功
                            // Both the first load and each refresh replace `list` and build a new
                            // adapter, discarding any pages loaded before.
                            list = JSON.parseArray(
                                    object.getString("content"),
                                    LiteratureInfor.class);
                            HomePagePeriodicalListAdapter adapter = new HomePagePeriodicalListAdapter(
                                    list, getApplicationContext());
                            adapter.setType(HomePagePeriodicalListAdapter.TYPE_LITERATURE_LIST); // 设置列表样式
                            adapter.setOnShowLast(onShowLast);
                            adapter.notifyDataSetChanged();
                            listview.setAdapter(adapter);

                            // 设置点击事件响应
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    LiteratureInfoViews liv = ((LiteratureInfoViews) (view.getTag()));
                                    if (liv != null) {
                                        Intent intent = new Intent(getApplicationContext(),
                                                ShowLiteratureActivity.class);
                                        intent.putExtra("id", liv.id);
                                        startActivity(intent);
                                    }
                                }
                            });
                            listview.refreshCompleted();// 停下refreshListView刷新动画
                            // Re-enables paging, which a failed or exhausted page load may have
                            // switched off before this refresh.
                            adapter.setAutoLoading(true);
                            adapter.setLoading(false);
                        } else { // 请求结束
                            listview.refreshCompleted();// 停下refreshListView刷新动画
                        }
                    } catch (Exception e) {
                        listview.refreshCompleted(); // 停下refreshListView刷新动画
                    }
                    // dismissDialog throws when no dialog with id 0 was ever shown; the exception
                    // is swallowed so later refreshes pass through safely.
                    try {
                        dismissDialog(0); // 关掉进度提示
                    } catch (Exception e) {
                    }
                    break;
                // A failed refresh keeps the list already on screen and only clears the
                // indicators.
                case REQUEST_FILED:
                    Toast.makeText(getApplicationContext(), "网络错误",
                            Toast.LENGTH_SHORT).show();
                    listview.refreshCompleted(); // 关掉下拉刷新字样
                    try {
                        dismissDialog(0);
                    } catch (Exception e) {
                    }
                    break;
                // Example: with 20 items loaded and 10 returned, the list grows to 30 and the next
                // page request sends start=30.
                case REQUEST_GET_MORE_SUCCESS:
                    try {
                        JSONObject object = JSON.parseObject(getMoreRequest
                                .getResult());
                        if (object.getInteger("success") == 1) {
                            List<LiteratureInfor> tempList = JSON.parseArray(
                                    object.getString("content"),
                                    LiteratureInfor.class);
                            list.addAll(tempList);
                            HomePagePeriodicalListAdapter adapter = (HomePagePeriodicalListAdapter) listview
                                    .getAdapter();
                            // Passes the same list object the adapter already holds, now with the
                            // new items appended.
                            adapter.setList(list);
                            adapter.setLoading(false);
                        } else {
                            // Code 2 and any other non-1 code are handled alike: auto-loading is
                            // switched off, so no further pages are requested until a refresh.
                            if (object.getInteger("success") == 2) {
                                HomePagePeriodicalListAdapter adapter = (HomePagePeriodicalListAdapter) listview
                                        .getAdapter();
                                adapter.setAutoLoading(false);
                                adapter.setLoading(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                HomePagePeriodicalListAdapter adapter = (HomePagePeriodicalListAdapter) listview
                                        .getAdapter();
                                adapter.setAutoLoading(false);
                                adapter.setLoading(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed stops paging in the same way as a non-1
                        // code.
                        Toast.makeText(getApplicationContext(), "未知错误",
                                Toast.LENGTH_SHORT).show();
                        HomePagePeriodicalListAdapter adapter = (HomePagePeriodicalListAdapter) listview
                                .getAdapter();
                        adapter.setAutoLoading(false);
                        adapter.setLoading(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case GET_MORE_REQUEST_FILED:
                    // A network failure while paging also turns auto-loading off; a later
                    // successful refresh turns it back on.
                    HomePagePeriodicalListAdapter adapter = (HomePagePeriodicalListAdapter) listview
                            .getAdapter();
                    adapter.setLoading(false);
                    adapter.setAutoLoading(false);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "网络错误",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * 下拉刷新的监听器 用于数据更新
     */
    private class MyOnRefresh implements PullToUpdateListView.onRefresh {
        @Override
        public void refresh() {
            // A fresh task is used for each refresh, and `request` is pointed at it so the handler
            // reads this task's reply.
            request = new HttpRequestTask(); //单开一个请求用于更新
            request.setListener(new HttpRequestTask.onRequestFinishedListener() {

                @Override
                public void onRequestSuccess() {
                    handler.sendEmptyMessage(REQUEST_SUCCESS);
                }

                @Override
                public void onRequestFiled() {
                    handler.sendEmptyMessage(REQUEST_FILED);
                }
            });
            // Same parameters as in onCreate, always with start 0, so a successful reply replaces
            // the whole list.
            Map<String, String> parmars = new HashMap<String, String>();
            switch (type) {
                case 0: // 期
                    parmars.put("qid", "" + id);
                    parmars.put("start", "0");
                    request.sentRequest(0, getResources()
                            .getString(R.string.hostURL)+"text/journal_text_list.php", parmars,
                            "utf-8");
                    break;
                case 1: // 学科
                    parmars.put("did", "" + id);
                    parmars.put("start", "0");
                    request.sentRequest(0, getResources()
                            .getString(R.string.hostURL)+"text/document_text_list.php", parmars,
                            "utf-8");
                    break;
                case 3: // 收藏
                    parmars.put("start", "0");
                    request.sentRequest(0, getResources()
                            .getString(R.string.hostURL)+"user/my_collect.php", parmars,
                            "utf-8");
                    break;

                default:
                    break;
            }
        }
    }

    /*
     * 上拉获取更多数据
     */
    private class MyOnShowLast implements OnShowLast {

        @Override
        public void onShowLast(int type) {
            // The int argument is not read; the endpoint follows the activity's type field.
            getMoreRequest = new HttpRequestTask();
            getMoreRequest.setListener(new HttpRequestTask.onRequestFinishedListener() {

                @Override
                public void onRequestSuccess() {
                    handler.sendEmptyMessage(REQUEST_GET_MORE_SUCCESS);
                }

                @Override
                public void onRequestFiled() {
                    handler.sendEmptyMessage(GET_MORE_REQUEST_FILED);
                }
            });
            Map<String, String> parmars = new HashMap<String, String>();
            // The offset is the number of items held so far, so the server returns the items after
            // those already shown.
            parmars.put("start", "" + list.size());
            switch (ShowPeriodicalContentActivity.this.type) {
                case 0: // 期
                    parmars.put("qid", "" + id);
                    getMoreRequest.sentRequest(0,
                            getResources().getString(R.string.hostURL)+"text/journal_text_list.php", parmars, "utf-8");
                    break;
                case 1: // 学科
                    parmars.put("did", "" + id);
                    getMoreRequest.sentRequest(0,
                            getResources().getString(R.string.hostURL)+"text/document_text_list.php", parmars, "utf-8");
                    break;
                case 3: // 收藏
                    // For the collection only start is sent, with no id parameter.
                    getMoreRequest.sentRequest(0,
                            getResources().getString(R.string.hostURL)+"user/my_collect.php", parmars, "utf-8");
                    break;

                default:
                    break;
            }
        }
    }
}
