/*
 * Finds which of three fixed device-manager package names are installed, then opens or labels
 * them. FindAppKiller checks each name through the PackageManager and returns the installed ones.
 * A caller passes one of those names to OpenAppKillerActivity, which maps it to a fixed activity
 * class and launches that class by explicit intent, or to getAppKillerName for a display label.
 * The three methods share the same package-name strings but hold no state.
 */
package it.calroro.koalalibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class TheBlackList {

    /*
    * This method find App killers installed in device
    * ex.
    *
    *   List<String> appkillers = TheBlackList.FindAppKiller(this);
    *   if(appkillers.size()>0){
    *       TheBlackList.OpenAppKillerActivity(this, appkillers.get(0));
    *   }
    *
    * */
    public static List<String> FindAppKiller(Activity activity){

        // Entries keep the probe order below, so get(0) is the first installed match in that
        // order; the list is empty when none is found.
        List<String> appkillers = new ArrayList<>();

        if(appInstalledOrNot(activity,"com.asus.mobilemanager")){
            appkillers.add("com.asus.mobilemanager");
        }
        if(appInstalledOrNot(activity,"com.samsung.android.sm")){
            appkillers.add("com.samsung.android.sm");
        }
        if(appInstalledOrNot(activity,"com.huawei.systemmanager")){
            appkillers.add("com.huawei.systemmanager");
        }

        return appkillers;

    }

    private static boolean appInstalledOrNot(Activity activity ,String uri) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed ;
        try {
            // Only existence matters here; the returned PackageInfo is discarded and
            // NameNotFoundException is the only sign of absence.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /*
     * This method open App killer activity
     * ex.
     *
     *   OpenAppKillerActivity(this, "com.samsung.android.sm");
     *
     * */
    public static void OpenAppKillerActivity(Activity activity, String packageName){

        String activity_name = null;
        // packageName must be non-null, since a switch on a null String throws
        // NullPointerException.
        switch (packageName){
            case "com.asus.mobilemanager":
                activity_name = "com.asus.mobilemanager.autostart.AutoStartActivity";
                break;
            case "com.samsung.android.sm":
                activity_name = "com.samsung.android.sm.ui.battery.BatteryActivity";
                break;
            case "com.huawei.systemmanager":
                activity_name = "com.huawei.systemmanager.optimize.process.ProtectActivity";
                break;
        }

        Intent nintent = new Intent();
        // The explicit component names one activity class inside the other package, so the launch
        // depends on that class being present in the installed package.
        nintent.setComponent(new ComponentName(packageName,activity_name));
        activity.startActivity(nintent);
    }


    /*
     * This method return App killer name
     * ex.
     *
     *   getAppKillerName("com.samsung.android.sm");
     * return "Samsung Smart Manager"
     *
     * */
    public static String getAppKillerName(String packageName){
        // A package name outside the three cases falls through the switch and yields this empty
        // string rather than null.
        String name = "";

        switch (packageName){
            case "com.asus.mobilemanager":
                name = "Asus Mobile Manager";
                break;
            case "com.samsung.android.sm":
                name = "Samsung Smart Manager";
                break;
            case "com.huawei.systemmanager":
                name = "Huawei Sistem Manager";
                break;
        }

        return name;
    }


}
