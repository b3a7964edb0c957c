/*
 * Binds a list of coupon beans to list rows and reuses row views through a ViewHolder kept in each
 * view's tag. On every call each row's texts, icon visibility, icon image and background are set
 * again from the bean's amount, threshold, validity, game id, availability, member flag and
 * selection flag. All layouts, view ids and drawables are looked up by name at runtime through
 * MResource.
 */
package com.u2.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表适配器
 */
public class DeductionAdapter extends BaseAdapter {

    // 适配器相关变量
    private final Context context;
    /**
     * The constructor replaces this empty list with the caller's own list reference, so later
     * changes to that list show up once the view is refreshed.
     */
    public List<DeductionInfoResult.DataBean> mdatas = new ArrayList<>();

    public DeductionAdapter(Context context, List<DeductionInfoResult.DataBean> datas) {
        mdatas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the position itself rather than the coupon bean; coupon data is read from
        // mdatas.
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a new row inflates the layout and resolves its eight child views; a recycled row
        // reuses the holder saved in its tag, which is why every field below is set on every call,
        // or stale values from another coupon would remain.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(MResource.getIdByName(context, "layout", "u2_deduction_layout"), null);
            
            // 初始化视图持有者
            viewHolder = new ViewHolder();
            viewHolder.deduction_name = convertView.findViewById(MResource.getIdByName(context, "id", "deduction_name"));
            viewHolder.select_image = convertView.findViewById(MResource.getIdByName(context, "id", "select_image"));
            viewHolder.text_tag = convertView.findViewById(MResource.getIdByName(context, "id", "text_tag"));
            viewHolder.amount = convertView.findViewById(MResource.getIdByName(context, "id", "deduction_money"));
            viewHolder.condition = convertView.findViewById(MResource.getIdByName(context, "id", "deduction_conditions"));
            viewHolder.data = convertView.findViewById(MResource.getIdByName(context, "id", "deduction_time"));
            viewHolder.relative = convertView.findViewById(MResource.getIdByName(context, "id", "relative"));
            viewHolder.type = convertView.findViewById(MResource.getIdByName(context, "id", "type"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // 设置优惠券数据
        viewHolder.amount.setText(mdatas.get(index).getCoupon_money() + "");
        // Shows the minimum payment: a pay_money of 100 gives 满100元可用, meaning usable on payments
        // of at least 100 yuan.
        viewHolder.condition.setText("满" + mdatas.get(index).getPay_money() + "元可用");
        viewHolder.data.setText("有效期：" + mdatas.get(index).getAv_time());
        viewHolder.deduction_name.setText(mdatas.get(index).getCoupon_name());
        
        // 设置优惠券类型
        if (mdatas.get(index).getGid() == 0) {
            viewHolder.text_tag.setText("所有游戏可用");
            viewHolder.type.setText("通用券");
        } else {
            viewHolder.text_tag.setText(mdatas.get(index).getGamename() + "专用");
            viewHolder.type.setText("非通用");
        }
        
        // 设置优惠券可用状态
        if ("1".equals(mdatas.get(index).getAv())) {
            viewHolder.select_image.setVisibility(View.VISIBLE);
            if (mdatas.get(index).getVip_coupon() == 0) {
                viewHolder.relative.setBackgroundResource(MResource.getIdByName(context, "drawable", "coupon_exclusive_bg_4"));
            } else {
                viewHolder.type.setText("会员");
                viewHolder.relative.setBackgroundResource(MResource.getIdByName(context, "drawable", "coupon_exclusive_bg_5"));
            }
        } else {
            viewHolder.select_image.setVisibility(View.GONE);
            viewHolder.relative.setBackgroundResource(MResource.getIdByName(context, "drawable", "coupon_exclusive_bg_3"));
        }
        
        // 设置优惠券选择状态
        if ("0".equals(mdatas.get(index).getSelect())) {
            viewHolder.select_image.setImageResource(MResource.getIdByName(context, "drawable", "recharge_unchecked"));
        } else {
            viewHolder.select_image.setImageResource(MResource.getIdByName(context, "drawable", "recharge_selection2"));
        }
        return convertView;
    }

    /**
     * 视图持有者类，用于优化列表项的渲染
     */
    class ViewHolder {
        private TextView deduction_name;
        private ImageView select_image;
        private TextView text_tag;
        private TextView amount, condition, data;
        private RelativeLayout relative;
        private TextView type;
    }
}
