/*
 * Checks GdprHelper's consent cycle on a real MainActivity: the form appears only while consent is
 * unknown, each button stores its status, and resetConsent makes the form appear again.
 */
package com.peltatix.lapatilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GdprHelperTest {

    @Rule
    public final Helpers.Servidor servidor = new Helpers.Servidor();

    private static void pick(AlertDialog form, int button) {
        form.getButton(button).performClick();
        // Idling the main looper lets the work posted by the click run before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs initialise and returns the consent form it shows, or null. */
    private static AlertDialog initialise(GdprHelper gdpr) {
        // Clearing the shadow's record first means a null result proves that this call showed no
        // form.
        ShadowAlertDialog.reset();
        gdpr.initialise();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void formOnlyWhileUnknownStoresThePickAndResetAsksAgain() {
        // MainActivity's onCreate already runs initialise once, so each call here clears the
        // dialog record first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GdprHelper gdpr = new GdprHelper(activity);
        ConsentInformation consent = ConsentInformation.getInstance(activity);

        AlertDialog form = initialise(gdpr);
        assertTrue(form.isShowing());
        pick(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
        // Once a status is stored, initialising again shows no form.
        assertNull(initialise(gdpr));

        gdpr.resetConsent();
        form = initialise(gdpr);
        assertTrue(form.isShowing());
        // The negative button stores NON_PERSONALIZED, just as the positive one stored
        // PERSONALIZED.
        pick(form, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        assertNull(initialise(gdpr));
    }
}
