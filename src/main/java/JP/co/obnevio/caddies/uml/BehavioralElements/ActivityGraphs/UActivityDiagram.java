package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

/**
 * UML の ActivityDiagram.
 */
public interface UActivityDiagram extends UStateChartDiagram {
    /** horizontalMaxLevel */
    int getHorizontalMaxLevel();

    /** horizontalMaxLevel を設定する */
    void setHorizontalMaxLevel(int horizontalMaxLevel);

    /** verticalMaxLevel */
    int getVerticalMaxLevel();

    /** verticalMaxLevel を設定する */
    void setVerticalMaxLevel(int verticalMaxLevel);

    /** DFDNotation */
    String getDFDNotation();

    /** DFDNotation を設定する */
    void setDFDNotation(String dFDNotation);

    /** the activity graph this diagram shows */
    UActivityGraph getActivityGraph();
}
