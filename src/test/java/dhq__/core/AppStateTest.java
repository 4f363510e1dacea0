package dhq__.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;

import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The state the screens hand each other: the item the user moves on to ("up next") and the
 * category the feed loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStateTest {

    @After
    public void close() {
        AppSessionTracker.reset();
    }

    static DataVO item(String cid, String upNext) {
        DataVO vo = new DataVO();
        vo.setCid(cid);
        vo.setUpNextCid(upNext);
        vo.setType("form");
        return vo;
    }

    @Test
    public void movingOnToTheNextItemKeepsTheOpenOneAndFindsTheNext() {
        Context context = RuntimeEnvironment.getApplication();
        AppSessionTracker.initialize(context);
        DataVO form = item("801", "802");
        DownloadDatabase.getInstance().saveDataVO("802", item("802", ""));
        AppState state = AppState.getInstance();
        state.setCurrentData(form);
        state.setCurrentCid(form.getCid());
        assertSame(form, state.getCurrentItem());

        // As the form screen does when its answers are sent with "submit and open next".
        state.setCurrentCid(state.getCurrentData().getUpNextCid());
        assertSame(form, state.getCurrentData());
        assertEquals("801", state.getCacheKey());
        assertEquals("802", state.getCurrentItem().getCid());
        assertEquals("form", state.getCurrentItem().getType());
        // Not stored: an item carrying the cid, for the viewer to fetch.
        state.setCurrentCid("803");
        assertEquals("803", state.getCurrentItem().getCid());
        assertEquals("", state.getCurrentItem().getType());
    }

    @Test
    public void theFeedLoadsTheSelectedCategoryOrTheInbox() {
        MetaVO meta = new MetaVO();
        CategoryVO documents = new CategoryVO();
        documents.setCategoryId("12");
        documents.setName("Documents");
        meta.getCategoryarray().add(documents);
        AppState state = AppState.getInstance();
        state.setMetaVO(meta);
        state.setSelectedCategoryName("Documents");
        assertEquals("12", state.getSelectedCategoryId());
        // A notification opens the inbox.
        state.setSelectedCategoryName("");
        assertEquals("", state.getSelectedCategoryId());
    }
}
