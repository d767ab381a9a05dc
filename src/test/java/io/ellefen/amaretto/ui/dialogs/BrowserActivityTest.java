/*
 * Writes a small HTML page to a temporary file, opens it through the navigator's browser entry,
 * and checks that the browser's WebView allows file access and last loaded exactly that file URI.
 */
package io.ellefen.amaretto.ui.dialogs;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.navigation.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserActivityTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void browserLoadsTheGivenFilePage() throws Exception {
        File page = tmp.newFile("rules.html");
        Files.write(page.toPath(), "<html><body>Rules</body></html>".getBytes("UTF-8"));
        // Uri.fromFile gives a file: URI, and the same string is compared with the WebView's last
        // loaded URL.
        String address = Uri.fromFile(page).toString();
        AppFlow flow = new AppFlow();
        Activity main = flow.start();

        new Navigator(main).startBrowser(main, address);
        Activity browser = flow.follow(main);

        assertEquals(BrowserActivity.class, browser.getClass());
        // The test expects the WebView as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(web.getSettings().getAllowFileAccess());
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
    }
}
