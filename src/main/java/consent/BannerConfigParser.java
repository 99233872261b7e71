/*
 * Reads the appConfig object of an SDK start response as JSON and returns its showBanner flag or
 * bannerReasonCode, falling back to false or -1 when the text does not parse or the key is
 * missing.
 */
package consent;

import org.json.JSONObject;

public abstract class BannerConfigParser {
    public static boolean shouldShowBanner(String otResponse) {
        try {
            JSONObject config = new JSONObject(otResponse).getJSONObject("appConfig");
            return config.optBoolean("showBanner", false);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getBannerReasonCode(String otResponse) {
        try {
            JSONObject config = new JSONObject(otResponse).getJSONObject("appConfig");
            return config.getInt("bannerReasonCode");
        } catch (Exception e) {
            return -1;
        }
    }

}
