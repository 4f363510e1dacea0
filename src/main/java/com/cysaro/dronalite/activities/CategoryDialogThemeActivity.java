/*
 * Reads a folder's name and id from the launch extras and finds that folder in the app
 * configuration. Its child apps that are not hidden are listed, and a tap opens one and closes the
 * dialog.
 */
package com.cysaro.dronalite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.wipro.R;

import java.util.ArrayList;

import app.ui.ViewBinder;
import dhq__.core.AppState;

/**
 * A folder of apps ("folderview" action button, Utils.routeCategoryClick), shown as a dialog: its
 * visible apps, each opened on a tap as Utils.routeCategoryClick does.
 */
public class CategoryDialogThemeActivity extends AbstractAppPauseActivity {
    /**
     * Both default to empty, so with no extras the title is blank and the lookup uses an empty id.
     */
    public String folderName = "", folderId = "";
    public final ArrayList<CategoryVO> apps = new ArrayList<CategoryVO>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_dialog);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            folderName = extras.getString("catname", "");
            folderId = extras.getString("catid", "");
        }
        ((TextView) findViewById(R.id.folder_title)).setText(folderName);
        // A null result, meaning the id was not found, leaves the list empty.
        CategoryVO folder = Utils.findCategory(AppState.getInstance().getMetaVO(), folderId);
        if (folder != null && folder.getActionarray() != null) {
            for (CategoryVO app : folder.getActionarray()) {
                // An app is left out if either hidden flag is set.
                if (app.getIsHidden() != 1 && !app.isHide()) {
                    apps.add(app);
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.folder_list);
        // The adapter uses the same list that was filled just above, and the positions passed to
        // onItemClick index into it.
        list.setAdapter(new HomePackageActivity.CategoryAdapter(this, apps));
        ViewBinder.bindItemClick(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.routeCategoryClick(CategoryDialogThemeActivity.this,
                        new Intent(CategoryDialogThemeActivity.this, ActionButtonWebview.class), apps.get(position));
                // Finishing after routing closes the dialog, so back returns to the screen beneath
                // it and not to the folder.
                finish();
            }
        });
    }
}
