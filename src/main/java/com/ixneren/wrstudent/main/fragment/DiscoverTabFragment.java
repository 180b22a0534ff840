/*
 * Shows a paged, filterable book list for the Discover tab. Four filter items (rank, grade,
 * subject, sort) each open a shared popup list. When the popup is dismissed, the tags stored on
 * the items are turned into query parameters in mUrlParams and the list is reloaded from page one.
 * Every load first asks WRKServiceMgr for a token. The token callback fetches the filter option
 * lists once, then requests one page of books. onRequestFinish and onRequestError then sort the
 * results by an integer label. Pulling up at the list end repeats the token step and appends the
 * next page until the reported total is reached.
 */
package com.ixneren.wrstudent.main.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.ixneren.wreaderkit.entity.BookModel;
import com.ixneren.wreaderkit.entity.GradeModel;
import com.ixneren.wreaderkit.entity.SubjectModel;
import com.ixneren.wreaderkit.wrkcommon.BookLabelAdapter;
import com.ixneren.wreaderkit.wrkupload.TokenRequestCallback;
import com.ixneren.wreaderkit.wrkupload.WRKServiceMgr;
import com.ixneren.wreaderkit.wrkutils.JsonCallBackWithLabel;
import com.ixneren.wreaderkit.wrkutils.JsonUtil;
import com.ixneren.wreaderkit.wrkutils.NetUtil;
import com.ixneren.wreaderkit.wrkutils.SystemUiUtil;
import com.ixneren.wrstudent.R;
import com.ixneren.wrstudent.reader.WRSBookListAdapter;
import com.ixneren.wrstudent.reader.WRSSearchActivity;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 发现界面Fragment
 */
public class DiscoverTabFragment extends BaseFragment implements TokenRequestCallback, JsonCallBackWithLabel {

    /**
     * A single popup is reused by all four filter items. onClick swaps its adapter and height
     * before each showing, and its dismiss listener triggers the reload.
     */
    private PopupWindow mPopupWindow;

    @Bind(R.id.book_list)
    PullToRefreshListView bookList;
    private WRSBookListAdapter mAdapter;
    private ILoadingLayout footerView;
    /**
     * The 1-based page sent as "pg". requestBookData sets or advances it, requestBookDataWidthItem
     * resets it to 0, and a failed book request steps it back.
     */
    private int mPageIndex;

    @Bind(R.id.btn_search)
    ImageView btnSearch;
    @Bind(R.id.iv_back)
    ImageView ivBack;

    @Bind(R.id.title_text)
    TextView titleName;
    @Bind(R.id.rank_item)
    LinearLayout rankItem;
    @Bind(R.id.grade_item)
    LinearLayout gradeItem;
    @Bind(R.id.subject_item)
    LinearLayout subjectItem;
    @Bind(R.id.state_item) // 排序
    LinearLayout stateItem;

    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.empty_desc)
    TextView emptyDesc;
    @Bind(R.id.loading_view)
    RelativeLayout loadingView;

    @Bind(R.id.rank_menu_block)
    LinearLayout rankMenuBlock;
    @Bind(R.id.menu_divider)
    View menuDivider;
    // 阴影
    @Bind(R.id.pop_shade)
    View popShade;

    private View popupView;
    private RecyclerView mContentList;
    /**
     * Query parameters sent with every book request. Because it is a TreeMap, the keys stay
     * sorted. initData fills the fixed keys, while "ff", "fv", "of", "pg" and "ps" are kept
     * between calls until the filter or paging code changes them.
     */
    private TreeMap<String, String> mUrlParams = new TreeMap<>();

    /**
     * Set to true after the three filter-list requests are issued. Later token callbacks then
     * request only books, even if those earlier requests failed.
     */
    private boolean isRequestTitle = false;
    private List<GradeModel> mGradeModels;
    private List<String> mSubjects;
    /**
     * The "fields" object of the first facet from the available-subject query. It is passed to the
     * subject popup's adapter, and stays null if that response had no facets.
     */
    private JsonObject mAvailableSub;
    /**
     * The last parsed book response. Its start and num_found decide whether another page is
     * requested and whether end-pulling stays enabled. Setting it to null lifts that limit.
     */
    private BookModel bookModel;

    private static final String ALL = "全部";
    private static final int PAGE_SIZE = 10; // 每页请求的书籍数量
    private static final int RANK_TYPE = 6;         // 层级筛选类型
    private static final int GRADE_TYPE = 7;        // 年级筛选类型
    private static final int SUBJECT_TYPE = 8;      // 学科筛选类型
    private static final int STATE_TYPE = 9;        // 排序筛选类型

    private static final int DEFAULT_TYPE = 4;      // 默认状态
    private static final int SELECT_TYPE = 3;       // 选中状态
    private static final int CHOICE_TYPE = 5;       // 筛选状态

    /**
     * These labels go to NetUtil and come back in onRequestFinish and onRequestError to tell the
     * four requests apart. They are compared only in those switches, so sharing values with the
     * state constants above causes no clash.
     */
    private static final int GRADE_LABEL = 0;       // 年级标签
    private static final int XUEKE_LABEL = 1;       // 学科标签
    private static final int BOOK_LABEL = 2;        // 书籍标签
    private static final int XUEKE_LABEL_SET = 3;   // 学科集合标签

    /**
     * Index 0 of RANK is the ALL sentinel, which requestBookDataWidthItem reads as "no filter".
     * KINDS gives the placeholder text for each item while its tag is ALL.
     */
    private static final String[] RANK = {ALL, "泛读", "精读", "研读"};
    private static final String[] KINDS = {"层级", "年级", "学科", "最新"};
    /**
     * STATE[1] switches the "of" parameter to sort_createtime. Any other sort tag uses weight.
     */
    private static final String[] STATE = {"最热", "最新"};


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_tab_layout;
    }

    @Override
    protected void initView() {
        // The status bar gets white when setStatusBarMode reports success, and a fallback color
        // otherwise. On Android M and later the color is set to white anyway.
        mStatusBarView.setVisibility(View.VISIBLE);
        boolean result = SystemUiUtil.setStatusBarMode(getActivity(), true);
        mStatusBarView.setBackgroundColor(result ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.status_bar_white_color));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }


        titleName.setText("发现");

        btnSearch.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.INVISIBLE);

        // 标签初始化状态是全部
        rankItem.setTag(ALL);
        // Each item's tag holds its current filter choice. requestBookDataWidthItem and
        // changeState read only these tags. The sort item starts on STATE[0] rather than ALL.
        gradeItem.setTag(ALL);
        subjectItem.setTag(ALL);
        stateItem.setTag(STATE[0]);

        // 加载更多
        bookList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Only the end (footer) loading layout is labelled, since the list is set to pull from the
        // end.
        footerView = bookList.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉加载更多");
        footerView.setReleaseLabel("释放加载更多");
        footerView.setRefreshingLabel("正在加载更多...");

        popupView = getActivity().getLayoutInflater().inflate(R.layout.layout_popupwindow, null);
        mContentList = (RecyclerView) popupView.findViewById(R.id.content_list);
        // 创建内容视图布局管理器
        mContentList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The popup fills the screen width and starts at the x260_dp height. Passing true makes it
        // focusable, so it can take the back key.
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(R.dimen.x260_dp), true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // An empty bitmap drawable is set as the background. On older platform versions
        // PopupWindow needs a background before outside touches or back will dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // Draws each item from its starting tag: placeholder text and default style for ALL, or
        // the tag text in the chosen style.
        changeState(rankItem, RANK_TYPE);
        changeState(gradeItem, GRADE_TYPE);
        changeState(subjectItem, SUBJECT_TYPE);
        changeState(stateItem, STATE_TYPE);

        // Clearing the params here means initData rebuilds them from defaults. mAdapter and the last
        // page's bookModel are cleared so the first response creates a new list.
        if (mUrlParams != null) {
            mUrlParams.clear();
        }
        mAdapter = null;
        bookModel = null;

    }

    @Override
    protected void initData() {
        // Fixed request parameters are rewritten on each call. "of" is only filled with weight
        // when missing, so a sort picked by the filter survives a pull-to-load.
        mUrlParams.put("db", "0");
        if (!mUrlParams.containsKey("of")) {
            mUrlParams.put("of", "weight");
        }
        mUrlParams.put("om", "desc");
        mUrlParams.put("f_jl", "book|article");

        // The organisation code from the stored user details is sent as "orgid".
        String orgCode = WRKServiceMgr.getUserInfoDetail(getContext(), "orgCode");
        mUrlParams.put("orgid", orgCode);
        // The result arrives in requestTokenResult. All network work for this screen starts from
        // that callback.
        WRKServiceMgr.requestTokenWithCallback(getContext(), this);
    }

    @Override
    protected void initListener() {
        // Pulling from the end runs the whole token-then-request chain again. Because mAdapter is
        // already set, requestBookData then moves to the next page.
        bookList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });

        // Whatever tags the four items hold when the popup closes decide the restyled labels and
        // the filter of the reload. Closing without a choice still reloads from page one.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 初始化筛选条件的字体|图标状态
                changeState(rankItem, RANK_TYPE);
                changeState(gradeItem, GRADE_TYPE);
                changeState(subjectItem, SUBJECT_TYPE);
                changeState(stateItem, STATE_TYPE);
                // 隐藏阴影层
                popShade.setVisibility(View.GONE);
                // 请求对应的图书
                requestBookDataWidthItem();
            }
        });
    }

    /**
     * Builds "ff" as space-separated field names and "fv" as values joined by "/=/", in rank,
     * grade, subject order. For example, rank 精读 with subject S and grade ALL gives ff "acj k12xk"
     * and fv "精读/=/S". With every tag at ALL both keys are removed.
     */
    private void requestBookDataWidthItem() {
        String ff = "";
        String fv = "";

        String rank = (String) rankItem.getTag();
        if (!ALL.equals(rank)) {
            ff += "acj";
            fv += rank;
        }

        String grade = (String) gradeItem.getTag();
        if (!ALL.equals(grade)) {
            if (!TextUtils.isEmpty(ff)) {
                ff = ff + " ";
                fv = fv + "/=/";
            }
            // A grade adds the field twice because getGradeCategoryCodes returns two values joined
            // by "/=/". This keeps the name count and value count equal.
            ff = ff + "fenhao_nj fenhao_nj";
            fv += getGradeCategoryCodes(grade);
        }

        String subject = (String) subjectItem.getTag();
        if (!ALL.equals(subject)) {
            if (!TextUtils.isEmpty(ff)) {
                ff = ff + " ";
                fv = fv + "/=/";
            }
            ff = ff + "k12xk";
            fv += subject;
        }

        String state = (String) stateItem.getTag();
        String of = null;
        if (STATE[1].equals(state)) {
            of = "sort_createtime";
        } else {
            of = "weight";
        }
        if (!TextUtils.isEmpty(ff)) {
            mUrlParams.put("ff", ff);
            mUrlParams.put("fv", fv);
        } else {
            mUrlParams.remove("ff");
            mUrlParams.remove("fv");
        }
        if (mUrlParams.containsKey("of")) {
            mUrlParams.remove("of");
        }
        mUrlParams.put("of", of);
        // Clearing the adapter makes the first response replace the list instead of appending to
        // it.
        mAdapter = null;
        // 新的筛选条件从第一页开始，不沿用上次结果的分页状态
        bookModel = null;
        mPageIndex = 0;
        initData();
    }

    /**
     * 通过年级获取code
     */
    private String getGradeCategoryCodes(String grade) {
        // Looks up the grade by its display name in mGradeModels. It returns the first two
        // category codes joined by "/=/", or "" when the list is empty or no name matches. A
        // matching model must have at least two codes.
        String result = "";
        if (mGradeModels != null && mGradeModels.size() > 0) {
            for (int i = 0; i < mGradeModels.size(); i++) {
                GradeModel gradeModel = mGradeModels.get(i);
                if (gradeModel != null) {
                    if (gradeModel.getName().equals(grade)) {
                        result = gradeModel.getCategory_codes().get(0) + "/=/" + gradeModel.getCategory_codes().get(1);
                        break;
                    }
                }
            }
        }
        return result;
    }

    // 获取TOken 回调
    @Override
    public void requestTokenResult(boolean isSuccess, String token) {
        // On success the token goes into a header map for every request. On failure no request is
        // made: the spinner is closed and the network message shown.
        if (isSuccess) {
            TreeMap<String, String> headerParam = new TreeMap<>();
            headerParam.put("IXNEREN_TOKEN", token);
            // Grades, subject names and the available-subject facet are requested here. They fill
            // the lists used by the grade and subject popups. The facet query sends ps 0 with only
            // the facet parameter.
            if (!isRequestTitle) {
                String url = WRKServiceMgr.getUserCenterURL(getContext()) + "/api/grades/hds";
                NetUtil.getDataFromNetWithLabel(url, null, headerParam, this, GRADE_LABEL);
                // 请求筛选条件数据
                // 学科集合
                String subjectUrl = WRKServiceMgr.getReaderServiceURL(getContext()) + "/api/xueke/names";
                NetUtil.getDataFromNetWithLabel(subjectUrl, null, headerParam, this, XUEKE_LABEL);
                // 获取可用学科集合
                String subjectSeturl = WRKServiceMgr.getReaderServiceURL(getContext()) + "/api/query";
                TreeMap<String, String> urlParams = new TreeMap<>();
                urlParams.put("facet", "multivalued_k12xk");
                urlParams.put("ps", "0");
                NetUtil.getDataFromNetWithLabel(subjectSeturl, urlParams, headerParam, this, XUEKE_LABEL_SET);
                isRequestTitle = true;
            }

            // The book page is requested on every token callback, including the first one.
            requestBookData(token, headerParam);
        } else {
            bookList.onRefreshComplete();
            remindUserAboutNetwork();
        }
    }

    // 请求书列表
    private void requestBookData(String token, TreeMap<String, String> headerParam) {
        // Page choice: a null adapter or a pull from the start gives page 1, otherwise the page
        // number goes up by one. For example, after pages 1 and 2 have loaded, the next end-pull
        // sends pg 3 with ps 10.
        String bookUrl = WRKServiceMgr.getReaderServiceURL(getContext()) + "/api/query";

        if (mAdapter == null) {
            mPageIndex = 1;
        } else if (bookList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            mPageIndex = 1;
        } else {
            mPageIndex++;
        }

        // 设置请求Params
        mUrlParams.put("pg", mPageIndex + "");
        mUrlParams.put("ps", PAGE_SIZE + "");

        TreeMap<String, String> headerMap = new TreeMap<>();
        headerMap.put("IXNEREN_TOKEN", token);

        // Stops when the last response's start plus PAGE_SIZE reaches num_found. Example: start 20
        // and num_found 25 or 30 mean the last page is already loaded, so only the pull spinner is
        // closed.
        if (bookModel != null && (bookModel.getStart() + PAGE_SIZE) >= bookModel.getNum_found()) {
            bookList.onRefreshComplete();
        } else {
            NetUtil.getDataFromNetWithLabel(bookUrl, mUrlParams, headerParam, this, BOOK_LABEL);
        }
    }

    @Override
    public void onRequestFinish(String json, int label) {
        // Sends each response to its field by label. Unknown labels are ignored. The three filter
        // lists only store data, and the list is redrawn only for BOOK_LABEL.
        switch (label) {
            case GRADE_LABEL:
                // 获取用户年级
                Type type =new TypeToken<List<GradeModel>>(){}.getType();
                // The grade list is parsed as GradeModel objects. Its names feed the grade popup,
                // and its category codes feed getGradeCategoryCodes.
                mGradeModels = (List<GradeModel>) JsonUtil.json2Collection(json, type);
                break;
            case XUEKE_LABEL:
                // 请求学科
                Type xueKetype =new TypeToken<List<String>>(){}.getType();
                mSubjects = (List<String>) JsonUtil.json2Collection(json, xueKetype);
                break;
            case XUEKE_LABEL_SET:
                // 请求学科集合
                SubjectModel subjectModel = JsonUtil.json2Bean(json, SubjectModel.class);
                if (subjectModel != null) {
                    // Only the first facet is read. mAvailableSub keeps its old value if the
                    // response has none.
                    if (subjectModel.getFacets() != null && subjectModel.getFacets().size() > 0) {
                        SubjectModel.FacetsBean facetsBean = subjectModel.getFacets().get(0);
                        mAvailableSub = facetsBean.getFields();
                    }
                }
                break;
            case BOOK_LABEL:
                // 请求书
                bookModel = JsonUtil.json2Bean(json, BookModel.class);
                System.out.println(bookModel);
                List<BookModel.DocsBean> docs = null;
                if (bookModel != null) {
                    docs = bookModel.getDocs();
                }
                // First page after a reset: a non-empty result becomes the new adapter. An empty
                // or failed parse installs an empty adapter, so later pages take the append path
                // while checkDatas shows the empty view.
                if (mAdapter == null) {
                    if (checkDatas(docs)) {
                        mAdapter = new WRSBookListAdapter(docs, false);
                        bookList.setAdapter(mAdapter);
                        bookList.onRefreshComplete();
                    } else {
                        List<BookModel.DocsBean> bookModels = new ArrayList<>();
                        mAdapter = new WRSBookListAdapter(bookModels, false);
                        bookList.setAdapter(mAdapter);
                    }
                } else {
                    // Append path: the new page's docs are added to the list the adapter already
                    // holds. The spinner closes on every page, the last too.
                    bookList.onRefreshComplete();
                    mAdapter.getDocs().addAll(docs);
                    mAdapter.notifyDataSetChanged();
                }
                // The footer and the pull mode use the same end test. For example, start 0 with
                // num_found 8 gives 0 + 10 >= 8: the label reads "no more data" and pulling is
                // disabled. Start 0 with num_found 25 keeps PULL_FROM_END on.
                if (bookModel != null && bookModel.getNum_found() <= (bookModel.getStart() + PAGE_SIZE)) {
                    footerView.setRefreshingLabel("没有更多数据");
                } else {
                    footerView.setRefreshingLabel("正在加载更多...");
                }
                if (bookModel != null && (bookModel.getStart() + PAGE_SIZE) >= bookModel.getNum_found()) {
                    bookList.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    bookList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                break;
        }
    }

    @Override
    public void onRequestError(String error, int label) {
        // Only book failures are handled. If a filter-list request fails, its field stays null,
        // and the grade or subject item then only highlights without opening a popup.
        switch (label) {
            case BOOK_LABEL:
                bookList.onRefreshComplete();
                // The page that failed is asked for again on the next pull.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                remindUserAboutNetwork();
                break;
        }
    }

    /**
     * With nothing on screen, the empty view shows the network message. With books already listed,
     * a toast is shown instead. The loading view is hidden either way.
     */
    private void remindUserAboutNetwork() {
        emptyDesc.setText(R.string.app_network_worng);
        if (mAdapter == null || mAdapter.getDocs() == null || mAdapter.getDocs().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 检验docs是否为空
     *
     * @return true 返回docs不为空 false 返回docs为空
     */
    private boolean checkDatas(List<BookModel.DocsBean> docs) {
        // Switches between the empty view and the list for a first page. The loading view is
        // hidden in both cases. A null list counts as empty.
        if (docs == null || docs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            return false;
        } else {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            return true;
        }
    }


    @OnClick({R.id.btn_search, R.id.rank_item, R.id.grade_item, R.id.subject_item, R.id.state_item})
    public void onClick(View view) {
        // Each filter case highlights the tapped item, loads the popup with that item's options
        // and the item itself, opens the popup below the tapped view, and schedules the shade.
        switch (view.getId()) {
            case R.id.rank_item:
                selectItemState((TextView)rankItem.getChildAt(0), SELECT_TYPE);
                rankItem.setBackgroundColor(getResources().getColor(R.color.popwindow_bg_color));
                // Rank and sort have short fixed option lists, so the popup is sized to its
                // content.
                mContentList.setAdapter(new BookLabelAdapter(RANK, rankItem, null, BookLabelAdapter.ClickMode.BOTH_CLICK_MODE, mPopupWindow));
                mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                mPopupWindow.showAsDropDown(view);
                showShade();
                break;
            case R.id.grade_item:
                selectItemState((TextView)gradeItem.getChildAt(0), SELECT_TYPE);
                gradeItem.setBackgroundColor(getResources().getColor(R.color.popwindow_bg_color));
                // Grade options put ALL at index 0 and shift the grade names by one. For example,
                // three grades give a four-entry array. Nothing opens until the grade list has
                // arrived.
                if (mGradeModels != null) {
                    String[] names = new String[mGradeModels.size() + 1];
                    names[0] = ALL;
                    for (int i = 1; i <= mGradeModels.size(); i++) {
                        GradeModel gradeModel = mGradeModels.get(i - 1);
                        names[i] = gradeModel.getName();
                    }
                    mContentList.setAdapter(new BookLabelAdapter(names, gradeItem, null, BookLabelAdapter.ClickMode.BOTH_CLICK_MODE, mPopupWindow));
                    mPopupWindow.setHeight((int) this.getResources().getDimension(R.dimen.x260_dp));
                    mPopupWindow.showAsDropDown(view);
                    showShade();
                }
                break;
            case R.id.subject_item:
                selectItemState((TextView)subjectItem.getChildAt(0), SELECT_TYPE);
                subjectItem.setBackgroundColor(getResources().getColor(R.color.popwindow_bg_color));
                if (mSubjects != null) {
                    String[] subjects = new String[mSubjects.size() + 1];
                    subjects[0] = ALL;
                    for (int i = 1; i <= mSubjects.size(); i++) {
                        subjects[i] = mSubjects.get(i - 1);
                    }
                    // The subject popup receives the available-subject facet and uses a different
                    // click mode from the other filters.
                    mContentList.setAdapter(new BookLabelAdapter(subjects, subjectItem, mAvailableSub,
                            BookLabelAdapter.ClickMode.SELECT_NOT_CLICK_MODE, mPopupWindow));
                    mPopupWindow.setHeight((int) this.getResources().getDimension(R.dimen.x260_dp));
                    mPopupWindow.showAsDropDown(view);
                    showShade();
                }
                break;
            case R.id.state_item:
                selectItemState((TextView)stateItem.getChildAt(0), SELECT_TYPE);
                stateItem.setBackgroundColor(getResources().getColor(R.color.popwindow_bg_color));
                mContentList.setAdapter(new BookLabelAdapter(STATE, stateItem, null, BookLabelAdapter.ClickMode.BOTH_CLICK_MODE, mPopupWindow));
                mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                mPopupWindow.showAsDropDown(view);
                showShade();
                break;
            case R.id.btn_search:
                // 进入搜索界面
                Intent intent = new Intent(getContext(), WRSSearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 显示蒙层
     */
    private void showShade() {
        // The Handler runs on the thread that calls this, which here is the UI thread from
        // onClick. The shade appears 200 ms after the popup, if the popup is still open.
        Handler mHandle = new Handler();
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checking isShowing stops the shade from appearing if the popup was dismissed
                // within the 200 ms delay.
                if (mPopupWindow.isShowing()) {
                    popShade.setVisibility(View.VISIBLE);
                }
            }
        }, 200);   // 延迟200ms 显示
    }

    /**
     * 修改标签状态
     */
    private void changeState(LinearLayout container, int type) {
        // Resets the background that onClick set to the popup color, and shows either the chosen
        // tag or the placeholder. For example, the sort item tagged 最热 shows 最热 in the chosen
        // style, and KINDS[3] appears only if its tag is ALL.
        container.setBackgroundColor(Color.WHITE);
        String tag = (String) container.getTag();
        TextView child = (TextView) container.getChildAt(0);
        if (!ALL.equals(tag)) {
            child.setText(tag);
        } else {
            switch (type) {
                case RANK_TYPE:
                    child.setText(KINDS[0]);
                    break;
                case GRADE_TYPE:
                    child.setText(KINDS[1]);
                    break;
                case SUBJECT_TYPE:
                    child.setText(KINDS[2]);
                    break;
                case STATE_TYPE:
                    child.setText(KINDS[3]);
                    break;
            }
        }
        selectItemState((TextView) container.getChildAt(0), ALL.equals(tag) ? DEFAULT_TYPE : CHOICE_TYPE);
    }

    /**
     * 修改标签（文字和图标）的状态
     */
    private void selectItemState(TextView textView, int type) {
        // Chooses among three looks for a filter label: the open look (green, shuc_down3), the
        // idle look (plain text color, shuc_down1) and the filtered look (green, shuc_down2). Any
        // other type leaves the label unchanged.
        Resources res = getResources();
        switch (type) {
            // 当点击进入时 corlor app_green shuc_down3
            case SELECT_TYPE:
                textView.setTextColor(getResources().getColor(R.color.app_green));
                Drawable img_off = res.getDrawable(R.drawable.shuc_down3);
                // setCompoundDrawables draws a drawable only within bounds set on it, so each icon
                // gets its minimum size before it is attached.
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                textView.setCompoundDrawables(null, null, img_off, null); //设置右图标
                break;
            // 默认状态
            case DEFAULT_TYPE:
                textView.setTextColor(getResources().getColor(R.color.app_text_color));
                Drawable img_white = res.getDrawable(R.drawable.shuc_down1);
                img_white.setBounds(0, 0, img_white.getMinimumWidth(), img_white.getMinimumHeight());
                textView.setCompoundDrawables(null, null, img_white, null); //设置右图标
                break;
            // 筛选状态
            case CHOICE_TYPE:
                textView.setTextColor(getResources().getColor(R.color.app_green));
                Drawable img_green = res.getDrawable(R.drawable.shuc_down2);
                img_green.setBounds(0, 0, img_green.getMinimumWidth(), img_green.getMinimumHeight());
                textView.setCompoundDrawables(null, null, img_green, null); //设置右图标
                break;

        }
    }



}
