/*
 * Shows the channels returned by sign-in in a RecyclerView and hands the tapped channel's JSON on
 * to the auth screen. Rows are built in code rather than inflated. onBindViewHolder fills each row
 * from the channel object at its position. It also sets a click listener that passes that object,
 * the email and the email to show to DronaLoginActivity.openAuthScreen.
 */
package dhq__.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.ViewBinder;
import dhq__.images.ImageLoader;

/**
 * The channels a sign-in returned, one row each (logo and name). Tapping a row goes on with the
 * sign-in in that channel: the channel's entry is the auth answer DronaLoginActivity.openAuthScreen
 * takes.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelHolder> {

    private final Context context;
    private final JSONArray channels;
    private final String email;
    private final String emailToShow;
    private final ImageLoader imageLoader;

    public ChannelListAdapter(Context context, JSONArray channels, String email, String emailToShow) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 and no row is ever bound.
        this.channels = channels != null ? channels : new JSONArray();
        this.email = email;
        this.emailToShow = emailToShow;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // size is the side of the square logo; pad is both the row's padding on every side and the
        // name's left and right padding.
        int size = Utils.scaleForDensity(context, 48);
        int pad = Utils.scaleForDensity(context, 12);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageThumbLayout logo = new ImageThumbLayout(context);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(logo, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setPadding(pad, 0, pad, 0);
        name.setTextSize(18);
        // Width 0 with weight 1 lets the name take all the width the logo and padding leave.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new ChannelHolder(row, logo, name);
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        final JSONObject channel = channels.optJSONObject(position);
        String appName = channel.optString("app_name");
        // The app name is preferred; an empty or absent app_name falls back to channel_name.
        holder.name.setText(appName.isEmpty() ? channel.optString("channel_name") : appName);
        JSONObject logo = channel.optJSONObject("app_logo");
        // The xhdpi logo is used, and xxhdpi only when the xhdpi key is absent; with no app_logo
        // object the URL is empty and no image load starts.
        String logoUrl = logo != null ? logo.optString("xhdpi", logo.optString("xxhdpi")) : "";
        if (!logoUrl.isEmpty()) {
            imageLoader.loadImage(holder.logo, Utils.getFileNameWithoutExtension(logoUrl), logoUrl, 0, 0, 0, 292, true, 0, true);
        }
        // A new listener is set on every bind, so a recycled row opens the channel now at its
        // position, captured here as the final channel.
        ViewBinder.setOnClickListener(holder.itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DronaLoginActivity.openAuthScreen(channel, context, email, emailToShow);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.length();
    }

    static final class ChannelHolder extends RecyclerView.ViewHolder {
        final ImageThumbLayout logo;
        final TextView name;

        ChannelHolder(View row, ImageThumbLayout logo, TextView name) {
            super(row);
            this.logo = logo;
            this.name = name;
        }
    }
}
