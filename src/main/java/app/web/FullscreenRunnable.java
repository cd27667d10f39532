/*
 * Runs one of three main-thread actions on MainActivity, chosen by `kind`: 0 records that the
 * install report succeeded, 1 enters fullscreen player mode, and any other value restores the
 * normal system bars. InstallReportTask posts kind 0 after a 2xx response, and WebAppInterface
 * posts 1 and 2 from page JavaScript. Both fullscreen branches build a fresh version-specific
 * insets controller around a ViewHolder for the web view each time they run.
 */
package app.web;

import holders.ViewHolder;

import views.InsetsControllerApi30;
import views.InsetsControllerLegacy;
import views.InsetsControllerApi26;

import insets.WindowInsetsControllerBase;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.soldadex.golive678.MainActivity;

public final class FullscreenRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public FullscreenRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch ( this.kind) {
            case 0: {
                android.content.SharedPreferences.Editor editor = activity.getSharedPreferences(
                    "golive678_attribution", Context.MODE_PRIVATE).edit();
                // MainActivity.onCreate reads this flag; once it is true, no install report is
                // queued on later launches.
                editor.putBoolean("install_report_ok_v1", true).apply();
                break;
            }
            case 1: {
                Window window = activity.getWindow();
                // False lets the content draw under the system bars, and the web view is set to
                // match.
                WindowInsetsControllerBase.setDecorFitsSystemWindows(window, false);
                View view = activity.webView;
                if (view != null) {
                    view.setFitsSystemWindows(false);
                }

                ViewHolder viewHolder = new ViewHolder(activity.webView);
                WindowInsetsControllerBase controller;
                // API 30 and up wrap the platform insets controller, which also needs the window
                // assigned after construction; API 26 to 29 and older versions use window-based
                // controllers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    InsetsControllerApi30 controllerImpl = new InsetsControllerApi30(window.getInsetsController(), viewHolder);
                    controller = controllerImpl;
                    controllerImpl.window = window;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    controller = new InsetsControllerApi26(window, viewHolder);
                } else {
                    controller = new InsetsControllerLegacy(window, viewHolder);
                }
                // Hides the bars first, then applies the controller's transient behavior.
                controller.hideSystemBars();
                controller.setTransientBehavior();
                Log.d("MainActivity", "Entered Fullscreen");
                break;
            }
            default: {
                Window window = activity.getWindow();
                // The reverse of entering fullscreen: the content is fitted inside the system bars
                // again.
                WindowInsetsControllerBase.setDecorFitsSystemWindows(window, true);
                View view = activity.webView;
                if (view != null) {
                    view.setFitsSystemWindows(true);
                }

                ViewHolder viewHolder = new ViewHolder(activity.webView);
                WindowInsetsControllerBase controller;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    InsetsControllerApi30 controllerImpl = new InsetsControllerApi30(window.getInsetsController(), viewHolder);
                    controller = controllerImpl;
                    controllerImpl.window = window;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    controller = new InsetsControllerApi26(window, viewHolder);
                } else {
                    controller = new InsetsControllerLegacy(window, viewHolder);
                }
                controller.show(7);
                // Dark status bar icons are turned off and the bar made transparent so the page's
                // own background shows beneath it.
                controller.setLightStatusBars(false);
                window.setStatusBarColor(Color.TRANSPARENT);
                Log.d("MainActivity", "Exited Fullscreen");
            }
        }
    }
}
