/*
 * Purchasable category read from JSON, with an integer price and duration, start and expiry dates
 * kept as unparsed strings, and a status text.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class ProductCategory {

    /**
     * Named values for status; nothing here checks that the field holds one of them.
     */
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_EXPIRED = "expired";

    @SerializedName("category_id")
    public String categoryId;
    public String title;
    public String description;
    @SerializedName("image_url")
    public String imageURL;
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("expired_date")
    public String expiredDate;
    @SerializedName("package_duration")
    public int packageDuration;
    @SerializedName("package_price")
    public int packagePrice;
    public String status;

    /**
     * Sets every field from its argument with no checks and no defaults, so a null date, URL or
     * status is stored as given. The dates are never parsed here, so their format is not enforced.
     */
    public



    ProductCategory(String categoryId, String title, String description, String imageURL,
                    String startDate, String expiredDate, int packageDuration, int packagePrice, String status){

        this.categoryId = categoryId;
        this.title = title;
        this.description = description;
        this.imageURL = imageURL;
        this.startDate = startDate;
        this.expiredDate = expiredDate;
        this.packageDuration = packageDuration;
        this.packagePrice = packagePrice;
        this.status = status;

    }
}
