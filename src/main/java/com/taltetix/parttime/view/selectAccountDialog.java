/*
 * Lists the current account, followed by every entry of application.small, in a bottom sheet and
 * hands the chosen entry back. The layout, window sizing and adapter are set up once in the
 * constructor. show only rebuilds the rows and displays the inner Dialog styled by buttonDialog.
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

import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.select_account_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;

public class selectAccountDialog extends Dialog {

    private Context context;//上下文环境
    private Dialog dialog;

    private select_account_adapter adapter;
    private ListView listview;

    /**
     * The listener gets the Entity.smallData of the tapped row; position 0 is the current account.
     */
    public interface Selectlistener{
        public void block(Entity.smallData data);
    }

    private Selectlistener listener;

    public selectAccountDialog(Context context){
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.buttonDialog);

        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_select_account_dialog, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //dialog的宽高配置
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        listview = (ListView)inflate.findViewById(R.id.listview);
        adapter = new select_account_adapter(context);
        listview.setAdapter(adapter);
    }

    /**
     * Returns this so the call can be chained before show.
     */
    public selectAccountDialog setOnSelectlistener(Selectlistener listener){
        this.listener = listener;
        return this;
    }

    public void show(){
        // Row 0 is built from the application fields with userid 0 and zhu 1, so it always comes
        // before the entries of application.small.
        Entity.smallData data = new Entity.smallData();
        data.kwai_user = application.kwaiuser;
        data.userid = 0;
        data.zhu = 1;
        data.username = application.username;
        data.userport = application.userPort;

        dialog.show();
        // clearData runs before any rows are added, so repeated show calls do not stack duplicate
        // rows.
        adapter.clearData();
        adapter.add(data);
        for (int i = 0;i< application.small.size();i++){
            adapter.add(application.small.get(i));
        }

        // The chosen row's data is sent and the dialog closes only when a listener is set;
        // otherwise taps leave it open.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null){
                    listener.block(adapter.getSmallData(position));
                    dialog.dismiss();
                }
            }
        });
    }

}
