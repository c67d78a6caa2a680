/*
 * Builds one screen from a header, a body and a footer placed into a shared frame layout, and
 * returns it to the caller. Each part is given either as a layout resource id, which is inflated
 * and replaces the passed view, or as a ready view when the id is -1. The frame's three containers
 * receive the parts, and a missing header or footer collapses its container. The second method
 * works the same way but picks the body layout from a screen orientation code.
 */
package com.tencent.android.snscore.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.android.snscore.R;

/**
 * 这个类，是SDK用来封装通用的UI层的类。
 *
 */
public class OpenSnsActivity extends Activity {

    @Override
    protected void onCreate(Bundle dataBundle) {
        super.onCreate(dataBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * 将SDK的View层封装在这个函数内部
     * @param headId 头部布局id，-1表示使用head
     * @param head 头部视图
     * @param bodyId 主体布局id，-1表示使用body
     * @param body 主体视图
     * @param footId 底部布局id，-1表示使用foot
     * @param foot 底部视图
     * @return 组装好的视图
     */
    public View generateQqAppContent(int headId, View head, int bodyId, View body, int footId, View foot) {
        // The selector is set on the body as passed, before any inflation, so a body inflated from
        // bodyId never gets it.
        if (body instanceof ListView) {
            ((ListView) body).setSelector(this.getResources().getDrawable(R.drawable.opt_selectitem));
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Example: headId=-1 and head=null leaves head null, so the header container is hidden
        // further down; any other id inflates a new view and discards the passed head.
        if (headId != -1) {
            head = layoutInflater.inflate(headId, null);
        }
        if (bodyId != -1) {
            body = layoutInflater.inflate(bodyId, null);
        }
        if (footId != -1) {
            foot = layoutInflater.inflate(footId, null);
        }
        // Views are inflated with no parent, so their root layout parameters from XML are not
        // applied; the explicit parameters below set their size instead.
        View contentView = layoutInflater.inflate(R.layout.qq_app_frame_layout, null);
        ViewGroup viewGroupHead = (ViewGroup) contentView.findViewById(R.id.qq_top);
        ViewGroup viewGroupBody = (ViewGroup) contentView.findViewById(R.id.qq_body);
        ViewGroup viewGroupFoot = (ViewGroup) contentView.findViewById(R.id.qq_bottoom);
        // Header and footer span the full width but only take the height they need, while the body
        // fills all remaining space.
        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // GONE removes the empty container from layout entirely, so the body can take its height.
        if (head == null) {
            // 隐藏这个头部
            viewGroupHead.setVisibility(View.GONE);
        } else {
            viewGroupHead.addView(head, lp1);
        }
        if (viewGroupFoot == null || foot == null) {
            // 隐藏这个脚部
            viewGroupFoot.setVisibility(View.GONE);
        } else {
            viewGroupFoot.addView(foot, lp1);
            // The footer container is made visible explicitly, so it shows even if the frame
            // layout starts it hidden.
            viewGroupFoot.setVisibility(View.VISIBLE);
        }
        // The body is always added without a null check, so callers must supply either a body view
        // or a body layout id.
        viewGroupBody.addView(body, lp2);
        return contentView;
    }
    /**
     * 将SDK的View层封装在这个函数内部，主体使用登陆中布局
     * @param headId 头部布局id，-1表示使用head
     * @param head 头部视图
     * @param sceen 屏幕方向，决定主体使用横向或竖向布局
     * @param body 主体视图
     * @param footId 底部布局id，-1表示使用foot
     * @param foot 底部视图
     * @return 组装好的视图
     */
    public View generateQqAppContentV2(int headId, View head, int sceen, View body, int footId, View foot) {
        // Example: sceen=2 picks the horizontal layout, while sceen=1 or any other value picks the
        // vertical one.
        int hasSceen=0;// 主体布局id：方向为0或2时使用横向布局，否则使用竖向布局
        if(sceen==0||sceen==2){
            hasSceen=R.layout.logining_layout_horizontal;
        }else{
            hasSceen=R.layout.logining_layout_vertical;
        }
        if (body instanceof ListView) {
            ((ListView) body).setSelector(this.getResources().getDrawable(R.drawable.opt_selectitem));
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        if (headId != -1) {
            head = layoutInflater.inflate(headId, null);
        }
        // When this test passes, the body view passed in is replaced by the inflated orientation
        // layout, so the selector set above applies only to the discarded view.
        if (hasSceen != -1) {
            body = layoutInflater.inflate(hasSceen, null);
        }
        if (footId != -1) {
            foot = layoutInflater.inflate(footId, null);
        }
        View contentView = layoutInflater.inflate(R.layout.qq_app_frame_layout, null);
        ViewGroup viewGroupHead = (ViewGroup) contentView.findViewById(R.id.qq_top);
        ViewGroup viewGroupBody = (ViewGroup) contentView.findViewById(R.id.qq_body);
        ViewGroup viewGroupFoot = (ViewGroup) contentView.findViewById(R.id.qq_bottoom);
        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        if (head == null) {
            // 隐藏这个头部
            viewGroupHead.setVisibility(View.GONE);
        } else {
            viewGroupHead.addView(head, lp1);
        }
        if (viewGroupFoot == null || foot == null) {
            // 隐藏这个脚部
            viewGroupFoot.setVisibility(View.GONE);
        } else {
            viewGroupFoot.addView(foot, lp1);
            viewGroupFoot.setVisibility(View.VISIBLE);
        }
        // Apart from how the body is chosen, assembly matches the first method step for step.
        viewGroupBody.addView(body, lp2);
        return contentView;
    }
}
