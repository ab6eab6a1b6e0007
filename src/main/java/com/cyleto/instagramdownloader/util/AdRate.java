/*
 * Chooses an ad network index from three probability bands read from preferences when the class
 * loads, and offers a bounded random integer helper.
 */
package com.cyleto.instagramdownloader.util;

import com.cyleto.instagramdownloader.application.MainApplication;

import java.util.Random;

public class AdRate {
    /**
     * Read once at class initialisation, so later preference writes are not seen by these fields.
     */
    public static double smRate = PrefUtil.getFloat(MainApplication.getAppContext(), "showADRateSM", 0.0f);
    public static double smRateExtra = PrefUtil.getFloat(MainApplication.getAppContext(), "showADRateWO", 0.0f);
    public static double gdtRate = PrefUtil.getFloat(MainApplication.getAppContext(), "showADRateGDT", 1.0f);

    // 各种比率下的出现概率
    public static double highRate = 1.0 * 10 / 100;  // 10%比率
    public static double midRate = 4.0 / 100;   // 4%比率
    public static double lowRate = 1.0 / 100;  // 1%比率

    /**
     * Returns 0, 1 or 2 by the band Math.random lands in, or -1 if it lies past all three. With
     * the defaults 0, 0 and 1, any r above 0 misses the first two bands and gives 2.
     */
    public static int pickAdNetwork() {
        double ret = -1;
        double r = Math.random();


        if (0 <= r && r <= smRate) {
            ret = 0;
        } else if (smRate / 100 <= r && r <= smRate + smRateExtra) {
            ret = 1;
        } else if (smRate + smRateExtra <= r && r <= smRate + smRateExtra + gdtRate) {
            ret = 2;
        }

        return (int) ret;
    }

    /**
     * @param Min 随机数的最小值
     * @param Max 随机数的最大值
     */
    public static int randomInt(int Min, int Max) {
        Random random = new Random();
        int result = 0;
        // This is the count of possible values, so Min 3 and Max 5 give 3 to 5. A non-positive
        // count makes nextInt throw, and the method then returns 0.
        int r = Max - Min + 1;
        try {
            result = random.nextInt(r) + Min;
        } catch (Exception e) {
        }
        return result;
    }


}
