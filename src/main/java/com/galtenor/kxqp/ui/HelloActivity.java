/*
 * Decides at launch where the user goes and, on a first start, offers installed apps for the user
 * to add before handing off to the main screen. checkLaunchState runs from onCreate and
 * onNewIntent and reads the "hello", "global_config", "platform" and "extractInfo" preferences.
 * From them it starts NavActivity, starts MainActivity, or calls setupFirstStart to build the
 * page. setupFirstStart fills appList through repeated addAppsOfType passes over fixed package
 * lists plus a fallback scan of launchable apps, and AppAdapter shows those rows with a trailing
 * add-more row. addSelectedApps joins the chosen packages into one service intent and posts
 * delayed handler messages, while onResume and onActivityResult probe usage access and overlay
 * permission to show or dismiss dialogs. Static flags carry state across instances, and onStop
 * stores the extra rows under "addgame" so setupFirstStart can restore them after onNewIntent.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.sdk.AnalyticsHelper;
import com.galtenor.kxqp.sdk.ReferrerPrefs;
import com.galtenor.kxqp.swipe.AppPackages;
import com.galtenor.kxqp.swipe.util.ResourceLookup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Appends recommended apps to appList in a fixed order, so indexes below addedCount are always the
 * recommended entries and later indexes are extra entries. getView, addSelectedApps and onStop all
 * rely on that split.
 */
public class HelloActivity extends Activity {
    static String TAG = "HelloActivity";

    /**
     * Set from defDisplayStyle == 7 in checkLaunchState; when true, the title bar uses the "_blue"
     * color and a colored view is laid under a translucent status bar.
     */
    public static boolean statusBarTint = false;
    /**
     * True unless defDisplayStyle is 9. When true, addAppsOfType ignores the maxApps cap and keeps
     * adding every installed package of a category instead of stopping after the first.
     */
    public static boolean addAllApps = false;

    /**
     * Number of category indexes: 0 sns, 1 chat, 2 game, 3 generic (tools and anything unlisted),
     * matching getAppType and appTypeDescs.
     */
    private static final int TYPE_COUNT = 4;

    WindowManager windowManager;
    private TextView firstBackTv;
    Animation spinAnim;
    Dialog permDialog;
    Dialog notifyDialog;
    Dialog exitDialog;
    View usageNoteView;
    private View statusBarView;
    TextView firstStartOk;
    View firstStartOkAfter;

    /**
     * Description text per category index, filled in setupFirstStart from the class_*_desc string
     * resources and copied into each item addAppsOfType adds.
     */
    String[] appTypeDescs = new String[TYPE_COUNT];

    /**
     * Category 0 candidates, scanned in this order, so an earlier installed entry is recommended
     * before a later one.
     */
    public static final String[] snsPackages = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.ifreetalk.ftalk",
            "com.immomo.momo",
            "com.tencent.qqlite",
            "com.sina.weibo",
            "com.tencent.karaoke",
            "com.jiabin.xiaozhu",
            "com.soft.blued",
            "com.tencent.minihd.qq",
            "com.facebook.katana",
            "com.bbm",
            "com.instagram.android",
            "kik.android",
            "com.snapchat.android",
            "com.zing.zalo",
            "com.bsb.hike"
    };

    /**
     * Category 1 candidates; getAppType checks this list only after snsPackages.
     */
    public static final String[] chatPackages = {
            "com.whatsapp",
            "com.facebook.orca",
            "jp.naver.line.android",
            "com.viber.voip",
            "com.cmcm.whatscall",
            "org.telegram.messenger"
    };

    /**
     * Category 2 candidates; setupFirstStart scans them once after both sns and chat passes.
     */
    public static final String[] gamePackages = {
            "com.netease.dhxy",
            "com.gbits.atm.leiting",
            "com.tencent.Mtown",
            "com.supercell.clashofclans",//部落冲突
            "com.supercell.clashroyale",//皇室战争
            "com.nianticlabs.pokemongo"
    };

    /**
     * Category 3 candidates; getAppType never matches this list directly and returns 3 for these
     * and for every unlisted package alike.
     */
    public static final String[] toolPackages = {
            "com.taobao.taobao",
            "com.eg.android.AlipayGphone",
            "com.tencen2.mm",
            "com.keramidas.TitaniumBackup",
            "com.tencen3.mm",
            "com.taobao.fleamarket",
            "com.facebook.lite",
            "com.gbwhatsapp"
    };

    // 不参与推荐的google服务包名
    public static final String[] googlePackages = {
            "com.google.android.gms"
    };

    /**
     * Cap on recommended entries while addAllApps is false. The fallback scan in setupFirstStart
     * also stops at this count whatever addAllApps holds.
     */
    private static int maxApps = 3;
    private int[] tempIndexes = new int[2];
    private int[] tempCounts = new int[3];
    private int[] tempFlags = new int[3];

    private CheckBox[] checkBoxes = new CheckBox[20];
    /**
     * Slot i holds the package of recommended entry i. Because checkLaunchState clears appList
     * before setupFirstStart, slot i and appList index i refer to the same app. addAppsOfType also
     * reads the slots to skip packages already chosen.
     */
    private String[] selectedPackages = new String[20];
    /**
     * Comma-joined packages added by addAppsOfType, e.g. "a" then "a,b"; reset to empty at the
     * start of setupFirstStart. The fallback scan does not append to it.
     */
    StringBuffer addedPkgs = new StringBuffer();

    /**
     * Parallel to selectedPackages. addSelectedApps sends slot i only when checkedFlags[i] is true
     * and the slot is non-null.
     */
    boolean[] checkedFlags = new boolean[20];

    /**
     * When true, onResume returns early and checkLaunchState sends the user to MainActivity
     * instead of building the first-start page.
     */
    private boolean guideViewed = false;

    /**
     * Loaded from the "nav" preference. onResume does work only when this is true and guideViewed
     * is false, which is the first-start page path.
     */
    private boolean navEnabled = false;

    /**
     * False between onResume and onStop.
     */
    boolean stopped = true;
    /**
     * Static, so it survives new instances. It becomes true once getForegroundPackage returns a
     * package, or is forced true by the style branches in onResume.
     */
    static boolean usageAccessGranted = false;

    /**
     * 1 when checkOverlayPermission found the overlay operation ignored, otherwise 0; onResume
     * shows the overlay dialog on 1.
     */
    static int overlayMode = 0;
    /**
     * Chooses the usage-access prompt. true uses the full-screen showPermSettingDialog; false uses
     * showStandDialog and the MSG_TD_COMPLETE recheck after returning from settings.
     */
    static boolean useDialogFlow = true;
    private static int pendingState = -1;

    /**
     * -1 means unset. checkLaunchState stores defStyle 0 and defBannerStyle 1 on each of its
     * paths, and onResume branches on these values.
     */
    static int defStyle = -1;
    static int defBannerStyle = -1;
    static int defDisplayStyle = -1;
    /**
     * Views this class has added to windowManager; clearOverlays and createUsageNoteView remove
     * each one and empty the list.
     */
    static ArrayList<View> overlayViews = new ArrayList<>();
    private static boolean usedUsage = false;

    /**
     * Built lazily by addSelectedApps and reused until dismissProgressDialog or onDestroy sets it
     * back to null.
     */
    Dialog progressDialog = null;
    private boolean unusedFlag = false;

    private final int baseType = 1;

    /**
     * Request code passed to startActivityForResult for the usage-access settings screen and
     * matched in onActivityResult.
     */
    private final int usageRequestCode = 314;
    /**
     * 是否要在Activity销毁时注销广播
     */
    private static boolean needUnregister = false;
    /**
     * 是否有广播接收器正在起作用
     */
    private boolean receiverRegistered = false;
    /**
     * Guards checkCacheList against starting a second CacheListThread while one is pending.
     */
    public static boolean cacheListReady = false;

    static boolean dialogShown = false;
    /**
     * When set, checkCacheList finishes this activity instead of returning with it open.
     */
    static boolean finishRequested = false;

    /**
     * Packages that set tumblrAdded when sent by addSelectedApps, which in turn makes allAdded
     * false.
     */
    private String[] skipPackages = new String[]{"com.tumblr"};

    /**
     * 是否有新的Intent到达
     */
    private boolean newIntentArrived = false;
    /**
     * 默认类型的应用列表
     */
    ArrayList<AppItem> appList = new ArrayList<>();
    /**
     * 选中的默认安装应用
     */
    ArrayList<String> checkedPkgs = new ArrayList<>();
    /**
     * Receives the MSG_* codes below; every send in this class is preceded by removeMessages for
     * the same code, so at most one of each is queued from here.
     */
    Handler uiHandler = new HelloActivityHandler(this);
    /**
     * Scratch holder for resource ids looked up by name.
     */
    private int tempResId;
    private static boolean handlerSent = false;

    /**
     * Single adapter instance; checkLaunchState attaches it to lv_apps and onResume calls
     * notifyDataSetChanged on it.
     */
    AppAdapter appAdapter = new AppAdapter();

    /**
     * This app's package name, used for getIdentifier lookups; set by checkLaunchState, ViewHolder
     * and getView when still null.
     */
    String pkgName;
    /**
     * 选中的个数
     */
    int selectedCount = 0;
    int stepCount = 2;
    /**
     * "添加更多"项目
     */
    AppItem addMoreItem = new AppItem();

    /**
     * True when addSelectedApps sent no more packages than there are recommended entries and none
     * of skipPackages was among them.
     */
    private boolean allAdded;
    /**
     * Latches true the first time addSelectedApps sends a package listed in skipPackages.
     */
    private boolean tumblrAdded = false;

    /**
     * Posting schedule in this class: MSG_APP_MEM_PROCESS 100 ms into setupFirstStart,
     * MSG_LOAD_FRAME right after the category passes, MSG_HANDLING and MSG_HANDLED 1000 and 1200
     * ms after a submit, MSG_STATUS 1000 ms after settings return without access, and
     * MSG_BEGIN_LAUNCH 20 s after a submit.
     */
    private static final int MSG_APP_MEM_PROCESS = 0;
    private static final int MSG_HANDLING = 1;
    private static final int MSG_HANDLED = 2;
    private static final int MSG_LOAD_FRAME = 4;
    private static final int MSG_STATUS = 5;
    private static final int MSG_TD_COMPLETE = 6;

    private static final int MSG_BEGIN_LAUNCH = 10;

    private static final int MSG_HANDLE_EXIT = 20;

    /**
     * Set by onActivityResult when useDialogFlow is false; onResume then reposts MSG_TD_COMPLETE
     * once usage access is seen.
     */
    boolean pendingRecheck = false;

    int countdown;

    /**
     * Attached to the first_start_ok_after view in setupFirstStart.
     */
    private View.OnClickListener firstClickListener = new FirstClickListener(this);

    private AlertDialog promptDialog = null;
    private AlertDialog confirmDialog = null;

    boolean addedToPlatform = false;

    /**
     * One listener shared by every row checkbox; each checkbox carries its AppItem as its tag so
     * the listener can tell rows apart.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new AppCheckedChangeListener(this);

    // 添加单个或列表的广播
    private BroadcastReceiver addListReceiver = new AddListReceiver(this);

    /**
     * Bit 1 << appType is set for each category that got at least one entry. For example, an sns
     * app and a game give 1 | 4 = 5.
     */
    int typeMask = 0;
    /**
     * Count of recommended entries and the boundary in appList between recommended rows and extra
     * rows.
     */
    int addedCount = 0;

    /**
     * Select which Dialog field showStandDialog builds and shows: DISPLAY_DIALOG uses permDialog,
     * NOTIFY_DIALOG notifyDialog and EXIT_DIALOG exitDialog.
     */
    static final int DISPLAY_DIALOG = 0;
    static final int NOTIFY_DIALOG = 1;
    static final int EXIT_DIALOG = 2;

    /**
     * Assigned to this activity in onCreate; the static helpers reach resources and services
     * through it.
     */
    Context appContext;

    /**
     * Notifies SmtServService with the recom_app_add action, then opens AddGameActivity2 with
     * every appList package joined by commas under "first_pkgs".
     */
    static void startAddGameActivity(HelloActivity activity) {
        Intent intent = new Intent("com.galtenor.kxqp.action.recom_app_add");
        intent.setComponent(new ComponentName(activity.appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        Log.d(TAG, "upload: +recom_app_add.toString()");
        activity.appContext.startService(intent);

        Intent addIntent = new Intent();
        addIntent.setComponent(new ComponentName(activity.appContext.getPackageName(),
                "com.galtenor.kxqp.platforms.AddGameActivity2"));
        // With appList packages a, b and c this builds "a,b,c"; an empty list sends an empty
        // string.
        StringBuilder firstPkgs = new StringBuilder();
        for (int i = 0; i < activity.appList.size(); i++) {
            if (firstPkgs.length() == 0) {
                firstPkgs.append(activity.appList.get(i).pkgName);
            } else {
                firstPkgs.append("," + activity.appList.get(i).pkgName);
            }
        }
        addIntent.putExtra("first_pkgs", firstPkgs.toString());
        addIntent.setPackage(activity.getPackageName());
        activity.appContext.startActivity(addIntent);
        // appContext is the activity set in onCreate, so the host activity gets the zoom_in enter
        // animation and no exit animation.
        if (activity.appContext instanceof Activity) {
            Activity hostActivity = (Activity) activity.appContext;
            int zoomIn = activity.appContext.getResources().getIdentifier("zoom_in", "anim", activity.appContext.getPackageName());
            int zoomOut = activity.appContext.getResources()
                    .getIdentifier("zoom_out_old", "anim", activity.appContext.getPackageName());
            // Both animation resources must exist before the transition is overridden, though only
            // zoom_in is applied.
            if (zoomIn != 0 && zoomOut != 0) {
                hostActivity.overridePendingTransition(zoomIn, 0);
            }
        }
    }

    /**
     * Returns the first list that contains pkg, checked in sns, chat, game order. For example
     * "com.whatsapp" gives 1, and any other package, including every toolPackages entry, gives 3.
     */
    static int getAppType(String pkg) {
        for (int i = 0; i < snsPackages.length; i++) {
            if (snsPackages[i].equals(pkg)) {
                return 0;
            }
        }
        for (int i = 0; i < chatPackages.length; i++) {
            if (chatPackages[i].equals(pkg)) {
                return 1;
            }
        }
        for (int i = 0; i < gamePackages.length; i++) {
            if (gamePackages[i].equals(pkg)) {
                return 2;
            }
        }
        return 3;
    }

    /**
     * Returns null when no layout with that name exists, because getIdentifier returns 0 for an
     * unknown name.
     */
    static View inflateLayout(Context context, String layoutName) {
        int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        return layoutId != 0 ? LayoutInflater.from(context).inflate(layoutId, null) : null;
    }

    /**
     * 获取顶层应用的包名
     */
    public static String getForegroundPackage(Context context) {
        String currentApp = null;
        // On Lollipop and later, scans usage events from the last 10 seconds and keeps the package
        // of the latest MOVE_TO_FOREGROUND event. If there is no such event the result stays null,
        // and callers read any non-null result as proof that usage access is granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            long ts = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents.Event event = new UsageEvents.Event();
            String status = null;
            // The window runs from 10,000 ms before now up to now.
            UsageEvents usageEvents = usageStatsManager.queryEvents(ts - 1000 * 10, ts);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    status = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(status)) {
                currentApp = status;
            }
        } else {
            // Before Lollipop, reads the top activity of the most recent running task instead.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName componentName = tasks.get(0).topActivity;
                currentApp = componentName.getPackageName();
            } else {
                currentApp = null;
            }
        }
        return currentApp;
    }

    /**
     * Adds installed packages of one category to appList in list order. A candidate is skipped
     * when it is already in selectedPackages, has no loadable label or icon, or already has a
     * PluginInfo file. While addAllApps is false the pass stops at maxApps and also after its
     * first addition; for example, with addedCount at 2 the first installed match becomes entry 3
     * and the pass ends.
     */
    private void addAppsOfType(final PackageManager pm, String[] packages, int appType) {
        Log.v(TAG, "start add appType：" + appType);
        // The label lets the duplicate scan and the plugin check jump straight to the next
        // candidate.
        nextApp:
        for (int i = 0; i < packages.length; i++) {
            if (!addAllApps) {
                if (addedCount >= maxApps) {
                    break;
                }
            }

            String pkgName = packages[i];
            // Needed because setupFirstStart can scan the sns or chat list a second time; a
            // package chosen in the first pass is passed over.
            for (int j = 0; j < selectedPackages.length; j++) {
                if (selectedPackages[j] != null
                        && pkgName != null
                        && selectedPackages[j].equals(pkgName)) {
                    continue nextApp;
                }
            }

            String label = null;
            Drawable icon = null;
            PackageInfo pi = null;

            // Fails for a package that is not installed, which leaves label null so the candidate
            // is not added.
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
                label = appInfo.loadLabel(pm).toString();
                icon = pi.applicationInfo.loadIcon(pm);
            } catch (Exception e) {
            }

            // 本地有安装此包
            try {
                // Loads the icon from PackageInfo; both label and icon must be non-null below.
                pi = pm.getPackageInfo(pkgName, 0);
                icon = pi.applicationInfo.loadIcon(pm);
            } catch (Exception e) {
            }

            if (label != null && icon != null) {
                // A package that already has a PluginInfo file under this app's gameplugins
                // directory is not offered again.
                File plugin = new File("/data/data/" + appContext.getPackageName() + "/gameplugins/" + pkgName + "/PluginInfo");
                if (plugin.exists()) {
                    continue nextApp;
                }
                // addedCount doubles as the next free slot, so slot and appList index stay
                // aligned.
                selectedPackages[addedCount] = pkgName;
                AppItem item = new AppItem();
                item.loadAppInfo(pkgName);
                item.desc = appTypeDescs[appType];
                item.appType = appType;
                appList.add(item);
                addedCount++;
                // The first package is appended without a leading comma.
                if (addedCount == 1) {
                    addedPkgs.append(pkgName);
                } else {
                    addedPkgs.append("," + pkgName);
                }
                // For example appType 2 sets bit 4; setupFirstStart reads these bits to pick
                // follow-up passes.
                typeMask |= 1 << appType;

                // 未开启全部添加时每类只添加一个
                if (!addAllApps) {
                    break;
                }
            }
        }
        Log.v(TAG, "end add appType：" + appType);
    }

    /**
     * Writes the bitmap as PNG at full quality. Null or empty input is ignored, and a write failure
     * is printed. Parent directories are created first.
     */
    public static void saveBitmap(Bitmap bm, String filePath) {
        if (bm == null) {
            return;
        }

        if (filePath == null || filePath.length() == 0) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists() || !file.isDirectory()) {
            File parent = file.getParentFile();
            parent.mkdirs();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when compress throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * setBackground exists from Jelly Bean; older releases take the same drawable through
     * setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    private static void applyBackgroundRes(View v, int backgroundRes, Resources resources) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(resources.getDrawable(backgroundRes));
        } else {
            v.setBackgroundDrawable(resources.getDrawable(backgroundRes));
        }
    }

    @SuppressWarnings("deprecation")
    private static void applyBackground(View v, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(background);
        } else {
            v.setBackgroundDrawable(background);
        }
    }

    /**
     * Returns null when no string resource has that name, so callers can get null descriptions.
     */
    private static String getStringByName(Context context, String resName) {
        int resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        if (resId != 0) {
            return context.getResources().getString(resId);
        } else {
            return null;
        }
    }

    /**
     * True for the listed Google service packages, and also for a null name, so null names are
     * left out of the fallback scan.
     */
    private static boolean isGoogleService(String pkgName) {
        if (pkgName != null) {
            for (int loc = 0; loc < googlePackages.length; loc++) {
                if (pkgName.equals(googlePackages[loc])) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Sets the flag and returns true.
     */
    static boolean setFinishRequested() {
        finishRequested = true;
        return true;
    }

    /**
     * Cancels only a dialog that is showing on an activity that is not finishing, and nulls the
     * field so addSelectedApps builds a new one next time.
     */
    static void dismissProgressDialog(HelloActivity activity) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing() && activity != null
                && !activity.isFinishing()) {
            activity.progressDialog.cancel();
            activity.progressDialog = null;
        }
    }

    /**
     * Sets the static flag and returns true.
     */
    static boolean setUsageAccessGranted() {
        usageAccessGranted = true;
        return true;
    }

    /**
     * Clears pendingRecheck and returns false.
     */
    static boolean clearPendingRecheck(HelloActivity activity) {
        activity.pendingRecheck = false;
        return false;
    }

    static boolean setDialogShown() {
        dialogShown = true;
        return true;
    }

    /**
     * These three only null the field without dismissing, which lets the next showStandDialog call
     * build a new dialog of that type.
     */
    static Dialog clearExitDialog(HelloActivity activity) {
        activity.exitDialog = null;
        return null;
    }

    static Dialog clearPermDialog(HelloActivity activity) {
        activity.permDialog = null;
        return null;
    }

    static Dialog clearNotifyDialog(HelloActivity activity) {
        activity.notifyDialog = null;
        return null;
    }

    /**
     * Must run before showUsageNoteOverlay, which adds usageNoteView. It first removes every view
     * still in overlayViews, then inflates usage_note with a retry click listener, the app icon
     * and a note formatted with the app name.
     */
    static void createUsageNoteView(HelloActivity activity) {
        if (activity.windowManager != null) {
            for (View view : overlayViews) {
                activity.windowManager.removeView(view);
            }
        }
        overlayViews.clear();
        int layoutId = activity.appContext.getResources().getIdentifier("usage_note", "layout", activity.appContext.getPackageName());
        activity.usageNoteView = LayoutInflater.from(activity.appContext).inflate(layoutId, null);
        activity.usageNoteView.setOnClickListener(new HelloRetryClickListener(activity));
        // Ids are looked up with the pkgName field, so it has to be set first, as checkLaunchState
        // does.
        int iconViewId = activity.getResources().getIdentifier("iv_usage_note_app_icon", "id", activity.pkgName);
        ImageView iconView = (ImageView) activity.usageNoteView.findViewById(iconViewId);
        int iconId = activity.getResources().getIdentifier("icon", "drawable", activity.pkgName);
        iconView.setImageDrawable(activity.getResources().getDrawable(iconId));
        int noteViewId = activity.getResources().getIdentifier("tv_usage_note", "id", activity.pkgName);
        TextView noteView = (TextView) activity.usageNoteView.findViewById(noteViewId);
        int noteId = activity.getResources().getIdentifier("usage_pemission_note", "string", activity.pkgName);
        int appNameId = activity.getResources().getIdentifier("app_name", "string", activity.pkgName);
        noteView.setText(String.format(activity.appContext.getResources().getString(noteId),
                activity.appContext.getResources().getString(appNameId)));
    }

    /**
     * Records the view in overlayViews before adding it, so clearOverlays and createUsageNoteView
     * can remove it later; windowManager is fetched on first use.
     */
    static void showUsageNoteOverlay(HelloActivity activity) {
        overlayViews.add(activity.usageNoteView);
        if (activity.windowManager == null) {
            activity.windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A system alert window is not tied to this activity, so it stays up while the settings
        // screen is in front.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the window pass to windows behind it, and the overlay never takes key
        // focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.windowManager.getDefaultDisplay().getMetrics(metrics);
        // The size is the full width and the screen height minus the status bar; for example, a
        // 1920 px display with a 72 px status bar gives a 1848 px tall overlay.
        int heightPixels = metrics.heightPixels;
        int statusBarHeight = Resources.getSystem()
                .getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        params.x = 0;
        params.y = statusBarHeight;
        params.width = metrics.widthPixels;
        params.height = heightPixels - statusBarHeight;
        params.gravity = Gravity.CENTER;
        activity.windowManager.addView(activity.usageNoteView, params);
    }

    /**
     * Proceeds to addSelectedApps when usage access is already granted or the device is older than
     * Lollipop; otherwise shows one of the two permission prompts.
     */
    static void checkUsagePermission(HelloActivity activity) {
        // Probes once more, since access may have been granted in settings since the last check.
        if (!usageAccessGranted && getForegroundPackage(activity.appContext) != null) {
            usageAccessGranted = true;
        }
        if (!usageAccessGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String packageName = activity.appContext.getPackageName();
            int noteId = activity.appContext.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
            String usageNote = activity.appContext.getResources().getString(noteId);
            int grantId = activity.appContext.getResources().getIdentifier("grant", "string", packageName);
            String grantText = activity.appContext.getResources().getString(grantId);
            int laterId = activity.appContext.getResources().getIdentifier("set_later", "string", packageName);
            String laterText = activity.appContext.getResources().getString(laterId);
            // The strings are only used by the standard dialog; the dialog flow shows its own
            // layout.
            if (!useDialogFlow) {
                activity.showStandDialog(DISPLAY_DIALOG, true, usageNote, grantText, laterText);
            } else {
                activity.showPermSettingDialog();
            }
        } else {
            // Reached on pre-Lollipop devices whether or not the probe succeeded.
            activity.addSelectedApps();
        }
    }

    /**
     * Opens the system's usage-access settings; onActivityResult handles the answer.
     */
    static void onPermAccepted(HelloActivity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), activity.usageRequestCode);
    }

    /**
     * Stores use_ignored = 1 in "hello". commit writes synchronously, and MODE_MULTI_PROCESS on
     * Honeycomb and later lets other processes reload the file.
     */
    static void setUseIgnored(HelloActivity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .edit();
        editor.putInt("use_ignored", 1);
        editor.commit();
    }

    /**
     * Views of one list row, inflated from ly_first_recomm_item and kept as the row's tag so
     * getView can reuse it.
     */
    public final class ViewHolder {
        private View mainLayout;
        public ViewGroup itemView;
        public TextView nameView;
        public ImageView iconView;
        public TextView descView;
        public CheckBox checkBox;
        public String pkgName;
        public TextView marginView;

        public ViewHolder(Context context) {

            // Also fills the outer pkgName field as a side effect, which the lookups below use.
            HelloActivity.this.pkgName = context.getPackageName();

            int defaultLayoutId = context.getResources().getIdentifier("ly_first_recomm_item", "layout", context.getPackageName());
            View view = null;
            if (defaultLayoutId != 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(defaultLayoutId, null);
            }

            // The layout root must be a ViewGroup for this cast.
            itemView = (ViewGroup) view;

            tempResId = getResources().getIdentifier("first_main_layout", "id", getPackageName());
            mainLayout = itemView.findViewById(tempResId);
            int recommBgId = getResources().getIdentifier("first_recomm_item_bg", "drawable", context.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mainLayout.setBackground(getResources().getDrawable(recommBgId));
            } else {
                mainLayout.setBackgroundDrawable(getResources().getDrawable(recommBgId));
            }
            int iconId = getResources().getIdentifier("app_icon_01", "id", HelloActivity.this.pkgName);
            iconView = (ImageView) itemView.findViewById(iconId);
            int nameId = getResources().getIdentifier("app_name_01", "id", HelloActivity.this.pkgName);
            nameView = (TextView) itemView.findViewById(nameId);
            int descId = getResources().getIdentifier("app_desc_01", "id", HelloActivity.this.pkgName);
            descView = (TextView) itemView.findViewById(descId);

            int marginId = getResources().getIdentifier("margin_t", "id", HelloActivity.this.pkgName);
            marginView = (TextView) itemView.findViewById(marginId);
            // Hidden by default; getView shows it only on the add-more row.
            marginView.setVisibility(View.GONE);

            int checkBoxId = getResources().getIdentifier("check_box_01", "id", HelloActivity.this.pkgName);
            // The checkbox is set up only when check_box_01 exists in the layout.
            if (checkBoxId != 0) {
                checkBox = (CheckBox) itemView.findViewById(checkBoxId);
                int checkBoxDr = getResources().getIdentifier("recomm_checkbox", "drawable", HelloActivity.this.pkgName);
                Drawable cbDrawable = getResources().getDrawable(checkBoxDr);
                checkBox.setButtonDrawable(cbDrawable);
                // Starts unchecked; getView sets the real state for each position.
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Row model; appType is used by addAppsOfType, and selected drives the checkbox of extra rows
     * and the addgame flag written in onStop.
     */
    final class AppItem {
        String label;
        String desc;
        Drawable icon;
        String pkgName;
        int appType;
        boolean selected = false;

        /**
         * label, desc and pkgName are assigned only when getApplicationInfo succeeds, so for a
         * package that is not installed they stay null. desc starts as the label but callers
         * overwrite it.
         */
        public final void loadAppInfo(String pkg) {
            PackageManager pm = getPackageManager();
            PackageInfo pi = null;

            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
                label = appInfo.loadLabel(pm).toString();
                desc = label;
                pkgName = pkg;
                icon = pi.applicationInfo.loadIcon(pm);
            } catch (Exception e) {
            }

            // 本地有安装此包
            try {
                // The icon comes from PackageInfo in a separate try, so a failure here leaves the
                // label in place.
                pi = pm.getPackageInfo(pkg, 0);
                icon = pi.applicationInfo.loadIcon(pm);
            } catch (Exception e) {
            }

        }

        /**
         * Adjusts selectedCount by one per call and clamps at 0; for example, deselecting with a
         * count of 0 gives -1, which is reset to 0.
         */
        final void setSelected(boolean flag) {
            selected = flag;
            if (selected) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            if (selectedCount < 0) {
                selectedCount = 0;
            }
        }

    }

    /**
     * Has one more row than appList: positions 0 to size-1 are apps and position size is the
     * add-more row. getItem returns null, so listeners work from positions and appList.
     */
    public final class AppAdapter extends BaseAdapter {
        HelloActivity getActivity() {
            return HelloActivity.this;
        }

        @Override
        public final int getCount() {
            // 包含最后一项"添加更多"
            return appList.size() + 1;
        }

        @Override
        public final Object getItem(int i) {
            return null;
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the tagged holder of a recycled view, else inflates a new one, then fills the row
         * as either the add-more row or an app row.
         */
        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (pkgName == null) {
                pkgName = getPackageName();
            }

            // The add-more row hides the checkbox, shows the top margin and opens
            // AddMoreClickListener on tap.
            if (position == appList.size()) {
                if (convertView != null
                        && convertView.getTag() instanceof ViewHolder) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder(HelloActivity.this);
                }
                convertView = holder.itemView;
                convertView.setTag(holder);

                holder.checkBox.setVisibility(View.GONE);

                holder.iconView.setImageDrawable(addMoreItem.icon);
                holder.descView.setText(addMoreItem.desc);
                holder.nameView.setText(addMoreItem.label);
                holder.marginView.setVisibility(View.VISIBLE);

                convertView.setOnClickListener(new AddMoreClickListener(this));
            } else if (position < appList.size()) {
                if (convertView != null
                        && convertView.getTag() instanceof ViewHolder) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder(HelloActivity.this);
                }
                convertView = holder.itemView;
                convertView.setTag(holder);
                convertView.setClickable(false);

                holder.checkBox.setTag(appList.get(position));
                holder.checkBox.setOnCheckedChangeListener(checkChangeListener);

                holder.pkgName = appList.get(position).pkgName;

                // Recommended rows are checked only when their package is in checkedPkgs. For
                // example, with addedCount 2, position 1 is checked only if its package is in
                // checkedPkgs.
                if (position < addedCount && checkedPkgs.contains(holder.pkgName)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                // Extra rows, restored or added later, show their own selected flag instead.
                if (position >= addedCount) {
                    holder.checkBox.setChecked(appList.get(position).selected);
                }
                convertView.setOnClickListener(new AppItemClickListener(this, position, holder));

                AppItem item = appList.get(position);
                holder.iconView.setImageDrawable(item.icon);
                holder.nameView.setText(item.label);
                holder.descView.setText(item.desc);

                // Taps go to the row's listener, which receives this position and holder, rather
                // than to the checkbox.
                holder.checkBox.setClickable(false);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.marginView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Records in "hello" whether a splash is needed: true when the app's process is not already in
     * the foreground, false otherwise. It then lets checkLaunchState route the launch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first; the static helpers and checkLaunchState reach resources through
        // appContext.
        appContext = this;

        if (!isAppInForeground()) {
            Log.d(TAG, "is code boot");
            getSharedPreferences("hello", Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("needSplash", true)
                    .apply();
        } else {
            getSharedPreferences("hello", Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .edit()
                    .putBoolean("needSplash", false)
                    .apply();
        }

        // Nothing follows, so the result has no effect here.
        if (checkLaunchState()) {
            return;
        }
    }

    /**
     * Does work only while the first-start page is showing (nav on and guide not viewed),
     * re-checking usage access and overlay permission after the user returns from settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;

        if (!navEnabled || guideViewed) {
            return;
        }

        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
        // Neither style is set: probe usage access, check overlay permission, then show or dismiss
        // dialogs.
        if (defStyle == -1 && defBannerStyle == -1) {
            if (!usageAccessGranted) {
                String packageName = getForegroundPackage(appContext);
                if (packageName != null) {
                    usageAccessGranted = true;
                }
            }

            // When the overlay operation is ignored the notify dialog is shown; otherwise any
            // leftover notify or exit dialog is no longer needed and is dismissed.
            overlayMode = checkOverlayPermission();
            if (overlayMode == 1) {
                showOverlayPermissionDialog();
            } else {
                if (notifyDialog != null && notifyDialog.isShowing()) {
                    if (!isFinishing()) {
                        notifyDialog.dismiss();
                        notifyDialog = null;
                    }
                }
                if (exitDialog != null && exitDialog.isShowing()) {
                    if (!isFinishing()) {
                        exitDialog.dismiss();
                        exitDialog = null;
                    }
                }
            }

            // In the dialog flow the settings prompt appears only when the overlay dialog is not
            // up and access is still missing. The other flow reposts MSG_TD_COMPLETE once access
            // is seen after a return from settings.
            if (useDialogFlow) {
                if (overlayMode != 1 && !usageAccessGranted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        showPermSettingDialog();
                    }
                }
            } else {
                if (usageAccessGranted && pendingRecheck) {
                    uiHandler.removeMessages(MSG_TD_COMPLETE);
                    uiHandler.sendEmptyMessage(MSG_TD_COMPLETE);
                }
            }

            // Once access is seen, the permission dialog is dismissed.
            if (usageAccessGranted) {
                if (permDialog != null && permDialog.isShowing()) {
                    if (!isFinishing()) {
                        permDialog.dismiss();
                        permDialog = null;
                    }
                }
            }

            // Removes the usage note overlay added while the user was in settings.
            clearOverlays();
        } else if (defStyle == 0 || defBannerStyle != -1) {
            usageAccessGranted = true;
            useDialogFlow = false;
            overlayMode = 0;
        } else {
            // defStyle 1 still probes usage access; any other value treats it as granted. The rest
            // mirrors the first branch except that overlays are not cleared.
            if (defStyle == 1) {
                if (!usageAccessGranted) {
                    String packageName = getForegroundPackage(appContext);
                    if (packageName != null) {
                        usageAccessGranted = true;
                    }
                }
            } else {
                usageAccessGranted = true;
                useDialogFlow = false;
            }

            overlayMode = checkOverlayPermission();
            if (overlayMode == 1) {
                showOverlayPermissionDialog();
            } else {
                if (notifyDialog != null && notifyDialog.isShowing()) {
                    if (!isFinishing()) {
                        notifyDialog.dismiss();
                        notifyDialog = null;
                    }
                }
                if (exitDialog != null && exitDialog.isShowing()) {
                    if (!isFinishing()) {
                        exitDialog.dismiss();
                        exitDialog = null;
                    }
                }
            }

            if (useDialogFlow) {
                if (overlayMode != 1 && !usageAccessGranted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        showPermSettingDialog();
                    }
                }
            } else {
                if (usageAccessGranted && pendingRecheck) {
                    uiHandler.removeMessages(MSG_TD_COMPLETE);
                    uiHandler.sendEmptyMessage(MSG_TD_COMPLETE);
                }
            }

            if (usageAccessGranted) {
                if (permDialog != null && permDialog.isShowing()) {
                    if (!isFinishing()) {
                        permDialog.dismiss();
                        permDialog = null;
                    }
                }
            }
        }

    }

    // 悬浮窗权限的操作被忽略时返回1
    private int checkOverlayPermission() {
        // Before KitKat there is no app-ops check, so 0 is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }

        // Stays false when the service is missing or any reflective step throws, giving 0.
        boolean overlayIgnored = false;
        try {
            Object obj = getSystemService(Context.APP_OPS_SERVICE);
            if (obj != null) {
                Class<?> clazz = obj.getClass();
                // checkOp is reached through reflection with an int op, a uid and a package name.
                Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);
                if (method != null) {
                    // Outside an incoming binder call, getCallingUid returns this process's own
                    // uid.
                    int mode = (Integer) method.invoke(obj, 24, Binder.getCallingUid(), getPackageName());
                    overlayIgnored = mode == AppOpsManager.MODE_IGNORED;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only MODE_IGNORED maps to 1; allowed, default and error modes map to 0.
        return overlayIgnored ? 1 : 0;
    }

    /**
     * Builds the first-start page. Order: sns pass, chat pass, a second pass of whichever of those
     * two got an entry when the other got none, game pass, another sns or chat pass if there is
     * room and no game, tool pass, then a fallback scan of launchable apps. Then it restores
     * "addgame" rows and wires the start buttons.
     */
    private void setupFirstStart() {
        // While handlerSent is false, a single MSG_APP_MEM_PROCESS is queued 100 ms later.
        if (handlerSent == false) {
            uiHandler.removeMessages(MSG_APP_MEM_PROCESS);
            Message mge = uiHandler.obtainMessage(MSG_APP_MEM_PROCESS);
            uiHandler.sendMessageDelayed(mge, 100);
        }

        final SharedPreferences sharedPreferences = getSharedPreferences("hello", Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        // 界面布局
        int rid = getResources().getIdentifier("first_start_activity", "layout", appContext.getPackageName());
        // The layout must be set before any findViewById below.
        setContentView(rid);

        rid = getResources().getIdentifier("first_title_layout", "id", appContext.getPackageName());
        if (rid != 0) {
            View titleLayout = findViewById(rid);
            if (titleLayout != null) {
                String rname = "add_title_bg";
                // Picks add_title_bg_blue instead of add_title_bg when statusBarTint is set.
                if (statusBarTint) {
                    rname += "_blue";
                }
                int titleBg = getResources().getIdentifier(rname, "color", appContext.getPackageName());
                // The color is applied only when the resource exists.
                if (titleBg != 0 && titleBg > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        titleLayout.setBackground(getResources().getDrawable(titleBg));
                    } else {
                        titleLayout.setBackgroundDrawable(getResources().getDrawable(titleBg));
                    }
                }
            }
        }

        int backId = getResources().getIdentifier("first_tv_back", "id", appContext.getPackageName());
        firstBackTv = (TextView) findViewById(backId);

        // Descriptions for fallback entries, indexed by addedCount. That loop only runs while
        // addedCount is below maxApps (3), so index 0 gets the sns text, 1 the comm text and 2 the
        // generic text.
        String[] descStrings = {
                getStringByName(this, "class_sns_desc"),
                getStringByName(this, "class_comm_desc"),
                getStringByName(this, "class_generic_desc"),
        };

        // Indexed by appType, so the game description is used only by the game pass.
        appTypeDescs[0] = getStringByName(this, "class_sns_desc");
        appTypeDescs[1] = getStringByName(this, "class_comm_desc");
        appTypeDescs[2] = getStringByName(this, "class_game_desc");
        appTypeDescs[3] = getStringByName(this, "class_generic_desc");

        // Reset before the passes because addAppsOfType builds on these counters and typeMask
        // picks the follow-up passes.
        typeMask = 0;
        addedCount = 0;
        addedPkgs.setLength(0);
        PackageManager packageManager = HelloActivity.this.getPackageManager();

        // Every slot is reset: with addAllApps set, addition goes past maxApps.
        for (int i = 0; i < selectedPackages.length; i++) {
            selectedPackages[i] = null;
        }

        // sns runs first, so with the cap in force an installed sns app takes the first slot.
        addAppsOfType(packageManager, snsPackages, 0);

        addAppsOfType(packageManager, chatPackages, 1);

        // Only one of sns or chat got an entry, so that category gets a second pass. For example,
        // typeMask 1 (sns only) picks appType 0, and the duplicate check makes the pass add the
        // next installed sns app. 0 or 3 skips this step.
        int appType = -1;

        if (typeMask == 0 || typeMask == 3) {
            appType = -1;
        } else {
            if ((typeMask & 1) == 0) {
                appType = 1;
            } else if ((typeMask & 2) == 0) {
                appType = 0;
            } else {
                appType = -1;
            }
        }

        if (appType >= 0) {
            String[] appPackages = appType == 1 ? chatPackages : snsPackages;
            addAppsOfType(packageManager, appPackages, appType);
        }

        // One game at most while addAllApps is false.
        addAppsOfType(packageManager, gamePackages, 2);

        if (addedCount < maxApps) {
            // If there is still room, no game was found and sns or chat got an entry, sns gets
            // another pass, or chat when sns is absent. For example, typeMask 3 with two entries
            // adds a third sns app.
            if (typeMask != 0 && (typeMask & 4) != 4) {
                if ((typeMask & 1) == 1) {
                    appType = 0;
                } else if ((typeMask & 2) == 2) {
                    appType = 1;
                } else {
                    appType = -1;
                }

                if (appType >= 0) {
                    String[] appPackages = appType == 1 ? chatPackages : snsPackages;
                    addAppsOfType(packageManager, appPackages, appType);
                }
            }
        }

        // Tools are tried last and stop at the cap like the others.
        addAppsOfType(packageManager, toolPackages, 3);

        // Sent after the category passes and before the slower scan of all installed apps.
        uiHandler.sendEmptyMessage(MSG_LOAD_FRAME);

        // Fills remaining slots from installed apps in PackageManager order. A candidate must not
        // be a Google service, must have a launch intent, must not be an excluded system app, must
        // not be listed already or be this app, must have no plugin, and must load a label and
        // icon.
        if (addedCount < maxApps) {
            List<ApplicationInfo> packageInfoRecords = null;
            try {
                // The flag includes apps uninstalled with their data kept; a failure leaves the
                // list null and the scan is skipped.
                packageInfoRecords = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (Exception e) {

            }

            int size = 0;

            if (packageInfoRecords != null && packageInfoRecords.size() > 0) {
                size = packageInfoRecords.size();
            }

            for (int i = 0; i < size && addedCount < maxApps; i++) {
                ApplicationInfo record = packageInfoRecords.get(i);

                // Google services never become fallback entries.
                if (record != null && isGoogleService(record.packageName)) {
                    continue;
                }

                PackageInfo pi = null;
                String label = null;
                Drawable icon = null;

                Intent intent = null;

                try {
                    pi = packageManager.getPackageInfo(record.packageName, 0);
                    intent = packageManager.getLaunchIntentForPackage(record.packageName);
                    // Apps without a launcher entry are skipped.
                    if (intent == null) {
                        continue;
                    }
                } catch (Exception e) {

                }

                if (pi != null && intent != null) {

                    // An excluded package is skipped only when it is also a system app; a
                    // user-installed one on the list can still be offered.
                    if (AppPackages.isExcluded(record.packageName)) {
                        if ((record.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                    }

                    boolean alreadyListed = false;
                    final String pkgName = record.packageName;

                    // Once alreadyListed is true the flag stays set, so any match in appList marks
                    // the package as already listed. This app's own package is also left out.
                    for (AppItem listed : appList) {
                        if (!alreadyListed && listed.pkgName.equals(pkgName)) {
                            alreadyListed = true;
                        }
                    }

                    // Same label, icon and plugin rules as addAppsOfType, with the plugin check
                    // done before the label check.
                    if (!alreadyListed && !appContext.getPackageName().equals(pkgName)) {
                        try {
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, 0);
                            label = appInfo.loadLabel(packageManager).toString();
                            icon = pi.applicationInfo.loadIcon(packageManager);

                        } catch (Exception e) {
                        }

                        try {
                            pi = packageManager.getPackageInfo(pkgName, 0);
                            icon = pi.applicationInfo.loadIcon(packageManager);
                        } catch (Exception e) {
                        }

                        File plugin = new File("/data/data/" + appContext.getPackageName() + "/gameplugins/" + pkgName + "/PluginInfo");
                        if (plugin.exists()) {
                            continue;
                        }

                        if (label != null && icon != null) {
                            selectedPackages[addedCount] = pkgName;
                            AppItem item = new AppItem();
                            item.loadAppInfo(pkgName);
                            // The description comes from the slot number rather than a category.
                            item.desc = descStrings[addedCount];
                            appList.add(item);
                            addedCount++;
                        }
                    }
                }
            }
        }

        // Rows saved by onStop are restored only when this run came through onNewIntent. Each
        // ':'-separated entry is a package followed by one flag digit; for example
        // "com.a.b1:com.c.d0" restores com.a.b selected and com.c.d unselected.
        String addgame = sharedPreferences.getString("addgame", null);
        if (addgame != null) {
            if (newIntentArrived) {
                String[] addgames = addgame.split(":");
                for (String addgameitem : addgames) {
                    // Entries of two characters or fewer are dropped; the empty string onDestroy
                    // writes splits into one empty entry and adds nothing.
                    if (null != addgameitem && addgameitem != "" && addgameitem.length() > 2) {
                        // The last character is the selected flag and the rest is the package
                        // name.
                        String name = addgameitem.substring(0, addgameitem.length() - 1);
                        String checked = addgameitem.substring(addgameitem.length() - 1);
                        AppItem item = new AppItem();
                        item.loadAppInfo(name);
                        if ("1".equals(checked.trim())) {
                            item.selected = true;
                        }
                        // Restored rows sit after the recommended entries, so getView shows their
                        // own selected flag.
                        item.desc = getResources().getString(getResources().getIdentifier("class_generic_desc", "string", getPackageName()));
                        appList.add(item);
                    }
                }
            }
        }

        // first_start_ok gets a listener and its background but is hidden; first_start_ok_after,
        // with firstClickListener, is the visible control.
        int okid = getResources().getIdentifier("first_start_ok", "id", appContext.getPackageName());
        if (okid != 0) {
            firstStartOk = (TextView) findViewById(okid);
            firstStartOk.setOnClickListener(new HelloStartClickListener(this));

            firstStartOk.setVisibility(View.GONE);
            firstStartOkAfter = findViewById(getResources().getIdentifier("first_start_ok_after", "id", appContext.getPackageName()));
            firstStartOkAfter.setOnClickListener(firstClickListener);

            int okbg = getResources().getIdentifier("dr_ok", "drawable", appContext.getPackageName());
            if (okbg != 0) {
                applyBackground(firstStartOk, getResources().getDrawable(okbg));
            }
        }

    }

    /**
     * Removes every tracked overlay from windowManager; when windowManager is null the list is
     * only emptied.
     */
    final void clearOverlays() {
        if (windowManager != null) {
            for (View view : overlayViews) {
                windowManager.removeView(view);
            }
        }
        overlayViews.clear();
    }

    /**
     * Shows the notify dialog with a message naming the app and a single exit button; the null
     * negative hides the cancel button and touches outside do not cancel it.
     */
    private void showOverlayPermissionDialog() {
        String pkgName = appContext.getPackageName();
        int tResId = appContext.getResources().getIdentifier("float_window_permission_grant", "string", pkgName);
        String message = appContext.getResources().getString(tResId);

        tResId = appContext.getResources().getIdentifier("app_name", "string", pkgName);
        String appName = appContext.getResources().getString(tResId);
        message = String.format(message, appName);

        tResId = appContext.getResources().getIdentifier("exit_now", "string", pkgName);
        String exitNow = appContext.getResources().getString(tResId);

        showStandDialog(NOTIFY_DIALOG, false, message, exitNow, null);
    }

    /**
     * Builds the full-screen permission dialog once and reuses it while permDialog is non-null;
     * the set button opens PermSettingClickListener and keys go to PermSettingKeyListener.
     */
    final void showPermSettingDialog() {
        int tResId;
        if (permDialog == null) {
            String pkgName = getPackageName();
            tResId = getResources().getIdentifier("ly_perm_setting", "layout", pkgName);
            ViewGroup permLayout = (ViewGroup) LayoutInflater.from(HelloActivity.this).inflate(tResId, null);

            int contentId = getResources().getIdentifier("perm_setting_content", "id", pkgName);
            View content = permLayout.findViewById(contentId);

            int imgId = getResources().getIdentifier("perm_setting_img", "id", pkgName);
            View img = permLayout.findViewById(imgId);
            int illustrationId = getResources().getIdentifier("perm_setting_illustration", "drawable", pkgName);
            if (illustrationId != 0) {
                applyBackgroundRes(img, illustrationId, getResources());
            }

            tResId = getResources().getIdentifier("tv_perm_setting_set", "id", pkgName);
            if (tResId != 0) {
                View tvSet = permLayout.findViewById(tResId);
                tvSet.setVisibility(View.VISIBLE);
                int setBgId = getResources().getIdentifier("perm_setting_bg", "drawable", this.pkgName);
                if (setBgId != 0) {
                    applyBackground(tvSet, getResources().getDrawable(setBgId));
                }
                tvSet.setOnClickListener(new PermSettingClickListener(this));
            }

            // Falls back to id 0 when the No_title style is missing.
            int styleId = getResources().getIdentifier("No_title", "style", pkgName);
            permDialog = new Dialog(HelloActivity.this, styleId);

            permDialog.setContentView(permLayout);
            permDialog.setCanceledOnTouchOutside(false);

            permDialog.setOnKeyListener(new PermSettingKeyListener(this));

            Window dailogWindow = permDialog.getWindow();
            dailogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dailogWindow.getAttributes();

            WindowManager wm = (WindowManager) permLayout.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            // The dialog window is sized to the whole display.
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            lp.width = width;
            lp.height = height;

            dailogWindow.setAttributes(lp);
        }
        if (permDialog != null) {
            if (!permDialog.isShowing()) {
                // Shown only when not already showing and appContext is set.
                if (appContext != null) {
                    permDialog.show();
                }
            }
        }
    }

    /**
     * Synchronized so two callers cannot both pass the check below and start two threads.
     */
    final synchronized void checkCacheList() {
        // A load is already under way: just finish if that was requested.
        if (cacheListReady) {
            if (finishRequested) {
                if (this != null && !isFinishing()) {
                    finish();
                }
            }
            return;
        }

        // Set before starting the thread and left true on that path; this method does not clear it
        // there.
        cacheListReady = true;
        String rootPath = GameUtilBuild.getAppRootDir(this);
        String fileName = "game_res/3rd/config/cache_list.config";
        // The path is joined by plain concatenation, so the root directory string needs a trailing
        // separator.
        String path = rootPath + fileName;
        File configFile = new File(path);
        // A missing config starts CacheListThread with the file and its path; an existing one
        // clears the flag and finishes if requested.
        if (!configFile.exists()) {
            new CacheListThread(HelloActivity.this, configFile, path).start();
        } else {
            cacheListReady = false;
            if (finishRequested) {
                if (this != null && !isFinishing()) {
                    finish();
                }
            }
        }
    }

    /**
     * Joins chosen packages with ';', extra rows first from last to first, then checked
     * recommended slots from the highest slot down. For example, appList [r0, r1, e2, e3] with e2
     * and e3 selected, addedCount 2 and checkedFlags[0] set gives "e3;e2;r0".
     */
    final void addSelectedApps() {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Only indexes from addedCount up are extra rows; recommended rows are read through
        // checkedFlags below.
        for (int i = appList.size() - 1; i >= addedCount; i--) {
            AppItem item = appList.get(i);
            if (item.selected) {
                if (count > 0) {
                    sb.append(";").append(item.pkgName);
                } else {
                    sb.append(item.pkgName);
                }
                count++;

                // The break ends only the inner scan; the outer loop keeps collecting.
                for (int j = 0; j < skipPackages.length; j++) {
                    if (!tumblrAdded && skipPackages[j].equals(item.pkgName)) {
                        tumblrAdded = true;
                        break;
                    }
                }
            }
        }

        // Walks all 20 slots; a slot counts only when flagged and non-null.
        for (int i = checkedFlags.length - 1; i >= 0; i--) {
            if (checkedFlags[i] && selectedPackages[i] != null) {
                if (count > 0) {
                    sb.append(";").append(selectedPackages[i]);
                } else {
                    sb.append(selectedPackages[i]);
                }
                count++;

                for (int j = 0; j < skipPackages.length; j++) {
                    if (!tumblrAdded && skipPackages[j].equals(selectedPackages[i])) {
                        tumblrAdded = true;
                        break;
                    }
                }
            }
        }

        // For the example above the count is 3 against an addedCount of 2, so allAdded is false.
        allAdded = (count <= addedCount) && !tumblrAdded;

        // With nothing chosen, no intent is sent and no messages are posted.
        if (sb.length() > 0) {
            Intent addIntent = new Intent("com.galtenor.kxqp.action.addApps");
            String pgName = appContext.getPackageName();
            addIntent.setComponent(new ComponentName(pgName, "com.galtenor.kxqp.SmtServService"));
            Log.d(TAG, "addApps(): " + sb.toString());
            addIntent.putExtra("pkgs", sb.toString());
            appContext.startService(addIntent);

            // With the styles checkLaunchState stores, the progress dialog is shown; otherwise
            // MSG_HANDLING and MSG_HANDLED are queued.
            if ((defStyle == 0 || defBannerStyle != -1)) {
                if (progressDialog == null) {
                    // 加载布局文件
                    LayoutInflater inflater = LayoutInflater.from(HelloActivity.this);
                    int layoutId = getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName());
                    View vroot = inflater.inflate(layoutId, null, false);

                    ImageView spinnerView = (ImageView) vroot.findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));

                    int imgRes = getResources().getIdentifier("spinner", "drawable", getPackageName());
                    spinnerView.setImageDrawable(getResources().getDrawable(imgRes));

                    int animId = getResources().getIdentifier("progress_animator", "anim", getPackageName());
                    Animation spinAnim = AnimationUtils.loadAnimation(HelloActivity.this, animId);
                    spinnerView.startAnimation(spinAnim);

                    int textId = getResources().getIdentifier("progress_note", "id", getPackageName());
                    TextView text = (TextView) vroot.findViewById(textId);

                    int progId = getResources().getIdentifier("adding", "string", getPackageName());
                    // setText(int) takes a string resource id.
                    text.setText(progId);

                    int thId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
                    progressDialog = new Dialog(HelloActivity.this, thId);

                    int bgId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
                    progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(bgId));

                    progressDialog.setContentView(vroot);

                    progressDialog.setCanceledOnTouchOutside(false);

                    progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
                }

                // Show is skipped on a finishing activity.
                if (!progressDialog.isShowing()) {
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                }
            } else {
                // MSG_HANDLED lands 200 ms after MSG_HANDLING.
                uiHandler.removeMessages(MSG_HANDLED);
                Message msge = uiHandler.obtainMessage(MSG_HANDLED);
                uiHandler.sendMessageDelayed(msge, 1200);
                uiHandler.removeMessages(MSG_HANDLING);
                Message msg = uiHandler.obtainMessage(MSG_HANDLING);
                uiHandler.sendMessageDelayed(msg, 1000);
            }

            // MSG_BEGIN_LAUNCH is posted on both branches; launchMainActivity removes it if it
            // runs first.
            uiHandler.removeMessages(MSG_BEGIN_LAUNCH);
            Message launchMsg = uiHandler.obtainMessage(MSG_BEGIN_LAUNCH);
            // 延迟20秒
            uiHandler.sendMessageDelayed(launchMsg, 20000);

        } else {
            if (appList.size() > addedCount) {

            }

        }
    }

    /**
     * Builds the dialog of the given type only while its field is null, then shows it. An existing
     * dialog is reused as is, so a later call's message and button texts are ignored until the
     * field is cleared. Any other dialogType neither builds nor shows anything.
     */
    public final void showStandDialog(int dialogType, boolean outsideCancelledable, String message, String positive, String negative) {
        int tResId;

        // Each type checks only its own field, so the three dialogs can exist at once.
        if (((dialogType == DISPLAY_DIALOG) && (permDialog == null))
                || ((dialogType == NOTIFY_DIALOG) && (notifyDialog == null))
                || ((dialogType == EXIT_DIALOG) && (exitDialog == null))) {
            String pkgName = getPackageName();
            tResId = getResources().getIdentifier("ly_stand_dialog", "layout", pkgName);
            ViewGroup dialogLayout = (ViewGroup) LayoutInflater.from(HelloActivity.this).inflate(tResId, null);

            View dialogBody = dialogLayout.findViewById(getResources().getIdentifier(
                    "std_ll_dialog", "id", pkgName));
            int borderId = getResources().getIdentifier("dr_border_dialog", "drawable",
                    pkgName);
            if (borderId != 0) {
                applyBackgroundRes(dialogBody, borderId, getResources());
            }

            int messageId = getResources().getIdentifier("std_tx_message", "id", pkgName);
            TextView mesView = (TextView) dialogLayout.findViewById(messageId);
            mesView.setText(message);

            // A null positive or negative text hides that button; a shown button gets a listener
            // that knows the dialogType.
            int rid = getResources().getIdentifier("std_bt_sure", "id", pkgName);
            if (rid != 0) {
                View surev = dialogLayout.findViewById(rid);
                if (positive != null) {
                    surev.setVisibility(View.VISIBLE);
                    if (surev instanceof TextView) {
                        TextView bt = (TextView) surev;
                        bt.setText(positive);
                    }
                    surev.setOnClickListener(new HelloActionClickListener(this, dialogType));
                } else {
                    surev.setVisibility(View.GONE);
                }
            }

            rid = getResources().getIdentifier("std_bt_cancel", "id", pkgName);
            if (rid != 0) {
                View cancv = dialogLayout.findViewById(rid);
                if (negative != null) {
                    cancv.setVisibility(View.VISIBLE);
                    if (cancv instanceof TextView) {
                        TextView bt = (TextView) cancv;
                        bt.setText(negative);
                    }

                    cancv.setOnClickListener(new StandDialogCancelListener(this, dialogType));
                } else {
                    cancv.setVisibility(View.GONE);
                }
            }

            int bgid = getResources().getIdentifier("dr_fold_dialog_bg", "drawable", pkgName);
            if (bgid != 0) {
                applyBackgroundRes(dialogLayout, bgid, getResources());
            }

            // Only the display dialog lets touches outside cancel it; it gets a key listener only
            // when it cannot be cancelled that way, while notify and exit always get one.
            int styleId = getResources().getIdentifier("custom_dialog_theme", "style", pkgName);
            if (dialogType == DISPLAY_DIALOG) {
                permDialog = new Dialog(HelloActivity.this, styleId);
                permDialog.setContentView(dialogLayout);
                permDialog.setCanceledOnTouchOutside(outsideCancelledable);

                if (!outsideCancelledable) {
                    permDialog.setOnKeyListener(new DisplayDialogKeyListener(this));
                }

            } else if (dialogType == NOTIFY_DIALOG) {
                notifyDialog = new Dialog(HelloActivity.this, styleId);
                notifyDialog.setContentView(dialogLayout);
                notifyDialog.setCanceledOnTouchOutside(outsideCancelledable);

                notifyDialog.setOnKeyListener(new NotifyDialogKeyListener(this));
            } else if (dialogType == EXIT_DIALOG) {
                exitDialog = new Dialog(HelloActivity.this, styleId);
                exitDialog.setContentView(dialogLayout);
                exitDialog.setCanceledOnTouchOutside(outsideCancelledable);

                exitDialog.setOnKeyListener(new ExitDialogKeyListener(this));
            }

            // Each dialog window is centered and sized to the full display.
            Window dailogWindow;
            if (dialogType == DISPLAY_DIALOG) {
                dailogWindow = permDialog.getWindow();
            } else if (dialogType == NOTIFY_DIALOG) {
                dailogWindow = notifyDialog.getWindow();
            } else if (dialogType == EXIT_DIALOG) {
                dailogWindow = exitDialog.getWindow();
            } else {
                dailogWindow = null;
            }

            dailogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dailogWindow.getAttributes();

            WindowManager wm = (WindowManager) dialogLayout.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            lp.width = width;
            lp.height = height;

            dailogWindow.setAttributes(lp);
        }

        // Shown only when built, not already showing and appContext is set.
        switch (dialogType) {
        case DISPLAY_DIALOG:
            if (permDialog != null) {
                if (!permDialog.isShowing()) {
                    if (appContext != null) {
                        permDialog.show();
                    }
                }
            }

            break;
        case NOTIFY_DIALOG:
            if (notifyDialog != null) {
                if (!notifyDialog.isShowing()) {
                    if (appContext != null) {
                        notifyDialog.show();
                    }
                }
            }

            break;
        case EXIT_DIALOG:
            if (exitDialog != null) {
                if (!exitDialog.isShowing()) {
                    if (appContext != null) {
                        exitDialog.show();
                    }
                }
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void finish() {
        super.finish();

        if (appList != null && appList.size() == 0) {
        }
    }

    /**
     * Handles only the usage-access settings result: probes access again, then either reposts
     * MSG_TD_COMPLETE at once or queues MSG_STATUS 1 s later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        if (requestCode == usageRequestCode) {

            if (!usageAccessGranted) {
                String packageName = getForegroundPackage(appContext);
                if (packageName != null) {
                    usageAccessGranted = true;
                }
            }

            // In the dialog flow nothing is posted here when access is granted.
            if (usageAccessGranted) {
                if (!useDialogFlow) {
                    pendingRecheck = true;
                    uiHandler.removeMessages(MSG_TD_COMPLETE);
                    uiHandler.sendEmptyMessage(MSG_TD_COMPLETE);
                }
            } else {
                // arg1 is 1 when useDialogFlow is false and stays 0 otherwise.
                uiHandler.removeMessages(MSG_STATUS);
                Message msge = uiHandler.obtainMessage(MSG_STATUS);
                if (!useDialogFlow) {
                    pendingRecheck = true;
                    msge.arg1 = 1;
                }
                uiHandler.sendMessageDelayed(msge, 1000);
            }
        }
    }

    /**
     * Clears "addgame", unregisters the receiver, dismisses every dialog, stops the analytics
     * tracker and removes MSG_STATUS and MSG_HANDLE_EXIT.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("hello", android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        // 清空addgame
        sharedPreferences.edit().putString("addgame", "").commit();

        // Both flags must hold, so only a receiver registered on the first-start path is removed;
        // one unregisterReceiver call drops it from both filters it was registered with.
        if (needUnregister) {
            if (receiverRegistered) {
                unregisterReceiver(addListReceiver);
            }
        }

        // Each dialog is dismissed and nulled.
        if(permDialog != null) {
            permDialog.dismiss();
            permDialog = null;
        }

        if(notifyDialog != null) {
            notifyDialog.dismiss();
            notifyDialog = null;
        }

        if(exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }

        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The inner catch takes any Throwable, so tracker errors are printed instead of ending
        // onDestroy.
        try {
            AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance(this);
            try {
                if (analyticsHelper.tracker != null) {
                    com.google.android.apps.analytics.h tracker = analyticsHelper.tracker;
                    if (tracker.m != null) {
                        tracker.m.a();
                    }
                    tracker.c();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only these two codes are removed here.
        uiHandler.removeMessages(MSG_STATUS);
        uiHandler.removeMessages(MSG_HANDLE_EXIT);
    }

    /**
     * Reruns the launch routing with newIntentArrived set, so setupFirstStart restores the saved
     * "addgame" rows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntentArrived = true;
        checkLaunchState();
    }

    /**
     * Saves extra rows as package plus "1" or "0", joined by ':'. For example, a selected com.a.b
     * and an unselected com.c.d give "com.a.b1:com.c.d0".
     */
    @Override
    protected void onStop() {
        super.onStop();

        stopped = true;

        SharedPreferences prefs = getSharedPreferences("hello", android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        // Only indexes from addedCount up are saved; recommended rows are rebuilt by
        // setupFirstStart.
        StringBuffer addgame = null;
        for (int i = addedCount; i < appList.size(); i++) {
            AppItem item = appList.get(i);
            if (addgame == null) {
                addgame = new StringBuffer();
                addgame.append(item.pkgName + (item.selected ? "1" : "0"));
            } else {
                addgame.append(":" + item.pkgName + (item.selected ? "1" : "0"));
            }
        }

        // With no extra rows nothing is written and the stored value is left as it was.
        if (addgame != null) {
            prefs.edit().putString("addgame", "").commit();
            prefs.edit().putString("addgame", addgame.toString()).commit();
        }
    }

    /**
     * Removes any pending MSG_BEGIN_LAUNCH, then starts MainActivity in a new task.
     */
    final void launchMainActivity() {
        uiHandler.removeMessages(MSG_BEGIN_LAUNCH);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
        startActivity(intent);
    }

    /**
     * Routes the launch. It returns true when it has started NavActivity or MainActivity and
     * finished this activity, and false after building the first-start page. Overlay permission is
     * checked first on every path.
     */
    final boolean checkLaunchState() {
        boolean start = true;

        overlayMode = checkOverlayPermission();

        SharedPreferences kxqpInfo = getSharedPreferences("hello", android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        // A false "nav" preference sends the user to NavActivity; true goes to the platform and
        // guide checks below.
        navEnabled = kxqpInfo.getBoolean("nav", false);
        if (!navEnabled) {
            guideViewed = kxqpInfo.getBoolean("guide_viewed", false);
            final int prefsMode = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                    : Context.MODE_MULTI_PROCESS;
            final SharedPreferences globalConfig = getSharedPreferences("global_config", prefsMode);
            defDisplayStyle = globalConfig.getInt("defDisplayStyle", -1);
            // A first run marks new_usr before storing the default style.
            if (!guideViewed) {
                kxqpInfo.edit().putBoolean("new_usr", true).commit();
                // -1 means no style was stored yet. The chosen style is persisted in global_config
                // so later launches and other processes read the same value.
                if (defDisplayStyle == -1) {
                    defDisplayStyle = 5;
                    Log.d(TAG, "!mGuided dispaly:" + defDisplayStyle);
                    globalConfig.edit().putInt("defDisplayStyle", defDisplayStyle).commit();
                }
            }
            // For the default style 5 this gives statusBarTint false and addAllApps true.
            statusBarTint = defDisplayStyle == 7;
            addAllApps = (defDisplayStyle != 9);

            // Same style values as the other two paths.
            defBannerStyle = 1;
            defStyle = 0;

            // NavActivity receives the chosen display style.
            Intent navIntent = new Intent();
            navIntent.setClassName(this, "com.galtenor.kxqp.ui.NavActivity");
            navIntent.setPackage(getPackageName());
            navIntent.putExtra("defDisplayStyle", defDisplayStyle);
            startActivity(navIntent);

            // 删除广告配置文件
            String rootPath = GameUtilBuild.getAppRootDir(this);
            // The ad config file under the app root is deleted on this path.
            File adver = new File(rootPath, "game_res/adverinfo.cfg");
            if (adver.exists() && adver.isFile()) {
                adver.delete();
            }
            // SmtServService gets the init action with the display style before this activity
            // finishes.
            final Intent initIntent = new Intent("com.galtenor.kxqp.action.init");
            final String packageName = appContext.getPackageName();
            final ComponentName componentName = new ComponentName(packageName, "com.galtenor.kxqp.SmtServService");
            initIntent.setComponent(componentName);
            initIntent.putExtra("defDisplayStyle", defDisplayStyle);
            appContext.startService(initIntent);

            finish();
        } else {
            guideViewed = kxqpInfo.getBoolean("guide_viewed", false);
            // Cleared here so setupFirstStart can rely on appList indexes matching
            // selectedPackages slots.
            appList.clear();
            GameUtilBuild.getIntance();
            int platformType = GameUtilBuild.getPlatformType();
            final int prefsMode = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                    : Context.MODE_MULTI_PROCESS;
            SharedPreferences extractInfo = getSharedPreferences("extractInfo", prefsMode);
            SharedPreferences cfgPref = getSharedPreferences("platform", prefsMode);
            int type = cfgPref.getInt("ptype", -1);
            boolean gameCenterFirstStart = extractInfo.getBoolean("gameCenterFirstStart", true);
            // A missing stored type (-1), or a positive stored type that differs from the current
            // platform, resets guide_viewed, gameCenterFirstStart, app_list and rminfo. For
            // example, stored 2 with current 3 resets; stored 0 with current 3 does not reset.
            if (type == -1 || (type > 0 && platformType != type)) {
                guideViewed = false;
                kxqpInfo.edit().remove("guide_viewed").commit();
                extractInfo.edit().remove("gameCenterFirstStart").commit();
                SharedPreferences sp = getSharedPreferences("appsConfig", android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                sp.edit().remove("app_list").commit();
                sp.edit().remove("rminfo").commit();
            }

            // The current platform type is stored whenever it differs or none is stored, including
            // the stored-0 case above.
            if (type < 0 || platformType != type) {
                cfgPref.edit().putInt("ptype", platformType).commit();
            }

            // An unviewed guide still counts as viewed when gameplugins holds any entry other than
            // the listed Google ones or lb_packages, unless gameCenterFirstStart is still true.
            if (!guideViewed) {
                File pluginDir = new File("/data/data/" + getPackageName() + "/gameplugins");
                if (pluginDir.exists()) {
                    // The labeled block is left at the first qualifying entry.
                    file: {
                        String filePath = "/data/data/" + getPackageName() + "/gameplugins";
                        File dir = new File(filePath);
                        File[] files = dir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (file != null) {
                                    String fn = file.getName();
                                    if (!(fn == null || fn.endsWith("com.google.android.gsf")
                                            || fn.endsWith("com.google.android.gsf.login")
                                            || fn.endsWith("com.google.android.gms")
                                            || fn.endsWith("lb_packages"))) {
                                        guideViewed = true;
                                        break file;
                                    }
                                }
                            }
                        }
                    }
                    // For example, one plugin entry with gameCenterFirstStart false gives true and
                    // the main screen; with it true, the first-start page is shown.
                    if (guideViewed) {
                        guideViewed = !gameCenterFirstStart;
                    }
                }
            }

            // The receivers are registered only on the first-start path. onDestroy uses this flag,
            // together with receiverRegistered, to unregister only what was registered. A later
            // pass that leads to the main page does not clear it.
            needUnregister |= !guideViewed;
            // The stored styles are read, then defBannerStyle and defStyle are overwritten with 1
            // and 0; MainActivity starts and start stays true.
            if (guideViewed) {
                // 跳转去主界面
                final SharedPreferences globalConfig = getSharedPreferences("global_config", prefsMode);
                defStyle = globalConfig.getInt("defStyle", -1);
                defBannerStyle = globalConfig.getInt("defBannerStyle", -1);

                defBannerStyle = 1;
                defDisplayStyle = globalConfig.getInt("defDisplayStyle", -1);
                defStyle = 0;
                launchMainActivity();
                finish();
            } else {
                final SharedPreferences globalConfig = getSharedPreferences("global_config", prefsMode);
                defDisplayStyle = globalConfig.getInt("defDisplayStyle", -1);
                // As on the nav path, a missing style defaults to 5 and is stored in
                // global_config.
                if (defDisplayStyle == -1) {
                    defDisplayStyle = 5;
                    Log.d(TAG, "mGuided dispaly:" + defDisplayStyle);
                    globalConfig.edit().putInt("defDisplayStyle", defDisplayStyle).commit();
                }

                defStyle = 0;
                defBannerStyle = 1;
                addAllApps = (defDisplayStyle != 9);

                // setupFirstStart calls setContentView, which the list lookup and the status bar
                // code below depend on.
                setupFirstStart();

                // The add-more row's texts are set before the adapter is attached below, so the
                // row reads them at its first getView.
                pkgName = getPackageName();
                tempResId = getResources().getIdentifier("add_more", "drawable", pkgName);
                addMoreItem.icon = getResources().getDrawable(tempResId);
                tempResId = getResources().getIdentifier("add_more", "string", getPackageName());
                addMoreItem.label = getResources().getString(tempResId);
                tempResId = getResources().getIdentifier("add_more_desc", "string", getPackageName());
                addMoreItem.desc = getResources().getString(tempResId);

                // Recomputed here after setupFirstStart has already used the previous value for
                // the title color.
                statusBarTint = defDisplayStyle == 7;
                int bgid = getResources().getIdentifier("status_bg_blue", "color", getPackageName());
                if (statusBarTint) {
                    if (bgid != 0) {
                        // From KitKat a translucent status bar is requested and a colored view of
                        // the status bar height is added to the decor view; the content root then
                        // fits system windows so it sits below it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Window window = getWindow();
                            // 透明状态栏
                            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            ViewGroup decorView = (ViewGroup) window.getDecorView();
                            // 状态栏高度
                            int statusBarHeight = ResourceLookup.getStatusBarHeight();
                            Log.v(TAG, "statusBarHeight" + statusBarHeight);

                            LinearLayout.LayoutParams statusBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
                            statusBarView = new View(HelloActivity.this);
                            statusBarView.setBackgroundResource(bgid);
                            statusBarView.setLayoutParams(statusBarLayoutParams);
                            decorView.addView(statusBarView);
                            // The first child of android.R.id.content is the root view of the
                            // layout set by setupFirstStart.
                            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            rootView.setFitsSystemWindows(true);
                            rootView.setClipToPadding(true);
                        }

                    }
                }

                // The same receiver is registered twice, for "<package>.action.addList.done" and
                // "<package>addgame".
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(getPackageName() + ".action.addList.done");
                registerReceiver(addListReceiver, intentFilter);
                // 注册接收器
                intentFilter = new IntentFilter();
                intentFilter.addAction(getPackageName() + "addgame");
                // Set before the second registration so onDestroy can unregister; needUnregister
                // was already set on this path.
                receiverRegistered = true;
                registerReceiver(addListReceiver, intentFilter);

                // The adapter is attached only when lv_apps exists in the layout.
                tempResId = getResources().getIdentifier("lv_apps", "id", getPackageName());
                if (tempResId != 0) {
                    ListView listView = (ListView) findViewById(tempResId);
                    listView.setAdapter(appAdapter);
                }

                // Sets up the analytics tracker held by AnalyticsHelper, reusing parts that
                // already exist. The inner catch takes any Throwable, so a failure here does not
                // stop the first-start page.
                try {
                    AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance(this);
                    try {
                        if (analyticsHelper.tracker == null) {
                            analyticsHelper.tracker = com.google.android.apps.analytics.h.a();
                            analyticsHelper.tracker.a = true;
                        }
                        com.google.android.apps.analytics.h tracker = analyticsHelper.tracker;
                        String accountId = analyticsHelper.accountId;
                        int dispatchPeriod = analyticsHelper.dispatchPeriod;
                        Context context = analyticsHelper.context;
                        if (context == null) {
                            throw new NullPointerException("Context cannot be null");
                        }
                        com.google.android.apps.analytics.m hitStore;
                        if (tracker.l == null) {
                            hitStore = new com.google.android.apps.analytics.p(context);
                            hitStore.a(tracker.c);
                            hitStore.a(tracker.e);
                        } else {
                            hitStore = tracker.l;
                        }
                        com.google.android.apps.analytics.f dispatcher;
                        if (tracker.m == null) {
                            String dispatcherName = tracker.i;
                            String dispatcherVersion = tracker.j;
                            dispatcher = new com.google.android.apps.analytics.o(dispatcherName, dispatcherVersion);
                            dispatcher.a(tracker.b);
                        } else {
                            dispatcher = tracker.m;
                        }
                        com.google.android.apps.analytics.h.a callbacks = tracker.new a();
                        tracker.f = accountId;
                        if (context == null) {
                            throw new NullPointerException("Context cannot be null");
                        }
                        tracker.g = context.getApplicationContext();
                        tracker.l = hitStore;
                        tracker.p = new com.google.android.apps.analytics.a();
                        tracker.l.c();
                        tracker.m = dispatcher;
                        tracker.m.a(callbacks);
                        tracker.o = false;
                        if (tracker.h_2 == null) {
                            tracker.h_2 = (ConnectivityManager) tracker.g.getSystemService(Context.CONNECTIVITY_SERVICE);
                        }
                        if (tracker.r == null) {
                            Looper mainLooper = context.getMainLooper();
                            tracker.r = new Handler(mainLooper);
                        } else {
                            tracker.c();
                        }
                        int previousPeriod = tracker.k;
                        tracker.k = dispatchPeriod;
                        if (previousPeriod <= 0) {
                            tracker.b();
                        } else if (previousPeriod > 0) {
                            tracker.c();
                            tracker.b();
                        }
                        // Runs only while referrer_info_store_flag in install_prefs is false, and
                        // ends by calling ReferrerPrefs.setReferrerStored with true.
                        if (analyticsHelper.tracker != null && !analyticsHelper.context.getSharedPreferences("install_prefs", Context.MODE_PRIVATE)
                                .getBoolean("referrer_info_store_flag", false)) {
                            com.google.android.apps.analytics.h referrerTracker = analyticsHelper.tracker;
                            String pagePath = analyticsHelper.pagePath;
                            String trackerAccount = referrerTracker.f;
                            int widthPixels = referrerTracker.g.getResources().getDisplayMetrics().widthPixels;
                            int heightPixels = referrerTracker.g.getResources().getDisplayMetrics().heightPixels;
                            com.google.android.apps.analytics.g pageView = new com.google.android.apps.analytics.g(trackerAccount,
                                    "__##GOOGLEPAGEVIEW##__", pagePath, widthPixels, heightPixels);
                            pageView.r = referrerTracker.q;
                            int adHitId;
                            if (!referrerTracker.p.a) {
                                adHitId = 0;
                            } else {
                                com.google.android.apps.analytics.b hitIdGenerator = com.google.android.apps.analytics.b.a();
                                hitIdGenerator.a = hitIdGenerator.b.nextInt();
                                adHitId = hitIdGenerator.a;
                            }
                            pageView.d = adHitId;
                            pageView.k = referrerTracker.d;
                            referrerTracker.q = new com.google.android.apps.analytics.e();
                            referrerTracker.l.a(pageView);
                            if (referrerTracker.n) {
                                referrerTracker.n = false;
                                referrerTracker.b();
                            }
                            ReferrerPrefs.setReferrerStored(analyticsHelper.context, true);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the first-start path returns false.
                start = false;
            }
        }
        return start;
    }

    // 本应用的进程是否已在前台运行
    private boolean isAppInForeground() {

        // True only when a running process whose name equals this package reports
        // IMPORTANCE_FOREGROUND; a null or empty process list gives false.
        boolean foreground = false;

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses != null && !appProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess != null) {
                    // Only a process named exactly as the package matches, so a process with a
                    // suffixed name does not.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.processName.equals(getPackageName())) {
                        foreground = true;
                        break;
                    }

                }
            }
        }
        return foreground;
    }
}
