package cc.popin.sdk;

/**
 * Callbacks of PopinRecommendView: a tapped recommendation, the end of a load (status null when
 * it went well) and a change of the view's size.
 */
public interface PopinRecommendViewListener {

    void onClickRecommendContent(String url);

    void onPopinRecommendLoadFinished(String articleUrl, PopinRecommendView.PopinStatus status);

    void onPopinRecommendSizeChanged(int width, int height);
}
