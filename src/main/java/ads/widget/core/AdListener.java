package ads.widget.core;

/**
 * A screen that hosts ads; the ad views report to it.
 */
public interface AdListener {
}
