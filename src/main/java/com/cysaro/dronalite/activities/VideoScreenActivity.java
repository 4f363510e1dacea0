package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/**
 * The content screen Utils.startContentActivity opens for every type but video: it makes the item
 * the current content (makeCurrent: AppState and the "cidInfoPref" preferences the viewers read,
 * as Utils.startContentActivity does for the video player), then hands over to the viewer of its
 * type with the same extras. A result asked for by the list screen is forwarded to that viewer.
 */
public class VideoScreenActivity extends AbstractAppPauseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        DataVO data = makeCurrent(this, extras);
        if (data == null) {
            Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Intent intent = new Intent(this, viewerFor(data.getType()));
        intent.putExtras(extras);
        intent.putExtra("uid", getSharedPreferences("cidInfoPref", MODE_PRIVATE).getString("uid", null));
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Makes the item the extras name the current content, as its viewer reads it, and returns it;
     * null, with nothing changed, when the item is not found or no viewer shows its type.
     */
    public static DataVO makeCurrent(Context context, Bundle extras) {
        String cid = extras.getString("cid", "");
        String uid = extras.getString("uid");
        if (uid == null) {
            uid = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
        }
        // Outside a search, the list's own item, so that what the viewer changes shows in its row.
        DataVO data = Utils.getDataByCid(cid, extras.getBoolean("search", false));
        if (data == null && !extras.getBoolean("search", false)) {
            data = Utils.getDataByCid(cid, true);
        }
        if (data == null && AppState.getInstance().getCurrentData() != null && cid.equals(AppState.getInstance().getCurrentData().getCid())) {
            data = AppState.getInstance().getCurrentData();
        }
        if (data == null || viewerFor(data.getType()) == null) {
            return null;
        }
        AppState.getInstance().setCurrentData(data);
        AppState.getInstance().setCurrentCid(cid);
        SharedPreferences.Editor editor = context.getSharedPreferences("cidInfoPref", MODE_PRIVATE).edit();
        editor.putString("cid", cid);
        editor.putInt("position", extras.getInt("position", -1));
        editor.putString("uid", uid);
        editor.putBoolean("search", extras.getBoolean("search", false));
        editor.putBoolean("isCascadeQuiz", extras.getBoolean("isCascadeQuiz", false));
        editor.putString("perishInfo", extras.getString("perishInfo", ""));
        editor.commit();
        return data;
    }

    /** The viewer of a content type, or null for a type no screen shows. */
    public static Class<?> viewerFor(String type) {
        if (type == null) {
            return null;
        }
        switch (type.toLowerCase()) {
            case "pdf":
                return PdfViewerScreen.class;
            case "ig":
                return ImageGalleryActivity.class;
            case "p":
                return SlideDeckPagesActivity.class;
            case "s":
            case "q":
                return QuizPagesActivity.class;
            case "form":
                return FormBuilderPagesActivity.class;
            case "v":
            case "audio":
            case "n":
            case "wu":
            case "article":
            case "embed":
                return VideoPlayerScreen.class;
            default:
                return null;
        }
    }
}
