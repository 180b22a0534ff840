/*
 * Shows the user's books in a paged pull-to-refresh grid, either recent reads or collections
 * depending on the "reads" extra, and lets the user select books and delete them. Loading goes
 * from initData to a token request, then requestTokenResult sends a paged GET, and onRequestFinish
 * either builds the adapter or adds to it and sets which pull directions are allowed. Offline
 * recent reads come from the local database instead. A long press enters select mode; the chosen
 * ids live in selectBookSet, which onClick, getView, the item listeners and performDelete all
 * share, and recoveryView leaves that mode.
 */
package com.ixneren.wrstudent.reader;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixneren.wreaderkit.task.ReaderBookModel;
import com.ixneren.wreaderkit.wrkcommon.WRKCommon;
import com.ixneren.wreaderkit.wrkdb.WRKBook;
import com.ixneren.wreaderkit.wrkdb.WRKDBManager;
import com.ixneren.wreaderkit.wrkreading.WRKReading;
import com.ixneren.wreaderkit.wrkupload.TokenRequestCallback;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkupload.WRKUploadMgr;
import com.ixneren.wreaderkit.wrkutils.ImageHelper;
import com.ixneren.wreaderkit.wrkutils.JsonCallBackWithLabel;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.Network;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.main.WRSWebActivity;
import com.gallelio.activity.FolioActivity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.RefreshBookShelfGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.xutils.http.HttpMethod;

/**
 * The activity is its own callback for the token request and the labelled JSON request, so both
 * results come back to the methods below on this instance.
 */
public class WRSBookShelfActivity extends AppCompatActivity implements TokenRequestCallback, JsonCallBackWithLabel {
    @Bind(R.id.title_text)
    TextView titleText;
    @Bind(R.id.book_list)
    RefreshBookShelfGridView bookList;
    @Bind(R.id.book_recommend)
    FloatingActionButton bookRecommend;
    @Bind(R.id.loading_view)
    RelativeLayout loadingView;
    @Bind(R.id.empty_desc)
    TextView emptyDesc;
    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.normal_title)
    RelativeLayout normalTitle;
    @Bind(R.id.delete_title)
    RelativeLayout deleteTitle;
    @Bind(R.id.delete_num)
    TextView deleteNum;
    @Bind(R.id.delete_button)
    LinearLayout deleteButton;
    @Bind(R.id.right_button)
    ImageView rightButton;
    @Bind(R.id.activity_root)
    LinearLayout mRoot;
    /**
     * True while in delete-select mode: a long press sets it and recoveryView clears it. It
     * decides whether delImg is shown and whether a tap selects a book or opens it.
     */
    private boolean isSelectBook = false;
    /**
     * Set by the select-all button, cleared when an item is unselected. Each item that getView
     * binds meanwhile marks itself selected and adds its id to selectBookSet.
     */
    private boolean isSelectAll = false;
    /**
     * recoveryView sets it and a long press clears it.
     */
    private boolean isSelectCancle = false;
    /**
     * Taken from the "reads" extra. It picks the title, the empty text, the endpoint suffix,
     * whether the right button shows and whether the local-database fallback is used.
     */
    private boolean isReads = false;
    /**
     * Holds book ids as String.valueOf of the long id. initData creates it, so it exists before
     * any getView or click reads it.
     */
    private HashSet<String> selectBookSet;
    /**
     * The 1-based page asked for last. For example, after pages 1 and 2 have loaded, a pull-up
     * asks for page 3.
     */
    private int mPageIndex;
    private final static int PAGE_SIZE = 12;
    private ILoadingLayout headerView, footerView;
    private String mToken;
    private ReaderBookAdapter mAdapter;
    /**
     * Sent with the list request and passed back as label to onRequestFinish and onRequestError.
     */
    private final static int BOOK_LABEL = 10001;
    /**
     * The last parsed response; its pg and page_count decide whether more pages can be pulled.
     */
    private ReaderBookModel mReaderBookModel;
    /**
     * Created once and kept as the first child of mRoot.
     */
    private View mStatusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind looks up its ids, and the fields
        // must be bound before init, because initView uses them.
        setContentView(R.layout.activity_wrsbook_shelf);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Read before init because initView and initData both branch on it.
            isReads = intent.getBooleanExtra("reads", false);
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so it replaces any network-error text left by
        // remindUserAboutNetwork.
        emptyDesc.setText(isReads ? getString(R.string.bookshelf_no_book) : getString(R.string.collects_no_book));
    }

    private void init() {
        initView();
        initData();
        initListener();
    }

    private void initView() {
        if (mStatusBarView == null) {
            mStatusBarView = SystemUiUtil.createStatusBarView(this);
        }
        // The check stops the same view from being added twice if initView runs again.
        if (mRoot.getChildAt(0) != mStatusBarView) {
            mRoot.addView(mStatusBarView, 0);
        }
        // The result picks plain white or the fallback colour; from Android M on, that choice is
        // overwritten with R.color.white anyway.
        boolean result = SystemUiUtil.setStatusBarMode(this, true);
        mStatusBarView.setBackgroundColor(result ? getResources().getColor(android.R.color.white)
                : getResources().getColor(R.color.status_bar_white_color));   //白色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        titleText.setText(isReads ? "最近阅读" : "我的收藏");
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        rightButton.setVisibility(isReads ? View.VISIBLE : View.INVISIBLE);
        if (!isSelectBook) {
            normalTitle.setVisibility(View.VISIBLE);
            deleteTitle.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }
        // The loading overlay stays until checkDatas or remindUserAboutNetwork hides it.
        loadingView.setVisibility(View.VISIBLE);
        // Only pulling from the end is enabled at first; onRequestFinish widens the mode once it
        // knows the page count. The header labels are set now for when pulling from the start is
        // allowed.
        bookList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        headerView = bookList.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉刷新");
        headerView.setReleaseLabel("释放刷新");
        headerView.setRefreshingLabel("正在刷新...");
        footerView = bookList.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }

    /**
     * Shared entry point for the first load, for every pull through the refresh listener, and for
     * reloading after a successful delete.
     */
    private void initData() {
        if (selectBookSet == null) {
            selectBookSet = new HashSet<>();
        }
        // Only recent reads fall back to the local database when offline; collections always go
        // through the token request, and if it fails the network error is shown.
        if (isReads && !Network.isConnected(this)) {
            showBookListFromLocal();
        } else {
            WRKServiceMgr.requestTokenWithCallback(this, this);
        }
    }

    private void initListener() {
        bookList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pulls in both directions come here; requestTokenResult tells a pull-down from a
                // pull-up by the grid's current mode.
                initData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only UPLOAD_READ_CODE is handled: the reader's paragraph, chapter and book ids are
        // passed on to the progress upload. Other codes and cancelled results are ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case WRKCommon.UPLOAD_READ_CODE:
                    String paragraphID = data.getStringExtra("paragraph_id");
                    String chapterID = data.getStringExtra("resource_id");
                    String bookID = data.getStringExtra("book_id");
                    WRKUploadMgr.getInstance().uploadReadProgress(this, bookID, chapterID, paragraphID);
                    break;
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.book_recommend, R.id.right_button, R.id.left_operate, R.id.right_operate, R.id.delete_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.book_recommend:
                Intent recommendIntent = new Intent(this, WRSWebActivity.class);
                // The recommend page is a local HTML file, opened at its "#/recommend" route by
                // passing the file URL as the intent action.
                recommendIntent.setAction("file://" + WRKFileUtil.getH5Path() + "/app/index.html#/recommend");
                startActivity(recommendIntent);
                break;
            case R.id.delete_button:
                performDelete();
                break;
            case R.id.right_button:
                // This button is visible only for recent reads; it closes the screen with
                // RESULT_OK and an empty intent.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.left_operate:
                // Every loaded book is selected, shown or not; getView then marks each item.
                isSelectAll = true;
                for (ReaderBookModel.CollectionsBean book : mAdapter.getBooks()) {
                    selectBookSet.add(String.valueOf(book.getId()));
                }
                // The count covers every loaded book; for example, 12 loaded books show 12.
                deleteNum.setText("点此删除(" + selectBookSet.size() + ")");
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.right_operate:
                recoveryView();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves select mode by clearing the set and the flags. The notify call rebinds the items so
     * their delImg is hidden and unselected.
     */
    private void recoveryView() {
        isSelectCancle = true;
        isSelectAll = false;
        isSelectBook = false;
        selectBookSet.clear();
        deleteButton.setVisibility(View.INVISIBLE);
        // mAdapter can be null here, for example after a successful delete, which sets it to null
        // before calling this.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        normalTitle.setVisibility(View.VISIBLE);
        deleteTitle.setVisibility(View.INVISIBLE);
    }


    @Override
    public void requestTokenResult(boolean isSuccess, String token) {
        if (isSuccess) {
            this.mToken = token;
            TreeMap<String, String> urlParams = new TreeMap<>();
            // Example: if the adapter holds pages 1 and 2 and the user pulls up, mPageIndex
            // becomes 3. A pull-down or a missing adapter resets it to 1.
            if (mAdapter == null) {  //适配器为空，直接加载第一页
                mPageIndex = 1;
            } else if (bookList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { //下拉刷新重新加载第一页
                mPageIndex = 1;
            } else {  //上拉加载
                mPageIndex++;
            }
            // Sent as pg (page) and ps (page size, 12).
            urlParams.put("pg", mPageIndex + "");
            urlParams.put("ps", "" + PAGE_SIZE);
            String identifier = WRKServiceMgr.getUserInfoDetail(this,"identifier");
            // The URL is the service base plus /api/user/{identifier}/reads or /collects.
            String booksUrl = WRKServiceMgr.getReaderServiceURL(this) + "/api/user/" + identifier + (isReads?"/reads":"/collects");
            TreeMap<String, String> headerParam = new TreeMap<>();
            headerParam.put("IXNEREN_TOKEN", token);
            NetUtil.getDataFromNetWithLabel(booksUrl, urlParams, headerParam, this, BOOK_LABEL);
        } else {
            // mPageIndex has not changed on this path, so nothing has to be rolled back.
            bookList.onRefreshComplete();
            remindUserAboutNetwork();
        }
    }

    /**
     * Rebuilds the list from the local database. Each non-null book becomes a bean with its id,
     * title and stored cover, but no read progress, so the progress text is blank. A new adapter
     * replaces any current one.
     */
    private void showBookListFromLocal() {
        WRKDBManager manager = WRKDBManager.getInstance(this);
        List<WRKBook> books = manager.findAllBooks();
        List<ReaderBookModel.CollectionsBean> collections = new ArrayList<>();
        if (books != null && books.size() > 0) {
            for (int i = 0;i < books.size();i++) {
                WRKBook book = books.get(i);
                if (book != null) {
                    ReaderBookModel.CollectionsBean collectionsBean = new ReaderBookModel.CollectionsBean();
                    // Long.valueOf throws NumberFormatException if a stored book id is not
                    // numeric.
                    collectionsBean.setId(Long.valueOf(book.getBookid()));
                    collectionsBean.setTitle(book.getTitle());
                    collectionsBean.setCover(WRKFileUtil.getBookCoverByID(book.getBookid()));
                    collections.add(collectionsBean);
                }
            }
        }
        if (checkDatas(collections)) {
            mAdapter = new ReaderBookAdapter(collections);
            bookList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onRequestFinish(String json, int label) {
        mReaderBookModel = JsonUtil.json2Bean(json, ReaderBookModel.class);
        List<ReaderBookModel.CollectionsBean> collections = null;
        // If the model is null, collections stays null.
        if (mReaderBookModel != null) {
            collections = mReaderBookModel.getCollections();
        }
        // An answer without a book list is taken as a failed request: no list is built on it,
        // and the books shown stay.
        if (collections == null) {
            onRequestError(json, label);
            return;
        }
        // The first response wraps its list in a new adapter; later responses are added to that
        // same list through getBooks.
        if (mAdapter == null) {
            if (checkDatas(collections)) {
                mAdapter = new ReaderBookAdapter(collections);
                bookList.setAdapter(mAdapter);
            }
        } else {  //适配器不为空
            // On the first load the loading overlay is hidden by checkDatas; only an existing
            // adapter ends a refresh here.
            bookList.onRefreshComplete();
            if (bookList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {  //下拉刷新
                // A pull-down empties the list before page 1 is added, so books are not listed
                // twice, and the last-updated label gets a timestamp.
                mAdapter.getBooks().clear();
                headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
            }
            mAdapter.getBooks().addAll(collections);
            mAdapter.notifyDataSetChanged();
        }
        // Example: page_count 3 and pg 3 means this is the last page, so only pull-down stays
        // enabled; pg 2 allows both directions.
        if (mReaderBookModel != null && mReaderBookModel.getPage_count() == mReaderBookModel.getPg()) {  //当前页面是最后一页
            bookList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {  //不是最后一页,支持上拉.下拉刷新
            bookList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    // Toggles the empty view; the adapter is always (re)created afterwards.
    private boolean checkDatas(List<ReaderBookModel.CollectionsBean> collections) {
        // The loading overlay is hidden in both branches; only the empty view depends on whether
        // there are books.
        if (collections != null && collections.size() != 0) {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else {  //没有图书
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onRequestError(String error, int label) {
        // Ends the refresh animation even on failure, so the list does not stay stuck in a
        // refreshing state. The page that failed is asked for again on the next pull-up.
        bookList.onRefreshComplete();
        // Example: if page 3 fails, mPageIndex drops back to 2, so the next pull-up asks for 3
        // again. The index never goes below 1.
        if (mPageIndex > 1) {
            mPageIndex--;
        }
        remindUserAboutNetwork();
    }

    private void remindUserAboutNetwork() {
        emptyDesc.setText("网络异常了，呜~");
        // If no books are shown, the full empty view carries the error. If books are already on
        // screen, a toast is shown and the list stays.
        if (mAdapter == null || mAdapter.getBooks() == null || mAdapter.getBooks().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Keeps the list it is given, and getBooks returns that same list, so onRequestFinish changes
     * it in place and then calls notifyDataSetChanged.
     */
    public class ReaderBookAdapter extends BaseAdapter {

        private List<ReaderBookModel.CollectionsBean> collections;

        public ReaderBookAdapter(List<ReaderBookModel.CollectionsBean> collections) {
            this.collections = collections;
        }

        @Override
        public int getCount() {
            return collections.size();
        }

        @Override
        public Object getItem(int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, not the book id; getView reads the book id from the bean.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled view reuses its holder from the tag. Both listeners are set again on
            // every bind, so their closures always hold this position's id and holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_book_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (collections == null || collections.size() <= 0) {
                return convertView;
            }
            ReaderBookModel.CollectionsBean collectionsBean = collections.get(position);
            final String id = String.valueOf(collectionsBean.getId());
            ImageHelper.loadBookCoverImageWithSize(collectionsBean.getCover(), viewHolder.bookCover);
            viewHolder.bookName.setText(collectionsBean.getTitle());
            ReaderBookModel.CollectionsBean.ReadProgressBean read_progress = collectionsBean.getRead_progress();
            if (read_progress != null) {
                // The progress text is shown as given. It is cleared when there is none, so a
                // recycled view does not keep an earlier book's progress.
                viewHolder.readProgress.setText(read_progress.getProcess());
            } else {
                viewHolder.readProgress.setText("");
            }
            viewHolder.delImg.setVisibility(isSelectBook ? View.VISIBLE : View.INVISIBLE);
            // Under select-all, each bound item adds itself, so books loaded later join the set.
            if (selectBookSet.contains(id) || isSelectAll) { //点击全选按钮全部选中或者选中单个
                viewHolder.delImg.setSelected(true);
                selectBookSet.add(id);
            } else {
                viewHolder.delImg.setSelected(false);
            }
            // Under select-all, items add themselves as they are bound, so the count is refreshed
            // when the last position is bound.
            if (isSelectAll) {
                if (position == collections.size() - 1) {  //最后一本书
                    deleteNum.setText("点此删除(" + selectBookSet.size() + ")");
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The set is updated from the old selected state first, and the state is
                    // flipped after that.
                    if (isSelectBook) {
                        if (!viewHolder.delImg.isSelected()) { //之前没有选取上,点击之后就是选中
                            selectBookSet.add(id);
                        } else {
                            selectBookSet.remove(id);
                            // The selection is no longer all: a rebind must not select it again.
                            isSelectAll = false;
                        }
                        viewHolder.delImg.setSelected(!viewHolder.delImg.isSelected());
                        deleteNum.setText("点此删除(" + selectBookSet.size() + ")");
                    } else {  //阅读
                        // Offline, the book opens from local storage with {"book_id":id}; online,
                        // the local HTML detail page for that id opens.
                        if (!Network.isConnected(WRSBookShelfActivity.this)) {
                            String json = "{\"book_id\":" + id + "}";
                            WRKReading.openEpub(FolioActivity.EpubSourceType.SD_CARD, json, WRSBookShelfActivity.this);
                        } else {
                            Intent intent = new Intent(WRSBookShelfActivity.this, WRSWebActivity.class);
                            String url = "file://" + WRKFileUtil.getH5Path() + File.separator + "app/index.html#/detail/" + id;
                            intent.setAction(url);
                            startActivity(intent);
                        }
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on any item enters select mode. notifyDataSetChanged rebinds
                    // the items to show their delImg, and the pressed item is marked directly as
                    // the first one selected.
                    isSelectBook = true;
                    isSelectCancle = false;
                    notifyDataSetChanged();
                    deleteTitle.setVisibility(View.VISIBLE);
                    normalTitle.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    if (isSelectBook && !isSelectCancle) {  //编辑状态并且不是取消状态下, 长按的第一个选中
                        viewHolder.delImg.setSelected(true);
                        selectBookSet.add(id);
                        deleteNum.setText("点此删除(" + selectBookSet.size() + ")");
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
            return convertView;
        }

        /**
         * Returns the live list, not a copy.
         */
        List<ReaderBookModel.CollectionsBean> getBooks() {
            return collections;
        }

        public class ViewHolder {
            @Bind(R.id.book_cover)
            ImageView bookCover;
            @Bind(R.id.read_progress)
            TextView readProgress;
            @Bind(R.id.book_name)
            TextView bookName;
            @Bind(R.id.del_img)
            ImageView delImg;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * First removes each selected book locally: its database row, its cache folder and its data
     * folder. Then it ends in one of four ways: rebuilding the list offline, warning about an
     * expired token, asking for a selection, or sending a server delete.
     */
    private void performDelete() {
        if (selectBookSet != null && selectBookSet.size() > 0) {
            Iterator<String> iterator = selectBookSet.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                WRKDBManager manager = WRKDBManager.getInstance(this);
                WRKBook book = manager.findBookBy(id);
                if (book != null) {
                    manager.delBook(book);
                }
                File cacheFile = new File(WRKFileUtil.getCacheBookPath() + id);
                if (cacheFile.exists()) {
                    WRKFileUtil.deleteFolderFile(WRKFileUtil.getCacheBookPath() + id, true);
                }
                File dataFile = new File(WRKFileUtil.getBookDataPath() + File.separator + id);
                if (dataFile.exists()) {
                    WRKFileUtil.deleteFolderFile(WRKFileUtil.getBookDataPath() + File.separator + id, true);
                }
            }
        }
        // Offline, the list is rebuilt from the local database after the local removal, and no
        // server call is made.
        if (!Network.isAvailable(this)) {
            showBookListFromLocal();
        } else if (WRKServiceMgr.tokenExpired(mToken)) {
            Toast toast = Toast.makeText(this, "请重新刷新数据", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (selectBookSet != null && selectBookSet.size() <= 0) {
            Toast.makeText(this, "请选择要删除的图书", Toast.LENGTH_SHORT).show();
        } else {
            String identifier = WRKServiceMgr.getUserInfoDetail(this,"identifier");
            String url = WRKServiceMgr.getReaderServiceURL(this) + "/api/user/" + identifier + (isReads ? "/reads" : "/collects");
            // Builds the query as ?books=a&books=b. For example, {5, 9} gives ?books=5&books=9, in
            // whatever order the HashSet iterates.
            String param = "?";
            Iterator<String> iterator = selectBookSet.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                param = param + "books=" + id;
                if (iterator.hasNext()) {
                    param = param  + "&";
                }
            }
            url += param;
            TreeMap<String, String> headerParams = new TreeMap<>();
            headerParams.put("IXNEREN_TOKEN", mToken);
            NetUtil.submitData(url, headerParams, null, HttpMethod.DELETE, new NetUtil.SubmitAnswerCallBack() {
                @Override
                public void onSubmitFinish(boolean isSuccess, String result, int label) {
                    // On failure the selection stays, so the delete can be tried again.
                    if (!isSuccess) {
                        Toast.makeText(WRSBookShelfActivity.this.getApplicationContext(), "删除图书失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(WRSBookShelfActivity.this.getApplicationContext(), "删除图书成功", Toast.LENGTH_SHORT).show();
                    // With the adapter null, the reload from initData counts as a first load:
                    // requestTokenResult asks for page 1 and onRequestFinish builds a new adapter.
                    WRSBookShelfActivity.this.mAdapter = null;
                    recoveryView();
                    initData();
                }
            }, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode, Back only leaves select mode and does not close the screen.
        if (isSelectBook) {
            recoveryView();
        } else {
            super.onBackPressed();
        }
    }
}
