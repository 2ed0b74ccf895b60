/*
 * Drives the options screen opciones1 under Robolectric, seeding the shared "SpiderEsp"
 * preferences before a screen is built and reading them back after it pauses. The helpers open a
 * screen and drain the main looper, and they read checkboxes, radio groups, the card preview
 * bitmap and the table colour. The size helpers open the custom-size dialog by clicking radio2,
 * take the newest AlertDialog and reach its NumberPicker. The tests cover how stored values are
 * shown, how options disable one another, the dialog's buttons and cancel paths, the drawn
 * preview, the colours screen round trip, the privacy option and the full save on pause.
 */
package com.selbeno.spideresp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode makes bitmaps really drawn, so the getPixel checks in the preview tests
 * compare painted colours rather than blank ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpcionesTest {

    /**
     * Same file name as colores1 with mode 0, which is Context.MODE_PRIVATE, so values seeded here
     * are the ones both screens read.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SpiderEsp", 0);
    }

    /**
     * setup() runs create, start and resume. Idling the main looper afterwards runs the tasks
     * posted during them, so the screen has settled before any assertion.
     */
    static ActivityController<opciones1> open() {
        ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /**
     * Returns the checked radio's view id, not its index, which is why assertions compare with
     * R.id values. RadioGroup gives -1 when nothing is checked.
     */
    static int group(Activity a, int id) {
        return ((RadioGroup) a.findViewById(id)).getCheckedRadioButtonId();
    }

    /**
     * The cast assumes the preview is a BitmapDrawable. A redraw yields a new Bitmap object, which
     * the numgrandes check compares by reference.
     */
    static Bitmap preview(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imagecarta)).getDrawable()).getBitmap();
    }

    static int table(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.imagecarta).getBackground()).getColor();
    }

    /**
     * getLatestAlertDialog returns the most recently built dialog, so each call sees the one just
     * opened by this click even after earlier dialogs have closed.
     */
    static AlertDialog sizeDialog(Activity a) {
        a.findViewById(R.id.radio2).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The dialog's view is a RelativeLayout whose first child is the picker. Reordering that
     * layout breaks every size test.
     */
    static NumberPicker numbers(AlertDialog d) {
        return (NumberPicker) ((RelativeLayout) shadowOf(d).getView()).getChildAt(0);
    }

    /**
     * Only sets the value and presses nothing, so the caller picks the button, or cancel(), that
     * decides the outcome.
     */
    static AlertDialog picker(Activity a, int value) {
        AlertDialog d = sizeDialog(a);
        numbers(d).setValue(value);
        return d;
    }

    /**
     * The click runs the dialog's listener, and idling the looper then runs whatever that listener
     * posted.
     */
    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each stored key drives one control. For example, TCarta "80" checks radio2, writes "80 %"
     * into its label and hides ET_TCarta. mosncartas 2 checks radio72 and CartasHD "HD" checks
     * radio31, while palo1 3 and palo2 2 check radio53 and radio62.
     */
    @Test
    public void showsStoredOptions() {
        prefs().edit().putString("TCarta", "80").putInt("mosncartas", 2).putString("CartasHD", "HD")
                .putBoolean("mostmp", false).putBoolean("mospto", false).putBoolean("mosmov", true)
                .putBoolean("sonido", false).putBoolean("disp43", false).putBoolean("uclick", false)
                .putBoolean("dclickesc", false).putBoolean("vmfinales", false).putBoolean("mmini", true)
                .putBoolean("marriba", false).putInt("palo1", 3).putInt("palo2", 2)
                .putBoolean("numgrandes", true).commit();
        opciones1 a = open().get();
        assertEquals(R.id.radio2, group(a, R.id.radioGroup1));
        assertEquals("Tamaño personalizado: 80 %", ((TextView) a.findViewById(R.id.radio2)).getText().toString());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.ET_TCarta).getVisibility());
        assertEquals(R.id.radio72, group(a, R.id.radioGroup7));
        assertEquals(R.id.radio31, group(a, R.id.radioGroup3));
        assertFalse(checked(a, R.id.cB_MTiempo) || checked(a, R.id.cB_MPuntuacion) || checked(a, R.id.cB_Sonido)
                || checked(a, R.id.cB_Compacta) || checked(a, R.id.cB_UClick) || checked(a, R.id.cB_DClickescalera)
                || checked(a, R.id.cB_Vmfinales));
        assertTrue(checked(a, R.id.cB_MMovimientos) && checked(a, R.id.cB_Mmini) && checked(a, R.id.cB_Numgrandes));
        assertEquals(R.id.radio41, group(a, R.id.radioGroup4));
        assertEquals(R.id.radio53, group(a, R.id.radioGroup5));
        assertEquals(R.id.radio62, group(a, R.id.radioGroup6));
    }

    /**
     * The two suit groups never share a position. palo1 1 disables child 1 of group 6, picking
     * radio62 disables child 2 of group 5, and moving to radio52 frees child 1 of group 6 and
     * disables its child 2 instead.
     */
    @Test
    public void keepsOptionsConsistent() {
        prefs().edit().putInt("palo1", 1).commit();
        opciones1 a = open().get();
        RadioGroup g5 = a.findViewById(R.id.radioGroup5), g6 = a.findViewById(R.id.radioGroup6);
        assertFalse(g6.getChildAt(1).isEnabled());
        a.findViewById(R.id.radio62).performClick();
        assertFalse(g5.getChildAt(2).isEnabled());
        assertTrue(g5.getChildAt(1).isEnabled() && g5.getChildAt(3).isEnabled() && g5.getChildAt(0).isEnabled());
        a.findViewById(R.id.radio52).performClick();
        assertTrue(g6.getChildAt(1).isEnabled());
        assertFalse(g6.getChildAt(2).isEnabled());

        // Turning single click on disables and unchecks the double-click box, and turning it off
        // enables that box again.
        assertTrue(checked(a, R.id.cB_DClickescalera));
        a.findViewById(R.id.cB_UClick).performClick();
        assertFalse(a.findViewById(R.id.cB_DClickescalera).isEnabled() || checked(a, R.id.cB_DClickescalera));
        a.findViewById(R.id.cB_UClick).performClick();
        assertTrue(a.findViewById(R.id.cB_DClickescalera).isEnabled());

        // The second art radio disables and unchecks the large-numbers box, and going back to
        // radio31 enables it.
        a.findViewById(R.id.radio32).performClick();
        assertFalse(a.findViewById(R.id.cB_Numgrandes).isEnabled() || checked(a, R.id.cB_Numgrandes));
        a.findViewById(R.id.radio31).performClick();
        assertTrue(a.findViewById(R.id.cB_Numgrandes).isEnabled());

        // The default screen is 320x470, wider than 1.45: 70 % is too small for mini cards, 71 % is not.
        press(picker(a, 70), DialogInterface.BUTTON_POSITIVE);
        // 70 % disables and unchecks mini cards, 71 % enables the box again, and the radio0 size
        // choice also leaves it enabled.
        assertFalse(a.findViewById(R.id.cB_Mmini).isEnabled() || checked(a, R.id.cB_Mmini));
        press(picker(a, 71), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.findViewById(R.id.cB_Mmini).isEnabled());
        a.findViewById(R.id.radio0).performClick();
        assertTrue(a.findViewById(R.id.cB_Mmini).isEnabled());
    }

    /**
     * The qualifier is set before the screen opens, giving a 640/480 ≈ 1.33 ratio. On that screen
     * 70 % keeps mini cards enabled and checked, while 65 % disables and unchecks them.
     */
    @Test
    public void miniCardsOnANarrowScreenNeed66Percent() {
        RuntimeEnvironment.setQualifiers("w480dp-h640dp");
        opciones1 a = open().get();
        press(picker(a, 70), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.findViewById(R.id.cB_Mmini).isEnabled() && checked(a, R.id.cB_Mmini));
        press(picker(a, 65), DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.findViewById(R.id.cB_Mmini).isEnabled() || checked(a, R.id.cB_Mmini));
    }

    /**
     * The picker runs from 10 to 100. OK writes the value into radio2's label, a reopened dialog
     * starts at the last accepted 85, and the neutral button sets 100.
     */
    @Test
    public void customSizePicker() {
        ActivityController<opciones1> c = open();
        opciones1 a = c.get();
        TextView custom = a.findViewById(R.id.radio2);
        AlertDialog d = picker(a, 85);
        NumberPicker p = numbers(d);
        assertEquals(10, p.getMinValue());
        assertEquals(100, p.getMaxValue());
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tamaño personalizado: 85 %", custom.getText().toString());

        d = sizeDialog(a);
        assertEquals(85, numbers(d).getValue());
        press(d, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Tamaño personalizado: 100 %", custom.getText().toString());
        // Cancel with a size stored before keeps the custom radio.
        press(picker(a, 40), DialogInterface.BUTTON_NEGATIVE);
        // Cancel with 40 keeps radio2 checked, and the pause stores the earlier "100", not the
        // cancelled 40.
        assertEquals(R.id.radio2, group(a, R.id.radioGroup1));
        c.pause();
        assertEquals("100", prefs().getString("TCarta", null));

        // With no size stored, Cancel, back and leaving the screen move the radio back.
        prefs().edit().putString("TCarta", "Original").commit();
        // "Original" means no custom size is stored, so Cancel returns the check to radio1 and the
        // label loses its percentage.
        a = open().get();
        press(picker(a, 50), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(R.id.radio1, group(a, R.id.radioGroup1));
        assertEquals("Tamaño personalizado", ((TextView) a.findViewById(R.id.radio2)).getText().toString());
        // cancel() is the back-key path, and it reverts to radio1 just as the Cancel button does.
        picker(a, 50).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.radio1, group(a, R.id.radioGroup1));
        // Pausing with the dialog open dismisses it, moves the check back to radio1 and leaves
        // TCarta as "Original".
        c = open();
        picker(c.get(), 50);
        c.pause();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(R.id.radio1, group(c.get(), R.id.radioGroup1));
        assertEquals("Original", prefs().getString("TCarta", null));
    }

    /**
     * The card height is altoc = 470 / 8 = 58. HD art gives a width of 58 / 351 × 229 = 37.8, cut
     * to 37. cdorso 1 paints corner pixel (1,1) in (200,30,30), and ctapete 2 gives table
     * (35,67,118).
     */
    @Test
    public void previewDrawsBackOverlayAndTable() {
        prefs().edit().putInt("cdorso", 1).putInt("ctapete", 2).putString("CartasHD", "HD").commit();
        opciones1 a = open().get();
        int altoc = 470 / 8;
        Bitmap card = preview(a);
        assertEquals(altoc, card.getHeight());
        assertEquals((int) (altoc / 351.0 * 229), card.getWidth());
        assertEquals(Color.rgb(35, 67, 118), table(a));
        // HD overlay for a card up to 100 high over the red back.
        assertEquals(Color.rgb(255, 240, 120), card.getPixel(card.getWidth() / 2, card.getHeight() / 2));
        assertEquals(Color.rgb(200, 30, 30), card.getPixel(1, 1));

        // radio32 redraws with the other proportions, 58 / 110 × 80 = 42.2, cut to 42, with a
        // white centre pixel.
        a.findViewById(R.id.radio32).performClick();
        card = preview(a);
        assertEquals((int) (altoc / 110.0 * 80), card.getWidth());
        assertEquals(Color.rgb(255, 255, 255), card.getPixel(card.getWidth() / 2, card.getHeight() / 2));
        a.findViewById(R.id.radio31).performClick();
        Bitmap before = preview(a);
        a.findViewById(R.id.cB_Numgrandes).performClick();
        // Comparing references proves only that a new bitmap was drawn, not that any pixel
        // changed.
        assertTrue(before != preview(a));

        // nofiligrana removes the overlay, so the centre shows the back colour, and ctapete 7
        // still maps to a table colour, (0,128,128).
        prefs().edit().putBoolean("nofiligrana", true).putInt("ctapete", 7).putString("CartasHD", "Auto").commit();
        a = open().get();
        card = preview(a);
        // Auto art on a screen 470 high is the LD set, without its overlay here.
        assertEquals((int) (altoc / 110.0 * 80), card.getWidth());
        assertEquals(Color.rgb(200, 30, 30), card.getPixel(card.getWidth() / 2, card.getHeight() / 2));
        assertEquals(Color.rgb(0, 128, 128), table(a));
    }

    /**
     * Two quick clicks on the preview start only one colours screen. The stored 1 and 2 show as
     * the checked radios there. The picks made in that screen are committed on its pause.
     */
    @Test
    public void coloursScreenOpensOnceAndPreviewFollowsIt() {
        prefs().edit().putInt("ctapete", 1).putInt("cdorso", 2).commit();
        ActivityController<opciones1> c = open();
        opciones1 a = c.get();
        a.findViewById(R.id.imagecarta).performClick();
        a.findViewById(R.id.imagecarta).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(colores1.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // opciones1 is paused and stopped before colores1 runs, as happens when one screen covers
        // another.
        c.pause().stop();

        ActivityController<colores1> colours = Robolectric.buildActivity(colores1.class, started).setup();
        colores1 k = colours.get();
        RadioGroup tapete = k.findViewById(R.id.radioGroupTapete), dorso = k.findViewById(R.id.radioGroupDorso);
        assertTrue(((RadioButton) tapete.getChildAt(1)).isChecked() && ((RadioButton) dorso.getChildAt(2)).isChecked());
        assertFalse(((CheckBox) k.findViewById(R.id.cB_Nofiligrana)).isChecked());
        ((RadioButton) tapete.getChildAt(4)).performClick();
        ((RadioButton) dorso.getChildAt(5)).performClick();
        k.findViewById(R.id.cB_Nofiligrana).performClick();
        colours.pause();
        assertEquals(4, prefs().getInt("ctapete", 0));
        assertEquals(5, prefs().getInt("cdorso", 0));
        assertTrue(prefs().getBoolean("nofiligrana", false));

        // Even a cancelled result makes the preview reread the preferences. The table becomes
        // (90,28,49), and the centre shows back 5's colour because the overlay is now off. A later
        // click opens the colours screen again.
        shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
        Bitmap card = preview(a);
        assertEquals(Color.rgb(90, 28, 49), table(a));
        assertEquals(Color.rgb(130, 50, 170), card.getPixel(card.getWidth() / 2, card.getHeight() / 2));
        a.findViewById(R.id.imagecarta).performClick();
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void privacyOption() {
        // cDiag 0 after the old library's cutoff date: the option stays off.
        opciones1 a = open().get();
        assertFalse(a.findViewById(R.id.textGDPR).isEnabled());

        // cDiag 2 enables the privacy text in black, and clicking it builds the private
        // consentForm field, which is read by reflection.
        prefs().edit().putInt("cDiag", 2).commit();
        a = open().get();
        TextView gdpr = a.findViewById(R.id.textGDPR);
        assertTrue(gdpr.isEnabled());
        assertEquals(Color.BLACK, gdpr.getCurrentTextColor());
        gdpr.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ReflectionHelpers.getField(a, "consentForm"));

        // With cDiag 1 a pause before any click leaves cStatus unstored, so the -5 default comes
        // back. After the click, the next pause stores 1.
        prefs().edit().putInt("cDiag", 1).commit();
        ActivityController<opciones1> c = open();
        gdpr = c.get().findViewById(R.id.textGDPR);
        assertTrue(gdpr.isEnabled());
        c.pause();
        assertEquals(-5, prefs().getInt("cStatus", -5));
        c.resume();
        gdpr.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.pause();
        assertEquals(1, prefs().getInt("cStatus", -5));
    }

    /**
     * Each click flips an option from its default. Single click also disables and unchecks double
     * click, and radio32 does the same to large numbers, so on pause every listed flag is false
     * except uclick.
     */
    @Test
    public void savesEveryOptionOnLeaving() {
        ActivityController<opciones1> c = open();
        opciones1 a = c.get();
        for (int id : new int[]{R.id.radio1, R.id.radio70, R.id.radio32, R.id.cB_MTiempo, R.id.cB_MPuntuacion,
                R.id.cB_MMovimientos, R.id.cB_Sonido, R.id.cB_Compacta, R.id.cB_UClick, R.id.cB_Vmfinales,
                R.id.cB_Mmini, R.id.radio41, R.id.radio54, R.id.radio61})
            a.findViewById(id).performClick();
        c.pause();
        SharedPreferences p = prefs();
        assertEquals("Original", p.getString("TCarta", null));
        assertEquals(0, p.getInt("mosncartas", -5));
        assertEquals("LD", p.getString("CartasHD", null));
        for (String key : new String[]{"mostmp", "mospto", "mosmov", "sonido", "disp43", "dclickesc", "vmfinales",
                "mmini", "marriba", "numgrandes"})
            assertFalse(key, p.getBoolean(key, true));
        assertTrue(p.getBoolean("uclick", false));
        assertEquals(4, p.getInt("palo1", 0));
        assertEquals(1, p.getInt("palo2", 0));
        // cStatus stays unstored because the privacy text was never clicked.
        assertEquals(-5, p.getInt("cStatus", -5));
    }
}
