/*
 * Checks that each of four views on DemoCodeActivity starts the right screen. The code and try
 * buttons open ActivateCodeActivity with a "type" extra of "code" or "try", while the help button
 * and phone number open AboutUsActivity with no such extra.
 */
package com.valvavo.flextutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvavo.flextutor.activity.AboutUsActivity;
import com.valvavo.flextutor.activity.ActivateCodeActivity;
import com.valvavo.flextutor.activity.DemoCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void buttonsAndLinksOpenTheirScreens() {
        DemoCodeActivity a = Robolectric.buildActivity(DemoCodeActivity.class).setup().get();
        int[] ids = {R.id.useCode, R.id.tryApp, R.id.helpButton, R.id.phoneNumber};
        // Kept parallel to ids. A null entry means AboutUsActivity is expected and the intent
        // carries no "type" extra, since getStringExtra returns null for a missing key.
        String[] types = {"code", "try", null, null};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is
            // checked separately.
            Intent next = shadowOf(a).getNextStartedActivity();
            Class<?> target = types[i] == null ? AboutUsActivity.class : ActivateCodeActivity.class;
            assertEquals(target.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("type"));
        }
    }
}
