/*
 * Shows the signed-in user's messages in a pull-to-refresh list, loads them page by page from a
 * POST endpoint, and opens a detail screen when a row is tapped. initView sets up the list and
 * starts the first load. getUserMsgs sends the user number, channel, type, page and limit, and its
 * callback appends each returned page to msgList, rebuilds the adapter and installs the last-item
 * and row-click listeners. A pull-down clears msgList and starts again at page 1, while reaching
 * the last row loads the next page until the server reports lastPage. Tapping an unread row calls
 * setReadState and marks the row read locally, then opens MsgTextActivity or OtherWebActivity
 * depending on the content type.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.adapter.MessageAdapter;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.MsgInfoDic;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.MsgInfo;
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.response.MsgResp;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool.ToastManager;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.core.OkHttpClientManager.Param;
import com.zl.mb.tools.core.OkHttpClientManager.ResultCallback;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的信息
 */
public class MessageActvity extends BaseCommActivity {
    private static final String TAG = MessageActvity.class.getSimpleName();
    // 控件定义
    private MessageActvity ctx; // 上下文
    /**
     * Wraps listview; every request path ends with onRefreshComplete on this view so the refresh
     * indicator stops.
     */
    private PullToRefreshListView pullToRefreshListView1; // 下拉刷新
    private ListView listview;
    private MessageAdapter adapter;
    private TextView tv_edit;

    /**
     * Set from each successful reply, including an empty page; once it is true the last-item
     * listener stops asking for further pages.
     */
    private boolean lastPage = false; // 是否是最后一页消息集合；
    /**
     * Holds every row loaded since the last pull-down, with each page's items appended in server
     * order; row click positions index into it after removing the header offset.
     */
    private List<MsgInfo> msgList = new ArrayList<MsgInfo>(); // 消息集合
    /**
     * Pages are numbered from 1 and sent as the "page" parameter. Pull-down resets it to 1, and
     * each further load adds one; a further load that fails takes it back.
     */
    private int currentPageNum = 1; // 当前页码
    /**
     * Content-type codes compared with MsgInfo.getContentType() in the row click handler; CT_APP
     * has no branch there, so such rows are only marked read when tapped.
     */
    private static final String CT_TEXT = "01";
    private static final String CT_URL = "02";
    private static final String CT_APP = "03";
    private boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面存储被回收
        if (savedInstanceState != null) {
            // The user info is restored before initView, so the first getUserMsgs can still send
            // the user number after the process was recreated.
            UIApplication.userInfo = (UserInfo) savedInstanceState
                    .getSerializable("userInfo");
            LogTool.print("onCreate():userInfo");
        }
        // 设置布局文件
        setContentView(R.layout.activity_message);
        ctx = this;
        // 初始化视图
        initView();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the static user info so that onCreate can put it back if the process is killed
        // while this screen is in the background.
        savedInstanceState.putSerializable("userInfo", UIApplication.userInfo);
        LogTool.print("onSaveInstanceState():userInfo");
        super.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
        // 返回
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        // 显示返回按钮
        iv_back.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        // 显示头部标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("精彩消息");
        tv_title.setVisibility(View.VISIBLE);
        
        // 隐藏右上角编辑按钮
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setText("编辑");
        // The edit button starts hidden, and the empty-result path later sets it INVISIBLE.
        tv_edit.setVisibility(View.GONE);
        tv_edit.setOnClickListener(this);
        
        pullToRefreshListView1 = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
        pullToRefreshListView1.setPullToRefreshOverScrollEnabled(false);
        // Only the pull from the top of the list is enabled, so further pages come from the
        // last-item listener that is installed after each successful load.
        pullToRefreshListView1.setMode(Mode.PULL_FROM_START);
        listview = pullToRefreshListView1.getRefreshableView();
        listview.setDivider(new ColorDrawable(getResources().getColor(R.color.color_background)));  
        listview.setSelector(new ColorDrawable(getResources().getColor(R.color.no_color)));  
        // The divider height is in pixels, and the divider is drawn in the background colour so
        // the rows look like separate cards.
        listview.setDividerHeight(20); 
        pullToRefreshListView1
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 刷新重置
                        currentPageNum = 1;
                        // Clearing the list first means the reply for page 1 fills it from empty
                        // instead of adding to the old rows.
                        msgList.clear();
                        getUserMsgs();

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Moves to the next page before the request; onError moves it back if the
                        // request fails.
                        currentPageNum = currentPageNum + 1;
                        getUserMsgs();
                    }
                });
        // 获取用户消息
        getUserMsgs();
    }

    @Override
    public void onClick(View v) {
        //点击事件监听
        switch (v.getId()) {
            case R.id.iv_back: //返回上一页
                ActivityJumpManager.finish(ctx, R.anim.right_in,R.anim.right_out);
                break;

            default:
                break;
        }
    }
    
    /**
     * 获取用户消息
     */
    private void getUserMsgs() {
        // Builds the request for the current value of currentPageNum, so each caller sets the page
        // before calling; the callback below does all of the list updating.
        List<Param> params = new ArrayList<Param>();
        // 用户编号
        if (UIApplication.userInfo !=null && !TextUtils.isEmpty(UIApplication.userInfo.getUserNo())) {
            // userNo is left out when no user is signed in; the other four parameters are always
            // sent.
            params.add(new Param("userNo", UIApplication.userInfo.getUserNo()));
        }
        params.add(new Param("userChannel", "11"));
        // 消息类型
        params.add(new Param("type", "02"));
        // 当前页码
        params.add(new Param("page", "" + currentPageNum));
        // 页面展示条数
        params.add(new Param("limit", "20"));
        // POST 请求
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL035,
                new ResultCallback<MsgResp>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure the page number is stepped back so the next attempt asks for
                        // the same page again; page 1 stays at 1.
                        e.printStackTrace();
                        ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                        if (currentPageNum > 1) {
                            currentPageNum = currentPageNum - 1;
                        }
                        pullToRefreshListView1.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(MsgResp resp) {
                        // A null reply is treated the same as a timeout: a toast is shown and the
                        // refresh indicator is stopped.
                        if (resp == null) {
                            ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                            pullToRefreshListView1.onRefreshComplete();
                        } else {
                            if (TextUtils.equals(resp.getResultCode(),
                                    "00000000")) { // 调用成功
                                // lastPage is read before the items, so even an empty final page
                                // stops the last-item listener from loading more.
                                lastPage = resp.getResult().isLastPage();
                                List<MsgInfo> list = resp.getResult()
                                        .getItems() ;
                                
                                if (list != null && list.size()>0) {
                                    // Items are appended one by one, so after pages 1 and 2
                                    // msgList holds up to 40 rows.
                                    for (int i=0;i<list.size();i++) {
                                        msgList.add(list.get(i));
                                    }
                                       
                                    if (adapter == null) {
                                        adapter = new MessageAdapter(ctx,
                                                msgList);
                                        listview.setAdapter(adapter);
                                        
                                    } else {
                                        adapter.refresh(msgList);
                                    }
                                } else {
                                    // An empty page hides the edit button; the "no data" toast
                                    // appears only when page 1 is empty, because an empty later
                                    // page simply ends the list.
                                    tv_edit.setVisibility(View.INVISIBLE);
                                    if (currentPageNum == 1) {
                                        ToastManager.showNDebug(ctx, "暂无数据！");
                                    } 
                                }
                                // The listener is replaced on every successful reply; when the
                                // last row becomes visible and lastPage is false, it moves to the
                                // next page and calls getUserMsgs again.
                                pullToRefreshListView1
                                        .setOnLastItemVisibleListener(
                                                new OnLastItemVisibleListener() {
                                                    @Override
                                                    public void onLastItemVisible() {
                                                        if (!lastPage) {
                                                            currentPageNum = currentPageNum + 1;
                                                            getUserMsgs();
                                                        }
                                                    }
                                                });
                                // A new adapter over msgList is set on every successful reply,
                                // even when the list is empty, so the view always shows the whole
                                // appended list.
                                adapter = new MessageAdapter(ctx,
                                        msgList);
                                listview.setAdapter(adapter);
                                // After the new adapter, which starts at the top: the last row of
                                // the previous page (the header row counts as one).
                                listview.setSelection((currentPageNum - 1) * 20);
                                
                                listview.setOnItemClickListener(new OnItemClickListener() {  
                                      
                                    @Override  
                                    public void onItemClick( AdapterView<?> parent,  
                                            View view, int position, long id) { 
                                        // Position 0 of the list view is the pull-to-refresh
                                        // header, so the first message arrives as position 1 and
                                        // maps to msgList index 0.
                                        position = position-1;
                                        Bundle bundle;
                                        MsgInfo msgInfo = msgList.get(position);
                                        String msgno = msgList.get(position).getMessageNo();
                                        String readstatus = msgList.get(position).getReadStatus();
                                        // The read state is sent only for a signed-in user and
                                        // only when the row is not already READED, so tapping a
                                        // row that is already read makes no request.
                                        if(UIApplication.userInfo !=null && !TextUtils.isEmpty(UIApplication.userInfo.getUserNo())){
                                            if (!TextUtils.equals(readstatus, MsgInfoDic.Status.getInstance().READED)) {
                                                //设置已读状态
                                                setReadState(msgno);
                                                // The row is marked read locally at once, without
                                                // waiting for setReadState's reply, and the adapter
                                                // is told to redraw it.
                                                msgInfo.setReadStatus(MsgInfoDic.Status.getInstance().READED);
                                                msgList.set(position, msgInfo);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                        
                                        //获取当前对象
                                        MsgInfo curMsgInfo = msgList.get(position);
                                        // The content type chooses the target screen: a text
                                        // message passes its title, content and time to
                                        // MsgTextActivity, and a URL message passes its content as
                                        // the url extra to OtherWebActivity.
                                        if (TextUtils.equals(curMsgInfo.getContentType(), CT_TEXT)) {
                                            //文字类型
                                            bundle = new Bundle();
                                            bundle.putString("title", curMsgInfo.getTitle());
                                            bundle.putString("content", curMsgInfo.getContent());
                                            bundle.putString("effectiveTime", curMsgInfo.getEffectiveTime());
                                            ActivityJumpManager.gotoActivity(ctx, MsgTextActivity.class,
                                                    false, bundle, R.anim.right_in, R.anim.right_out);
                                        }else if (TextUtils.equals(curMsgInfo.getContentType(), CT_URL)) {
                                            //URL类型
                                            bundle = new Bundle();
                                            bundle.putString("title", curMsgInfo.getTitle());
                                            bundle.putString("url", curMsgInfo.getContent());
                                            ActivityJumpManager.gotoActivity(ctx, OtherWebActivity.class,
                                                    false, bundle, R.anim.right_in, R.anim.right_out);
                                        }
                                    }  
                                });
                                
                                pullToRefreshListView1.onRefreshComplete();
                            } else {
                                // The logout code triggers reLogin; LogoutCallback reloads the
                                // messages when it is called with true.
                                if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
                                    reLogin();
                                }
                                ToastManager.showNDebug(ctx,
                                        resp.getResultMessage());
                                
                                pullToRefreshListView1.onRefreshComplete();
                            }
                        }
                    }

                    @Override
                    public void onFinish(ProgressDialog pro) {
                        pro.cancel();
                    }

                    @Override
                    public ProgressDialog onStart() {
                        // A loading dialog is created only while the activity is not finishing;
                        // otherwise null is returned.
                        if (!ctx.isFinishing()) {
                            return new LoadingDialog(ctx);
                        }
                        return null;
                    }
                }, params, getCN());
    }
    
    /**
     * 修改读取状态
     * @param messageno
     */
    private void setReadState(String messageno) {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("messageNos", messageno));
        params.add(new Param("userNo", UIApplication.userInfo.getUserNo()));
        // POST 请求
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL035_1, new ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // Errors only show a toast, and the read flag that the caller set locally stays in
                // place.
                ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
            }

            @Override
            public void onResponse(BaseResponse resp) {
                if (resp == null) {
                    ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                }
            }

            @Override
            public void onFinish(ProgressDialog pro) {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart() {
                return new LoadingDialog(ctx);
            }
        }, params, getClass().getName());
        
    }
    
    /**
     * 编辑状态：显示按钮
     */
    public void DragShow(){
        // Turns on drag mode in the adapter and redraws the list; it does nothing before the first
        // successful load has created an adapter.
        if(adapter != null){
            adapter.setDrag(true);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 编辑状态：隐藏按钮
     */
    public void DragHide(){   
        // Turns drag mode off and redraws the list; it likewise does nothing while there is no
        // adapter yet.
        if(adapter != null){
            adapter.setDrag(false);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 下拉刷新显示日期
     * 
     * @param listview
     */
    private void setLastUpdateTime(PullToRefreshListView listview) {
        // Formats the current time as a two-digit year, month and day and shows it as the list's
        // last-updated label.
        String text = FormatUtil.formatDateTime(System.currentTimeMillis(),
                "yy-MM-dd");
        listview.setLastUpdatedLabel(text);
    }

    @Override
    public String getCN() {
        // Returns the class name, which getUserMsgs passes along with each request.
        return this.getClass().getName();
    }

    @Override
    public void LogoutCallback(boolean islogin) {
        // Reloads the current page after a successful login; false leaves the list as it is.
        if (islogin) {
            getUserMsgs();
        }
    }
    
    

}
