/*
 * Fills a list or grid with six fixed top-up choices, each pairing a price in 元 with the same
 * number of 康豆. getCount fixes the size at six and getView picks both texts from the position
 * alone, so no data list backs the adapter and getItem and getItemId carry nothing.
 */
package com.sysavex.doctor.ui.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysavex.doctor.R;

public class TopupAdapter extends BaseAdapter {

    private Context context;

    public TopupAdapter( Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getView: a position with no case keeps whatever text
        // the row layout itself holds.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's own defaults before its texts are set.
        View view = LayoutInflater.from(context).inflate(R.layout.item_top_up, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
        viewHolder.tv_kangdou = (TextView) view.findViewById(R.id.tv_kangdou);
        // Position 3, for instance, shows 30元 and 30康豆; in every case the 康豆 amount equals the
        // price amount.
        switch (position){
            case 0:
                viewHolder.tv_money.setText("3元");
                viewHolder.tv_kangdou.setText("3康豆");
                break;
            case 1:
                viewHolder.tv_money.setText("6元");
                viewHolder.tv_kangdou.setText("6康豆");
                break;
            case 2:
                viewHolder.tv_money.setText("12元");
                viewHolder.tv_kangdou.setText("12康豆");
                break;
            case 3:
                viewHolder.tv_money.setText("30元");
                viewHolder.tv_kangdou.setText("30康豆");
                break;
            case 4:
                viewHolder.tv_money.setText("50元");
                viewHolder.tv_kangdou.setText("50康豆");
                break;
            case 5:
                viewHolder.tv_money.setText("98元");
                viewHolder.tv_kangdou.setText("98康豆");
                break;
        }
        return view;
    }

    private class ViewHolder {
        private TextView tv_money,tv_kangdou;
    }
}
