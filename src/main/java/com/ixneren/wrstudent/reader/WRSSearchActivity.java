/*
 * Runs a book search screen that switches among three panes: searchUi shows history and hot
 * keywords, suggestUi shows suggestions while typing, and resultUi shows paged results. Startup
 * loads history from the local database and requests a token. Once the token arrives, hot keywords
 * are fetched. Every network answer comes back through onRequestFinish or onRequestError, which
 * tell requests apart by the HOT_SEARCH_LABEL, CLICK_LABEL and SUGGEST_LABEL values. Two pieces of
 * shared state hold the flow together. isUserInput stops the text watcher from asking for
 * suggestions when the code itself writes a keyword into etSearch. A null mAdapter marks the next
 * query as a fresh search at page 1 instead of another page to append.
 */
package com.ixneren.wrstudent.reader;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixneren.wreaderkit.entity.BookModel;
import com.ixneren.wreaderkit.wrkcommon.WRKDialog;
import com.ixneren.wreaderkit.wrkdb.SearchKeyModel;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkupload.TokenRequestCallback;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.JsonCallBackWithLabel;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wrstudent.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * 搜索页面
 */

public class WRSSearchActivity extends AppCompatActivity implements TokenRequestCallback, JsonCallBackWithLabel, View.OnKeyListener {

    @Bind(R.id.empty_desc)
    TextView emptyDesc;
    @Bind(R.id.empty_img)
    ImageView emptyImg;
    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.hot_item_container)
    FlexboxLayout hotItemContainer;
    @Bind(R.id.hot_search_block)
    LinearLayout hotSearchBlock;
    @Bind(R.id.history_search_block)
    RelativeLayout historySearchBlock;
    @Bind(R.id.search_ui)
    LinearLayout searchUi;
    @Bind(R.id.result_num)
    TextView resultNum;
    @Bind(R.id.search_result_list)
    PullToRefreshGridView searchResultList;
    @Bind(R.id.result_ui)
    FrameLayout resultUi;
    @Bind(R.id.suggest_ui)
    RecyclerView suggestUi;
    @Bind(R.id.result_main)
    LinearLayout resultMain;
    /**
     * These labels travel with each NetUtil request and come back in the callbacks, so one handler
     * can tell hot keywords, result pages and suggestions apart.
     */
    private static final int HOT_SEARCH_LABEL = 0;
    private static final int CLICK_LABEL = 1;
    private static final int SUGGEST_LABEL = 2;
    /**
     * Null means the next getBookListFromNet starts a new search at page 1. Non-null means its
     * response is appended to the shown list.
     */
    private WRSBookListAdapter mAdapter;
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    /**
     * Holds the most recent result page. showBookList reads its docs, start and num_found from
     * here.
     */
    private BookModel mBookModel;
    private String mToken;
    private String mCurrentKeyword;
    /**
     * Backgrounds are picked by position % 3, so hot labels 0, 1, 2 and 3 get pink, yellow, green
     * and pink.
     */
    @DrawableRes int[] hotBgs = {R.drawable.hot_label_pink_bg, R.drawable.hot_label_yellow_bg, R.drawable.hot_label_green_bg};
    @Bind(R.id.loading_view)
    RelativeLayout loadingView;
    @Bind(R.id.rv_history)
    RecyclerView rvHistory;
    @Bind(R.id.search_cancel_btn)
    TextView searchCancelBtn;

    /**
     * Works in two modes. With a non-null history list it shows saved keywords, capped at six
     * rows. With a null history list it shows suggestion strings. In both modes, tapping a row
     * saves the keyword to history and starts a fresh search.
     */
    public class HistorySearchAdapter extends RecyclerView.Adapter<HistorySearchAdapter.ViewHolder>  {
        private final List<SearchKeyModel> historySearchList;
        private final List<String> suggestList;

        public HistorySearchAdapter(List<SearchKeyModel> historySearchList, List<String> suggestList) {
            this.historySearchList = historySearchList;
            this.suggestList = suggestList;
        }

        @Override
        public HistorySearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(com.ixneren.wrstudent.R.layout.history_item_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            if (historySearchList != null && historySearchList.get(position) != null) {
                final String keyword = historySearchList.get(position).getKeyword();
                holder.historyKeyword.setText(keyword);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //添加到数据库
                        mDbManager.addOrUpdateHistorySearch(historySearchList.get(position));
                        mAdapter = null;//重置数据
                        isUserInput = false;

                        getBookListFromNet(keyword);
                    }
                });
            } else {
                if (suggestList != null) {
                    // Suggestion rows swap the row's icon for the search icon, which marks them
                    // apart from history rows.
                    holder.ivIcon.setImageResource(R.mipmap.search_icon);
                    final String keyword = suggestList.get(position);
                    holder.historyKeyword.setText(keyword);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //添加到数据库
                            SearchKeyModel searchKeyModel = new SearchKeyModel();
                            searchKeyModel.setKeyword(keyword);
                            mDbManager.addOrUpdateHistorySearch(searchKeyModel);
                            mAdapter = null;//重置数据
                            isUserInput = false;

                            getBookListFromNet(keyword);
                        }
                    });
                }
            }
        }

        /**
         * Suggest mode needs a non-null suggestList; onRequestFinish passes an empty list in place
         * of null. In history mode, nine saved keywords would show only the first six in sorted
         * order.
         */
        @Override
        public int getItemCount() {
            if (historySearchList == null) {
                return suggestList.size();
            } else {
                return historySearchList.size() > 6 ? 6 : historySearchList.size();
            }
        }

         public class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.history_keyword)
            TextView historyKeyword;
            @Bind(R.id.iv_icon)
            ImageView ivIcon;

             ViewHolder(View view) {
                 super(view);
                 ButterKnife.bind(this, view);
             }
         }
    }

    /**
     * Set in initData. It serves the history list and the keyword saves triggered by each search
     * path.
     */
    private WRKDBManager mDbManager;
    /**
     * The 1-based page number sent as pg. getBookListFromNet advances it and onRequestError steps
     * it back.
     */
    private int mPageIndex = 0;
    @Bind(R.id.activity_root)
    LinearLayout mRoot;
    private View mStatusBarView;
    private String orgCode;

    /**
     * ButterKnife.bind must come before the init calls, because all three use the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrssearch);
        ButterKnife.bind(this);

        initView();
        initData();
        initListener();

    }

    private void initView() {
        // The status bar view is created only once. The child check below keeps it from being
        // inserted into mRoot twice.
        if (mStatusBarView == null) {
            mStatusBarView = SystemUiUtil.createStatusBarView(this);
        }

        if (mRoot.getChildAt(0) != mStatusBarView) {
            mRoot.addView(mStatusBarView, 0);
        }

        // The background is white when setStatusBarMode returns true, and the
        // status_bar_white_color resource otherwise. On API 23 and up, the white color resource
        // replaces either choice.
        boolean result = SystemUiUtil.setStatusBarMode(this, true);
        mStatusBarView.setBackgroundColor(result ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.status_bar_white_color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // The list starts in BOTH mode. showBookList later narrows it to PULL_FROM_END or DISABLED
        // after each page.
        searchResultList.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(true, false) returns the start (header) layout; the (false, true)
        // call below returns the end (footer) layout.
        headerView = searchResultList.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉刷新");
        headerView.setReleaseLabel("释放刷新");
        headerView.setRefreshingLabel("正在刷新...");
        footerView = searchResultList.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");

        //empty view
        emptyDesc.setText("对不起，没有找到相关图书");
        emptyImg.setImageResource(R.mipmap.search_no);
    }

    /**
     * History comes from the local database and shows at once. The hot keyword request has to wait
     * for the asynchronous token callback.
     */
    private void initData() {
        mDbManager = WRKDBManager.getInstance(this);
        //显示历史热词
        showHistorySearch();

        WRKServiceMgr.requestTokenWithCallback(this, this);
    }

    /**
     * Copying through a HashSet drops duplicates by SearchKeyModel's equals, and nulls are
     * skipped. The list is then sorted by the model's natural order, because the set loses it. A
     * new adapter is set on every call, which is how deleting history or cancelling a search
     * refreshes the rows.
     */
    private void showHistorySearch() {
        //读取本地数据库历史记录并显示
        List<SearchKeyModel> historySearchList = mDbManager.getAllHistorySearch();
        if (historySearchList != null) {
            HashSet<SearchKeyModel> hashSet = new HashSet<SearchKeyModel>(historySearchList);
            Iterator<SearchKeyModel> iterator = hashSet.iterator();
            historySearchList.clear();
            while (iterator.hasNext()) {
                SearchKeyModel model = iterator.next();
                if (model != null) {
                    historySearchList.add(model);
                }
            }
            Collections.sort(historySearchList);
            if (historySearchList.size() == 0) {
                historySearchBlock.setVisibility(View.GONE);
            } else {
                historySearchBlock.setVisibility(View.VISIBLE);
            }

            rvHistory.setLayoutManager(new LinearLayoutManager(this));

            rvHistory.setAdapter(new HistorySearchAdapter(historySearchList, null));

        } else {
            historySearchBlock.setVisibility(View.GONE);
        }

    }

    private void initListener() {
        etSearch.addTextChangedListener(watcher);
        //设置键盘enter点击
        etSearch.setOnKeyListener(this);
        // A pull re-queries the current keyword while keeping mAdapter. That lets
        // getBookListFromNet choose the page from the pull direction.
        searchResultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                isUserInput = false;
                getBookListFromNet(mCurrentKeyword);
            }
        });
    }

    @OnClick({R.id.delete_button, R.id.search_cancel_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_button:
                showDeleteHistoryDialog();
                break;
            case R.id.search_cancel_btn:
            
                // When results or suggestions are showing, cancel returns to the search pane. It
                // clears the text, which runs the watcher's empty-text branch, resets paging,
                // re-enables suggestions and reloads history so keywords from this search appear.
                // Otherwise cancel closes the activity.
                if (resultUi.getVisibility() == View.VISIBLE || suggestUi.getVisibility() == View.VISIBLE) {
                    resultUi.setVisibility(View.GONE);
                    suggestUi.setVisibility(View.GONE);
                    searchUi.setVisibility(View.VISIBLE);
                    etSearch.setText("");
                    mAdapter  = null;
                    isUserInput = true;
                    showHistorySearch();
                } else {
                    finish();
                }   break;
        }
    }

    @Override
    public void requestTokenResult(boolean isSuccess, String token) {
        // Stored even when the request failed, as is orgCode, the orgid parameter of every later
        // query request.
        mToken = token;
        orgCode = WRKServiceMgr.getUserInfoDetail(this, "orgCode");
        if (isSuccess) {
            String url = WRKServiceMgr.getReaderServiceURL(this) + "/api/key";
            TreeMap<String, String> urlParams = new TreeMap<String, String>();
            urlParams.put("org_code", orgCode); //机构ID
            TreeMap<String, String> headerParams = new TreeMap<String, String>();
            headerParams.put("IXNEREN_TOKEN", token);
            // The answer arrives in onRequestFinish under HOT_SEARCH_LABEL. A failure arrives in
            // onRequestError, which hides the block.
            NetUtil.getDataFromNetWithLabel(url, urlParams, headerParams, this, HOT_SEARCH_LABEL);
        } else {
            //隐藏热搜部分
            hotSearchBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestFinish(String json, int label) {
        switch (label) {
            case HOT_SEARCH_LABEL:
                //显示热搜
                Type type = new TypeToken<List<SearchKeyModel>>() {
                }.getType();

                // Each hot keyword becomes a label appended to hotItemContainer, with its index
                // choosing the background color.
                List<SearchKeyModel> hotItems = (List<SearchKeyModel>) JsonUtil.json2Collection(json, type);
                if (hotItems != null && hotItems.size() > 0) {
                    for (int i = 0; i < hotItems.size(); i++) {
                        SearchKeyModel item = hotItems.get(i);
                        TextView hotLabel = createHotSearchLabel(item, i);
                        hotItemContainer.addView(hotLabel);
                    }
                } else {
                    //不显示
                    hotSearchBlock.setVisibility(View.GONE);
                }
                break;
            case CLICK_LABEL:
                //点击热搜显示搜索结果
                resultUi.setVisibility(View.VISIBLE);
                suggestUi.setVisibility(View.GONE);
                searchUi.setVisibility(View.GONE);
                mBookModel = JsonUtil.json2Bean(json, BookModel.class);
                if (mBookModel != null) {
                    // With num_found of 25 the header reads 共找到25个结果.
                    int numFound = mBookModel.getNum_found();
                    resultNum.setText("共找到" + numFound + "个结果");
                }
                showBookList();
                // Typing is treated as user input again only after the response, so the keyword
                // this search wrote into etSearch asked for no suggestions.
                isUserInput = true;
                break;
            case SUGGEST_LABEL:
                //显示下拉建议
                Type sType = new TypeToken<List<String>>() {
                }.getType();
                List<String> suggestList = (List<String>) JsonUtil.json2Collection(json, sType);
                suggestUi.setLayoutManager(new LinearLayoutManager(this));
                // A new adapter per suggest response, in suggest mode (null history list); an answer
                // that is no list shows no suggestion.
                suggestUi.setAdapter(new HistorySearchAdapter(null, suggestList != null ? suggestList : new ArrayList<String>()));
                break;
            default:
                break;
        }
    }

    /**
     * The first page of a search creates the adapter. Later pages append their docs to the
     * adapter's own list. After either, the footer label and pull mode are set from start,
     * PAGE_SIZE and num_found.
     */
    private void showBookList() {
        List<BookModel.DocsBean> docs = null;
        if (mBookModel != null) {
            docs = mBookModel.getDocs();
        }
        if (mAdapter == null) {
            if (checkDatas(docs)) {
                //第一次获取数据并显示
                mAdapter = new WRSBookListAdapter(docs, false);
                searchResultList.setAdapter(mAdapter);
                searchResultList.onRefreshComplete();
            } else {
                //第一次且没有结果的话，直接显示empty view
                List<BookModel.DocsBean> docsNone = new ArrayList<>();
                mAdapter = new WRSBookListAdapter(docsNone, false);
                searchResultList.setAdapter(mAdapter);
            }

        } else {
            // The refresh indicator is closed on every page, the last one too.
            searchResultList.onRefreshComplete();
            mAdapter.getDocs().addAll(docs);
            mAdapter.notifyDataSetChanged();
        }

        // The last page is recognised when start + PAGE_SIZE reaches num_found, e.g. 25
        // or 30 found at start 20.
        if (mBookModel != null && mBookModel.getNum_found() <= (mBookModel.getStart() + PAGE_SIZE)) {
            footerView.setRefreshingLabel("没有更多数据");
        } else {
            footerView.setRefreshingLabel("正在加载更多...");
        }
        // Only PULL_FROM_END or DISABLED is set here, so after the first page the list no longer
        // offers pulling down from the start.
        if (mBookModel != null && (mBookModel.getStart() + PAGE_SIZE) >= mBookModel.getNum_found()) {
            //已经加载完成全部数据，取消上拉刷新
            searchResultList.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            searchResultList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    /**
     * Besides answering whether there are any docs, this toggles the empty view. It hides the
     * loading view in both cases.
     */
    private boolean checkDatas(List<BookModel.DocsBean> datas) {
        boolean hasDatas = false;
        if (datas == null || datas.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            hasDatas = true;
        }
        return hasDatas;
    }

    @Override
    public void onRequestError(String msg, int label) {
        // A hot search failure hides the hot block. A failed search or next page closes the
        // refresh indicator, is asked for again on the next pull, and typing suggests again.
        switch (label) {
            case HOT_SEARCH_LABEL:
                //如果请求失败，不显示热词部分
                hotSearchBlock.setVisibility(View.GONE);
                break;
            case CLICK_LABEL:
                searchResultList.onRefreshComplete();
                // Undoes the increment for a failed later page. A failed request for page 3 leaves
                // mPageIndex at 2, so the next pull asks for 3 again. Page 1 stays 1.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                isUserInput = true;
                break;
            default:
                break;
        }
    }

    /**
     * Builds one tappable hot keyword chip. The item's key_id goes into the tag, and position only
     * selects the background.
     */
    private TextView createHotSearchLabel(final SearchKeyModel item, int position) {
        if (item == null) {
            return null;
        }

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.x30_dp));
        params.leftMargin = (int) getResources().getDimension(R.dimen.x8_dp);
        params.rightMargin = (int) getResources().getDimension(R.dimen.x9_dp);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.x5_dp);
        params.topMargin = (int) getResources().getDimension(R.dimen.x5_dp);
        TextView textView = new TextView(this);
        textView.setTag(item.getKey_id());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding((int) getResources().getDimension(R.dimen.x15_dp), 0, (int) getResources().getDimension(R.dimen.x15_dp), 0);
        textView.setTextColor(getResources().getColor(R.color.text_judge_color));
        // The unit is pixels because getDimensionPixelSize has already turned the sp dimension
        // into pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x14_sp));
        final String keyword = item.getKeyword();
        textView.setText(keyword);
        textView.setBackgroundResource(hotBgs[position % 3]);
        textView.setLayoutParams(params);
        textView.requestLayout();
        // Tapping a chip follows the same path as a history row: save the item, reset paging, and
        // search for its keyword.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加到数据库
                mDbManager.addOrUpdateHistorySearch(item);

                mAdapter = null;//重置数据
                isUserInput = false;

                getBookListFromNet(keyword);
            }
        });
        return textView;
    }

    /**
     * Writes the keyword into etSearch and hides the keyboard, then queries one result page.
     * keyword must be non-null, because its length places the cursor. Callers clear isUserInput
     * first so the setText does not request suggestions.
     */
    private void getBookListFromNet(String keyword) {
        mCurrentKeyword = keyword;
        etSearch.setText(keyword);
        etSearch.setSelection(keyword.length());
        etSearch.clearFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        String url = WRKServiceMgr.getReaderServiceURL(this) + "/api/query";
        TreeMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("db", "0");
        urlParams.put("f_jl", "exfulltext");
        urlParams.put("hl", "0");
        urlParams.put("of", "weight");
        urlParams.put("om", "desc");
        urlParams.put("orgid", orgCode); // 机构ID
        // A fresh search, or a pull from the start, asks for page 1. A pull from the end asks for
        // the next page, so after page 2 it requests page 3.
        if (mAdapter == null) {
            //第一次
            mPageIndex = 1;
        } else {
            if (searchResultList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                mPageIndex = 1;
            } else {
                mPageIndex++;
            }
        }
        urlParams.put("pg", mPageIndex + "");
        // ps is sent as the page size, and showBookList uses the same PAGE_SIZE to spot the last
        // page.
        urlParams.put("ps", PAGE_SIZE + "");
        urlParams.put("q", keyword); // 搜索关键词
        TreeMap<String, String> headerParam = new TreeMap<String, String>();
        headerParam.put("IXNEREN_TOKEN", mToken);
        NetUtil.getDataFromNetWithLabel(url, urlParams, headerParam, this, CLICK_LABEL);
    }

    /**
     * Also used by showBookList's last-page check.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * True while edits in etSearch come from the user. The search paths set it to false before
     * writing a keyword themselves.
     */
    private boolean isUserInput = true;
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-blank text requests suggestions only from user input, one request per change.
            // Blank text always returns to the search pane, whatever isUserInput holds.
            if (s != null && s.toString().trim().length() > 0) {
                if (isUserInput) {
                    //显示下拉联想列表
                    suggestUi.setVisibility(View.VISIBLE);
                    searchUi.setVisibility(View.GONE);
                    if (resultUi.getVisibility() == View.VISIBLE) {
                        resultUi.setVisibility(View.GONE);
                    }
                    String url = WRKServiceMgr.getReaderServiceURL(WRSSearchActivity.this) + "/api/query/suggest";
                    TreeMap<String, String> urlParams = new TreeMap<String, String>();
                    urlParams.put("q", s.toString()); //输入的搜索词
                    TreeMap<String, String> headerParams = new TreeMap<String, String>();
                    headerParams.put("IXNEREN_TOKEN", mToken);
                    NetUtil.getDataFromNetWithLabel(url, urlParams, headerParams, WRSSearchActivity.this, SUGGEST_LABEL);
                }
            } else {
                //显示搜索框
                suggestUi.setVisibility(View.GONE);
                searchUi.setVisibility(View.VISIBLE);
                resultUi.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 弹出dialog，确认删除
     */
    private void showDeleteHistoryDialog() {
        WRKDialog<BookModel> dialog = new WRKDialog<BookModel>();
        dialog.showDialog(this, "确定删除搜索历史么？", null, new WRKDialog.DialogOnClickListener<BookModel>() {
            @Override
            public void clickPositiveButton(BookModel object) {
                mDbManager.deleteAllHistorySearch();
                showHistorySearch();
            }

            @Override
            public void clickNegativeButton(BookModel object) {

            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed (returns true) whether or not a search starts; only its key down searches.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            //当用户点击了键盘的enter键，才去访问网络
            String keyword = etSearch.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                mAdapter = null;
                //添加到数据库
                SearchKeyModel searchKeyModel = new SearchKeyModel();
                searchKeyModel.setKeyword(keyword);
                mDbManager.addOrUpdateHistorySearch(searchKeyModel);
                isUserInput = false;
                getBookListFromNet(keyword);

            } else {
                Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        // Any other key returns false, so the EditText handles it as usual.
        return false;
    }
}
