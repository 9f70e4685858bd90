/*
 * Static helpers: probability and percentage math, an experience-to-level curve with progress and
 * tier lookups, two-digit formatting, and I/O that writes a drawable resource as a PNG into the
 * external cache or reads a URL's body as text. The level functions invert each other:
 * levelThreshold gives the experience that ends a level, levelOf solves that quadratic back to a
 * level, and levelProgress combines them into a fraction from 0 to 1.
 */
package com.prilaro.magicintuition.common.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.galberen.common.MathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared methods
 */
public final class MiscUtils implements SharedBuffers {

    /**
     * Turns a probability into the percent remaining. For example, 0.25 gives 75.0.
     */
    public static double complementPercent(double prob) {
        return 100.0f - prob*100.0f;
    }

    /**
     * Computes P(X ≥ successAtLeast) for a binomial distribution by summing C(n,i)·p^i·(1-p)^(n-i)
     * from i = n down. The coefficient comes from MathUtils.factorial, narrowed with longValue.
     * For example, (2, 3, 0.5) gives 1·0.125 + 3·0.125 = 0.5. If successAtLeast exceeds
     * totalChances, the loop never runs and the result is 0.
     */
    public static double binomialChance(int successAtLeast, int totalChances, double probOfSuccess) {
        double res = 0;

        for (int i = totalChances; i >= successAtLeast; i--) {
            res += MathUtils.factorial(totalChances).
                    divide( MathUtils.factorial(i).multiply(MathUtils.factorial(totalChances -i)) )
                    .longValue()
                    * Math.pow(probOfSuccess, i)
                    * Math.pow(1-probOfSuccess, totalChances -i);
        }
        return res;
    }

    /**
     * The modulo keeps the millisecond count within a non-negative int.
     */
    public static int currentTimeSeed() {
        return (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    /**
     * For example, 7 gives 49 and 11 gives 100.
     */
    public static int squareCapped(int x) {
        return Math.min(x*x, 100);
    }

    /**
     * Rounds to the nearest whole percent. For example, 1 of 3 gives 33.
     */
    public static int percentOf(int summand, int sum) {
        return (int) Math.round((double)summand/sum*100);
    }

    /**
     * Halves coeffOfWin with integer division, adds twice the divider when coeffOfWin is at least
     * 4, scales the sum and rounds up. For example, (5, 3, 0.5) gives (2 + 6)·0.5 = 4, and (3, x,
     * 0.5) gives ceil(0.5) = 1.
     */
    public static int rewardAmount(int coeffOfWin, int divider, float reductionFactor) {
        return (int) Math.ceil((coeffOfWin /2 + ( coeffOfWin >=4 ? divider *2 : 0))*reductionFactor);
    }

    /**
     * Builds an android.resource URI for a raw resource by name, under this app's fixed package.
     */
    public static Uri rawResourceUri(String resName) {
        return Uri.parse("android.resource://com.prilaro.magicintuition/raw/" + resName);
    }

    public static File saveBitmapToCache(int res, String filePath) {
        final Bitmap bitmap = BitmapFactory.decodeResource(ResourceHelper.getResources(), res);
        final Context context = presenter.context;
        final File outCache;
        // For one manufacturer the cache directory comes from the first entry of
        // getExternalCacheDirs, falling back to getExternalCacheDir when that array is empty.
        if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            File[] cacheDirs = ContextCompat.getExternalCacheDirs(context);
            outCache = (cacheDirs.length > 0 ? cacheDirs[0] : context.getExternalCacheDir());
        }else {
            outCache =  context.getExternalCacheDir();
        }
        final File imageFile = new File(outCache, filePath);
        // Creates any missing parent directories of filePath so the stream can open.
        if (!imageFile.getParentFile().exists())
            imageFile.getParentFile().mkdirs();
        // PNG is lossless, so the quality of 100 does not change the output. An IOException is
        // swallowed and the File is still returned, so callers cannot tell from the result whether
        // the write succeeded.
        try (FileOutputStream stream = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) { }

        return imageFile;
    }

    /**
     * levelThreshold is the experience needed to leave a level: level 1 needs 800, level 2 needs
     * 1800, level 3 needs 3200. Level 0 or below gives 0.
     */
    public static int levelThreshold(int level) {
        final int n = level - 1;

        if (n > 0) return 200 * n * n + 800 * n + 800;
        if (n == 0) return 800;
        return 0;
    }

    public static int levelOf(int exp) {
        // Solves 200n² + 800n + 800 = exp for n and adds 2. For example, exp 800 gives
        // sqrt(640000) = 800 and level 2, and exp 1800 gives sqrt(1440000) = 1200 and level 3.
        int level = (int)Math.floor((-800+Math.sqrt(640000-800*(800-exp)))/ 400)+2;

        // For exp from 0 to 799 the formula yields 1 or less, and those exp values fall through to
        // level 1.
        if (level > 1) return level;
        if (exp >= 800) return 2;
        return 1;
    }

    /**
     * For example, exp 1300 is level 2: the start is 800, the span is 1000 and the progress is
     * 500, giving 0.5.
     */
    public static float levelProgress(int exp) {
        final int level = levelOf(exp);

        final int levelStart = levelThreshold(level-1);
        final int requires = levelThreshold(level) - levelStart;

        final int progress = exp - levelStart;
        return Math.min(progress / (float)requires, 1);
    }

    /**
     * Tiers by level: 0–4 gives 0, 5–9 gives 1, 10–14 gives 2, 15–24 gives 3, 25–34 gives 4, and
     * 35 or above gives 5.
     */
    public static int tierOf(int level) {
        if (level < 15) return level / 5;
        if (level < 35 && level < 25) return 3;
        if (level < 35 && level >= 25) return 4;
        return 5;
    }

    /**
     * Zero and negative numbers give "00", 1–9 are zero-padded, and 10 or more are printed
     * unchanged, so 123 gives "123". Writes into the shared numberBuilder.
     */
    public static String formatTwoDigits(int number) {
        if (number <= 0) return "00";

        if (number < 10) {
            numberBuilder.setLength(0);
            return numberBuilder.append('0').append(number).toString();
        }

        if (number >= 10) {
            numberBuilder.setLength(0);
            return numberBuilder.append(number).toString();
        }

        return "00";
    }

    public static Bundle indexBundle(int index) {
        Bundle args = new Bundle();
        args.putInt("INDEX", index);
        return args;
    }

    /**
     * Sends a GET with caching off and a 5 s connect timeout. A 2xx response returns the body. Any
     * other status shows the status message as a toast and returns null. Any exception is printed
     * and also gives null.
     */
    public static String fetchUrlText(String urlString) {

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(5000);

            // getResponseCode sends the request and waits for the status line.
            final int responseCode = urlConnection.getResponseCode();
            if (200 <= responseCode && responseCode <= 299) {
                inputStream = urlConnection.getInputStream();
            } else {
                Toasts.showTextOnUi(urlConnection.getResponseMessage());
                return null;
            }

            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String text;
            StringBuilder builder = new StringBuilder();
            // readLine drops line terminators, so lines are joined with no separator. For example,
            // "a\nb" becomes "ab".
            while ((text = bufferedReader.readLine()) != null) {
                builder.append(text);
            }
            return builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after the return in the try, so the streams and the
            // connection are closed on every path.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) { }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) { }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

}
