/*
 * Gathers static helpers the SDK calls from its screens: app and device checks through the
 * package, activity and window managers, starting other apps or an invite page, reading a channel
 * tag from the installed APK, making order numbers, and loading remote images. Image loading runs
 * as a chain: loadImage works on a pool thread, uses a cached file named by the URL's MD5 or
 * downloads one with OkHttp, then hands the path to loadFileImage. loadFileImage decodes it and
 * shows it plain, or passes it to ImageCircle or ImageRound, and every view update goes through
 * ImageView.post. getOutTradeNo and sendmessage share state with U2SDKService through lastOrderId
 * and agentId.
 */
package com.u2.sdk.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.net.U2Constants;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

/**
 * UI帮助类
 */
public enum Util {

    /**
     * The enum declares no constants, so it can never be instantiated and only holds static
     * methods.
     */
    ;

    /**
     * 获取WebView的默认UA
     *
     * @param ctx 上下文对象
     * @return 默认UA字符串
     */
    public static String getUserUa(Context ctx) {
        // A throwaway WebView is made only to read the user agent its settings report; it is laid
        // out at zero size and never attached to a window.
        WebView webview = new WebView(ctx);
        webview.layout(0, 0, 0, 0);
        WebSettings settings = webview.getSettings();
        return settings.getUserAgentString();
    }

    /**
     * True only when a running process name equals the argument exactly and case-sensitively, so a
     * process with a suffix such as pkg:remote does not match.
     */
    public static boolean isRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : infos) {
            if (rapi.processName.equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * Debounces taps: the view stops taking clicks at once, and the runnable posted on the view's
     * own queue makes it clickable again after 500 ms, so a second tap inside that window is
     * ignored.
     */
    public static void blockDoubleClick(final View view) {
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 500);
    }

    /**
     * Looks at no more than the three tasks getRunningTasks(3) returns and moves forward the one
     * whose top activity belongs to this app, with the home screen behind it as
     * MOVE_TASK_WITH_HOME asks; if none matches, nothing moves.
     */
    public static void bring2Front(Context c) {
        ActivityManager activtyManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activtyManager.getRunningTasks(3);

        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            // A task's topActivity can be null, so it is checked before its package is read.
            if (runningTaskInfo.topActivity != null && c.getPackageName().equals(runningTaskInfo.topActivity.getPackageName())) {
                // The method returns after the first task that matches.
                activtyManager.moveTaskToFront(runningTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                return;
            }
        }
    }

    /**
     * When the fixed companion package is installed, its splash activity starts with the bundle as
     * extras; otherwise the invite page for U2SDKService.agentId opens in whatever app handles a
     * VIEW of that URL, and the bundle is not sent.
     */
    public static void sendmessage(Context context, Bundle parambundle) {
        if (Util.isAppInstalled(context, "com.u2g99.box")) {
            ComponentName com = new ComponentName("com.u2g99.box", "com.u2g99.box.ui.activity.SplashActivity");
            Intent localIntent = new Intent();
            localIntent.setComponent(com);
            localIntent.putExtras(parambundle);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity,
            // such as an application context.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(localIntent);
        } else {
            Intent localIntent = new Intent();
            localIntent.setAction(Intent.ACTION_VIEW);
            // The agent id is appended straight to URL_INVITE; no separator is added here.
            Uri uri = Uri.parse(U2Constants.URL_INVITE + U2SDKService.agentId);
            localIntent.setData(uri);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(localIntent);
        }
    }

    /**
     * Reads the channel from the name of a marker entry inside this app's own APK: entries are
     * scanned in order and the first whose name starts with META-INF/gamechannel is kept. The text
     * between its first and second underscore is returned, e.g. META-INF/gamechannel_1005 gives
     * 1005 and META-INF/gamechannel_a_b gives a.
     */
    public static String getChannel(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/gamechannel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // A read failure is only printed; ret stays empty and the method goes on to return an
            // empty string.
            e.printStackTrace();
        } finally {
            // The zip is closed in finally, so the APK handle is released whether the scan found
            // an entry, broke early or failed.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no entry found, ret is empty and split gives one empty element, so the length check
        // returns an empty string; an entry name without an underscore also gives one element and
        // the same empty result.
        String[] split = ret.split("_");
        if (split != null && 2 <= split.length) {
            return split[1];
        }
        return "";
    }

    /**
     * Returns true once any installed package equals one of two fixed launcher package names; the
     * scan stops at the first hit, and a null list gives false.
     */
    public static boolean isNox(Context context) {
        boolean isNox = false;
        List<PackageInfo> packages = context
                .getPackageManager()
                .getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; packages.size() > i; i++) {
                String packageName = packages.get(i).packageName;
                if ("com.bignox.launcher".equals(packageName) || "com.vphone.launcher".equals(packageName)) {
                    isNox = true;
                    break;
                }

            }
        }
        return isNox;
    }

    /**
     * Installation is tested by asking for the package's ApplicationInfo, which succeeds for an
     * installed package and throws NameNotFoundException otherwise. The same fixed log lines are
     * written whatever package is asked about.
     */
    public static boolean isAppInstalled(Context ctx, String packagename) {

        try {
            ctx.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            Logger.msg("微信支付已安装");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.msg("微信支付插件未安装");
            return false;
        }
    }

    /**
     * Compares every installed package name with the argument ignoring case, so the argument may
     * differ from the real name in letter case; a null list gives false.
     */
    public static boolean isQQClientAvailable(Context context, String qqClient) {

        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase(qqClient)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Estimates the physical diagonal from pixel counts and the real dpi on each axis. Example:
     * 1080 by 1920 pixels at 400 dpi gives 2.7 and 4.8 inches, squares 7.29 and 23.04, and a
     * diagonal of about 5.51, so this is not a pad.
     */
    public static boolean isPad(Context context) {
        WindowManager mWm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = mWm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Dividing the int pixel count by the float dpi gives inches as a float, so no integer
        // truncation happens.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);

        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        // A diagonal of 6 inches or more counts as a pad.
        if (6 <= screenInches) {
            return true;
        }
        return false;

    }


    public static void openOtherApp(Context context, String packageName) {
        //要打开的应用的包名
        PackageManager manager = context.getPackageManager();
        Intent openApp = manager.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package is absent or has no launcher
        // entry, and then nothing is started.
        if (openApp != null) {
            context.startActivity(openApp);
        }
    }

    /**
     * 加载Image
     *
     * @param imgUrl    图片Url
     * @param imageView View
     * @param isCircle  0原图，1圆形，2圆角
     */
    public static void loadImage(String imgUrl, ImageView imageView, int isCircle) {
        // Everything, including the cache check, runs as a pool task off the calling thread; the
        // download is asynchronous as well, so its result arrives on an OkHttp callback thread.
        // Both the cache path and the download path end in loadFileImage.
        ThreadPoolManager.getInstance().addTask(() -> {
            // The cache file name is the MD5 of the full URL, so a given URL always maps to the
            // same file in the app's cache directory.
            String name = Md5Util.md5(imgUrl);
            File file = new File(imageView.getContext().getCacheDir(), name);
            // Only an existing regular file counts as a hit; a directory with that name leads to a
            // download.
            if (file.exists() && file.isFile()) {
                loadFileImage(file.getAbsolutePath(), imageView, isCircle);
            } else {
                OkHttpClient client = NetUtil.getInstance().getDownloadClient();
                client.newCall(new Request.Builder().url(imgUrl).get().build())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failed call only prints its error; the view is left as it was
                                // and nothing is cached, so the next load tries again.
                                if (e != null) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response == null) {
                                    return;
                                }

                                // A non-success status writes nothing and only closes the
                                // response, leaving the view unchanged.
                                if (response.isSuccessful()) {
                                    ResponseBody body = response.body();
                                    if (body == null) {
                                        return;
                                    }
                                    // Each response is written to a file of its own and moved into
                                    // place whole, so every request for the image shows it and no
                                    // reader sees a half-written file. A download cut short closes
                                    // both ends and leaves no part file.
                                    File part = File.createTempFile(name, null, file.getParentFile());
                                    try (BufferedSource bs = Okio.buffer(Okio.source(body.byteStream()));
                                         Sink sink = Okio.sink(part)) {
                                        bs.readAll(sink);
                                    } catch (IOException e) {
                                        part.delete();
                                        throw e;
                                    }
                                    part.renameTo(file);
                                    loadFileImage(file.getAbsolutePath(), imageView, isCircle);
                                }
                                response.close();
                            }
                        });
            }
        });
    }

    /**
     * isCircle picks the shape: 0 plain, 1 circle, 2 rounded corners; any other value decodes the
     * file but shows nothing.
     */
    private static void loadFileImage(String path, ImageView imageView, int isCircle) {
        // decodeFile returns null for a file that is not an image; it is dropped, so the next
        // load fetches it again. The plain view is then cleared; circle and round show nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            new File(path).delete();
            if (0 != isCircle) {
                return;
            }
        }
        switch (isCircle) {
            case 0:
                // The bitmap is set through post because this runs on a pool or network thread,
                // not the view's thread.
                imageView.post(() -> imageView.setImageBitmap(bitmap));
                break;
            case 1:
                ImageCircle(bitmap, imageView);
                break;
            case 2:
                ImageRound(bitmap, imageView);
                break;
            default://do nothing
                break;
        }
    }

    /**
     * Crops a square and masks it to a circle. Portrait images keep their top width-by-width
     * square, and the others keep the centre: 300 by 200 gives left 50 and right 250, a 200 by 200
     * result and radius 100. The circle is drawn in opaque grey first, then SRC_IN draws the
     * bitmap only where the circle is.
     */
    public static void ImageCircle(Bitmap bitmap, ImageView imageView) {
        Bitmap CircleBitmap;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width < height) {
            right = width;
            bottom = width;
            top = 0;
            left = 0;
            CircleBitmap = Bitmap.createBitmap(width,
                    width, Bitmap.Config.ARGB_8888);
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            left = (width - height) / 2.0F;
            right = width - left;
            top = 0;
            bottom = height;
            CircleBitmap = Bitmap.createBitmap(height,
                    height, Bitmap.Config.ARGB_8888);
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        final Canvas canvas = new Canvas(CircleBitmap);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right,
                (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
                (int) dst_bottom);
        paint.setAntiAlias(true);
        // The canvas starts fully transparent; SRC_IN then keeps zero alpha outside the drawn
        // shape, which gives the transparent corners.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        float r = dst_right / 2;
        canvas.drawCircle(r, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        // Posted for the same reason as in loadFileImage, since this runs off the view's thread
        // when loadFileImage calls it.
        imageView.post(() -> imageView.setImageBitmap(CircleBitmap));
    }

    /**
     * Keeps the whole image at its own size and masks it to a rectangle with 30-pixel corner
     * radii, using the same shape-then-SRC_IN steps as ImageCircle; the radius is in bitmap
     * pixels, so it looks smaller on large images.
     */
    public static void ImageRound(Bitmap bitmap, ImageView imageView) {
        Bitmap RoundBitmap;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        left = 0;
        top = 0;
        right = width;
        bottom = height;
        dst_left = 0;
        dst_top = 0;
        dst_right = width;
        dst_bottom = height;
        RoundBitmap = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(RoundBitmap);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right,
                (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
                (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, 30, 30, paint);
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        imageView.post(() -> imageView.setImageBitmap(RoundBitmap));
    }

    /**
     * Builds an order number from the current time in milliseconds followed by four digits, and
     * stores it in U2SDKService.lastOrderId before returning it. nextInt(9999) gives 0 to 9998,
     * and the modulo 9000 plus 1000 maps that to 1000 to 9999, e.g. 9500 becomes 500 and then
     * 1500, so the suffix always has four digits.
     */
    public static String getOutTradeNo() {
        long timems = System.currentTimeMillis();
        Random random = new Random();
        int i = random.nextInt(9999);
        i %= 9000;
        i += 1000;
        String lastOrderId = timems + "" + i;
        U2SDKService.lastOrderId = lastOrderId;
        return lastOrderId;
    }

}
