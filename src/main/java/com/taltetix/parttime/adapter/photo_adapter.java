/*
 * Backs a list of the user's uploaded image posts. Each row shows the image, a category badge, the
 * title, HTML-rendered content and the time, plus up to five action buttons. Which buttons appear
 * depends on the item's top, status, linked, share and spid values. Rows are recycled through a
 * ViewHolder that also owns the row's refresh countdown, and the countdown ticks the item's
 * re_time inside the list so the remaining wait survives rebinding. Button taps are not handled
 * here: each one forwards the item's fields and an action code from 1 to 5 to the registered
 * buttonCallback.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

//上传的图片展示
public class photo_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<Entity.myPhotolist> mList;

    public photo_adapter(Context context) {
        this.context = context;
        if (mList == null) {
            mList = new ArrayList<Entity.myPhotolist>();
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 定义一个接口，在Adapter中通过接口回调使Adapter中的数据更新能反应在UI上。
     */
    public interface buttonCallback {
        /**
         * Receives the tapped position, the item's id, a_num, b_num and spid, and an action code
         * equal to the button number (1 to 5). It also receives a copy of the shown image for
         * codes 4 and 5, or null for the others, and the item's photo_image.
         */
        void Clicklists(int position, int id, int a_num, int b_num, int spid, int actionCode, Bitmap bitmap, String photo_image);
    }

    /**
     * Null until setButtonClicklist is called; while it is null, every button tap is ignored.
     */
    private buttonCallback mCallback;

    /**
     * 定义按键接口回调
     *
     * @param call
     */
    public void setButtonClicklist(buttonCallback call) {
        mCallback = call;
    }

    /**
     * @param entity_item 添加一个图片
     */
    public void add(Entity.myPhotolist entity_item) {
        // Does not call notifyDataSetChanged, so after a batch of adds the caller must notify
        // before the new rows appear.
        mList.add(entity_item);
    }

    /**
     * 清除所有数据
     */
    public void clearData() {
        // Like add, this does not redraw; the owner must notify afterwards.
        mList.clear();
    }

    /**
     * @param position 设置倒计时
     * @param re_time
     */
    public void setRe_time(int position, int re_time) {

        // Throws IndexOutOfBoundsException for a position outside the list. After the redraw,
        // getView starts a new countdown from this value; 0 or 1 shows the refresh button enabled
        // at once.
        mList.get(position).re_time = re_time;
        notifyDataSetChanged();
    }

    /**
     * @param position 设置置顶
     * @param top
     */
    public void setTop(int position, int top) {
        // A top of 1 shows the top label and hides the top button; any other value does the
        // reverse, unless status is 1.
        mList.get(position).top = top;
        notifyDataSetChanged();
    }

    /**
     * 设置分享状态
     *
     * @param position
     * @param share
     */
    public void setShareStatus(int position, int share) {
        // Only a share of 0 combined with status 1 shows the share button.
        mList.get(position).share = share;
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
        // The position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means a fresh row is inflated and its child views are cached in a
        // holder stored as the tag. A recycled row reuses that holder, which still shows the
        // previous item's values and may still run its timer.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.layout_user_photo_item, null);
            holder.button_layout = (LinearLayout) convertView.findViewById(R.id.button_layout);
            holder.images = (ImageView) convertView.findViewById(R.id.images);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.top = (TextView) convertView.findViewById(R.id.top);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.error_textview = (TextView) convertView.findViewById(R.id.error_textview);
            holder.button1 = (Button) convertView.findViewById(R.id.button1);
            holder.button2 = (Button) convertView.findViewById(R.id.button2);
            holder.button3 = (Button) convertView.findViewById(R.id.button3);
            holder.button4 = (Button) convertView.findViewById(R.id.button4);
            holder.button5 = (Button) convertView.findViewById(R.id.button5);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        //使用Glide进行图片下载
        //加载图片
        Glide.with(context)
                .load(mList.get(position).photo_image)
                .error(R.mipmap.ic_images_error)
                .placeholder(R.mipmap.ic_images_load)
                .into(holder.images);

        //加载二级角标
        Glide.with(context)
                .load(getSortImages(mList.get(position).fenlei))
                .error(R.mipmap.ic_images_error)
                .placeholder(R.mipmap.ic_images_load)
                .into(holder.logo);

        //标题

        holder.title.setText(mList.get(position).name);

        //设置内容
        holder.content.setText(funClass.toHtml(context, mList.get(position).content));

        //设置时间
        holder.time.setText(mList.get(position).time);

        //设置置顶显示状态
        if (mList.get(position).top == 1) {

            // A pinned item shows the top label in place of the top button.
            holder.top.setVisibility(View.VISIBLE);
            holder.button2.setVisibility(View.GONE);
        } else {
            holder.top.setVisibility(View.GONE);
            holder.button2.setVisibility(View.VISIBLE);
        }


        //设置刷新按钮的显示状态
        if (mList.get(position).status == 0) {
            // Only status 0 shows the refresh button.
            holder.button1.setVisibility(View.VISIBLE);
        } else {
            holder.button1.setVisibility(View.GONE);
        }

        //设置置顶按钮的显示状态
        if (mList.get(position).status == 1) {
            // This runs after the top check, so status 1 hides the top button even for an unpinned
            // item.
            holder.button2.setVisibility(View.GONE);
        }

        //设置button3的显示状态
        if (mList.get(position).status == 0 && mList.get(position).linked != 0) {
            // button3 needs both status 0 and a non-zero linked.
            holder.button3.setVisibility(View.VISIBLE);
        } else {
            holder.button3.setVisibility(View.GONE);
        }

        //设置分享按钮的显示状态
        if (mList.get(position).share != 0 || mList.get(position).status != 1) {
            // Example: share 0 with status 1 shows the share button; share 1, or any status other
            // than 1, hides it.
            holder.button4.setVisibility(View.GONE);
        } else {
            holder.button4.setVisibility(View.VISIBLE);
        }

        //设置错误信息提示框的显示，和关闭内容
        if (mList.get(position).status == 2) {
            // Status 2 replaces the whole button row with the item's error_text, so none of the
            // five buttons can be tapped for that item.
            holder.error_textview.setVisibility(View.VISIBLE);
            holder.error_textview.setText(mList.get(position).error_text);
            holder.button_layout.setVisibility(View.GONE);
        } else {
            holder.error_textview.setVisibility(View.GONE);
            holder.button_layout.setVisibility(View.VISIBLE);
        }

        //设置button5的显示状态
        if (mList.get(position).spid == 13) {
            // button5 appears only when spid equals 13.
            holder.button5.setVisibility(View.VISIBLE);
        } else {
            holder.button5.setVisibility(View.GONE);
        }


        //设置倒计时
        if (holder.mTimer != null) {
            // A recycled row may still carry the timer of the item it showed before. Cancelling it
            // stops that timer from writing its countdown onto the item now bound here.
            holder.mTimer.cancel();
        }

        // Only a wait above one second gets a timer. Otherwise the button is reset to its enabled
        // label, because a recycled row may have left it disabled.
        if (mList.get(position).re_time > 1) {
            final ViewHolder finalViewHolder = holder;
            // The timer runs re_time seconds with one tick per second; for example, re_time 90
            // gives a 90000 ms timer.
            holder.mTimer = new CountDownTimer(mList.get(position).re_time * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    // Decrementing the stored item, not a local copy, keeps the remaining wait if
                    // the row scrolls away and is bound again.
                    mList.get(position).re_time--;
                    finalViewHolder.button1.setEnabled(false);
                    finalViewHolder.button1.setText(getTiming(mList.get(position).re_time) + " 后可刷新");
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the button returns to its enabled refresh label.
                    finalViewHolder.button1.setEnabled(true);
                    finalViewHolder.button1.setText("刷新");
                }
            };
            holder.mTimer.start();
        } else {
            holder.button1.setEnabled(true);
            holder.button1.setText("刷新");
        }


        //刷新按钮监听
        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are replaced on every bind, so the captured position always matches
                // the item this row shows. Item fields are read at tap time, so changes made
                // through the setters are included.
                if (mCallback != null) {
                    mCallback.Clicklists(position, mList.get(position).id, mList.get(position).a_num, mList.get(position).b_num, mList.get(position).spid, 1, null, mList.get(position).photo_image);
                }
            }
        });

        //置顶按钮监听
        holder.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.Clicklists(position, mList.get(position).id, mList.get(position).a_num, mList.get(position).b_num, mList.get(position).spid, 2, null, mList.get(position).photo_image);
                }
            }
        });

        holder.button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.Clicklists(position, mList.get(position).id, mList.get(position).a_num, mList.get(position).b_num, mList.get(position).spid, 3, null, mList.get(position).photo_image);
                }
            }
        });


        //分享按钮，附带当前图片
        final ViewHolder finalViewHolder1 = holder;
        holder.button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    // Share passes a bitmap copied from the row's ImageView, which is whatever
                    // Glide has drawn there at tap time, including the placeholder or error image.
                    mCallback.Clicklists(position, mList.get(position).id, mList.get(position).a_num, mList.get(position).b_num, mList.get(position).spid, 4, getImageViewBitmap(finalViewHolder1), mList.get(position).photo_image);
                }
            }
        });

        holder.button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    // button5 sends action code 5 with the same image copy as the share button.
                    mCallback.Clicklists(position, mList.get(position).id, mList.get(position).a_num, mList.get(position).b_num, mList.get(position).spid, 5, getImageViewBitmap(finalViewHolder1), mList.get(position).photo_image);
                }
            }
        });

        return convertView;
    }


    //==========================================通过ID获取到对应的头像=========================
    private String getSortImages(int id) {

        // Stays an empty string when no category in application.sortData has this id.
        String imags = "";

        // Linear search; the first category with a matching id wins.
        for (int i = 0; i < application.sortData.size(); i++) {

            if (application.sortData.get(i).id == id) {

                imags = application.sortData.get(i).images;
                break;

            }

        }
        return imags;
    }

    //获取ImageView中的图片
    private Bitmap getImageViewBitmap(ViewHolder holder) {
        // The drawing cache must be on for getDrawingCache to return the view's rendering.
        holder.images.setDrawingCacheEnabled(true);// 开启绘图缓存
        Bitmap bitmap = Bitmap.createBitmap(holder.images.getDrawingCache());// 从绘图缓存复制出一张位图
        holder.images.setDrawingCacheEnabled(false);// 取出位图后关闭绘图缓存
        return bitmap;
    }


    //设置倒计时显示样式
    private String getTiming(int timing) {

        // The pattern prints whole numbers without a fraction, so 5.0 is formatted as 5.
        DecimalFormat format = new DecimalFormat("###################.###########");
        // Integer division and modulo give whole minutes and seconds; for example, 125 gives 2
        // minutes and 5 seconds.
        double minutes_i = Math.floor((timing / 60) % 60);
        double seconds_i = Math.floor(timing % 60);
        String minutes = format.format(minutes_i);
        String second = format.format(seconds_i);
        // Values below 10 get a leading zero so both parts have two digits.
        if (minutes_i < 10) {
            minutes = "0" + format.format(minutes_i);
        }
        if (seconds_i < 10) {
            second = "0" + format.format(seconds_i);
        }

        // Example: 125 returns "02:05".
        return minutes + ":" + second;
    }


    /**
     * Per-row cache of child views, created once for each inflated row and stored as its tag.
     */
    private class ViewHolder {
        ImageView images;
        ImageView logo;
        TextView title;
        TextView content;
        TextView top;
        TextView time;
        TextView error_textview;
        Button button1, button2, button3, button4,button5;
        LinearLayout button_layout;
        /**
         * The countdown started for this row, kept so the next bind can cancel it.
         */
        CountDownTimer mTimer;
    }

}
