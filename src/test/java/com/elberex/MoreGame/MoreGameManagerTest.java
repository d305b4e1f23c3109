/*
 * Robolectric tests of the More Games screen, opened from the game activity. Setup gives two
 * packages launcher activities, and the tests expect those packages to be listed as installed. The
 * helpers build a manager with language strings and entries, open the screen from the intent that
 * Open starts, and read rows straight from the list adapter. The tests check the section order,
 * the row buttons and the intents they start, and which entry getRecommendData offers.
 */
package com.elberex.MoreGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.petcartoon.Unity3DMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreGameManagerTest {
    private Unity3DMainActivity game;
    private String icon;

    @Before
    public void startGame() {
        game = Robolectric.setupActivity(Unity3DMainActivity.class);
        icon = "drawable://" + id("drawable", "app_icon");
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        // Only the two ".installed" packages get a MAIN/LAUNCHER activity. The expected lists
        // below show exactly these two under the installed section and every other game under not
        // installed.
        for (String pack : new String[] {"com.pet.rec.installed", "com.pet.normal.installed"}) {
            ComponentName launcher = new ComponentName(pack, pack + ".Main");
            pm.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, filter);
        }
    }

    private int id(String type, String name) {
        // Names are resolved through the manager's own lookup, so the tests use the same ids that
        // the screens use.
        return MoreGameManager.GetResourceId(game, type, name);
    }

    private MoreGameManager manager() {
        MoreGameManager m = new MoreGameManager();
        m.Init();
        // As the tests read them, the strings are in this order: the title, the close button, the
        // recommended, this-game, installed and not-installed headers, then the download, open,
        // community, help and mail labels.
        m.SetLanguageData("More Games", "Close", "Recommended", "This game", "Installed", "Not installed",
                "Download", "Open", "Community", "Help", "Mail");
        return m;
    }

    private MoreGameManager allKinds() {
        MoreGameManager m = manager();
        // The Add calls take the package, icon, name, description, download link, community link
        // and picture, going by the assertions. AddSelfData has no package and carries help text
        // and a mail address instead of links.
        m.AddRecommendData("com.pet.rec", icon, "Rec", "new", "http://dl.example/rec", "", "http://pic.example/rec");
        m.AddRecommendData("com.pet.rec.installed", icon, "Rec installed", "d", "http://dl.example/ri", "", "p");
        // This game has a community link but no download link, so the row test expects its
        // download button hidden and its community button shown.
        m.AddNormalData("com.pet.normal", icon, "Normal", "d", "", "http://forum.example/normal", "p");
        m.AddNormalData("com.pet.normal.installed", icon, "Normal installed", "d", "http://dl.example/ni", "", "p");
        m.AddSelfData(icon, "Pet Cartoon", "this one", "", "Tap the pet.", "help@pet.example", "p");
        return m;
    }

    /**
     * Robolectric only records the intent that Open starts, so the screen is built here from that
     * intent after checking that it targets MoreGameActivity.
     */
    private Activity open(MoreGameManager m) {
        m.Open();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MoreGameActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MoreGameActivity.class, started).setup().get();
    }

    private List<View> rows(Activity screen) {
        ListView list = screen.findViewById(id("id", "MoreGame_List"));
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing no recycled view makes getView inflate every row fresh, including the
            // section header rows.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private String text(View row, String label) {
        // Header rows are plain TextViews, so the label is ignored for them, and callers pass null
        // there.
        return ((TextView) (row instanceof TextView ? row : row.findViewById(id("id", label)))).getText().toString();
    }

    private Intent click(View row, String button) {
        View b = row.findViewById(id("id", button));
        // performClick fires even on a hidden view, so visibility is asserted first.
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void screenListsTheSectionsInOrderAndCloses() throws Exception {
        Activity screen = open(allKinds());
        assertEquals("More Games", text(screen.findViewById(id("id", "MoreGame_TitleLabel")), null));
        List<String> shown = new ArrayList<String>();
        List<View> rows = rows(screen);
        for (View row : rows) {
            shown.add(text(row, "MoreGame_NameLabel"));
        }
        // The rows appear in this order: the recommended header with the uninstalled recommended
        // game, the this-game header with the self entry, the not-installed header with the normal
        // game, then the installed header with both installed games, recommended before normal.
        assertEquals(Arrays.asList("Recommended", "Rec", "This game", "Pet Cartoon", "Not installed", "Normal",
                "Installed", "Rec installed", "Normal installed"), shown);
        ImageView iconView = rows.get(1).findViewById(id("id", "MoreGame_Icon"));
        // The icon loads asynchronously. The loop polls up to 200 times, 25 ms apart (about five
        // seconds), and idles the main looper so that posted results are applied.
        for (int i = 0; i < 200 && iconView.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(iconView.getDrawable() != null);
        TextView close = screen.findViewById(id("id", "MoreGame_CloseButton"));
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(screen.isFinishing());

        MoreGameManager onlySelf = manager();
        onlySelf.AddSelfData(icon, "Pet Cartoon", "this one", "", "Tap the pet.", "help@pet.example", "p");
        List<View> selfRows = rows(open(onlySelf));
        // With only self data, the list holds just the this-game header and its row.
        assertEquals(2, selfRows.size());
        assertEquals("This game", text(selfRows.get(0), null));
    }

    @Test
    public void rowButtonsOpenAppsLinksMailAndHelp() {
        Activity screen = open(allKinds());
        List<View> rows = rows(screen);
        // Row 1 is the uninstalled recommended game. Its first button opens the download link, and
        // its community button is hidden because it has no community link.
        assertEquals("http://dl.example/rec", click(rows.get(1), "MoreGame_Button1").getDataString());
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(id("id", "MoreGame_Button2")).getVisibility());
        // Row 5 is the normal game with an empty download link, so its download button is hidden.
        assertEquals(View.INVISIBLE, rows.get(5).findViewById(id("id", "MoreGame_Button1")).getVisibility());
        Intent community = click(rows.get(5), "MoreGame_Button2");
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertEquals("http://forum.example/normal", community.getDataString());

        // Row 3 is the self entry. Its first button starts a send intent to the help address, its
        // second opens help, and its third is hidden.
        Intent mail = click(rows.get(3), "MoreGame_Button1");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@pet.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(View.INVISIBLE, rows.get(3).findViewById(id("id", "MoreGame_Button3")).getVisibility());
        Intent help = click(rows.get(3), "MoreGame_Button2");
        // The help screen is built from the started intent and shows the self entry's name and
        // help text.
        Activity helpScreen = Robolectric.buildActivity(MoreGameHelpActivity.class, help).setup().get();
        assertEquals("Pet Cartoon", text(helpScreen.findViewById(id("id", "MoreGame_TitleLabel")), null));
        assertEquals("Tap the pet.", text(helpScreen.findViewById(id("id", "MoreGame_HelpLabel")), null));
        helpScreen.findViewById(id("id", "MoreGame_CloseButton")).performClick();
        assertTrue(helpScreen.isFinishing());

        // Row 8 is an installed game. Its first button reads "Open", launches that package and
        // finishes the More Games screen.
        Intent app = click(rows.get(8), "MoreGame_Button1");
        assertEquals("Open", text(rows.get(8).findViewById(id("id", "MoreGame_Button1")), null));
        assertEquals("com.pet.normal.installed", app.getComponent().getPackageName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recommendDataPrefersRecommendedThenNormalGamesWithAPicture() {
        // allKinds has an uninstalled recommended game with a picture, so its download link and
        // picture link are joined with "|".
        assertEquals("http://dl.example/rec|http://pic.example/rec", allKinds().getRecommendData());

        MoreGameManager noRecommended = manager();
        noRecommended.AddRecommendData("com.pet.rec.installed", icon, "R", "d", "http://dl.example/ri", "", "p");
        noRecommended.AddNormalData("com.pet.a", icon, "A", "d", "http://dl.example/a", "", "");
        noRecommended.AddNormalData("com.pet.b", icon, "B", "d", "http://dl.example/b", "", "http://pic.example/b");
        noRecommended.AddNormalData("com.pet.normal.installed", icon, "N", "d", "http://dl.example/n", "", "p");
        // The only recommended game is installed, so the first uninstalled normal game with a
        // picture is chosen. A has an empty picture and is passed over, which leaves B.
        assertEquals("http://dl.example/b|http://pic.example/b", noRecommended.getRecommendData());

        MoreGameManager allInstalled = manager();
        allInstalled.AddNormalData("com.pet.normal.installed", icon, "N", "d", "http://dl.example/n", "", "p");
        // When every game is installed, nothing is offered and the result is an empty string.
        assertEquals("", allInstalled.getRecommendData());
    }
}
