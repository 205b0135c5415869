package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;

import java.util.List;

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

    /** 図の上の時間単位 (ITimeUnitPresentation) を番号順に並べたリスト */
    List getTimeUnitPresentations();

    /** 図の上のライフライン (ILifelinePresentation) を先頭からつながり順に並べたリスト */
    List getLifelinePresentations();

    /** 先頭 (前の無い) のライフライン。無ければ null */
    ILifelinePresentation getFirstLifelinePresentation();

    /** 末尾 (次の無い) のライフライン。無ければ null */
    ILifelinePresentation getLastLifelinePresentation();
}
