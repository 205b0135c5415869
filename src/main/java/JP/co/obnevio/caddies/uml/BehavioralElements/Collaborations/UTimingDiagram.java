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

    /** the duration compact pattern */
    DurationCompactPattern getDurationCompactPattern();

    /** sets the duration compact pattern */
    void setDurationCompactPattern(DurationCompactPattern durationCompactPattern);

    /** the unit */
    String getUnit();

    /** sets the unit */
    void setUnit(String unit);

    /** the unit width */
    int getUnitWidth();

    /** sets the unit width */
    void setUnitWidth(int unitWidth);

    /** whether compact mode */
    boolean isCompactMode();

    /** sets whether compact mode */
    void setCompactMode(boolean compactMode);

    /** the increment */
    double getIncrement();

    /** sets the increment */
    void setIncrement(double increment);

    /** whether unit visible */
    boolean isUnitVisible();

    /** sets whether unit visible */
    void setUnitVisible(boolean unitVisible);

    /** the time unit base x */
    double getTimeUnitBaseX();

    /** sets the time unit base x */
    void setTimeUnitBaseX(double timeUnitBaseX);
}
