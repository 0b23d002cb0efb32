/*
 * Shows a bottom-anchored, full-width grid of five fixed share targets under a fixed explanatory
 * text, and reports the tapped cell. The constructor fills paired icon and label lists. show
 * inflates the layout, sizes and shows the inner Dialog styled by buttonDialog, then fills the
 * share_adapter and sets the click handler. dismiss closes that inner Dialog, not the outer one
 * this class extends.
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
import android.widget.GridView;
import android.widget.TextView;

import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.share_adapter;

import java.util.ArrayList;
import java.util.List;

public class proxyShareDialog extends Dialog {

    private Context context;//上下文环境
    private Dialog dialog;
    private View inflate;

    /**
     * The handler receives the grid position and this wrapper, so it can act and then call dismiss
     * itself.
     */
    public interface ViewClick {
        public void success(int position, proxyShareDialog dialog);
    }

    private GridView gridview;
    private share_adapter adapter;
    private TextView top_textview;

    private List<Integer> images;
    private List<String> title;

    private ViewClick viewClick;

    /**
     * 弹出框点击事件
     *
     * @param viewClick
     * @return
     */
    public proxyShareDialog setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
        return this;
    }

    /**
     * 自定义弹出框
     *
     * @param context
     */
    public proxyShareDialog(Context context) {
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.buttonDialog);

        // images and title are matched by index, and the order added here fixes the positions the
        // callback sees: 0 for the first pair through 4 for the last.
        images = new ArrayList<>();
        title = new ArrayList<>();
        images.add(R.mipmap.ic_share_wx);
        images.add(R.mipmap.ic_share_timeline);
        images.add(R.mipmap.ic_share_qq);
        images.add(R.mipmap.ic_share_qzone);
        images.add(R.mipmap.ic_share_url);

        title.add("微信好友");
        title.add("朋友圈");
        title.add("QQ群聊");
        title.add("QQ空间");
        title.add("复制链接");

    }

    /**
     * 显示配置
     */
    public void show() {
        // Each show inflates a fresh view and adapter, so the five cells are never duplicated
        // across calls.
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_proxy_share_dialog, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);

        gridview = (GridView) inflate.findViewById(R.id.gridview);
        top_textview = (TextView) inflate.findViewById(R.id.top_textview);

        // Gravity BOTTOM, MATCH_PARENT width and WRAP_CONTENT height make the window a sheet along
        // the lower edge of the screen, only as tall as its content.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //dialog的宽高配置
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();

        adapter = new share_adapter(context);
        gridview.setAdapter(adapter);

        for(int i = 0;i<images.size();i++){
            adapter.add(images.get(i),title.get(i));
        }

        top_textview.setText("将你的专属推广链接发送给好友，对方注册后即可成为你的下级。只要你的好友在软件中赞助充值，你都会获得佣金");

        //列表项点击事件
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap is ignored and the dialog stays open.
                if (viewClick != null) {
                    viewClick.success(position, proxyShareDialog.this);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

}
