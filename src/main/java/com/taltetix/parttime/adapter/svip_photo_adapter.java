/*
 * Shows svip photo entries, each with a picture, a category logo, name, time, optional content and
 * two buttons. add builds rows from separate fields and clearData removes them; neither refreshes
 * the view, while setTuiText updates one row and notifies. getView decides what the content text
 * and the second button show from sq_tui and sq_order. Both buttons report clicks to one
 * buttonCallback with the row position, id and a leixing of 1 or 2. The logo path comes from a
 * lookup of fenlei in the shared application.sortData list.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;

import java.util.ArrayList;
import java.util.List;

/**
 * svip图片列表的适配器
 */
public class svip_photo_adapter extends BaseAdapter {
    private List<Entity.svipPhotolist> mList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Optional; while it is null, button clicks do nothing.
     */
    private buttonCallback mCallback;

    private class ViewHolder {
        ImageView images;
        ImageView logo;
        TextView title;
        TextView content;
        TextView time;
        Button button1;
        Button button2;
    }

    public svip_photo_adapter(Context context) {
        this.context = context;
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 设置按钮的回调
     *
     * @param mCallback 按钮
     */
    public void setButtonClicklist(buttonCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * 接口回调
     */
    public interface buttonCallback {
        /**
         * leixing is 1 for button1 and 2 for button2; id is the row's id field.
         */
        void Clicklists(int position, String id, int leixing);
    }

    /**
     * 添加数据
     *
     * @param id           id
     * @param name         name
     * @param content      提示
     * @param photo_image  图片
     * @param time         时间
     * @param sq_order     order
     * @param sq_tui       tui
     * @param tui_text     文字
     * @param fenlei       分类
     */
    public void add(String id, String name, String content, String photo_image,
                    String time, String sq_order, int sq_tui, String tui_text, int fenlei) {

        // Builds a new entity on each call and appends it, keeping duplicates. The view is not
        // notified, so the row appears only after notifyDataSetChanged runs.
        Entity.svipPhotolist beans = new Entity.svipPhotolist();

        beans.id = id;
        beans.fenlei = fenlei;
        beans.name = name;
        beans.photo_image = photo_image;
        beans.time = time;
        beans.content = content;
        beans.sq_order = sq_order;
        beans.sq_tui = sq_tui;
        beans.tui_text = tui_text;

        mList.add(beans);
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // Empties the rows without notifying the view.
        mList.clear();
    }

    /**
     * 获取id
     *
     * @param position 位置
     * @return id
     */
    public String getOrder(int position) {
        return mList.get(position).id;
    }

    /**
     * 设置退单状态和文字
     * @param position 位置
     * @param sq_tui   退单状态
     * @param tui_text 退单文字
     */
    public void setTuiText(int position, int sq_tui, String tui_text) {
        // Updates the row in place and notifies, so the next bind of that row takes the sq_tui
        // branch in getView.
        mList.get(position).sq_tui = sq_tui;
        mList.get(position).tui_text = tui_text;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_user_svip_photo_item, null);
            viewHolder.images = (ImageView) convertView.findViewById(R.id.images);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.button1 = (Button) convertView.findViewById(R.id.button1);
            viewHolder.button2 = (Button) convertView.findViewById(R.id.button2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Shows ic_images_load while loading and ic_images_error on failure. The request is issued
        // on every bind so a recycled image view gets the current row's picture.
        Glide.with(context).load(mList.get(position).photo_image)
                .placeholder(R.mipmap.ic_images_load)
                .error(R.mipmap.ic_images_error).into(viewHolder.images);

        //加载分类图片
        Glide.with(context).load(getSortImages(mList.get(position).fenlei))
                .placeholder(R.mipmap.ic_images_load)
                .error(R.mipmap.ic_images_error).into(viewHolder.logo);


        viewHolder.title.setText(mList.get(position).name);
        viewHolder.time.setText(mList.get(position).time);

        // content must not be null; an empty string hides the text view.
        if (mList.get(position).content.length() >= 1) {
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(funClass.toHtml(context, mList.get(position).content));
        } else {
            viewHolder.content.setVisibility(View.GONE);
        }

        //是否显示退单按钮
        if (mList.get(position).sq_tui == 1) {
            viewHolder.button2.setVisibility(View.GONE);
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(funClass.toHtml(context, "<font color=#f44336>已退单," + mList.get(position).tui_text + "</font>"));
        } else {
            if (mList.get(position).sq_order.length() >= 1) {
                viewHolder.button2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.button2.setVisibility(View.GONE);
            }
        }

        // Listeners are replaced on every bind with position captured at that moment, so a
        // recycled button reports the row it currently shows.
        viewHolder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.Clicklists(position, mList.get(position).id, 1);
                }
            }
        });

        viewHolder.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.Clicklists(position, mList.get(position).id, 2);
                }
            }
        });

        return convertView;
    }

    /**
     * 获取分类的图片
     *
     * @param id id
     * @return 地址
     */
    private String getSortImages(int id) {
        String ImagesPath = "";
        // Linear scan that stops at the first entry whose id matches. With no match, or an empty
        // sortData, the initial empty path is returned.
        for (int i = 0; i < application.sortData.size(); i++) {
            if (application.sortData.get(i).id == id) {
                ImagesPath = application.sortData.get(i).images;
                break;
            }
        }
        return ImagesPath;
    }
}
