/*
 * Static helpers that turn server-supplied strings into local drawable ids, build coloured HTML
 * text, toggle view visibility, ask before dialling a number and capture the current window as a
 * bitmap. Four lookup tables start empty and are filled by their own getter on the first call that
 * finds them empty, so callers never fill them directly. The icon and badge lookups return -1 when
 * nothing matches, while the flight-status and rating lookups fall back to a default drawable
 * instead.
 */
package com.torsazo.wenwen.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.torsazo.cmww2.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ViewUtil {
    /**
     * Maps rating strings with one decimal place to rating drawables; filled lazily by
     * getRatingPicRes through setRatingMap.
     */
    private static final Map<String, Integer> ratingMap = new HashMap<String, Integer>();

    /**
     * Character pool read only by getChangeString.
     */
    private static final String[] changeStrings = {
            "ㄅ", "ㄉ", "ㄓ", "ㄚ", "ㄞ", "ㄢ", "ㄦ", "ㄆ", "ㄊ", "ㄍ", "ㄐ", "ㄔ", "ㄗ", "ㄧ", "ㄛ",
            "ㄟ", "ㄣ", "ㄇ", "ㄋ", "ㄎ", "ㄑ", "ㄕ", "ㄘ", "ㄨ", "ㄜ", "ㄠ", "ㄤ", "ㄈ", "ㄏ", "ㄒ",
            "ㄖ", "ㄙ", "ㄩ", "ㄝ", "ㄡ", "ㄥ"
    };

    /**
     * Keyed by full image URLs built from HELP_ICON_URL, so only exact URL matches hit.
     */
    private static final Map<String, Integer> helpIconMap = new HashMap<String, Integer>();

    /**
     * Keyed by full image URLs built from WEATHER_ICON_URL; filled on the first getWeatherIconRes
     * call.
     */
    private static final Map<String, Integer> weatherIconMap = new HashMap<String, Integer>();

    /**
     * Maps exact flight-status strings to coloured backgrounds; filled on the first
     * getFilghtStatusBgRes call.
     */
    private static final Map<String, Integer> flightStatusBgMap = new HashMap<String, Integer>();

    /**
     * Shared prefix of every helpIconMap key; a URL from another host or path misses the table.
     */
    private static final String HELP_ICON_URL = "http://onebox.oss.aliyuncs.com/img/help/";

    private static final String WEATHER_ICON_URL = "http://onebox.oss.aliyuncs.com/img/weather/";

    /**
     * Any status missing from the table, including a status with extra spaces, gets
     * R.drawable.bg_blue, the same colour as the last group in setFilghtStatusBgMap.
     */
    public static int getFilghtStatusBgRes(String status) {
        if (flightStatusBgMap.size() == 0) {
            setFilghtStatusBgMap();
        }
        return flightStatusBgMap.containsKey(status) ? flightStatusBgMap.get(status) : R.drawable.bg_blue;
    }

    /**
     * Matches on the end of the URL only, so any host or folder works; the branches are tried in
     * order and the first suffix that fits wins. A URL with none of these suffixes returns -1, and
     * callers must check for that before using it as a resource id.
     */
    public static int getBadgeRes(String imgUrl) {
        if (imgUrl.endsWith("tianqi.png")) {
            return R.drawable.tianqi;
        } else if (imgUrl.endsWith("zhoubian.png")) {
            return R.drawable.zhoubian;
        } else if (imgUrl.endsWith("chihe.png")) {
            return R.drawable.chihe;
        } else if (imgUrl.endsWith("jiudian.png")) {
            return R.drawable.jiudian;
        } else if (imgUrl.endsWith("lvxing.png")) {
            return R.drawable.lvxing;
        } else if (imgUrl.endsWith("shengqian.png")) {
            return R.drawable.shengqian;
        } else if (imgUrl.endsWith("yinyue.png")) {
            return R.drawable.yinyue;
        } else if (imgUrl.endsWith("wenlu.png")) {
            return R.drawable.wenlu;
        }
        return -1;
    }

    /**
     * Groups statuses into four colours: green, orange, red and blue; two keys in one group share
     * a drawable.
     */
    private static void setFilghtStatusBgMap() {
        flightStatusBgMap.put("正常", R.drawable.bg_green);
        flightStatusBgMap.put("等待起飞", R.drawable.bg_green);
        flightStatusBgMap.put("到达", R.drawable.bg_green);
        flightStatusBgMap.put("抵达", R.drawable.bg_green);

        flightStatusBgMap.put("正在登机", R.drawable.bg_orange);
        flightStatusBgMap.put("起飞", R.drawable.bg_orange);
        flightStatusBgMap.put("飞行中", R.drawable.bg_orange);

        flightStatusBgMap.put("取消", R.drawable.bg_red);
        flightStatusBgMap.put("延误", R.drawable.bg_red);
        flightStatusBgMap.put("晚点", R.drawable.bg_red);

        flightStatusBgMap.put("计划", R.drawable.bg_blue);
        flightStatusBgMap.put("未知", R.drawable.bg_blue);
        flightStatusBgMap.put("今日无航班", R.drawable.bg_blue);
    }

    /**
     * Wraps content in a font tag and parses it with Html.fromHtml, so any markup already inside
     * content is parsed too.
     */
    public static Spanned getColorfulString(String color, String content) {
        String html = "<font color='" + color + "'>" + content + "</FONT>";
        return Html.fromHtml(html);
    }

    /**
     * rightContent is placed before the coloured part and leftContent after it, so the names are
     * the reverse of where the text ends up.
     */
    public static Spanned getColorfulString(String color, String content, String rightContent, String leftContent) {
        String html = rightContent + "<font color='" + color + "'>" + content + "</FONT>" + leftContent;
        return Html.fromHtml(html);
    }

    private static void setWeatherIconMap() {
        weatherIconMap.put(WEATHER_ICON_URL + "cloudy_98_98.png", R.drawable.cloudy_98_98);
        weatherIconMap.put(WEATHER_ICON_URL + "overcast_98_98.png", R.drawable.overcast_98_98);
        weatherIconMap.put(WEATHER_ICON_URL + "heavyrain_98_98.png", R.drawable.heavyrain_98_98);
        weatherIconMap.put(WEATHER_ICON_URL + "lightning_98_98.png", R.drawable.lightning_98_98);
        weatherIconMap.put(WEATHER_ICON_URL + "lightrain_98_98.png", R.drawable.lightrain_98_98);
        weatherIconMap.put(WEATHER_ICON_URL + "shower_98_98.png", R.drawable.shower_98_98);
        weatherIconMap.put(WEATHER_ICON_URL + "snow_98_98.png", R.drawable.snow_98_98);
        weatherIconMap.put(WEATHER_ICON_URL + "sun_98_98.png", R.drawable.sun_98_98);
    }

    /**
     * Returns -1 for any URL not in the table; the map is filled only while it is empty, so
     * setHelpIconMap runs once per process.
     */
    public static int getHelpIconRes(String imageUrl) {
        if (helpIconMap.size() == 0) {
            setHelpIconMap();
        }
        return helpIconMap.containsKey(imageUrl) ? helpIconMap.get(imageUrl) : -1;
    }

    private static void setHelpIconMap() {
        helpIconMap.put(HELP_ICON_URL + "tuangou.png", R.drawable.tuangou);
        helpIconMap.put(HELP_ICON_URL + "youhuiquan.png", R.drawable.youhuiquan);
        helpIconMap.put(HELP_ICON_URL + "restaurant.png", R.drawable.restaurant);
        helpIconMap.put(HELP_ICON_URL + "hotel.png", R.drawable.hotel);
        helpIconMap.put(HELP_ICON_URL + "zhoubian.png", R.drawable.zhoubian_help);
        helpIconMap.put(HELP_ICON_URL + "shop.png", R.drawable.shop);
        helpIconMap.put(HELP_ICON_URL + "subway.png", R.drawable.subway);
        helpIconMap.put(HELP_ICON_URL + "bus.png", R.drawable.bus_icon);
        helpIconMap.put(HELP_ICON_URL + "gps.png", R.drawable.gps_icon);
        helpIconMap.put(HELP_ICON_URL + "train.png", R.drawable.train);
        helpIconMap.put(HELP_ICON_URL + "flightticket.png", R.drawable.flightticket);
        helpIconMap.put(HELP_ICON_URL + "flight.png", R.drawable.flight);
        helpIconMap.put(HELP_ICON_URL + "coach.png", R.drawable.coach);
        helpIconMap.put(HELP_ICON_URL + "traffic.png", R.drawable.traffic);
        helpIconMap.put(HELP_ICON_URL + "weizhang.png", R.drawable.weizhang);
        helpIconMap.put(HELP_ICON_URL + "daijia.png", R.drawable.daijia);
        helpIconMap.put(HELP_ICON_URL + "xianxing.png", R.drawable.xianxing);
        helpIconMap.put(HELP_ICON_URL + "viewpoint.png", R.drawable.viewpoint);
        helpIconMap.put(HELP_ICON_URL + "gonglue.png", R.drawable.gonglue);
        helpIconMap.put(HELP_ICON_URL + "caipu.png", R.drawable.caipu);
        helpIconMap.put(HELP_ICON_URL + "toplist.png", R.drawable.toplist);
        helpIconMap.put(HELP_ICON_URL + "movie.png", R.drawable.movie);
        helpIconMap.put(HELP_ICON_URL + "activity.png", R.drawable.activity);
        helpIconMap.put(HELP_ICON_URL + "beauty.png", R.drawable.beauty);
        helpIconMap.put(HELP_ICON_URL + "music.png", R.drawable.music);
        helpIconMap.put(HELP_ICON_URL + "news.png", R.drawable.news);
        helpIconMap.put(HELP_ICON_URL + "joke.png", R.drawable.joke);
        helpIconMap.put(HELP_ICON_URL + "astro.png", R.drawable.astro);
        helpIconMap.put(HELP_ICON_URL + "translate.png", R.drawable.translate);
        helpIconMap.put(HELP_ICON_URL + "weather.png", R.drawable.weather);
        helpIconMap.put(HELP_ICON_URL + "yellowpage.png", R.drawable.yellowpage);
        helpIconMap.put(HELP_ICON_URL + "kuaidi.png", R.drawable.kuaidi);
        helpIconMap.put(HELP_ICON_URL + "time.png", R.drawable.time);
    }

    /**
     * Same lazy pattern as getHelpIconRes; an unknown or differently sized weather image URL gives
     * -1.
     */
    public static int getWeatherIconRes(String imageUrl) {
        if (weatherIconMap.size() == 0) {
            setWeatherIconMap();
        }
        return weatherIconMap.containsKey(imageUrl) ? weatherIconMap.get(imageUrl) : -1;
    }

    // Builds a tail of zero to two random bopomofo characters.
    public static String getChangeString() {
        String result = "";
        // The first nextInt result is discarded; only the bounded call after it decides the
        // length.
        Random rand = new Random();
        rand.nextInt();
        // nextInt(3) yields 0, 1 or 2, so the result may be empty; for example, 2 gives two
        // characters appended below.
        int index = rand.nextInt(3);
        for (int i = 0; i < index; i++) {
            // A new Random is created for every character, and each index is drawn from
            // nextInt(35).
            Random rand2 = new Random();
            rand2.nextInt();
            int index2 = rand2.nextInt(35);
            result += changeStrings[index2];
        }
        return result;
    }

    /**
     * Keys step by 0.5 from "0.0" to "5.0", eleven entries, each mapped to the next level
     * drawable: "3.5" gives level_7.
     */
    private final static void setRatingMap() {
        ratingMap.put("0.0", R.drawable.level_0);
        ratingMap.put("0.5", R.drawable.level_1);
        ratingMap.put("1.0", R.drawable.level_2);
        ratingMap.put("1.5", R.drawable.level_3);
        ratingMap.put("2.0", R.drawable.level_4);
        ratingMap.put("2.5", R.drawable.level_5);
        ratingMap.put("3.0", R.drawable.level_6);
        ratingMap.put("3.5", R.drawable.level_7);
        ratingMap.put("4.0", R.drawable.level_8);
        ratingMap.put("4.5", R.drawable.level_9);
        ratingMap.put("5.0", R.drawable.level_10);
    }

    /**
     * The lookup is by exact string, so "4" or "4.50" is not found and falls back to level_0, the
     * same as a rating of zero.
     */
    public static int getRatingPicRes(String key) {
        if (ratingMap.size() == 0) {
            setRatingMap();
        }
        return ratingMap.containsKey(key) ? ratingMap.get(key) : R.drawable.level_0;
    }

    /**
     * Four audio drawables in frame order.
     */
    public final static int[] audioStatusRes = {
            R.drawable.audio1, R.drawable.audio2, R.drawable.audio3, R.drawable.audio4
    };

    /**
     * Five map drawables; callers index into this array directly.
     */
    public final static int[] mapRes = {
            R.drawable.map_1, R.drawable.map_2, R.drawable.map_3, R.drawable.map_4, R.drawable.map_5
    };

    /**
     * GONE removes the view from layout so siblings move into its space.
     */
    public static void setViewVisibility(View view, boolean visibie) {
        view.setVisibility(visibie ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE hides the view but keeps its space in the layout.
     */
    public static void setViewVisibilityNotGone(View view, boolean visibie) {
        view.setVisibility(visibie ? View.VISIBLE : View.INVISIBLE);
    }

    public static void showCallDialog(final String phoneNum, final Activity activity) {
        // replace removes every "tel:" in the string, not only the leading one; "tel:123" becomes
        // "123".
        String num = phoneNum.startsWith("tel:") ? phoneNum.replace("tel:", "") : phoneNum;

        AlertDialog.Builder dialAlertDialog = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();
        dialAlertDialog.setTitle(res.getString(R.string.tip));

        // The bare number, without the prefix, is formatted into the confirmation message.
        String message = String.format(res.getString(R.string.sure_to_call_num), num);
        dialAlertDialog.setMessage(message);

        // Copied into a final local so the anonymous listener below can read it.
        final String dialTel = num;
        dialAlertDialog.setPositiveButton(res.getString(R.string.positive),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call without the dialer screen, which Android
                        // allows only with the CALL_PHONE permission.
                        Intent telIntent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + dialTel));

                        activity.startActivity(telIntent);
                        dialog.dismiss();
                    }
                });
        dialAlertDialog.setNegativeButton(res.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialAlertDialog.create().show();
    }

    /**
     * Returns null when the decor view yields no drawing cache; otherwise returns a copy of the
     * window with the status bar rows cut off the top.
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Bitmap ret = null;
        if (bitmap != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            // The top of the visible display frame is the status bar height, used as the first row
            // of the crop.
            int statusBarHeight = frame.top;

            int width = activity.getWindowManager().getDefaultDisplay()
                    .getWidth();
            int height = activity.getWindowManager().getDefaultDisplay()
                    .getHeight();
            // Cropping with the display height fails when that height exceeds the cached bitmap:
            // with a bitmap 1200 high, a display 1280 high and a 60-row bar, 60 plus 1220 rows
            // runs past the bottom and createBitmap throws.
            try {
                ret = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width,
                        height - statusBarHeight);
            } catch (Exception e) {
                // Fall back to the cached bitmap's own height
                ret = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width,
                        bitmap.getHeight() - statusBarHeight);
                e.printStackTrace();
            }
            // The cache is released only after the crop, because createBitmap reads from the
            // cached bitmap.
            view.destroyDrawingCache();
        }
        return ret;

    }
}
