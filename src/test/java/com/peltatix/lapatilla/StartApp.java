/*
 * A single JUnit method walks the app screen by screen on a 360 by 640 dp Robolectric device in
 * native graphics mode, which Robolectric needs to draw real pixels into the saved bitmaps. The
 * server's address goes into a system property before any activity exists. The server is stopped
 * only after the last screen. show and printTexts turn each step's window into console lines and a
 * PNG.
 */
package com.peltatix.lapatilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import newsapi.NewsApiServer;

/**
 * The start: does the host's part for the app inside Robolectric. It starts the stub news server,
 * points the app's news API setting at it, launches the manifest's launcher activity, opens the
 * drawer, picks the first source and prints each screen, saving a screenshot of it under target/.
 * Not a test: the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsApiServer server = new NewsApiServer();
        // Set before the activity is built, so the setting holds the stub's address from launch
        // on.
        System.setProperty(NoticiasApplication.API_SETTING, server.getAddress());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and this line would then throw.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume to visible; the cast fails
        // unless the launcher is an AppCompatActivity, which show needs for getSupportActionBar.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        // Null when no dialog was shown; the negative button picks "No personalizados", since the
        // stub consent form puts that option there.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("== Consent form: " + shadowOf(consent).getTitle() + " -> No personalizados");
            consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        show(activity, "home");
        activity.findViewById(R.id.boton_principal).performClick();
        show(activity, "drawer");
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        // getChildAt(0) needs the list laid out, which the frames run by the preceding show call
        // provide.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        // The null check comes first because the news list view only exists once a source is
        // picked; rows appear after the stub server's reply.
        Helpers.esperar(() -> activity.findViewById(R.id.noticias_listview) != null
                && ((RecyclerView) activity.findViewById(R.id.noticias_listview)).getAdapter().getItemCount() > 0);
        show(activity, "news");
        server.stop();
    }

    /** Runs some frames, prints the action-bar title and every text on the screen, saves a screenshot. */
    private static void show(AppCompatActivity activity, String name) throws Exception {
        Bitmap bitmap = Helpers.dibujar(activity);
        System.out.println("== Screen " + name + ": " + activity.getSupportActionBar().getTitle());
        printTexts(activity.getWindow().getDecorView(), "");
        // The target directory must already exist, or FileOutputStream throws; PNG ignores the
        // quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Hidden views are skipped with their whole subtree, and a TextView with text is printed;
     * children of a ListView or RecyclerView get "  - " added, so each row's text prints as a list
     * item.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), view instanceof ListView || view instanceof RecyclerView ? indent + "  - " : indent);
            }
        }
    }
}
