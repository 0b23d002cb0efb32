/*
 * Shows a bottom-anchored, full-width sheet with two fixed choices, each an icon and a label, and
 * reports which row was tapped. The constructor only fills the paired images and title lists. show
 * inflates the layout, sizes and shows the inner Dialog styled by buttonDialog, then fills the
 * adapter, sets the heading and wires the row click. show and dismiss act on that inner Dialog,
 * not on the outer one this class extends.
 */
package com.taltetix.parttime.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.proxy_change_adapter;

import java.util.ArrayList;
import java.util.List;

public class proxyChangeDialog extends Dialog {

    private Context context;//上下文环境
    private Dialog dialog;
    private View inflate;

    /**
     * The handler gets the row position and this wrapper, so it can call dismiss once it has
     * acted.
     */
    public interface ViewClick {
        public void success(int position, proxyChangeDialog dialog);
    }

    private ListView listview;
    private proxy_change_adapter adapter;
    private TextView title_view;

    private List<Integer> images;
    private List<String> title;

    private ViewClick viewClick;

    /**
     * 弹出框点击事件
     *
     * @param viewClick
     * @return
     */
    public proxyChangeDialog setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
        return this;
    }


    /**
     * This is applied only inside show, so setTitle must be called before show; otherwise the
     * heading stays empty.
     */
    private String title_str = "";

    /**
     * 设置标头的值
     *
     * @param title  : 标头的值
     * @return
     */
    public proxyChangeDialog setTitle(String title) {
        this.title_str = title;
        return this;
    }

    /**
     * 提现对话框
     *
     * @param context
     */
    public proxyChangeDialog(Context context) {
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.buttonDialog);

        // The lists are paired by index: images entry i goes with title entry i, so both lists
        // must keep the same length.
        images = new ArrayList<>();
        title = new ArrayList<>();
        images.add(R.mipmap.ic_money_logo);
        images.add(R.mipmap.ic_alipay);
        title.add("兑换软件积分 [推荐]");
        title.add("提取到微信/支付宝");

    }

    /**
     * 显示配置
     */
    public void show() {
        // A fresh view and adapter are built on every call, so showing the sheet again does not
        // duplicate the rows.
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_proxy_change_dialog, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);

        listview = (ListView) inflate.findViewById(R.id.listview);
        title_view = inflate.findViewById(R.id.a);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //dialog的宽高配置
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();

        adapter = new proxy_change_adapter(context);
        listview.setAdapter(adapter);
        title_view.setText(this.title_str);

        for (int i = 0; i < images.size(); i++) {
            adapter.add(images.get(i), title.get(i));
        }

        //列表项点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order added in the constructor, 0 then 1; with no listener
                // set, a tap does nothing.
                if (viewClick != null) {
                    viewClick.success(position, proxyChangeDialog.this);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

}
