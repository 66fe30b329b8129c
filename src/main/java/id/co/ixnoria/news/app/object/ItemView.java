/*
 * Generic list row with numbered slots whose meaning depends on type. The constructors chain, each
 * longer one calling a shorter one, so the leading slots fill the same way; slots that no
 * constructor sets stay null or 0.
 */
package id.co.ixnoria.news.app.object;

/**
 * One row of a list with numbered slots: each constructor fills string_1.., int_1.. in the order
 * of its arguments, an Ad goes to object and a comment's epochtime to long_1.
 */
public class ItemView {

    public int type;
    public String string_1, string_2, string_3, string_4, string_5;
    public int int_1, int_2, int_3;
    /**
     * Boxed, so it stays null unless the Long constructor sets it.
     */
    public Long long_1;
    public Object object;

    public ItemView(int type, String string_1) {
        this.type = type;
        this.string_1 = string_1;
    }

    public ItemView(int type, String string_1, String string_2) {
        this(type, string_1);
        this.string_2 = string_2;
    }

    public ItemView(int type, String string_1, String string_2, String string_3) {
        this(type, string_1, string_2);
        this.string_3 = string_3;
    }

    /**
     * Same arity as the three-String constructor, so a bare null fourth argument is ambiguous and
     * will not compile without a cast.
     */
    public ItemView(int type, String string_1, String string_2, Long long_1) {
        this(type, string_1, string_2);
        this.long_1 = long_1;
    }

    public ItemView(int type, String string_1, String string_2, String string_3, String string_4, int int_1) {
        this(type, string_1, string_2, string_3);
        this.string_4 = string_4;
        this.int_1 = int_1;
    }

    public ItemView(int type, String string_1, String string_2, String string_3, String string_4, String string_5,
                    int int_1, int int_2, int int_3) {
        this(type, string_1, string_2, string_3);
        this.string_4 = string_4;
        this.string_5 = string_5;
        this.int_1 = int_1;
        this.int_2 = int_2;
        this.int_3 = int_3;
    }

    /**
     * Leaves every string and number slot unset.
     */
    public ItemView(int type, Ad ad) {
        this.type = type;
        this.object = ad;
    }
}
