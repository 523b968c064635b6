/*
 * Runs one car screen through a whole session. It checks the two role buttons and the licence
 * dialog, then connects to a PhoneStandIn in the desktop mode and sets the wallpaper twice through
 * the settings menu, checking the root layout's background each time. A second CarHost.open()
 * afterwards must still show the picked photo with no picker involved, which proves the choice is
 * stored beyond the first activity. pickWallpaper is the shared path through the settings entry
 * tagged "car-settings", its menu and the wallpaper list.
 */
package cn.elrotro.tie.bridera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import app.bridera.CoverImageDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.phone.PhoneStandIn;

/** The car link screen (C1): role and mode, the licence, and the desktop's wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarScreenTest {
    @Test
    public void roleModeLicenceAndWallpaper() throws Exception {
        BrideRaActivity car = CarHost.open();
        // As the phone, the screen tells how to let the car in.
        CarHost.find(car.rootLayout, "本机是手机").performClick();
        CarHost.find(car.rootLayout, "打开开发者选项").performClick();
        // Robolectric records started activities instead of launching them, so the next recorded
        // intent must carry the developer-settings action the button is expected to fire.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(car).getNextStartedActivity().getAction());
        CarHost.find(car.rootLayout, "本机是车机").performClick();

        CarHost.find(car.rootLayout, "开源许可").performClick();
        // The licence dialog is searched by a piece of its text, and the match is cast to TextView
        // so its full text can be read.
        TextView licence = (TextView) CarHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ixdelin/scrcpy");
        assertTrue(licence.getText().toString().contains("Apache License"));
        ShadowDialog.getLatestDialog().dismiss();

        try (PhoneStandIn phone = new PhoneStandIn(0, true, null)) {
            // As the car, choosing the desktop mode connects to the phone.
            CarHost.connect(car, "多窗口桌面", phone.port());
            // The settings entry must exist once connected, because pickWallpaper clicks it.
            assertNotNull(car.rootLayout.findViewWithTag("car-settings"));
            pickWallpaper(car, 1);
            // Item 1 of the wallpaper list sets a plain colour, compared here as an exact ARGB
            // value.
            assertEquals(0xff2f353b, ((ColorDrawable) car.rootLayout.getBackground()).getColor());
            // A photo from the picker becomes the wallpaper, kept for the next time.
            pickWallpaper(car, 3);
            // Item 3 does not change the background itself; it starts a document picker for a
            // result.
            Intent pick = shadowOf(car).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
            // A real 64×48 PNG is registered as the content of the picked URI, so the activity
            // decodes actual image bytes when it opens that URI.
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            Uri uri = Uri.parse("content://media/picked/1");
            shadowOf(car.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            // Returns RESULT_OK with the URI as the data, as a picker would.
            shadowOf(car).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
            // The photo is applied asynchronously, so the test polls until the background type
            // changes.
            CarHost.waitFor(() -> car.rootLayout.getBackground() instanceof CoverImageDrawable);
            assertTrue(car.rootLayout.getBackground() instanceof CoverImageDrawable);
        }
        // A fresh activity with no connection picks up the stored wallpaper on its own.
        BrideRaActivity again = CarHost.open();
        CarHost.waitFor(() -> again.rootLayout.getBackground() instanceof CoverImageDrawable);
        assertTrue(again.rootLayout.getBackground() instanceof CoverImageDrawable);
    }

    /**
     * Opens the settings menu, chooses its row 1 to reach the wallpaper list, then clicks the
     * given row of that second dialog.
     */
    static void pickWallpaper(BrideRaActivity car, int item) {
        car.rootLayout.findViewWithTag("car-settings").performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        CarHost.waitFor(() -> true);
    }
}
