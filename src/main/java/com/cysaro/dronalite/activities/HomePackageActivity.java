package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.wipro.R;

import java.util.ArrayList;

import app.net.ApiClient;
import app.ui.ViewBinder;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import dhq__.network.AppResumeTask;

/**
 * The home of a signed-in user: the categories and apps of the app configuration, each opened on
 * a tap as Utils.routeCategoryClick does. Given a "url" (a banner, or the catalogue page of an
 * app), it shows that page instead. The launch extras of a notification, a shortcut or a
 * universal link are handled once the home is up, and after a sign-in without an MPIN the MPIN
 * screen comes first when the channel asks for one.
 */
public class HomePackageActivity extends AbstractAppPauseActivity {
    /** Refreshes the list when AppResumeTask (started by Utils.onAppResumed) has synced. */
    public AppResumeTask.Listener resumeListener = new AppResumeTask.Listener() {
        @Override
        public void onResumeTaskFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCategories();
                }
            });
        }
    };

    public TextView titleText, emptyText;
    public ListView categoryList;
    public WebView webView;
    public final ArrayList<CategoryVO> categories = new ArrayList<CategoryVO>();
    public CategoryAdapter adapter;
    public boolean forBanner;
    /** Closes the home on "finish_all_activities_close_app", as the app's other screens close. */
    public final BroadcastReceiver closeAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.registerLocalReceiver(this, new IntentFilter("finish_all_activities_close_app"), closeAppReceiver);
        setContentView(R.layout.activity_home_package);
        titleText = (TextView) findViewById(R.id.home_title);
        emptyText = (TextView) findViewById(R.id.empty_text);
        categoryList = (ListView) findViewById(R.id.category_list);
        webView = (WebView) findViewById(R.id.home_webview);
        adapter = new CategoryAdapter(this, categories);
        categoryList.setAdapter(adapter);
        ViewBinder.setOnClickListener(findViewById(R.id.home_menu_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        ViewBinder.bindItemClick(categoryList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.routeCategoryClick(HomePackageActivity.this, new Intent(HomePackageActivity.this, ActionButtonWebview.class),
                        categories.get(position));
            }
        });
        Utils.ensureMetaVo();
        if (needsMpin(getIntent())) {
            Intent mpinIntent = new Intent(this, MPinActivity.class);
            mpinIntent.putExtra("fromSignIn", true);
            startActivity(mpinIntent);
            finish();
            return;
        }
        showCategories();
        CustomHomeScreenActivity.startSessionWork(this, getSharedPreferences("delete_pdf_info_pref", MODE_PRIVATE));
        handleLaunchExtras(getIntent());
        Utils.showHomePackageDialog(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCategories();
        handleLaunchExtras(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.initAppTimer();
        Utils.onAppResumed(this, getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE));
    }

    @Override
    public void onPause() {
        Utils.sendAppTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Utils.unregisterReceiverSafely(this, closeAppReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A banner shown over the home closes back to it.
        if (forBanner && webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
            forBanner = false;
            return;
        }
        super.onBackPressed();
    }

    /**
     * A first landing after a sign-in (not after the MPIN screen) needs the MPIN screen when the
     * channel enables MPIN and none is stored yet.
     */
    public boolean needsMpin(Intent intent) {
        if (!intent.getBooleanExtra("fromSignIn", false) || intent.getBooleanExtra("isfromMpin", false)) {
            return false;
        }
        String mpin = DownloadDatabase.getInstance().getMpin(AppState.getInstance().getDeviceId(this));
        return AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled() && (mpin == null || mpin.isEmpty());
    }

    /** The visible categories, then the visible apps, of the app configuration. */
    public void showCategories() {
        MetaVO metaVO = AppState.getInstance().getMetaVO();
        titleText.setText(metaVO.getApplicationVO().getTopBarText());
        categories.clear();
        addVisible(metaVO.getCategoryarray());
        addVisible(metaVO.getActionarray());
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void addVisible(ArrayList<CategoryVO> list) {
        if (list == null) {
            return;
        }
        for (CategoryVO category : list) {
            if (category.getIsHidden() != 1 && !category.isHide()) {
                categories.add(category);
            }
        }
    }

    /**
     * The launch extras: a page to show ("url", with "forBanner"/"fromGrid"), a notification
     * (inbox, or the status app), an app shortcut, a universal link (page or content).
     */
    public void handleLaunchExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String url = extras.getString("url");
        if (url != null && !url.isEmpty()) {
            forBanner = extras.getBoolean("forBanner", false);
            categoryList.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(ApiClient.resolveUrl(this, url));
        }
        if (extras.getBoolean("notificationPage", false)) {
            if (extras.getString("redirectTo", "").equals("openStatusApp")) {
                Utils.openActionButtonWebview(this, extras, true);
            } else {
                Utils.handleNotificationIntent(this, intent);
            }
            intent.removeExtra("notificationPage");
        }
        if (extras.getBoolean("shortcut_click", false) || "shortcut_open_microapp".equals(intent.getAction())) {
            Utils.launchMicroAppShortcut(this, Utils.findCategory(AppState.getInstance().getMetaVO(), extras.getString("shortcut_app_id", "")));
            intent.removeExtra("shortcut_click");
            intent.setAction(null);
        }
        if (extras.getBoolean("loadUniversalLinkInWebView", false)) {
            Utils.openWebPage(this, extras.getString("universalLink", ""));
            intent.removeExtra("loadUniversalLinkInWebView");
        }
        if (extras.getBoolean("openContentFromUniversalLink", false)) {
            Utils.openContentFromDeepLink(this, extras.getString("openContentKeyFromUniversalLink", ""));
            intent.removeExtra("openContentFromUniversalLink");
        }
    }

    /** The home menu (home_menu): downloads, the upload lists, bookmarks, profile and settings. */
    public void showMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.inflate(R.menu.home_menu);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return openMenuEntry(item.getItemId());
            }
        });
        menu.show();
    }

    /**
     * Opens a menu entry's screen as the app's own calls open it: the download manager and the
     * upload lists with their list type in the "bundle" extra (as ListActivity.switchActivity),
     * the feed with type "bookmarked", the profile with openByUser, the settings.
     */
    public boolean openMenuEntry(int itemId) {
        int[] listIds = {R.id.menu_downloads, R.id.menu_uploads, R.id.menu_drafts, R.id.menu_sent, R.id.menu_sent_but_failed,
                R.id.menu_upload_combined_all, R.id.menu_bookmarks};
        String[] listTypes = {"download", "upload", "draft", "sent", "sent_but_failed", "upload_combined_all", "bookmarked"};
        Intent intent = null;
        if (itemId == R.id.menu_profile) {
            intent = new Intent(this, UserDetailsActivity.class).putExtra("openByUser", true);
        } else if (itemId == R.id.menu_settings) {
            intent = new Intent(this, SettingsActivity.class);
        }
        for (int i = 0; i < listIds.length; i++) {
            if (itemId == listIds[i]) {
                Bundle bundle = new Bundle();
                bundle.putString("type", listTypes[i]);
                intent = new Intent(this, itemId == R.id.menu_bookmarks ? ListActivity.class : DownloadManagerActivity.class).putExtra("bundle", bundle);
            }
        }
        if (intent == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    /** Rows of category_row: the category's name and description. */
    public static class CategoryAdapter extends BaseAdapter {
        public final Context context;
        public final ArrayList<CategoryVO> items;

        public CategoryAdapter(Context context, ArrayList<CategoryVO> items) {
            this.context = context;
            this.items = items;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.category_row, parent, false);
            CategoryVO category = items.get(position);
            ((TextView) row.findViewById(R.id.category_name)).setText(Utils.decodeUnicodeEscapes(category.getName()));
            // An app's description names how it opens ("webview", "localview"...): only categories show theirs.
            String description = "category".equals(category.getType()) ? category.getDescription() : "";
            ((TextView) row.findViewById(R.id.category_description)).setText(description == null ? "" : Utils.decodeUnicodeEscapes(description));
            return row;
        }
    }
}
