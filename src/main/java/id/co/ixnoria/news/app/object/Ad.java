/*
 * Describes one ad placement read from JSON and turns size strings into Google Mobile Ads AdSize
 * values. The string constants name the known slots, types and sizes. parseAdSizes splits a
 * pipe-separated list and hands each part to parseAdSize. That method maps named sizes to the
 * library presets and treats anything else as WIDTHxHEIGHT. Parts that cannot be read are dropped,
 * so the result can be shorter than the list or empty.
 */
package id.co.ixnoria.news.app.object;

import com.google.android.gms.ads.AdSize;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Ad {

    public static final String SLOT_ON_OPEN_APP    = "on_open_app";
    public static final String SLOT_PRE_ROLL       = "pre_roll";
    public static final String SLOT_MIDDLE         = "middle";
    public static final String SLOT_BOTTOM_STICKY  = "bottom_sticky";

    public static final String TYPE_BANNER         = "banner";
    public static final String TYPE_INTERSTITIAL   = "interstitial";

    /**
     * The case labels in parseAdSize repeat these texts as literals, so a new or renamed size must
     * be changed in both places.
     */
    public static final String SIZE_BANNER                  = "BANNER";
    public static final String SIZE_FULL_BANNER             = "FULL_BANNER";
    public static final String SIZE_LARGE_BANNER            = "LARGE_BANNER";
    public static final String SIZE_LEADERBOARD             = "LEADERBOARD";
    public static final String SIZE_MEDIUM_RECTANGLE        = "MEDIUM_RECTANGLE";
    public static final String SIZE_SMART_BANNER            = "SMART_BANNER";

    public String type;
    public String slot;
    public String positions;

    public String sizes;

    @SerializedName("screen_name")
    public String screenName;

    @SerializedName("unit_id")
    public String unitId;


    /**
     * Returns null instead of throwing when a custom size cannot be read. The switch throws
     * NullPointerException on a null argument. Matching is case-sensitive, so "banner" falls
     * through to the custom branch and yields null.
     */
    private static AdSize parseAdSize(String ad_size){

        AdSize _advSize = null;

        switch (ad_size){

            case "FULL_BANNER" :
                _advSize = AdSize.FULL_BANNER;
                break;
            case "BANNER"  :
                _advSize = AdSize.BANNER;
                break;
            case "LARGE_BANNER"  :
                _advSize = AdSize.LARGE_BANNER;
                break;
            case "LEADERBOARD"  :
                _advSize = AdSize.LEADERBOARD;
                break;
            case "MEDIUM_RECTANGLE"  :
                _advSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case "SMART_BANNER"  :
                _advSize = AdSize.SMART_BANNER;
                break;
            default :
                // custom size given as "WIDTHxHEIGHT"
                String[] _sizes = ad_size.split("x");
                try {

                    _advSize = new AdSize(Integer.valueOf(_sizes[0]), Integer.valueOf(_sizes[1]));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
        }

        return _advSize;
    }

    /**
     * The argument must not be null. Each part is parsed on its own and unreadable parts are
     * skipped: "BANNER|bad|320x50" gives two sizes. An empty string gives an empty array, because
     * its single empty part fails to parse.
     */
    public static AdSize[] parseAdSizes(String ad_sizes){

        ArrayList<AdSize> adSizes = new ArrayList<>();

        // The pipe is escaped because String.split takes a regular expression, where a bare |
        // matches the empty string and would split between every character.
        for(String ad_size : ad_sizes.split("\\|")){
            AdSize _advSize = parseAdSize(ad_size);
            if(_advSize != null){
                adSizes.add(_advSize);
            }
        }

        // The results are copied into an array sized to the parsed entries, so no null slots reach
        // the caller.
        AdSize[] sizes = new AdSize[adSizes.size()];
        for(int i = 0; i < adSizes.size(); i++){
            sizes[i] = adSizes.get(i);
        }

        return sizes;
    }

}
