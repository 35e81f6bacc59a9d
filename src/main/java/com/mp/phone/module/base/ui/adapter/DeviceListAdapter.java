/*
 * Feeds an ExpandableListView with two fixed groups: paired devices in group 0 and other devices
 * in group 1. Each child is a map read by the key "name" and, for paired devices, also by
 * "connected". Both lists are the caller's own objects, held by reference. Every group and child
 * view is inflated anew on each call. Paired rows get a status label and a settings icon; tapping
 * the icon reuses one shared dialog to confirm removing the bond with that device by name.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.ui.view.PasswordDialog;

import java.util.ArrayList;
import java.util.Map;

public class DeviceListAdapter extends BaseExpandableListAdapter {
    private Context context;

    private ArrayList<Map<String, String>> pairedDevices = new ArrayList<>();
    private ArrayList<Map<String, String>> otherDevices = new ArrayList<>();
    /**
     * The group index is also the index into this array, so getGroupCount is always 2, and
     * getChildrenCount, getChild and getChildView branch on 0 and 1.
     */
    private  final  String[] groupTitles = new String[]{"已配对设备", "其他设备"};//父分组
    /**
     * Created once in the constructor and reconfigured on every tap, so its title, message and
     * buttons are overwritten by whichever row was clicked last.
     */
    private PasswordDialog dialogBuilder;//每个条目上的弹出的框

    public DeviceListAdapter(Context context, ArrayList<Map<String, String>> pairedDevices, ArrayList<Map<String, String>> otherDevices) {
        this.context = context;
        this.pairedDevices = pairedDevices;
        this.otherDevices =otherDevices;
        dialogBuilder = new PasswordDialog(context).create();
    }


    //返回分组数
    @Override
    public int getGroupCount() {
        return groupTitles.length;
    }

    /**
     * 返回当前指定分组中孩子的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition ==0){
            return pairedDevices.size();
        }else if (groupPosition ==1){
            return otherDevices.size();
        }
        // Only groups 0 and 1 exist, so this 0, and the null in getChild, are reached only for an
        // out-of-range group.
        return 0;
    }

    //获取分组数据
    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }

    /**
     * 获取指定分组中的指定子选项数据
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if (groupPosition ==0){
            return pairedDevices.get(childPosition);
        }else if (groupPosition ==1){
            return otherDevices.get(childPosition);
        }
        return null;
    }


    /**
     * 获取指定分组的Long ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 获取在给定的分组中给定的孩子的Long ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so ids are not unique across groups, and
        // hasStableIds reports false.
        return childPosition;
    }

    /**
     * 分组和子选项是否持有稳定的ID,就是说底层数据的改变会不会影响到它们
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 获取显示指定分组的视图
     * @param parent 父类的viewgroup
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused, and the parent is null, so the root layout params from the
        // XML are not applied.
        View view =  LayoutInflater.from(context).inflate(R.layout.module_expand_box_group, null);
        TextView tv_box_group = (TextView) view.findViewById(R.id.tv_box_group);
        tv_box_group.setText(groupTitles[groupPosition]);
        return view;
    }

    /**
     * 获取一个视图用来显示给定分组中的给定子元素数据
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.wifilist_item,null);
        TextView wifiName = (TextView) view.findViewById(R.id.wifiName);
        final ImageView level = (ImageView) view.findViewById(R.id.level);
        final ImageView iv_wifiConfig = (ImageView) view.findViewById(R.id.iv_wifiConfig);
        iv_wifiConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only paired rows react; in group 1 the listener is attached but does nothing.
                if (groupPosition == 0 ){//已配对设备
                    dialogBuilder
                            .setTitleStyle("忽略设备", Color.BLACK, context.getResources()
                                    .getDimension(R.dimen.text_7_size))
                            .setMessage("忽略此设备,下次连接时需要重新配对")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // After confirmation the icon is swapped for a loading GIF,
                                    // then removal of the bond is requested for the device named
                                    // at childPosition; that name is read from pairedDevices at
                                    // click time, not at bind time.
                                    Glide.with(AppLibApplication.getAppContext()).load(R.drawable.loading_gif).asGif().into(iv_wifiConfig);
                                    SendRequestToPen.removeBondDevice(pairedDevices.get(childPosition).get("name"));//忽略已配对设备
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
            }
        });
        TextView save = (TextView) view.findViewById(R.id.save);
        // The signal-level icon from the shared layout is always hidden for device rows.
        level.setVisibility(View.GONE);
        if (groupPosition ==0){
            save.setVisibility(View.VISIBLE);
            wifiName.setText(pairedDevices.get(childPosition).get("name"));
            // A "connected" value of exactly "1" shows the connected label; any other value,
            // including a missing key, shows the paired label.
            save.setText("1".equals(pairedDevices.get(childPosition).get("connected"))?"已连接":"已配对");
            iv_wifiConfig.setVisibility(View.VISIBLE);
        }else if (groupPosition ==1 ){
            save.setVisibility(View.GONE);
            wifiName.setText(otherDevices.get(childPosition).get("name"));
        }
        return view;
    }

    /**
     * 是否选中指定分组中的指定子选项.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
