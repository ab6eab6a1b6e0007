package com.cyleto.instagramdownloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.control.PasswordStore;
import com.cyleto.instagramdownloader.control.SettingsResponseHandler;
import com.cyleto.instagramdownloader.fragments.FeedFragment;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app started as the launcher starts it, against the stand-in backend, and what
 * a screen shows.
 */
public final class MainScreen {
    private MainScreen() {
    }

    /** Resolves the manifest's launcher and starts it with the launcher's intent. */
    public static ActivityController<MainActivity> start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, launcher.setClassName(app, info.activityInfo.name)).setup();
    }

    /** Types a user name and password into the home tab's login form and submits it. */
    public static void logIn(Activity activity, String user, String password) {
        ((AppCompatEditText) activity.findViewById(R.id.edtUsername)).setText(user);
        ((AppCompatEditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnSumit).performClick();
    }

    /** Selects a tab of the main screen (0 home, 1 find, 2 download queue, 3 settings). */
    public static void selectTab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabMain)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the account as an earlier login leaves it, and the home question answered. */
    public static void loggedIn(String user, String password, String userId) {
        Context app = RuntimeEnvironment.getApplication();
        PrefUtil.setString(app, "userName", user);
        PasswordStore.savePassword(app, password);
        PrefUtil.setString(app, "userID", userId);
        PrefUtil.setBoolean(app, "hasShowAskInser", true);
    }

    /** Restores the stand-in backend's data set (follows, checkpoints, ...). */
    public static void resetServer() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("onlineconfig.baseURLIN") + "reset").openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Asks for the settings answer as MainActivity does at start (showAD, the print feature), and waits until it is stored. */
    public static void loadSettings(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("act", "checkUser");
        new SettingsResponseHandler(context).requestGet(AppConfig.ApiUrls.checkUserUrl, params, "test");
        Wait.until(() -> PrefUtil.getInt(context, "showADPage", 0) > 0);
    }

    /** The visible texts of a view tree, in view order, joined by " | ". */
    public static String shown(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    public static String shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first fragment of that class anywhere under the activity (child fragments included). */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    /** The home tab's feed list. */
    public static RecyclerView feedList(MainActivity activity) {
        return (RecyclerView) fragment(activity, FeedFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
