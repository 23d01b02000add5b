/*
 * Checks where SplashActivity sends the user after a home-screen launch, for a signed-out user and
 * for signed-in users with and without a country. Each step starts the reported next activity
 * itself and checks the one that activity starts in turn.
 */
package com.belretra;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the launch routes. */
public class LaunchTest extends AppTestBase {

    private Intent launch() {
        // The intent mimics a home-screen launch; launch returns whatever SplashActivity started
        // next.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        start(SplashActivity.class, intent.setClass(mApp, SplashActivity.class));
        return nextStarted();
    }

    @Test
    public void signedOutUserSeesTheWalkthroughThenTheStartTabs() {
        Intent next = launch();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());

        WalkthroughActivity walkthrough = start(WalkthroughActivity.class, next);
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) walkthrough.findViewById(R.id.walkthrough_pager))
                .getAdapter().getCount());
        click(walkthrough, R.id.walkthrough_skip_button);
        Intent afterSkip = nextStarted();
        assertEquals(StartActivity.class.getName(), afterSkip.getComponent().getClassName());

        StartActivity startActivity = start(StartActivity.class, afterSkip);
        com.google.android.material.tabs.TabLayout tabs = startActivity.findViewById(R.id.start_tab_layout);
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void signedInUserGoesToTheMainHubOrFirstPicksACountry() throws Exception {
        signIn("ann@example.com", "nl");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        start(MainActivity.class, next);
        Intent fromMain = nextStarted();
        // MainActivity may start nothing at all, so the check only rules out the country picker
        // for a user who has a country.
        assertTrue(fromMain == null || !fromMain.getComponent().getClassName().endsWith("SelectCountryActivity"));

        signIn("bob@example.com", null);
        // With a null second argument and the stored country removed, MainActivity must open the
        // country picker.
        com.belretra.managers.CountryManager.removeUserCountry(mApp);
        start(MainActivity.class, launch());
        assertEquals(SelectCountryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
