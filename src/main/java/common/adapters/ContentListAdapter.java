/*
 * Holds the caller's list itself rather than a copy, so each add, remove or flag change made here
 * also changes that list, and each is followed by notifyDataSetChanged so the ListView rebinds its
 * rows. Updates that take a position ignore one outside 0..size-1. A bookmark tap flips the item
 * in memory and in DownloadDatabase first, then sends the request. ListActivity later calls
 * markBookmarked when the server accepts or revertBookmark when it refuses, which flips it back.
 */
package common.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.wipro.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;

import app.ui.ViewBinder;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import dhq__.images.ImageLoader;

/**
 * The rows of ListActivity's feed, inbox and bookmarks: a strip in the content type's colour,
 * the thumbnail, the title (bold while unread), when it came, likes and comments, who recommended
 * it, a bookmark button and, for inbox items, a delete button. A row opens its content. The
 * bookmark button changes the item at once and asks the server; ListActivity hands the answer
 * back through markBookmarked or revertBookmark. Positions are positions in the list.
 */
public class ContentListAdapter extends BaseAdapter {

    private final ListActivity activity;
    /**
     * The same list the caller passed in; removals here shrink it for the caller too.
     */
    private final LinkedList<DataVO> items;
    /**
     * True only for the bookmarks list. There, markBookmarked drops items that are no longer
     * bookmarked.
     */
    private final boolean isBookmark;
    private final AppVO appInfo;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;

    /**
     * Builds an adapter for a list other than bookmarks (isBookmark false).
     */
    public ContentListAdapter(Context context, ListActivity activity, int mode, LinkedList<DataVO> items, AppVO appInfo) {
        this(context, activity, mode, items, false, appInfo);
    }

    public ContentListAdapter(Context context, ListActivity activity, int mode, LinkedList<DataVO> items, boolean isBookmark,
                              AppVO appInfo) {
        this.activity = activity;
        this.items = items;
        this.isBookmark = isBookmark;
        this.appInfo = appInfo;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ImageLoader(context);
    }

    public void updateCommentsCount(int position, int count) {
        if (position >= 0 && position < items.size()) {
            items.get(position).setComments(count);
            notifyDataSetChanged();
        }
    }

    public void updateLikesCount(int position, int count) {
        if (position >= 0 && position < items.size()) {
            items.get(position).setLikes(count);
            notifyDataSetChanged();
        }
    }

    /**
     * The user has seen the item: it shows as read.
     */
    public void updateAlsoSeen(int position, boolean addMe) {
        // A false addMe leaves the item as it is; the row only turns from bold to normal.
        if (addMe && position >= 0 && position < items.size()) {
            items.get(position).setRead(true);
            notifyDataSetChanged();
        }
    }

    /** An inbox item deleted on the server: its row and its entry in the device's inbox cache go. */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            // Reads the inbox id before the remove, since afterwards the position points at the
            // next item.
            DownloadDatabase.getInstance().deleteRecord(items.get(position).getInbox_id(), "inbox", "inbox_id");
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * The server refused the bookmark change: the item goes back to what it was.
     */
    public void revertBookmark(int position) {
        if (position >= 0 && position < items.size()) {
            DataVO vo = items.get(position);
            // Flips the current state back rather than setting a value, so it undoes exactly one
            // toggleBookmark. The database is rewritten to match.
            vo.setBookMarked(!vo.isBookMarked());
            DownloadDatabase.getInstance().setBookmarked(vo.getCid(), vo.isBookMarked() ? 1 : 0);
            notifyDataSetChanged();
        }
    }

    /**
     * The server took the bookmark change; in the bookmarks list an item no longer bookmarked
     * leaves the list.
     */
    public void markBookmarked(int position) {
        // Outside the bookmarks list, or when the item is still bookmarked, nothing is removed,
        // but the list is still redrawn.
        if (isBookmark && position >= 0 && position < items.size() && !items.get(position).isBookMarked()) {
            items.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * The items about to be put on top are new: they show as unread.
     */
    public void prepareNewItems(LinkedList<DataVO> contentMap, LinkedList<DataVO> newItems) {
        // Only the read flag changes; the items are not added to the list here.
        for (DataVO vo : newItems) {
            vo.setRead(false);
        }
    }

    public void addItemAtTop(DataVO vo) {
        // Every existing item moves down one position, so positions held by earlier rows shift by
        // one.
        items.addFirst(vo);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever items above are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set on each bind, both ways (shown and
        // hidden), so no state carries over from the row's last item.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.content_list_item, parent, false);
        final DataVO vo = items.get(position);

        row.findViewById(R.id.content_type_strip).setBackgroundColor(activity.getResources().getColor(stripColor(vo.getType())));

        String thumbUrl = vo.getThumburl();
        ImageThumbLayout thumb = (ImageThumbLayout) row.findViewById(R.id.content_thumb);
        // A null, empty or "NA" (any case) thumbnail URL shows the placeholder instead of loading.
        if (thumbUrl != null && !thumbUrl.equals("") && !thumbUrl.equalsIgnoreCase("NA")) {
            imageLoader.loadImage(thumb, Utils.getFileNameWithoutExtension(thumbUrl), thumbUrl, position, 0, 0, 9078, true,
                    R.drawable.list_video_image_notloaded, true, false, "/ListImages");
        } else {
            thumb.setImageResource(R.drawable.list_video_image_notloaded);
        }

        TextView title = (TextView) row.findViewById(R.id.content_title);
        title.setText(Utils.decodeUnicodeEscapes(vo.getTitle()));
        // Unread items are bold. Setting NORMAL for read ones is needed so a recycled bold row
        // does not stay bold.
        title.setTypeface(null, vo.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) row.findViewById(R.id.content_time)).setText(vo.getTimeAgo());
        ((TextView) row.findViewById(R.id.content_stats)).setText(vo.getLikes() + " " + activity.getString(R.string.worth_its)
                + "   " + vo.getComments() + activity.getString(R.string.CommentsDialog_comments));

        TextView recommendedBy = (TextView) row.findViewById(R.id.content_recommended_by);
        final ArrayList<RecommendedByVO> recommenders = vo.getRecommendedBYList();
        if (recommenders != null && !recommenders.isEmpty()) {
            // With 3 recommenders, others is " +2", so the text is the label, the first
            // recommender's name, then " +2". With one, only the name follows the label.
            String others = recommenders.size() > 1 ? " +" + (recommenders.size() - 1) : "";
            recommendedBy.setText(activity.getString(R.string.Title_Recommended_by) + " " + recommenders.get(0).getRecomm_user_name() + others);
            recommendedBy.setVisibility(View.VISIBLE);
            ViewBinder.setOnClickListener(recommendedBy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog reads the activity's shared recommendedByList, so it is refilled
                    // with this row's recommenders before it opens.
                    activity.recommendedByList.clear();
                    activity.recommendedByList.addAll(recommenders);
                    activity.showResharedAuthorDialog(vo.getCid(), position);
                }
            });
        } else {
            recommendedBy.setVisibility(View.GONE);
        }

        ImageView bookmark = (ImageView) row.findViewById(R.id.content_bookmark);
        // With no app info the button shows; otherwise it shows only when social features are
        // allowed.
        bookmark.setVisibility(appInfo == null || appInfo.isAllowSocial() ? View.VISIBLE : View.GONE);
        bookmark.setImageResource(vo.isBookMarked() ? R.drawable.bookmark_filled_blue : R.drawable.list_bookmark);
        // Listeners are set again on every bind so a recycled row acts on its current item and
        // position, not its previous one.
        ViewBinder.setOnClickListener(bookmark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark(vo, position);
            }
        });

        View delete = row.findViewById(R.id.content_delete);
        final String inboxId = vo.getInbox_id();
        // Deleting needs inbox mode and a non-empty inbox id, which removeItem later uses to find
        // the cached record.
        boolean deletable = AppState.getInstance().isInboxMode() && inboxId != null && !inboxId.equals("");
        delete.setVisibility(deletable ? View.VISIBLE : View.GONE);
        ViewBinder.setOnClickListener(delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDeleteConfirmation(activity, true, inboxId, position);
            }
        });

        ViewBinder.setOnClickListener(row, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openContent(v, vo, position, activity, activity.searchActive);
            }
        });
        return row;
    }

    /**
     * Flips the item's bookmark here and in the database, and sends the change (Community.aspx,
     * setBookmark) with the row's position for the answer.
     */
    private void toggleBookmark(DataVO vo, int position) {
        // The flip is shown at once, before the server answers. If it refuses, revertBookmark
        // undoes it.
        boolean bookmarked = !vo.isBookMarked();
        vo.setBookMarked(bookmarked);
        DownloadDatabase.getInstance().setBookmarked(vo.getCid(), bookmarked ? 1 : 0);
        notifyDataSetChanged();
        try {
            JSONObject data = new JSONObject();
            data.put("channel_id", activity.channelId);
            data.put("uid", activity.userId);
            data.put("cid", vo.getCid());
            // The request body is {"type":"setBookmark","data":{channel_id, uid, cid,
            // bookmark_status}}, where the status is "1" when bookmarking and "0" when removing.
            data.put("bookmark_status", bookmarked ? "1" : "0");
            JSONObject request = new JSONObject();
            request.put("type", "setBookmark");
            request.put("data", data);
            // The position travels with the request so the answer can be matched back to this row.
            Utils.startLoadDataTask(vo, activity, request.toString(), "Community.aspx", 276, position);
        } catch (JSONException e) {
            // If the JSON cannot be built, the local flip stays and no request is sent.
            Utils.logException(e, "toggleBookmark", "ContentListAdapter");
        }
    }

    /**
     * Types compare case-insensitively, so "V" gives the video colour. Null or any type not listed
     * falls back to the article colour.
     */
    private static int stripColor(String type) {
        if (type == null) {
            return R.color.article_verticle_strip;
        } else if (type.equalsIgnoreCase("v")) {
            return R.color.video_verticle_strip;
        } else if (type.equalsIgnoreCase("audio")) {
            return R.color.audio_verticle_strip;
        } else if (type.equalsIgnoreCase("pdf")) {
            return R.color.pdf_verticle_strip;
        } else if (type.equalsIgnoreCase("ig")) {
            return R.color.image_gallery_verticle_strip;
        } else if (type.equalsIgnoreCase("p")) {
            return R.color.slide_deck_verticle_strip;
        } else if (type.equalsIgnoreCase("q")) {
            return R.color.quiz_verticle_strip;
        } else if (type.equalsIgnoreCase("s") || type.equalsIgnoreCase("form")) {
            return R.color.survey_verticle_strip;
        }
        return R.color.article_verticle_strip;
    }
}
