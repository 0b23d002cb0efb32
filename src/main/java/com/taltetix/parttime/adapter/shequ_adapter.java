/*
 * Shows community groups as a list in which each row holds a title and a nested grid of the
 * group's entries. The constructor connects item clicks of the given ListView to the
 * onClickItemCall, so the adapter must be built with the same ListView it serves. On each bind, a
 * fresh shequ_gridview_adapter is created and filled with the group's data only if the row's grid
 * is not already bound to that group object. Grid entry taps are handled here: a user who is not
 * logged in sees a toast, an entry with status 1 opens acSqCommDetails, and any other status shows
 * its error_str in an alert.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetix.parttime.R;
import com.taltetix.parttime.activity.acSqCommDetails;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.view.gridViewForScr;

import java.util.ArrayList;
import java.util.List;

//社区页面
public class shequ_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<Entity.sqOrderSortData> mList;
    /**
     * Held so the constructor can attach the row click listener.
     */
    private ListView listview;

    public shequ_adapter(Context context, ListView listview) {
        this.context = context;
        this.listview = listview;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();

        // This replaces any item click listener already set on the ListView. The item at the
        // clicked index is read at tap time, so items added later are included; with no callback
        // set, the tap does nothing.
        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (call != null) {
                    call.on(mList.get(i));
                }
            }
        });
    }


    /**
     * @param sqsortData 添加单个数据
     */
    public void addData(Entity.sqOrderSortData sqsortData) {
        // Each add redraws immediately.
        mList.add(sqsortData);
        notifyDataSetChanged();
    }

    /**
     * 回调接口
     */
    public interface onClickItemCall {
        void on(Entity.sqOrderSortData data);

    }

    /**
     * Null until setOnClickItemCall is called; row taps are ignored until then.
     */
    private onClickItemCall call;

    /**
     * 回调
     *
     * @param call
     */
    public void setOnClickItemCall(onClickItemCall call) {
        this.call = call;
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
    public long getItemId(int i) {
        // Row ids are simply positions.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // New rows are inflated and their views cached in the holder tag. Recycled rows reuse the
        // holder, including the grid and the group tag it last held.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_shequ_listview_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.root_layout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            holder.null_layout = (LinearLayout) convertView.findViewById(R.id.null_layout);
            holder.gridview = (gridViewForScr) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mList.get(position).name);//标题


        // Runs on every bind so a recycled title keeps scrolling.
        setTextMarquee(holder.title);

        //判断该群是否有数据
        if (mList.get(position).data.size() < 1) {
            // Reached when the group's data list is empty; the placeholder layout replaces the
            // content layout.
            holder.null_layout.setVisibility(View.VISIBLE);
            holder.root_layout.setVisibility(View.GONE);
        } else {
            holder.null_layout.setVisibility(View.GONE);
            holder.root_layout.setVisibility(View.VISIBLE);
        }
        //   下面是gridview部分
        if (holder.gridview.getTag() != mList.get(position)) {
            // Grid items are added only when this row view's grid does not hold this group yet.
            holder.gridview.setTag(mList.get(position));
            // The tag is compared by reference. A row recycled from group A to group B gets a new
            // grid adapter filled with B's entries. Re-binding the same group object keeps the
            // existing adapter, so entries added to that group's data afterwards are not shown.
            final shequ_gridview_adapter sq_adapter = new shequ_gridview_adapter(context, holder.gridview);
            holder.gridview.setAdapter(sq_adapter);

            for (int i = 0; i < mList.get(position).data.size(); i++) {
                // Entries are copied one by one, in list order, into the grid adapter.
                sq_adapter.addData(mList.get(position).data.get(i));
            }

            //点击事件，打开该项的详情页
            sq_adapter.setOnClickItemCall(new shequ_gridview_adapter.onClickItemCall() {
                @Override
                public void on(Entity.sqOrderArrayData data) {
                    // Login is checked first, so a user who is not logged in sees the toast even
                    // for entries with status 1.
                    if (!application.login) {
                        application.MToast(context, "老铁，请先登录账号~");
                    } else if (data.status == 1) {
                        Intent intent = new Intent();
                        intent.setClass(context, acSqCommDetails.class);
                        // The entry id is sent as a string extra under sid, and its name under
                        // title.
                        intent.putExtra("sid", "" + data.id);
                        intent.putExtra("title", data.name);
                        context.startActivity(intent);
                    } else {
                        // Any status other than 1 shows the entry's error_str in an alert instead
                        // of opening details.
                        application.alert(context, data.error_str, false);
                    }

                }
            });


        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
        LinearLayout root_layout, null_layout;
        gridViewForScr gridview;
    }

    /**
     * 设置文字滚动
     *
     * @param view
     */
    private void setTextMarquee(TextView view) {

        // A null view is skipped.
        if (view != null) {
            // Marquee scrolling needs single-line text and a selected view, so all three settings
            // are applied together.
            view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            view.setSingleLine(true);
            view.setSelected(true);
        }
    }

}
