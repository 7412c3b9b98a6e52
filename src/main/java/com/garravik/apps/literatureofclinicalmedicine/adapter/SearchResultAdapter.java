/*
 * Shows one search result as a single list: entries from result.qkwx come first as periodical
 * rows, then entries from result.text as document rows. getCount computes docStart, the first
 * document position, and getView uses it to pick the layout, the view holder and the data index,
 * so getCount must run for a result before its rows are bound. Periodical-row icons come from two
 * LRUBitMapManager instances, picked by the entry's state. On a cache miss, getView asks the
 * manager to load the URL. setHandler hands both managers the activity's Handler and the
 * SearchActivity.ACTION_REFRESH code.
 */
package com.garravik.apps.literatureofclinicalmedicine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.tools.LRUBitMapManager;
import com.garravik.apps.literatureofclinicalmedicine.R;
import com.garravik.apps.literatureofclinicalmedicine.SearchActivity;
import com.garravik.apps.literatureofclinicalmedicine.bean.DocView;
import com.garravik.apps.literatureofclinicalmedicine.bean.LiteratureInfor;
import com.garravik.apps.literatureofclinicalmedicine.bean.PerView;
import com.garravik.apps.literatureofclinicalmedicine.bean.SearchResult;

import java.util.Stack;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Serves the icons of periodical entries whose state is 0, shown in pIcon.
     */
    private LRUBitMapManager qBitmapManager;//期刊图标管理器
    /**
     * Serves the icons of entries with any other state, shown in wIcon.
     */
    private LRUBitMapManager wBitmapManager;//文献图标管理器
    private LayoutInflater inflater;//视图填充器
    private SearchResult result;//搜索结果放在这里
    /**
     * Recomputed on every getCount. Example: 3 qkwx entries and 5 text entries give count 8 and
     * docStart 3, so positions 0–2 are periodical rows and positions 3–7 map to text indexes 0–4.
     */
    private int docStart = 0;//文献的视图在listView中的起始位置
    private Context context;//执行该adapter的activity
    private Stack<View> docViewStack;

    private Stack<View> perViewStack;

    public SearchResultAdapter(Context c) {
        this.docViewStack = new Stack<View>();
        this.perViewStack = new Stack<View>();
        this.context = c;
        inflater = LayoutInflater.from(c);
        LRUBitMapManager.init(c);
        //声明图标管理器
        qBitmapManager = new LRUBitMapManager(120, 160);
        wBitmapManager = new LRUBitMapManager(160, 120);
    }

    /**
     * 为图标管理器指定消息句柄
     *
     * @param handler 消息句柄
     */
    public void setHandler(Handler handler) {
        // Both managers get the same handler and the same message code, so a message's code alone
        // does not show which manager sent it.
        qBitmapManager.handler = handler;
        wBitmapManager.handler = handler;
        qBitmapManager.messageCode = SearchActivity.ACTION_REFRESH;
        wBitmapManager.messageCode = SearchActivity.ACTION_REFRESH;
    }

    public SearchResult getResult() {
        return result;
    }

    /**
     * notifyDataSetChanged makes the list call getCount again, which refreshes docStart for the
     * new result.
     */
    public void setResult(SearchResult result) {
        this.result = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        // With no result or neither list present the count is 0, and docStart keeps its previous
        // value.
        if (result == null || (result.text == null && result.qkwx == null))
            return count;
        if (result.text != null && result.qkwx != null) {
            docStart = result.qkwx.size();
            count = result.qkwx.size() + result.text.size();
        } else if (result.qkwx == null) {
            // Only documents: docStart 0 makes every position a document row.
            docStart = 0;
            count = result.text.size();
        } else {
            // Only periodicals: docStart equals the count, so no position reaches it and every row
            // is a periodical row.
            docStart = result.qkwx.size();
            count = result.qkwx.size();
        }
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        // Row data is not exposed here; it is read from getResult or from the ids stored on the
        // view holders.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int poistion, View v, ViewGroup parent) {
        if (v == null) {
            //首先加载视图
            if (poistion >= docStart) {
                v = inflater.inflate(R.layout.list_search_doc_item, null);
                DocView dv = new DocView();
                dv.title = (TextView) v.findViewById(R.id.list_search_doc_item_title);
                dv.periodical = (TextView) v.findViewById(R.id.list_search_doc_item_periodical);
                dv.time = (TextView) v.findViewById(R.id.list_search_doc_item_time);
                dv.mClass = v.findViewById(R.id.list_search_class);
                v.setTag(dv);
            } else {
                v = inflater.inflate(R.layout.list_search_periodical_item, null);
                PerView pv = new PerView();
                pv.pIcon = (ImageView) v.findViewById(R.id.list_search_per_icon);
                pv.pTtitle = (TextView) v.findViewById(R.id.list_search_per_title);
                pv.mClass = v.findViewById(R.id.list_search_class);
                pv.describe = (TextView) v.findViewById(R.id.list_search_w_describe);
                pv.wIcon = (ImageView) v.findViewById(R.id.list_search_w_icon);
                pv.wTitle = (TextView) v.findViewById(R.id.list_search_w_title);
                pv.per = v.findViewById(R.id.list_search_per);
                pv.wen = v.findViewById(R.id.list_search_wen);
                v.setTag(pv);
            }
        } else {
            //复用的视图类型不符时重新加载
            if (poistion >= docStart) {
                if (!(v.getTag() instanceof DocView)) {
                    v = inflater.inflate(R.layout.list_search_doc_item, null);
                    DocView dv = new DocView();
                    dv.title = (TextView) v.findViewById(R.id.list_search_doc_item_title);
                    dv.periodical = (TextView) v.findViewById(R.id.list_search_doc_item_periodical);
                    dv.time = (TextView) v.findViewById(R.id.list_search_doc_item_time);
                    dv.mClass = v.findViewById(R.id.list_search_class);
                    v.setTag(dv);
                }

            } else {
                // A recycled view is kept for a periodical row unless its holder is a DocView.
                if (v.getTag() instanceof DocView) {
                    v = inflater.inflate(R.layout.list_search_periodical_item, null);
                    PerView pv = new PerView();
                    pv.pIcon = (ImageView) v.findViewById(R.id.list_search_per_icon);
                    pv.pTtitle = (TextView) v.findViewById(R.id.list_search_per_title);
                    pv.mClass = v.findViewById(R.id.list_search_class);
                    pv.describe = (TextView) v.findViewById(R.id.list_search_w_describe);
                    pv.wIcon = (ImageView) v.findViewById(R.id.list_search_w_icon);
                    pv.wTitle = (TextView) v.findViewById(R.id.list_search_w_title);
                    pv.per = v.findViewById(R.id.list_search_per);
                    pv.wen = v.findViewById(R.id.list_search_wen);
                    v.setTag(pv);
                }
            }
        }
        final Bitmap icon;
        //根据poistion的位置判断，不同的位置放置不同类型的内容
        if (poistion >= docStart) {
            DocView dv = (DocView) v.getTag();
            // The section header is visible only on the first document row; every other row hides
            // it, because a recycled view may still show it.
            if (poistion == docStart)
                dv.mClass.setVisibility(View.VISIBLE);
            else
                dv.mClass.setVisibility(View.GONE);
            // Subtracting docStart turns the list position into an index into result.text.
            LiteratureInfor l = result.text.get(poistion - docStart);
            dv.title.setText(l.getTitle());
            dv.periodical.setText(l.getAuthor());
            dv.time.setText(l.getTime());
            dv.publics = l.getPublics();
            dv.id = l.getTid();
        } else {
            //需要设置图标
            PerView pv = (PerView) v.getTag();
            // Position 0 is the first periodical row, so only it shows the section header.
            if (poistion == 0) {
                pv.mClass.setVisibility(View.VISIBLE);
            } else {
                pv.mClass.setVisibility(View.GONE);
            }
            final SearchResult.per p = result.qkwx.get(poistion);
            // State 0 shows the periodical block with qBitmapManager's icon; any other state shows
            // the other block, with a description and wBitmapManager's icon.
            if (p.getQkwx_state() == 0) {
                pv.wen.setVisibility(View.GONE);
                pv.per.setVisibility(View.VISIBLE);
                pv.pTtitle.setText(p.getQkwx_name());
                //获取对应URL的icon
                pv.id = p.getPkwx_id();
                pv.state = p.getQkwx_state();
                // The cache is read by file name, but a load is requested by picture URL.
                icon = qBitmapManager.getBitmap(p.getFileName());
                if (icon == null) {
                    qBitmapManager.loadImage(p.getPicURL());
                    // Clearing the image on a miss stops a recycled view from showing the icon of
                    // the row it showed before.
                    pv.pIcon.setImageBitmap(null);
                } else {
                    pv.pIcon.setImageBitmap(icon);
                }
            } else {
                pv.per.setVisibility(View.GONE);
                pv.wen.setVisibility(View.VISIBLE);
                pv.wTitle.setText(p.getQkwx_name());
                pv.describe.setText(p.getDescription());
                pv.id = p.getPkwx_id();
                pv.state = p.getQkwx_state();
                icon = wBitmapManager.getBitmap(p.getFileName());
                if (icon == null) {
                    wBitmapManager.loadImage(p.getPicURL());
                    pv.wIcon.setImageBitmap(null);
                } else {
                    pv.wIcon.setImageBitmap(icon);
                }
            }
        }
        return v;
    }
}
