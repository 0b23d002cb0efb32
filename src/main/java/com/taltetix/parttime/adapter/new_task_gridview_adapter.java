/*
 * Fills a grid with the items of one category; each cell shows a name, an image and, when at least
 * two colours are given, a rounded gradient background. The constructor also installs the grid's
 * item click listener, so creating this adapter sets up both the display and the navigation of the
 * GridView passed in. A tap opens a screen chosen by the item's v and isPhoto fields. For an item
 * with a non-zero v, the listener first derives a level from the global experience thresholds and
 * shows a dialog instead of opening a screen when that level's vip_area is "0".
 */
package com.taltetix.parttime.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.activity.acHSubscribe;
import com.taltetix.parttime.activity.acKwaiPhoto;
import com.taltetix.parttime.activity.acSubscribe;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.view.alertDialog;

import java.util.ArrayList;
import java.util.List;

public class new_task_gridview_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private GridView gridView;
    private List<Entity.sortData2> mList=new ArrayList<>();
    /**
     * Both fields are written only by the click listener; kuaishua starts at "0" and keeps the
     * value from the last tap that matched a level.
     */
    private String user_lv,kuaishua="0";

    public new_task_gridview_adapter(GridView gridView,Context context,List<Entity.sortData2> data){
        this.context=context;
        // The caller's list is held by reference, not copied, so later changes to it appear after
        // a refresh.
        this.mList=data;
        this.gridView=gridView;
        mInflater=LayoutInflater.from(context);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // A non-zero v sends the tap through the level check below; a zero v goes straight
                // to choosing a screen by isPhoto.
                if(mList.get(position).v!=0){

                    // Scans the thresholds from the highest index downwards and stops at the first
                    // one that svip_exp reaches. For example, with thresholds [0,100,500] and
                    // svip_exp 120, b=3 fails against 500 and b=2 matches 100, giving user_lv "1"
                    // and the vip_area of entry 1. If no threshold matches, both fields keep their
                    // earlier values.
                    for(int b=application.userExp.size();b>0;b--){
                        if(application.svip_exp>=application.userExp.get(b-1).intValue()){
                            user_lv=Integer.toString(b-1);
                            kuaishua=application.svipPrivileArrs.get(b-1).vip_area;
                            break;
                        }
                    }

                    // A vip_area of "0" stops the tap here: the dialog is shown and no screen
                    // opens.
                    if(kuaishua.equals("0")){
                        alert("该任务是VIP专属任务");
                        return;
                    }

                    // When isPhoto is 1, the tap opens acKwaiPhoto with is_vip set to 1; any other
                    // value opens acSubscribe with the global kwaiuser and userPort as extras.
                    if(mList.get(position).isPhoto==1){
                        intent.putExtra("title",mList.get(position).name);
                        intent.putExtra("sid", mList.get(position).id);
                        intent.putExtra("is_vip", 1);
                        intent.setClass(context,acKwaiPhoto.class);
                        context.startActivity(intent);
                    }else{
                        intent.putExtra("sid", mList.get(position).id);
                        intent.putExtra("title",mList.get(position).name );
                        intent.putExtra("photoId",application.kwaiuser);
                        intent.putExtra("photoImages", application.userPort);
                        intent.setClass(context, acSubscribe.class);
                        context.startActivity(intent);
                    }

                }else{
                    // The same split as the branch above, but is_vip is 0 and the non-photo case
                    // opens acHSubscribe.
                    if(mList.get(position).isPhoto==1){
                        intent.putExtra("title",mList.get(position).name);
                        intent.putExtra("sid", mList.get(position).id);
                        intent.putExtra("is_vip", 0);
                        intent.setClass(context,acKwaiPhoto.class);
                        context.startActivity(intent);
                    }else{
                        intent.putExtra("sid", mList.get(position).id);
                        intent.putExtra("title", mList.get(position).name);
                        intent.putExtra("photoId",application.kwaiuser);
                        intent.putExtra("photoImages", application.userPort);
                        intent.setClass(context, acHSubscribe.class);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_newtask_gridview_item, null);
            holder = new ViewHolder();
            holder.root=(LinearLayout)view.findViewById(R.id.root);
            holder.name=(TextView)view.findViewById(R.id.name);
            holder.images=(ImageView) view.findViewById(R.id.images);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(mList.get(position).name);
        Glide.with(context).load(mList.get(position).images).placeholder(R.mipmap.ic_images_load).error(R.mipmap.ic_images_error).into(holder.images);

        // Only a list of two or more colours replaces the background; with fewer, the view keeps
        // its current background.
        if(mList.get(position).color.size()>=2){
            setGradient(StringToIntArray(mList.get(position).color),holder.root);
        }

        return view;
    }

    class ViewHolder {
        TextView name;
        ImageView images;
        LinearLayout root;
    }

    /**
     * Shows a dialog with one confirm button, which only dismisses it.
     */
    public void alert(String text){
        new alertDialog(context)
                .setTitle("提示")
                .setText(text)
                .setConfirmText("确定")
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int position, AlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Draws the colours from top-left to bottom-right, uses 8 passed through funClass.dp转px as the
     * corner radius, and sets the result as the view's background.
     */
    private void setGradient(int[] colors,View view){
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors); // 创建drawable
        gd.setCornerRadius(funClass.dp转px(context,8));
        view.setBackground(gd);
    }
    /**
     * Converts each string with Color.parseColor, for example "#FF0000"; a string it cannot parse
     * throws IllegalArgumentException.
     */
    private int[] StringToIntArray(List<String> strings){
        int[] colors=new int[strings.size()];
        for(int j=0;j<strings.size();j++){
            colors[j]=Color.parseColor(strings.get(j));
        }
        return colors;
    }
}
