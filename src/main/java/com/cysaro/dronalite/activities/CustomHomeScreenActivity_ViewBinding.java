/*
 * Connects the seven view fields of CustomHomeScreenActivity to their layout views and clears them
 * again. The constructor looks up each id in the given root view and fails at once if a view is
 * missing or of the wrong type. unbind nulls the same fields and can run only once.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.wipro.R;

import butterknife.internal.Utils;

public class CustomHomeScreenActivity_ViewBinding implements Unbinder {
    private CustomHomeScreenActivity target;

    public CustomHomeScreenActivity_ViewBinding(CustomHomeScreenActivity target, View view) {
        this.target = target;
        // findRequiredViewAsType throws for a missing or mistyped view, and the quoted field name
        // goes into that error message.
        target.imgDecoration1 = Utils.findRequiredViewAsType(view, R.id.img_decoration_1, "field 'imgDecoration1'", ImageView.class);
        target.imgChannelIcon = Utils.findRequiredViewAsType(view, R.id.img_channel_icon, "field 'imgChannelIcon'", ImageThumbLayout.class);
        target.txtChannelName = Utils.findRequiredViewAsType(view, R.id.txt_channel_name, "field 'txtChannelName'", TextView.class);
        target.pbConfiguring = Utils.findRequiredViewAsType(view, R.id.pb_configuring, "field 'pbConfiguring'", ProgressBar.class);
        target.tvConfiguring = Utils.findRequiredViewAsType(view, R.id.tv_configuring, "field 'tvConfiguring'", TextView.class);
        target.tvBottomMsg = Utils.findRequiredViewAsType(view, R.id.txt_bottom_msg, "field 'tvBottomMsg'", TextView.class);
        target.statusBarGradientView = Utils.findRequiredViewAsType(view, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        CustomHomeScreenActivity target = this.target;
        // The target is cleared on the first call, so a second unbind throws instead of silently
        // doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Each field bound in the constructor is set back to null here, so the activity holds no
        // view after unbinding.
        target.imgDecoration1 = null;
        target.imgChannelIcon = null;
        target.txtChannelName = null;
        target.pbConfiguring = null;
        target.tvConfiguring = null;
        target.tvBottomMsg = null;
        target.statusBarGradientView = null;
    }
}
