/*
 * Purchase transaction read from JSON by Gson. It links a category and a package to an integer
 * status with its code, message and date, and carries the f_ keys as plain strings.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class Transaction {

    /**
     * status has no initializer, so a missing status key leaves 0, which reads as STATUS_PENDING.
     */
    public static final int STATUS_PENDING  = 0;
    public static final int STATUS_SUCCESS  = 1;
    public static final int STATUS_FAILED   = -1;

    @SerializedName("trx_id")
    public String trxId;
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("package_id")
    public String packageId;

    public int status;
    @SerializedName("status_code")
    public String statusCode;
    @SerializedName("status_message")
    public String statusMessage;

    @SerializedName("status_date")
    public String statusDate;

    @SerializedName("trx_date")
    public String trxDate;

    @SerializedName("f_date")
    public String fDate;
    @SerializedName("f_id")
    public String fId;
    @SerializedName("f_status")
    public String fStatus;
    @SerializedName("f_data")
    public String fData;

}
