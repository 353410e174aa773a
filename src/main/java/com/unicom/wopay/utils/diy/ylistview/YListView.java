/*
 * A ListView that adds a pull-down refresh header above its rows and a load-more footer below
 * them. Touch moves drive the header through four states (DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH, REFRESHING) by changing its top padding by one third of the finger travel.
 * Lifting the finger in RELEASE_TO_REFRESH shows the spinner and calls the refresh listener. When
 * scrolling stops with the last row on screen, a footer is added and either loads at once (auto
 * mode) or waits for a click. After data arrives the caller must call onComplete or complete,
 * which hides the header and picks the footer text by comparing the row count with the count saved
 * at the previous completion.
 */
package com.unicom.wopay.utils.diy.ylistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The view registers itself as its own scroll listener, so onScrollStateChanged here receives the
 * list's scroll events.
 */
public class YListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = YListView.class.getSimpleName();

    /**
     * 实现refresh监听
     */
    private OnRefreshListener mRefreshListener;
    /**
     * 实现加载更多监听
     */
    private OnLoadMoreListener mLoadMoreListener;

    /**
     * Stays false until a non-null refresh listener is set; while false, onTouchEvent only
     * forwards events and never shows the header.
     */
    private boolean mCanRefresh = false;
    /**
     * True once a start Y has been recorded for the current gesture while the list was at its top;
     * UP and CANCEL clear it.
     */
    private boolean mIsRecored;

    /**
     * Y position in view pixels where the pull began; every drag distance below is event Y minus
     * this value.
     */
    private int mStartY;
    /**
     * Natural header height found by measuring before layout; a top padding of minus this value
     * hides the header completely.
     */
    private int mHeadViewHeight;
    /**
     * Only written to the log.
     */
    private int mHeadViewWidth;
    /**
     * Flips the arrow from pointing down to pointing up when the pull passes the release point;
     * the reverse animation below flips it back.
     */
    private RotateAnimation mArrowAnim;
    private RotateAnimation mArrowReverseAnim;

    private LayoutInflater mInflater;
    private LinearLayout mHeadView;
    private TextView mTipsTextView;
    private TextView mLastUpdatedTextView;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;

    /**
     * 下拉刷新 状态
     */
    private int mHeadCurrentState;
    /**
     * 释放刷新
     */
    private static final int RELEASE_TO_REFRESH = 0;
    /**
     * 下拉刷新
     */
    private static final int PULL_TO_REFRESH = 1;
    /**
     * 刷新中
     */
    private static final int REFRESHING = 2;
    /**
     * 刷新完成
     */
    private static final int DONE = 3;

    /**
     * Set on entering RELEASE_TO_REFRESH during a drag, so that dropping back to PULL_TO_REFRESH
     * plays the reverse arrow animation exactly once.
     */
    private boolean mIsBack;
    /**
     * 实际的padding的距离与界面上偏移距离的比例
     */
    private final static int RATIO = 3;

    /**
     * 是否可以加载更多 / 是否静默加载
     */
    private boolean mCanLoadMore = false;
    /**
     * In auto mode the footer starts loading as soon as the list settles at the bottom; otherwise
     * the user has to tap the footer.
     */
    private boolean mIsAutoLoadMore = false;

    /**
     * 脚布局底部提示
     */
    private String noDataTips = "暂无数据,请下拉刷新";
    /**
     * 脚布局 状态
     */
    private int mFooterCurrentState;
    /**
     * The footer views are inflated again on every private addFooterView call, so these references
     * always point at the most recent footer.
     */
    private ProgressBar mFooterProgressBar;
    private TextView mFooterTipsTextView;
    private View mFooterView;
    /**
     * 没有更多数据显示文字
     */
    private String noMoreDataTips = "数据已经加载完毕";
    /**
     * Number of data rows, with headers and footers left out, recorded at the last complete;
     * onRefresh resets it to 0, and an unchanged count on the next complete means no new rows
     * arrived.
     */
    private int adapterCount = 0;

    /**
     * 加载中
     */
    private static final int FOOTER_LOADING = 1;
    /**
     * 加载完成
     */
    private static final int FOOTER_LOAD_DONE = 2;

    /**
     * Pattern for the last-updated label, formatted with the China locale.
     */
    private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";

    /**
     * Private accessors used by the footer logic; load-more is also turned back on inside
     * addFooterView and onRefresh whenever a load-more listener exists.
     */
    private boolean ismCanRefresh() {
        return mCanRefresh;
    }

    private void setmCanRefresh(boolean mCanRefresh) {
        this.mCanRefresh = mCanRefresh;
    }

    private boolean ismCanLoadMore() {
        return mCanLoadMore;
    }

    private void setmCanLoadMore(boolean pCanLoadMore) {
        this.mCanLoadMore = pCanLoadMore;
    }

    public boolean isAutoLoadMore() {
        return mIsAutoLoadMore;
    }

    /**
     * @param pIsAutoLoadMore
     *            辅助判断 是否需要静默加载
     */
    public void setAutoLoadMore(boolean pIsAutoLoadMore) {
        this.mIsAutoLoadMore = pIsAutoLoadMore;
    }

    public String getNoDataTips() {
        return noDataTips;
    }

    /**
     * 服务器端 数据加载完毕并且 已经没有任何数据的情况下 其他情况请忽略这个属性
     * 
     * @param pInfo
     */
    public void setNoDataTips(String pInfo) {
        this.noDataTips = pInfo;
    }

    public String getNoMoreDataTips() {
        return noMoreDataTips;
    }

    /**
     * 服务器端 数据加载完毕并且 已经没有多余数据的情况下 其他情况请忽略这个属性
     * 
     * @param pInfo
     */
    public void setNoMoreDataTips(String pInfo) {
        this.noMoreDataTips = pInfo;
    }

    /**
     * Every constructor calls init, so the header and the scroll listener exist before any adapter
     * is set.
     */
    public YListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        init(pContext);
    }

    public YListView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        init(pContext);
    }

    public YListView(Context pContext) {
        super(pContext);
        init(pContext);
    }

    /**
     * The inflater must be ready before addHeadView runs. ListView keeps only one scroll listener,
     * so a later setOnScrollListener call from a caller replaces this one and stops the footer
     * handling in onScrollStateChanged.
     */
    private void init(Context pContext) {
        setCacheColorHint(pContext.getResources()
                .getColor(R.color.transparent));
        mInflater = LayoutInflater.from(pContext);
        addHeadView();
        setOnScrollListener(this);

        // Passing 0 selects the default duration of 250 ms.
        initPullImageAnimation(0);
    }

    /**
     * Builds the header once, measures it, hides it with negative top padding and adds it as a
     * non-selectable header, which is why adapter counts include one header row.
     */
    private void addHeadView() {
        mHeadView = (LinearLayout) mInflater.inflate(
                R.layout.ylistview_header, null);

        mArrowImageView = (ImageView) mHeadView
                .findViewById(R.id.head_arrowImageView);
        // Minimum size keeps the arrow area from collapsing when its image is small.
        mArrowImageView.setMinimumWidth(70);
        mArrowImageView.setMinimumHeight(50);
        mProgressBar = (ProgressBar) mHeadView
                .findViewById(R.id.head_progressBar);
        mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
        mLastUpdatedTextView.setText("最近更新"
                + new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA)
                        .format(new Date()));

        // The header has not been laid out yet, so getHeight would return 0; an explicit measure
        // supplies the height that all padding maths relies on.
        measureView(mHeadView);
        mHeadViewHeight = mHeadView.getMeasuredHeight();
        mHeadViewWidth = mHeadView.getMeasuredWidth();

        // With a measured height of 60, for example, the padding is -60, so the header occupies no
        // visible space until a pull reduces it.
        mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
        mHeadView.invalidate();

        MyLog.e(TAG, "width:" + mHeadViewWidth + " height:" + mHeadViewHeight);
        // Passing false makes the header row unselectable and unclickable.
        addHeaderView(mHeadView, null, false);
        mHeadCurrentState = DONE;
    }

    /**
     * 测量view
     * 
     * @param pChild
     */
    private void measureView(View pChild) {
        // Inflated without a parent, the header has no layout params, so the default MATCH_PARENT
        // width and WRAP_CONTENT height are used.
        ViewGroup.LayoutParams p = pChild.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The parent spec is unspecified with size 0, so a fixed width stays exact and any other
        // width is left unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is enforced; for WRAP_CONTENT the unspecified spec lets the
        // header report its full natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        pChild.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 下拉时 图标转换动画 init
     */
    private void initPullImageAnimation(int pAnimDuration) {
        // 动画持续时间
        int _Duration;
        // Any duration of 0 or less falls back to 250 ms.
        if (pAnimDuration > 0) {
            _Duration = pAnimDuration;
        } else {
            _Duration = 250;
        }

        Interpolator _Interpolator = new LinearInterpolator();
        // Both rotations pivot around the image centre; fillAfter keeps the final angle, so the
        // arrow stays flipped between touch events until a state change clears it.
        mArrowAnim = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(_Interpolator);
        mArrowAnim.setDuration(_Duration);
        mArrowAnim.setFillAfter(true);

        mArrowReverseAnim = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowReverseAnim.setInterpolator(_Interpolator);
        mArrowReverseAnim.setDuration(_Duration);
        mArrowReverseAnim.setFillAfter(true);
    }

    /**
     * 下拉时 图标转换动画
     */
    private void changeHeaderViewByState() {
        switch (mHeadCurrentState) {
        case RELEASE_TO_REFRESH:
            mArrowImageView.setVisibility(View.VISIBLE);
            mTipsTextView.setVisibility(View.VISIBLE);
            mLastUpdatedTextView.setVisibility(View.VISIBLE);

            mProgressBar.setVisibility(View.GONE);
            mArrowImageView.clearAnimation();
            mArrowImageView.startAnimation(mArrowAnim);

            mTipsTextView.setText("松开刷新");
            break;
        case PULL_TO_REFRESH:
            mArrowImageView.setVisibility(View.VISIBLE);
            mTipsTextView.setVisibility(View.VISIBLE);
            mLastUpdatedTextView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.VISIBLE);
            // The reverse flip runs only when coming back from RELEASE_TO_REFRESH; a fresh pull
            // from DONE just shows the arrow without animating it.
            if (mIsBack) {
                mIsBack = false;
                mArrowImageView.clearAnimation();
                mArrowImageView.startAnimation(mArrowReverseAnim);

                mTipsTextView.setText("下拉刷新");
            } else {
                mTipsTextView.setText("下拉刷新");
            }
            break;
        case REFRESHING:
            // Zero padding shows the whole header at its natural height for as long as the refresh
            // runs.
            mHeadView.setPadding(0, 0, 0, 0);
            mProgressBar.setVisibility(View.VISIBLE);
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.GONE);
            mTipsTextView.setText("正在刷新");
            mLastUpdatedTextView.setVisibility(View.VISIBLE);
            break;
        case DONE:
            // Hides the header again and resets the arrow image, whatever padding the drag left
            // behind.
            mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
            mProgressBar.setVisibility(View.GONE);
            mArrowImageView.clearAnimation();
            mArrowImageView.setImageResource(R.drawable.ylistview_arrow_down);
            mTipsTextView.setText("下拉刷新");
            mLastUpdatedTextView.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Pull handling only adds header state changes; every path still ends in super.onTouchEvent,
     * so normal scrolling keeps working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanRefresh) {
            // While a footer load is running, pulls are ignored, so a refresh cannot start at the
            // same time.
            if (mCanLoadMore && mFooterCurrentState == FOOTER_LOADING) {
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A start point is recorded only if the gesture begins with the first row fully at
                // the top.
                if (isFirstItemVisible() && !mIsRecored) {
                    mIsRecored = true;
                    mStartY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release in PULL_TO_REFRESH just hides the header again; a release in
                // RELEASE_TO_REFRESH starts the refresh. A refresh that is already running is left
                // alone.
                if (mHeadCurrentState != REFRESHING) {
                    if (mHeadCurrentState == PULL_TO_REFRESH) {
                        mHeadCurrentState = DONE;
                        changeHeaderViewByState();
                    }
                    if (mHeadCurrentState == RELEASE_TO_REFRESH) {
                        mHeadCurrentState = REFRESHING;
                        changeHeaderViewByState();
                        onRefresh();
                    }
                }
                // Cleared for every UP or CANCEL, so the next gesture records a new start point.
                mIsRecored = false;
                mIsBack = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Also records the start point if the list first reaches its top partway through a
                // drag, for example after scrolling back up without lifting the finger.
                int tempY = (int) event.getY();
                if (isFirstItemVisible() && !mIsRecored) {
                    mIsRecored = true;
                    mStartY = tempY;
                }
                // The state checks below run one after another on the same move event, so a change
                // made by one block can be handled by a later block in the same pass.
                if (mHeadCurrentState != REFRESHING && mIsRecored
                        && isFirstItemVisible()) {
                    // 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
                    // 可以松手去刷新了
                    if (mHeadCurrentState == RELEASE_TO_REFRESH) {
                        // Keeps the list pinned to its first row while the padding grows, so the
                        // rows do not scroll under the finger.
                        setSelection(0);
                        // 往上推了推到屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
                        if (((tempY - mStartY) / RATIO < mHeadViewHeight)
                                && (tempY - mStartY) > 0) {
                            mHeadCurrentState = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        }
                        // 一下子推到顶了
                        else if (tempY - mStartY <= 0) {
                            mHeadCurrentState = DONE;
                            changeHeaderViewByState();
                        }
                    }
                    // 还没有到达显示松开刷新的时候,DONE或者是PULL_TO_REFRESH状态
                    if (mHeadCurrentState == PULL_TO_REFRESH) {
                        setSelection(0);
                        // 下拉到可以进入RELEASE_TO_REFRESH的状态
                        if ((tempY - mStartY) / RATIO >= mHeadViewHeight) {
                            mHeadCurrentState = RELEASE_TO_REFRESH;
                            mIsBack = true;
                            changeHeaderViewByState();
                        }
                        // 上推到顶了
                        else if (tempY - mStartY <= 0) {
                            mHeadCurrentState = DONE;
                            changeHeaderViewByState();
                        }
                    }
                    // 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
                    if (mHeadCurrentState == DONE) {
                        // Any downward movement from DONE starts a pull; the padding update below
                        // then applies in the same event.
                        if (tempY - mStartY > 0) {
                            mHeadCurrentState = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        }
                    }
                    if (mHeadCurrentState == PULL_TO_REFRESH) {
                        // Padding equals minus the height plus one third of the drag: with height
                        // 60 and a drag of 90, the padding is -60 + 30 = -30, so half the header
                        // shows.
                        mHeadView.setPadding(0, -1 * mHeadViewHeight
                                + (tempY - mStartY) / RATIO, 0, 0);

                    }
                    // 更新headView的padding
                    if (mHeadCurrentState == RELEASE_TO_REFRESH) {
                        // Beyond the release point the padding turns positive: a drag of 240 gives
                        // 80 - 60 = 20, which stretches the space above the header.
                        mHeadView.setPadding(
                                0,
                                (tempY - mStartY) / RATIO - mHeadViewHeight, 0,
                                0);
                    }
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 添加footer view
     */
    private void addFooterView() {
        if (getFooterViewsCount() > 0) {
            MyLog.e(TAG, "000000.....remove");
            removeFooterView(mFooterView);
        }

        mFooterView = mInflater.inflate(R.layout.ylistview_footer, null);
        mFooterView.setVisibility(View.VISIBLE);
        mFooterProgressBar = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_refresh_progress);
        mFooterTipsTextView = (TextView) mFooterView
                .findViewById(R.id.load_more);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.e(TAG, "mCanLoadMore=" + mCanLoadMore);
                MyLog.e(TAG, "mIsAutoLoadMore=" + mIsAutoLoadMore);
                // A tap loads only in manual mode, only while load-more is enabled, and not while
                // a header refresh is running; the state check stops repeated taps from starting a
                // second load.
                if (mCanLoadMore
                        && !mIsAutoLoadMore
                        && !(mCanRefresh && mHeadCurrentState == REFRESHING)) {
                    if (mFooterCurrentState != FOOTER_LOADING) {
                        mFooterCurrentState = FOOTER_LOADING;
                        changeFooterViewByState();
                        onLoadMore();
                    }
                }
            }
        });
        // This calls ListView's addFooterView(View), not the no-argument method it is inside.
        addFooterView(mFooterView);
        mFooterCurrentState = FOOTER_LOAD_DONE;
        if (mLoadMoreListener != null) {
            setmCanLoadMore(true);
        }
    }

    /**
     * Does nothing while load-more is disabled, so code that wants a tip in that case sets the
     * footer text itself after calling this.
     */
    private void changeFooterViewByState() {
        if (mCanLoadMore) {
            switch (this.mFooterCurrentState) {
            case FOOTER_LOADING:
                mFooterTipsTextView.setText("加载中...");
                mFooterTipsTextView.setVisibility(View.VISIBLE);
                mFooterProgressBar.setVisibility(View.VISIBLE);
                break;
            case FOOTER_LOAD_DONE:
                // In auto mode the idle footer shows an empty tip because loading starts without a
                // tap.
                mFooterTipsTextView.setText(mIsAutoLoadMore ? "" : "点击加载更多");
                mFooterTipsTextView.setVisibility(View.VISIBLE);
                mFooterProgressBar.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Left empty; all footer work happens once scrolling comes to rest in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView pView, int pFirstVisibleItem,
            int pVisibleItemCount, int pTotalItemCount) {
       
    }

    /**
     * Acts only when scrolling has stopped with the last row fully inside the list, load-more is
     * enabled and no footer is present yet. Because auto-mode completion removes the footer again,
     * each later arrival at the bottom can start another load.
     */
    @Override
    public void onScrollStateChanged(AbsListView pView, int pScrollState) {
        if (isLastItemVisible() && pScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            MyLog.e(TAG, "mCanLoadMore=" + mCanLoadMore);
            if (mCanLoadMore) {
                MyLog.e(TAG, "getFooterViewsCount()=" + getFooterViewsCount());
                if (getFooterViewsCount() <= 0) {

                    MyLog.e(TAG, "mCanRefresh=" + mCanRefresh
                            + ";mHeadCurrentState=" + mHeadCurrentState);
                    // No footer is added while a pull-down refresh is running.
                    if (!mCanRefresh || mHeadCurrentState != REFRESHING) {
                        if (mIsAutoLoadMore) {
                            addFooterView();
                            mFooterCurrentState = FOOTER_LOADING;
                            changeFooterViewByState();
                            onLoadMore();
                        } else {
                            addFooterView();
                            mFooterCurrentState = FOOTER_LOAD_DONE;
                            changeFooterViewByState();
                        }
                        // getAdapter counts headers and footers too, so selecting that position
                        // scrolls to the end and brings the new footer into view.
                        this.setSelection(getAdapter().getCount());
                    }
                }
            }
        }
    }

    /**
     * An empty or missing adapter counts as being at the top, so a pull can still start on an
     * empty list. Position 0 here is the header row.
     */
    private boolean isFirstItemVisible() {
        final Adapter adapter = super.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            // Position 0 shown with its top at or below the list top means nothing is scrolled
            // off above it.
            int mostTop = (super.getChildCount() > 0) ? super.getChildAt(0).getTop()
                    : 0;
            if (super.getFirstVisiblePosition() == 0 && mostTop >= 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isLastItemVisible() {
        final Adapter adapter = this.getAdapter();
        boolean _IsLastItem = false;
        if ((null != adapter) && !adapter.isEmpty()) {
            final int lastItemPosition = adapter.getCount() - 1;
            MyLog.e(TAG, "lastItemPosition is =" + lastItemPosition);

            // First position plus child count is one past the last attached row. For example, with
            // 10 rows the last index is 9; with first visible 5 and 5 children the value is 10,
            // which passes the check below.
            final int lastVisiblePosition = this.getFirstVisiblePosition()
                    + this.getChildCount();
            MyLog.e(TAG, "getFirstVisiblePosition is ="
                    + this.getFirstVisiblePosition());
            MyLog.e(TAG, "getChildCount is =" + this.getChildCount());
            MyLog.e(TAG, "lastVisiblePosition is =" + lastVisiblePosition);

            /*
             * This check should really just be: lastVisiblePosition ==
             * lastItemPosition, but ListView.getLastVisiblePosition() currently
             * returns the last fully visible view. So for items with actual
             * heights > 1 pixel, if the last item is only partially visible
             * then the lastVisibleViewPosition will have (lastItemPosition - 1)
             * as its value. We really want to know if (lastVisiblePosition -
             * headerViewsCount == lastItemPosition) instead so that we get
             * notified when the list view has been completely scrolled and
             * fully shows the last list item,. but when
             * getLastVisiblePosition() returns the last fully visible view,
             * then we don't know beforehand, whether the last item view is only
             * a few pixel higher than the listview bottomedge or whether it
             * goes way beyond that edge If it really just did return the last
             * visible view (although it might only be a single pixel!) then we
             * would be able to know beforehand whether we want to proceed or
             * not
             */
            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = lastVisiblePosition
                        - super.getFirstVisiblePosition();
                final int childCount = super.getChildCount();
                // Continuing the example, 10 - 5 = 5 is clamped to 5 - 1 = 4, so the child at
                // index 4 (row 9) is checked, and the result is true only if its bottom is within
                // the list height.
                final int index = Math.min(childIndex, childCount - 1);
                final View lastVisibleChild = super.getChildAt(index);
                if (null != lastVisibleChild) {
                    _IsLastItem = (lastVisibleChild.getBottom() <= super
                            .getHeight());
                }
            }
        }
        return _IsLastItem;
    }

    /**
     * A null listener is ignored and does not turn refresh off; once set, pulls are handled for
     * the life of the view.
     */
    public void setOnRefreshListener(OnRefreshListener pRefreshListener) {
        if (null != pRefreshListener) {
            mRefreshListener = pRefreshListener;
            this.setmCanRefresh(true);
        }
    }

    /**
     * A null listener is ignored; a non-null one enables load-more, which complete may later turn
     * off.
     */
    public void setOnLoadListener(OnLoadMoreListener pLoadMoreListener) {
        if (null != pLoadMoreListener) {
            mLoadMoreListener = pLoadMoreListener;
            this.setmCanLoadMore(true);
        }
    }

    /**
     * Resetting the saved count to 0 makes the next complete treat every non-empty result as new
     * data; the old footer is removed and load-more is re-enabled before the listener is called.
     */
    private void onRefresh() {
        adapterCount = 0;
        if (getFooterViewsCount() > 0) {
            mFooterCurrentState = FOOTER_LOAD_DONE;

            MyLog.e(TAG, "44444.....remove");
            removeFooterView(mFooterView);
        }
        if (mLoadMoreListener != null) {
            setmCanLoadMore(true);
        }

        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void onLoadMore() {
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * View.post runs complete on the UI thread, so this version can be called from a background
     * callback.
     */
    public void onComplete() {
        post(new Runnable() {
            @Override
            public void run() {
                complete();
            }
        });
    }

    /**
     * Must run on the UI thread because it changes views directly. It always returns the header to
     * DONE and then chooses one footer outcome; each branch saves the current row count in
     * adapterCount before returning.
     */
    public void complete() {
        MyLog.e(TAG, "complete============");
        mHeadCurrentState = DONE;
        mLastUpdatedTextView.setText("最近更新:"
                + new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA)
                        .format(new Date()));
        changeHeaderViewByState();

        int currentCount = 0;
        if (this.getAdapter() != null && this.getAdapter().getCount() > 0) {
            // Counts data rows only: for example, 22 adapter items with one header and one footer
            // give 20.
            currentCount = this.getAdapter().getCount() - getHeaderViewsCount()
                    - getFooterViewsCount();
        }

        MyLog.e(TAG, "onRefreshComplete.currentCount=" + currentCount);
        MyLog.e(TAG, "onRefreshComplete.adapterCount=" + adapterCount);

        if (this.getAdapter() != null) {

            // An empty result shows the no-data tip if there is one, or otherwise removes the
            // footer; load-more is disabled either way.
            if (currentCount == 0) {
                if (!TextUtils.isEmpty(getNoDataTips())) {
                    addFooterView();
                    mFooterCurrentState = FOOTER_LOAD_DONE;
                    changeFooterViewByState();
                    mFooterTipsTextView.setText(getNoDataTips());
                    mFooterTipsTextView.setVisibility(View.VISIBLE);
                    mFooterProgressBar.setVisibility(View.GONE);
                    setmCanLoadMore(false);
                } else {
                    if (getFooterViewsCount() > 0) {

                        MyLog.e(TAG, "44444.....44444.....remove");
                        removeFooterView(mFooterView);
                    }

                    mFooterCurrentState = FOOTER_LOAD_DONE;
                    setmCanLoadMore(false);
                }
                adapterCount = currentCount;
                return;
            }

            MyLog.e(TAG, "super.getFirstVisiblePosition()="
                    + super.getFirstVisiblePosition());
            // Re-applies the current first visible position before the visibility checks below.
            this.setSelection(super.getFirstVisiblePosition());

            MyLog.e(TAG, "onRefreshComplete.isFirstItemVisible()="
                    + isFirstItemVisible());
            MyLog.e(TAG, "onRefreshComplete.isLastItemVisible()="
                    + isLastItemVisible());
            // When the first and last rows are both on screen, all data fits in one screen, so the
            // code treats it as having no more to load.
            if (isFirstItemVisible() && isLastItemVisible()) {
                if (!TextUtils.isEmpty(getNoMoreDataTips())) {
                    addFooterView();
                    mFooterCurrentState = FOOTER_LOAD_DONE;
                    changeFooterViewByState();
                    // A tip of only whitespace is not empty, so the footer is added, but the tip
                    // is not shown and load-more stays enabled; the footer then keeps its default
                    // idle text.
                    if (!getNoMoreDataTips().trim().equals("")) {
                        mFooterTipsTextView.setText(getNoMoreDataTips());
                        mFooterTipsTextView.setVisibility(View.VISIBLE);
                        mFooterProgressBar.setVisibility(View.GONE);
                        setmCanLoadMore(false);
                    }
                } else {
                    if (getFooterViewsCount() > 0) {

                        MyLog.e(TAG, "1111111111.....remove");
                        removeFooterView(mFooterView);
                    }
                    mFooterCurrentState = FOOTER_LOAD_DONE;
                    setmCanLoadMore(false);
                }
                adapterCount = currentCount;
                return;
            }

            // An unchanged row count means the last load brought nothing new: for example, 20 rows
            // before and 20 after shows the no-more-data tip.
            if (currentCount == adapterCount) {
                if (!TextUtils.isEmpty(getNoMoreDataTips())) {
                    addFooterView();
                    mFooterCurrentState = FOOTER_LOAD_DONE;
                    changeFooterViewByState();
                    if (!getNoMoreDataTips().trim().equals("")) {
                        mFooterTipsTextView.setText(getNoMoreDataTips());
                        mFooterTipsTextView.setVisibility(View.VISIBLE);
                        mFooterProgressBar.setVisibility(View.GONE);
                        setmCanLoadMore(false);
                    }
                } else {
                    if (getFooterViewsCount() > 0) {
                     
                        MyLog.e(TAG, "22222.....remove");
                        removeFooterView(mFooterView);
                    }
                    mFooterCurrentState = FOOTER_LOAD_DONE;
                    setmCanLoadMore(false);
                }
                adapterCount = currentCount;
                return;
            }

           
            // In auto mode the footer is removed so that the next scroll to the bottom passes the
            // no-footer check in onScrollStateChanged and loads again.
            if (this.isAutoLoadMore()) {
                if (getFooterViewsCount() > 0) {
                    MyLog.e(TAG, "55555555.....remove");
                    mFooterCurrentState = FOOTER_LOAD_DONE;
                    removeFooterView(mFooterView);
                }

                adapterCount = currentCount;
                return;
            }
            
            // In manual mode the footer is shown with its tap-to-load text while load-more is
            // enabled; otherwise the no-more-data tip or no footer is used.
            if (ismCanLoadMore()) { // 还能加载更多
               
                
                addFooterView();
                mFooterCurrentState = FOOTER_LOAD_DONE;
                changeFooterViewByState();
            } else {// 不能加载更多 显示无多余数据提示信息
               
                if (!TextUtils.isEmpty(getNoMoreDataTips())) {
                    addFooterView();
                    mFooterCurrentState = FOOTER_LOAD_DONE;
                    changeFooterViewByState();
                    if (!getNoMoreDataTips().trim().equals("")) {
                        mFooterTipsTextView.setText(getNoMoreDataTips());
                        mFooterTipsTextView.setVisibility(View.VISIBLE);
                        mFooterProgressBar.setVisibility(View.GONE);
                        setmCanLoadMore(false);
                    }
                } else {
                    if (getFooterViewsCount() > 0) {
                        MyLog.e(TAG, "333333.....remove");
                        removeFooterView(mFooterView);
                    }
                }
            }
        }
        // Reached when there is no adapter, with a count of 0, or after the manual-mode branch
        // above.
        adapterCount = currentCount;
    }

    /**
     * Starts a refresh from code after the delay, skipping the drag: the header opens fully and
     * onRefresh runs even if no pull happened. The header stays open until complete is called.
     */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mHeadCurrentState = REFRESHING;
                changeHeaderViewByState();
                onRefresh();
            }
        }, delayMillis);
    }

    /**
     * 加载更多监听
     */
    public interface OnLoadMoreListener {
        /**
         * Called on the UI thread after a footer tap or when the list settles at the bottom; the
         * footer keeps showing its loading state until complete runs.
         */
        public void onLoadMore();
    }

    /**
     * 刷新监听
     */
    public interface OnRefreshListener {
        /**
         * Called on the UI thread when a pull is released past the threshold or when
         * doPullRefreshing fires; the header keeps showing the refresh state until onComplete or
         * complete is called.
         */
        public void onRefresh();
    }
}
