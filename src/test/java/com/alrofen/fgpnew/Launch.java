/*
 * Runs the app end to end under Robolectric and prints what happens instead of asserting. The
 * address from the url system property is typed into the input screen. The run then prints either
 * the refusal toast or the address the browser loaded and each game pad button's key and position.
 */
package com.alrofen.fgpnew;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Starts the app in Robolectric as a user would: mvn test -Dtest=Launch -Durl=ADDRESS
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        InputActivity input = Robolectric.setupActivity(InputActivity.class);
        // A missing property types an empty address, which the input screen refuses with a toast
        // and no started activity.
        WebBrowserActivityTest.type(input, System.getProperty("url", ""));
        Intent intent = shadowOf(input).getNextStartedActivity();
        if (intent == null) {
            System.out.println("Refused: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // Robolectric records the started intent without launching it, so the browser activity is
        // built from that intent here.
        WebBrowserActivity player = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        System.out.println("Loaded: " + shadowOf(player.webView).getLastLoadedUrl());
        for (TextKeyButton button : player.gameController.buttons) {
            System.out.println("Button " + button.key + " at " + button.x + "," + button.y);
        }
    }
}
