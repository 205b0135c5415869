package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * UML の TimingDiagram.
 */
public interface UTimingDiagram extends UInteractionDiagram {
    /** 持続時間のコンパクト表示の形. */
    enum DurationCompactPattern {
        /** 一行で表示する */
        SingleLine,
        /** 複数行で表示する */
        MultiLine
    }

    /** durationCompactPattern */
    DurationCompactPattern getDurationCompactPattern();

    /** durationCompactPattern を設定する */
    void setDurationCompactPattern(DurationCompactPattern durationCompactPattern);

    /** unit */
    String getUnit();

    /** unit を設定する */
    void setUnit(String unit);

    /** unitWidth */
    int getUnitWidth();

    /** unitWidth を設定する */
    void setUnitWidth(int unitWidth);

    /** compactMode */
    boolean isCompactMode();

    /** compactMode を設定する */
    void setCompactMode(boolean compactMode);

    /** increment */
    double getIncrement();

    /** increment を設定する */
    void setIncrement(double increment);

    /** unitVisible */
    boolean isUnitVisible();

    /** unitVisible を設定する */
    void setUnitVisible(boolean unitVisible);

    /** timeUnitBaseX */
    double getTimeUnitBaseX();

    /** timeUnitBaseX を設定する */
    void setTimeUnitBaseX(double timeUnitBaseX);
}
