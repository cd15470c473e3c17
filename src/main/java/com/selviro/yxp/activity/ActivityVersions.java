/*
 * Shows the passenger app's version history as a paged list with pull-to-refresh and load-more.
 * Every load goes through getVersions, which sends the page held in the shared page field. The
 * reply reaches shouList, which appends that page to the list the adapter shares and turns the
 * load-more footer on or off. onStart, refresh and load-more all change page and then call
 * getVersions. The requests counter lets only the newest request's reply or failure touch the
 * list, page and spinners.
 */
package com.selviro.yxp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.selviro.yxp.R;
import com.selviro.yxp.adapter.VersionAdapter;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.VersionListModel;
import com.selviro.yxp.bean.VersionModel;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.ui.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation; the inject call in onCreate binds the
 * annotated views and the back handler.
 */
@ContentView(R.layout.act_versions)
public class ActivityVersions extends BaseActivity {

    @ViewInject(R.id.act_versions)
    RecyclerView lstVersions;
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private VersionAdapter adapter;

    /**
     * The adapter is built on this same list object, so it is cleared and appended in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    private List<VersionModel> versionList;
    /**
     * The 1-based number of the page last asked for; it goes back to 1 on every reload and goes up
     * by one for each load-more.
     */
    private int page = 1;
    /** Counts the requests sent, so that a reply that a later request overtook can be told apart. */
    private int requests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        versionList = new ArrayList<>();

        // The adapter takes versionList itself, which is why later changes to the list show once
        // notifyDataSetChanged runs.
        adapter = new VersionAdapter(R.layout.item_version_list, versionList);
        lstVersions.setAdapter(adapter);
        lstVersions.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        lstVersions.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, 15, getResources().getColor(R.color.linear_bg)));
        adapter.bindToRecyclerView(lstVersions);
        // Load-more stays off until a reply reports more pages than the current one.
        adapter.setEnableLoadMore(false);

        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.vi_green));
        // The spinner is shown at once because onStart, which runs right after onCreate, starts
        // the first load.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh drops every loaded row and starts over from page 1.
                versionList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getVersions();
            }
        });


        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request because getVersions reads the field when
                // it builds its parameters.
                page++;
                getVersions();
            }
        }, lstVersions);


    }

    @Event(value = R.id.act_back)
    private void back(View view) {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each return to the foreground reloads from page 1, the first start included, so rows
        // never pile up across visits.
        versionList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getVersions();
    }

    /**
     * Decides load-more from the reported page count and then appends the rows. For example, a
     * count of 3 keeps load-more on at pages 1 and 2 and turns it off at page 3. A null reply
     * turns it off and adds nothing.
     */
    private void shouList(VersionListModel versionListModel) {
        if (versionListModel != null && versionListModel.getPageNum() > page) {
            adapter.setEnableLoadMore(true);
        } else {
            adapter.setEnableLoadMore(false);
        }
        if (versionListModel != null && versionListModel.getVersions() != null) {
            versionList.addAll(versionListModel.getVersions());
        }
        // Runs even when nothing was added, so a cleared list redraws as empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for the current page of app type 1, with each parameter value passed through encry. The
     * reply is parsed into a VersionListModel.
     */
    private void getVersions() {
        Map<String, String> params = new HashMap<>();
        params.put("appType", encry("1"));
        params.put("pageNo", encry(page + ""));
        // Taken before the call, so each callback can compare its own number with the newest one.
        final int request = ++requests;
        new ApiCaller().call("appversion.appVersionPassengerHis", params, new TypeToken<VersionListModel>() {
                }.getType(),
                new ApiCallback<VersionListModel>() {
                    @Override
                    protected void onSuccess(VersionListModel data) {
                        // A reply that a later request (a reload or the next page) overtook is
                        // dropped whole: it stops neither the spinner nor the footer of that request.
                        if (request != requests) {
                            return;
                        }
                        // The spinner and footer stop only for the newest request. The rows are
                        // then appended to whatever the list already holds.
                        mSwipeRefreshLayout.setRefreshing(false);
                        adapter.loadMoreComplete();
                        shouList(data);
                    }

                    @Override
                    protected void onFailure(Throwable ex, String errorMsg) {
                        super.onFailure(ex, errorMsg);
                        if (request != requests) {
                            return;
                        }
                        // A failed load-more gives its page back, so the retry asks for it again.
                        if (page > 1) {
                            page--;
                        }
                        adapter.loadMoreComplete();
                        // No rows change here. The redraw just refreshes the view after the footer
                        // is reset.
                        adapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), "哎呀，服务器开小差了，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
