package androidx.cardview;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int cardBackgroundColor = 2130968730;

    public static final int cardCornerRadius = 2130968731;

    public static final int cardElevation = 2130968732;

    public static final int cardMaxElevation = 2130968734;

    public static final int cardPreventCornerOverlap = 2130968735;

    public static final int cardUseCompatPadding = 2130968736;

    public static final int cardViewStyle;

    public static final int contentPadding = 2130968842;

    public static final int contentPaddingBottom = 2130968843;

    public static final int contentPaddingLeft = 2130968845;

    public static final int contentPaddingRight = 2130968846;

    public static final int contentPaddingTop = 2130968848;

    private attr() {
    }

    static {
      cardViewStyle = 2130968737;
    }
  }

  public static final class color {
    public static final int cardview_dark_background;

    public static final int cardview_light_background;

    public static final int cardview_shadow_end_color;

    public static final int cardview_shadow_start_color;

    private color() {
    }

    static {
      cardview_dark_background = 2131099706;
      cardview_light_background = 2131099707;
      cardview_shadow_end_color = 2131099708;
      cardview_shadow_start_color = 2131099709;
    }
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow;

    public static final int cardview_default_elevation = 2131165276;
    public static final int cardview_default_radius = 2131165277;

    private dimen() {
    }

    static {
      cardview_compat_inset_shadow = 2131165275;
    }
  }

  public static final class style {
    public static final int Base_CardView = 2131755028;

    public static final int CardView;

    public static final int CardView_Dark = 2131755247;

    public static final int CardView_Light = 2131755248;

    private style() {
    }

    static {
      CardView = 2131755246;
    }
  }

  public static final class styleable {
    public static final int CardView_android_minHeight;

    public static final int CardView_android_minWidth;

    public static final int CardView_cardBackgroundColor;

    public static final int CardView_cardCornerRadius;

    public static final int CardView_cardElevation;

    public static final int CardView_cardMaxElevation;

    public static final int CardView_cardPreventCornerOverlap;

    public static final int CardView_cardUseCompatPadding;

    public static final int CardView_contentPadding;

    public static final int CardView_contentPaddingBottom;

    public static final int CardView_contentPaddingLeft;

    public static final int CardView_contentPaddingRight;

    public static final int CardView_contentPaddingTop;

    public static final int[] CardView;

    private styleable() {
    }

    static {
      CardView_android_minHeight = 1;
      CardView_android_minWidth = 0;
      CardView_cardBackgroundColor = 2;
      CardView_cardCornerRadius = 3;
      CardView_cardElevation = 4;
      CardView_cardMaxElevation = 5;
      CardView_cardPreventCornerOverlap = 6;
      CardView_cardUseCompatPadding = 7;
      CardView_contentPadding = 8;
      CardView_contentPaddingBottom = 9;
      CardView_contentPaddingLeft = 10;
      CardView_contentPaddingRight = 11;
      CardView_contentPaddingTop = 12;
      int[] arrayOfInt = new int[13];
      arrayOfInt[0] = 16843071;
      arrayOfInt[1] = 16843072;
      arrayOfInt[2] = 2130968730;
      arrayOfInt[3] = 2130968731;
      arrayOfInt[4] = 2130968732;
      arrayOfInt[5] = 2130968734;
      arrayOfInt[6] = 2130968735;
      arrayOfInt[7] = 2130968736;
      arrayOfInt[8] = 2130968842;
      arrayOfInt[9] = 2130968843;
      arrayOfInt[10] = 2130968845;
      arrayOfInt[11] = 2130968846;
      arrayOfInt[12] = 2130968848;
      CardView = arrayOfInt;
    }
  }
}
