/*
 * Checks the settings screen against both the stored user record and the cached user for search
 * and map visibility, radius and slogan. The single test runs as one sequence, and each step
 * relies on the state the previous step left. open reaches settings through the main screen's
 * button.
 */
package io.ellefen.amaretto.ui.settings;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

import java.util.Map;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.storage.HPSStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsActivityTest extends AppTest {

    @Test
    public void settingsTurnVisibilityOffAndOnAndKeepRadiusAndSlogan() {
        // geoPath is present so the test can see that turning visibility off removes it from the
        // record.
        seed(db().child("users").child(me()), "{'userId':'" + me() + "','status':'ACTIVE','memberType':'MEMBER','gender':'MALE','target':'MALE',"
                + "'searchVisible':true,'mapVisible':true,'slogan':'hi','location':{'lat':52.52,'lng':13.4},'geoPath':'nowhere/nowhere/male/male'}");
        AppFlow flow = new AppFlow();
        Activity main = flow.start();
        Activity settings = open(flow, main);
        CheckBox search = (CheckBox) settings.findViewById(R.id.settingsSearchVisible);
        CheckBox map = (CheckBox) settings.findViewById(R.id.settingsMapVisible);
        assertTrue(search.isChecked() && map.isChecked());
        // The record holds no radius, so 50 is the value the screen shows by default.
        assertEquals("50", ((EditText) settings.findViewById(R.id.settingsRadius)).getText().toString());

        // Unchecking both boxes must write false to the record and the cache and drop geoPath.
        // Checking them again restores true.
        search.performClick();
        map.performClick();
        assertVisible(false);
        assertNull(readMap(db().child("users").child(me())).get("geoPath"));
        search.performClick();
        map.performClick();
        assertVisible(true);

        ((EditText) settings.findViewById(R.id.settingsRadius)).setText("30");
        ((EditText) settings.findViewById(R.id.settingsSlogan)).setText("hello");
        // Save writes the slogan to the record and the cache, and the radius to HPSCurrentUser.
        settings.findViewById(R.id.settingsSave).performClick();
        AppFlow.settle();
        assertEquals("hello", readMap(db().child("users").child(me())).get("slogan"));
        assertEquals("hello", HPSStorage.getUser().getSlogan());
        assertEquals(30, HPSCurrentUser.getRadius());

        // Reopening settings must show the saved radius and slogan rather than the defaults.
        Activity again = open(flow, main);
        assertEquals("30", ((EditText) again.findViewById(R.id.settingsRadius)).getText().toString());
        assertEquals("hello", ((EditText) again.findViewById(R.id.settingsSlogan)).getText().toString());

        // An empty radius and one above int range (2147483647) are both rejected: the slogan is
        // still saved, but the radius stays 30.
        for (String radius : new String[]{"", "99999999999"}) {
            ((EditText) again.findViewById(R.id.settingsRadius)).setText(radius);
            ((EditText) again.findViewById(R.id.settingsSlogan)).setText("slogan " + radius);
            again.findViewById(R.id.settingsSave).performClick();
            AppFlow.settle();
            assertEquals("slogan " + radius, readMap(db().child("users").child(me())).get("slogan"));
            assertEquals(30, HPSCurrentUser.getRadius());
        }
    }

    private static Activity open(AppFlow flow, Activity main) {
        main.findViewById(R.id.mainSettings).performClick();
        // follow returns the activity that the click started from main.
        Activity settings = flow.follow(main);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    private static void assertVisible(boolean visible) {
        // Settles first, because checkbox clicks write asynchronously.
        AppFlow.settle();
        Map<String, Object> stored = readMap(db().child("users").child(me()));
        HPSUser cached = HPSStorage.getUser();
        assertEquals(visible, stored.get("searchVisible"));
        assertEquals(visible, stored.get("mapVisible"));
        assertEquals(visible, cached.isSearchVisible());
        assertEquals(visible, cached.isMapVisible());
    }
}
