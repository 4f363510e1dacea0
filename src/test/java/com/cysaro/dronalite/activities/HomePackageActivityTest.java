/*
 * Robolectric tests of the home package screen. Before each test, a MetaVO is built with one
 * visible category, one hidden category and one action button, and stored in both AppState and
 * DownloadDatabase. Each test then builds a fresh HomePackageActivity and checks which screen a
 * list tap or a sign-in launch starts. menuEntry is static, and other test classes reuse it to
 * reach screens through the popup menu. It relies on whatever configuration those classes have set
 * up, not on this class's setup.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;

import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.wipro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/** The home package lists the configuration's visible categories and apps; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class HomePackageActivityTest {
    /**
     * Kept as a field so a test can change the configuration after setup has stored it but before
     * the activity is built, as the MPIN test does.
     */
    MetaVO meta;

    /**
     * The hidden flag is an int: the setup passes 1 only for the archive category, which the list
     * test expects to be left out of the count.
     */
    static CategoryVO category(String id, String name, String type, String description, int hidden) {
        CategoryVO category = new CategoryVO();
        category.setCategoryId(id);
        category.setName(name);
        category.setType(type);
        category.setDescription(description);
        category.setIsHidden(hidden);
        return category;
    }

    /** The home a signed-in user lands on, its Menu button tapped and the entry chosen: the screen it starts. */
    static Intent menuEntry(int entry) {
        // setup() runs create, start and resume, so the menu button exists and is clickable.
        HomePackageActivity home = Robolectric.buildActivity(HomePackageActivity.class).setup().get();
        home.findViewById(R.id.home_menu_button).performClick();
        // The popup the click just opened is the latest one Robolectric recorded; the assertion
        // below fails if the click showed nothing.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        // performIdentifierAction returns false when no item with that id handled the action, so
        // an unknown entry fails here rather than later.
        assertTrue(menu.getMenu().performIdentifierAction(entry, 0));
        return DronaLoginActivityTest.nextScreen(home);
    }

    @Before
    public void configuration() {
        // The "category accessed" report a tap sends stays queued: no server here.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        meta = new MetaVO();
        meta.getUserVO().setName("Asha");
        meta.getUserVO().setEmailID("asha@drona.example");
        // Two categories are added: this one is visible (hidden 0), and the next is hidden (hidden
        // 1).
        meta.getCategoryarray().add(category("11", "Videos and Audio", "category", "Talks", 0));
        meta.getCategoryarray().add(category("12", "Archive", "category", "Hidden", 1));
        // The "action_button" type with the "webview" description is what the test later sees open
        // ActionButtonWebview; the designation becomes its "url" extra.
        CategoryVO privacy = category("22", "Privacy", "action_button", "webview", 0);
        privacy.setDesignation("https://portal.example/privacy");
        meta.getActionarray().add(privacy);
        // Stored in both places, so the activity finds the configuration whichever source it
        // reads.
        AppState.getInstance().setMetaVO(meta);
        DownloadDatabase.getInstance().saveMetaVO(meta);
    }

    @Test
    public void aTapOpensTheCategoryFeedOrTheApp() {
        HomePackageActivity activity = Robolectric.buildActivity(HomePackageActivity.class).setup().get();
        // Two rows: category 11 and action button 22; category 12 is hidden and is not counted.
        assertEquals(2, activity.categoryList.getAdapter().getCount());

        // Position 0 is the visible category, so its feed opens with the category id as an extra.
        activity.categoryList.performItemClick(null, 0, 0);
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("11", feed.getStringExtra("categoryid"));

        // Position 1 is the action button, listed after the categories; it opens the web view with
        // its id and designation.
        activity.categoryList.performItemClick(null, 1, 1);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionButtonWebview.class.getName(), app.getComponent().getClassName());
        assertEquals("22", app.getStringExtra("catId"));
        assertEquals("https://portal.example/privacy", app.getStringExtra("url"));
    }

    @Test
    public void aSignInWithoutAnMpinGoesToTheMpinScreenFirst() {
        // Changed on the shared meta before the build, so the activity sees MPIN enabled when it
        // starts.
        meta.getApplicationVO().setMpinEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePackageActivity.class).putExtra("fromSignIn", true);
        HomePackageActivity activity = Robolectric.buildActivity(HomePackageActivity.class, intent).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MPinActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSignIn", false));
        // The home finishes itself, so the MPIN screen replaces it rather than stacking on top of
        // it.
        assertTrue(activity.isFinishing());
    }
}
