/*
 * Lists the user's records page by page from the listapi.php endpoint and lets each row copy its
 * order id or query that order's state. getMyPhoto posts a signed request. Its reply goes to
 * toJson2 for a swipe refresh, which replaces the rows, and to toJson1 otherwise, including the
 * first load, which appends them. The field end is the page offset shared by the refresh, the
 * footer's loadData and the error path. getOrderPross queries one order through order/oquery.php,
 * and toProssJson turns the reply into a dialog using the user_position and orderid stored by the
 * row's button callback. Both requests retry on a 302 status and follow a server-given path when
 * the reply carries code 1100.
 */
package com.taltetix.parttime.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.svip_photo_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.footerListView;
import com.taltetix.parttime.view.loadDialog;

public class f_svip_photo extends Fragment implements footerListView.EndlessListener {


    private loadDialog loadView;

    private svip_photo_adapter adapter;

    private footerListView listview;

    private SwipeRefreshLayout swipe;


    private funna fun = new funna();
    private Gson gson = new Gson();


    //下一页状态数
    private int end = 0;
    /**
     * Row index of the last tapped button, used by toProssJson to update that row's refund text.
     */
    private int user_position = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_user_photo_listview, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listview = (footerListView) getView().findViewById(R.id.listview);
        swipe = (SwipeRefreshLayout) getView().findViewById(R.id.swipe);

        adapter = new svip_photo_adapter(getActivity());

        loadView = new loadDialog(getActivity(), 0.3f);

        listview.setAdapter(adapter);
        listview.setListener(this);
        listview.setLoadingView(R.layout.layout_list_footer);

        swipe.setColorSchemeResources(R.color.themeColor);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the refresh ask for the first page; isnew=true sends the
                // reply to toJson2, which clears the old rows.
                end = 0;
                getMyPhoto(end, true, "");
            }
        });

        // The first load passes isnew=false, so toJson1 appends its rows to the empty adapter, and
        // a refusal from the server is toasted rather than closing the activity.
        getMyPhoto(end, false, "");

        adapter.setButtonClicklist(new svip_photo_adapter.buttonCallback() {
            @Override
            public void Clicklists(int position, String orderId, int tag) {
                // Both values are stored before dispatch, since a 1100 reply to the query re-sends
                // it with the orderid field and a 10002 reply updates the row at user_position.
                user_position = position;
                orderid = orderId;
                switch (tag) {
                    case 1:

                        // Tag 1 copies the order id through funClass and confirms with a toast;
                        // tag 2 starts the status query; other tags only update the stored
                        // position and id.
                        funClass.置剪辑版文本(getActivity(),orderId);
                        application.MToast(getActivity(),"订单号已复制");
                        break;
                    case 2:
                        getOrderPross(orderid,"");
                        break;
                }
            }
        });

    }

    /**
     * 获取记录列表
     */
    public void getMyPhoto(int end, final boolean isnew, String path) {

        String token = application.token;

        String code = Long.toString(funClass.取现行时间戳());

        String sign = funClass.取随机字符串(false, 32);

        // code and sign change on every call, so ticket, the MD5 helper's result for the literal
        // getMyPhoto2 followed by end, token, code, sign and fun.getUser in that order, differs
        // for each request; reordering any part changes the value.
        String ticket = funClass.取MD5("getMyPhoto2" + end + token + code + sign + fun.getUser(getActivity()));

        // A path under five characters, including the empty string, selects the default
        // listapi.php; a longer one is a path the server returned with code 1100, appended to
        // application.apiUrl.
        if (path.length() < 5) {
            path = "listapi.php";
        }


        OkGo.<String>post(application.apiUrl+path)     // 请求方式和请求url
                .params("id", "getMyPhoto")  // 请求参数
                .params("act", "2")  // 请求参数
                .params("end", end)  // 请求参数
                .params("token", token)  // 请求参数
                .params("code", code)  // 请求参数
                .params("sign", sign)  // 请求参数
                .params("ticket", ticket)  // 请求参数
                .execute(new StringCallback() {



                    @Override
                    public void onSuccess(Response<String> response) {
                        // A 302 reply re-sends the same request with the default path, keeping
                        // this call's end and isnew; the spinner and footer stay as they are until
                        // a later reply.
                        if (response.code() == 302) {

                            getMyPhoto(end, isnew, "");
                            return;
                        }

                        // The spinner and the footer's loading state are reset before parsing, so
                        // they are cleared even when parsing fails.
                        swipe.setRefreshing(false);

                        listview.updateLoadingStatus();

                        if (isnew)
                            toJson2(response.body().toString());

                        else
                            toJson1(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        swipe.setRefreshing(false);
                        listview.updateLoadingStatus();
                        // The page that failed is asked for again by the next scroll to the bottom.
                        if (!isnew)
                            f_svip_photo.this.end -= 30;
                        application.MToast(getActivity(), "获取记录失败，请检查网络连接(" + response.code() + ")");
                    }

                });

    }

    public void toJson1(String json) {

        Entity.svipPhoto svip;

        try {
            // A body Gson cannot parse, or one that parses to null (as an empty body does), is
            // shown in a dialog together with the raw text, and the activity stays open.
            svip = gson.fromJson(json, Entity.svipPhoto.class);
        } catch (Exception e) {
            alert("获取记录失败，请下拉刷新重试。\n" + json, false);
            return;
        }

        if (svip == null) {
            alert("获取记录失败-2，请下拉刷新重试。\n" + json, false);
            return;
        }

        // When msg is false, code 1100 repeats the page request against the path in rand minus its
        // first character; e.g. a rand of Xabcdef.php posts to apiUrl plus abcdef.php. Any other
        // refusal shows content as a toast.
        if (svip.msg == false) {
            if (svip.code == 1100) {
                Log.i("c", "protect");
                String rand = svip.rand.substring(1);
                getMyPhoto(end, false, rand);
                return;
            }
            application.MToast(getActivity(), svip.content);
            return;
        }

        // A null data list leaves the adapter untouched, so the rows already shown stay.
        if (svip.data == null) {
            return;
        }



        for (int i = 0; i < svip.data.size(); i++) {

            // Each server row is spread into the adapter's add call field by field, so the
            // argument order must match add's parameter order.
            adapter.add(svip.data.get(i).id,
                    svip.data.get(i).name, svip.data.get(i).content, svip.data.get(i).photo_image, svip.data.get(i).time, svip.data.get(i).sq_order, svip.data.get(i).sq_tui, svip.data.get(i).tui_text, svip.data.get(i).fenlei);
        }


        // Appended rows are announced with notifyDataSetChanged, so the list keeps its scroll
        // position.
        adapter.notifyDataSetChanged();

    }

    public void toJson2(String json) {

        Entity.svipPhoto svip;

        try {
            svip = gson.fromJson(json, Entity.svipPhoto.class);
        } catch (Exception e) {
            alert("获取记录失败，请下拉刷新重试。\n" + json, false);
            return;
        }

        if (svip == null) {
            alert("获取记录失败-2，请下拉刷新重试。\n" + json, false);
            return;
        }

        // Unlike toJson1, a refusal other than 1100 opens a dialog whose confirm button closes the
        // host activity.
        if (svip.msg == false) {
            if (svip.code == 1100) {
                Log.i("c", "protect");
                String rand = svip.rand.substring(1);
                getMyPhoto(end, true, rand);
                return;
            }
            alert(svip.content, true);
            return;
        }

        if (svip.data == null) {
            return;
        }

        // Old rows are cleared only after a non-null list has arrived, so a failed refresh leaves
        // the previous page visible.
        adapter.clearData();


        for (int i = 0; i < svip.data.size(); i++) {

            adapter.add(svip.data.get(i).id,
                    svip.data.get(i).name,svip.data.get(i).content,svip.data.get(i).photo_image, svip.data.get(i).time, svip.data.get(i).sq_order, svip.data.get(i).sq_tui, svip.data.get(i).tui_text, svip.data.get(i).fenlei);
        }


        adapter.notifyDataSetInvalidated();

    }

    /**
     * Required by footerListView.EndlessListener; scrolling needs no handling here.
     */
    @Override
    public void onScrollCall() {

    }

    @Override
    public void loadData() {
        // Each footer request moves the offset 30 forward before asking, so pages go 0, 30, 60 and
        // so on; onError steps it back when a page fails.
        end += 30;
        getMyPhoto(end, false, "");
    }

    /**
     * Dialog for HTML-built text, laid out with alertDialog.LEFT; with finish true, confirming
     * also closes the host activity.
     */
    public void alert(Spanned text, final boolean finish) {
        new alertDialog(getActivity())
                .setTitle("提示")
                .setText(text)
                .setMessageType(alertDialog.LEFT)
                .setConfirmText("确定").setOnClickListener(new alertDialog.OnClickListener() {

            @Override
            public void ClickListener(int which, AlertDialog alert) {
                alert.dismiss();
                if (finish) {
                    getActivity().finish();
                }
            }

        }).show();
    }


    /**
     * Plain-text counterpart of the Spanned overload, without the LEFT message type.
     */
    public void alert(String text, final boolean finish) {
        new alertDialog(getActivity())
                .setTitle("提示")
                .setText(text)
                .setConfirmText("确定").setOnClickListener(new alertDialog.OnClickListener() {

            @Override
            public void ClickListener(int which, AlertDialog alert) {
                alert.dismiss();
                if (finish) {
                    getActivity().finish();
                }
            }

        }).show();
    }


    /**
     * Id of the order last tapped; toProssJson uses this field, not the request's own argument,
     * when it re-sends after a 1100 reply.
     */
    private String orderid;

    /**
     * 获取订单状态
     */
    public void getOrderPross(String orderid, String path) {

        String token = application.token;

        String code = Long.toString(funClass.取现行时间戳());

        String sign = funClass.取随机字符串(false, 32);

        // ticket follows the same scheme as getMyPhoto's, starting with the literal query and
        // using the order id in place of the offset.
        String ticket = funClass.取MD5("query" + orderid + token + code + sign + fun.getUser(getActivity()));

        // The loading dialog stays up until onError or toProssJson dismisses it.
        loadView.show(null,false);

        // As in getMyPhoto, a path under five characters selects the default order/oquery.php.
        if (path.length() < 5) {
            path = "order/oquery.php";
        }


        OkGo.<String>post(application.apiUrl+path)     // 请求方式和请求url
                .params("id", "query")  // 请求参数
                .params("orderid", orderid)  // 请求参数
                .params("token", token)  // 请求参数
                .params("code", code)  // 请求参数
                .params("sign", sign)  // 请求参数
                .params("ticket", ticket)  // 请求参数
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 302) {

                            // Inside the callback, orderid is the method's parameter, which
                            // shadows the field, so the 302 retry asks about the same order.
                            getOrderPross(orderid, "");
                            return;
                        }

                        toProssJson(response.body().toString());

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadView.dismiss();
                        application.MToast(getActivity(), "查询失败，请检查网络连接(" + response.code() + ")");
                    }
                });
    }


    public void toProssJson(String json) {
        // Dismissed first, so every outcome below, parse failures included, closes the loading
        // dialog.
        loadView.dismiss();

        Entity.OrderQuery oq;

        try {
            oq = gson.fromJson(json, Entity.OrderQuery.class);
        } catch (Exception e) {
            application.MToast(getActivity(), "查询失败，请稍后重试");
            return;
        }

        if (oq == null) {
            application.MToast(getActivity(), "查询失败，可能这个订单太久远了，已经查询不到了");
            return;
        }

        // Code 10002 is handled before the general refusal check: besides showing content, it
        // writes the refund text into the tapped row, e.g. money 50 and ratio 12.5 give
        // 退回50积分(12.50%).
        if (oq.msg == false && oq.code == 10002) {
            alert(funClass.toHtml(getActivity(),oq.content), false);
            adapter.setTuiText(user_position, 1, "退回" + oq.money + "积分(" + String.format("%.2f", oq.ratio) + "%)");
            return;
        }


        if (oq.msg == false) {
            if (oq.code == 1100) {
                Log.i("c", "protect");
                String rand = oq.rand.substring(1);
                getOrderPross(orderid, rand);
                return;
            }
            alert(funClass.toHtml(getActivity(),oq.content), false);
            return;
        }


        // A successful query shows the state text built by getMessage, rendered from HTML.
        alert(funClass.toHtml(getActivity(),getMessage(oq)), false);

    }

    public String getMessage(Entity.OrderQuery oq) {
        String msg = "";

        // States 0 and 1 give the same waiting text and 4 and 5 the refund texts; any other state
        // lists the three counts and adds orderStatus's line.
        if (oq.order_state.equals("0")) {
            msg += "<font color=#00897B>等待开始中..</font><br>(超过12小时还没有开始，请联系客服)";
        } else if (oq.order_state.equals("1")) {
            msg += "<font color=#00897B>等待开始中..</font><br>(超过12小时还没有开始，请联系客服)";
        } else if (oq.order_state.equals("4")) {
            msg += "<font color=#F44336>订单已退单</font>";
        } else if (oq.order_state.equals("5")) {
            msg += "<font color=#F44336>订单退单中,请稍后查询</font>";
        } else {
            msg += "下单量：" + oq.need_num_0 + "<br/>"
                    + "初始数量：" + oq.start_num + "<br/>"
                    + "当前数量：" + oq.now_num + "<br/>";
            msg += orderStatus(oq.order_state, oq.need_num_0, oq.start_num, oq.now_num);
        }


        return msg;

    }

    public String orderStatus(String orderState, String need_num_0, String start_num, String now_num) {
        String msg = "";

        // Only state 2 reads the counts: progress is (now - start) / need * 100, so need 1000,
        // start 200 and now 450 give 25.00%. The counts must parse as numbers or parseDouble
        // throws, and a need of 0 gives an infinite or NaN ratio, since double division does not
        // throw.
        if (orderState.equals("2")) {

            double need = Double.parseDouble(need_num_0);
            double start = Double.parseDouble(start_num);
            double now = Double.parseDouble(now_num);

            now = now - start;

            double ratio = now / need * 100;

            msg = "<font color=#00897B>该订单正在进行中(" + String.format("%.2f", ratio) + "%)..</font>";


        } else if (orderState.equals("3")) {
            msg = "<font color=#43A047>订单已完成,如果刚下的单就显示已完成,请耐心等待到账</font>";
        } else {
            msg = "<font color=#00897B>订单状态未知</font>";
        }

        return msg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling through OkGo's shared instance stops pending requests before their callbacks
        // can reach this fragment's views; it cancels every request made through that instance,
        // not only this fragment's.
        OkGo.getInstance().cancelAll();
    }
}
