/*
 * Bottom-anchored share sheet whose visible window is a separate inner Dialog built with the
 * buttonDialog style, not this Dialog itself. show and dismiss both act on that inner dialog. The
 * constructor fills two parallel lists of five icons and five titles in matching order. show
 * inflates the layout, sizes the window to full width at the bottom, then loads the pairs into a
 * fresh share_adapter for the grid. Tapping a cell passes its position and this object to the
 * ViewClick set through the chainable setViewClick, so the callback can close the sheet.
 */
package com.taltetix.parttime.utils;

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

import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.share_adapter;

import java.util.ArrayList;
import java.util.List;

public class shareDialog extends Dialog {
    private Context context;
    private View inflate;
    private List<Integer> images;
    private List<String> title;
    private Dialog dialog;
    private share_adapter adapter;
    private GridView gridview;
    private ViewClick viewClick;


    public shareDialog(Context context) {
        super(context);
        this.context = context;
        // show and dismiss are overridden to work only on this inner dialog, so the outer Dialog's
        // own window is not used by the code shown.
        dialog = new Dialog(this.context, R.style.buttonDialog);
        images = new ArrayList<>();
        title = new ArrayList<>();
        // Position i here pairs with position i in title, and the grid position handed to
        // ViewClick follows this order: 0 is the first pair and 4 the last.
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

    public shareDialog setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
        return this;
    }

    public void show() {
        //载入界面
        inflate = LayoutInflater.from(context).inflate(
                R.layout.layout_sharedialogs, null);

        dialog.setContentView(inflate);//交dialog加载此界面
        // A dim amount of 0.3 darkens what lies behind the sheet by 30 percent.
        dialog.getWindow().setDimAmount(0.3f);//设置背景透明度
        gridview = (GridView) inflate.findViewById(R.id.gridview);
        //获取当前窗口设置，改变界面大小,位置属性
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);//显示在窗口底部
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;//窗口宽度与父窗口一致
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        dialog.show();
        // Each call to show inflates a new layout and builds a new adapter, so calling it again
        // does not add the five items twice.
        adapter = new share_adapter(context);
        gridview.setAdapter(adapter);
        // The loop is bounded by images.size(), so title must hold at least as many entries as
        // images.
        for (int i = 0; i < images.size(); i++) {
            adapter.add(images.get(i), title.get(i));
        }
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps made before a listener is set are ignored.
                if (viewClick != null) {
                    viewClick.success(i, shareDialog.this);
                }

            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }


    public interface ViewClick {
        void success(int num, shareDialog sharedDialog);
    }
}
