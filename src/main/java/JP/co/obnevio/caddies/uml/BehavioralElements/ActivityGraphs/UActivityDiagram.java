package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

/**
 * UML の ActivityDiagram.
 */
public interface UActivityDiagram extends UStateChartDiagram {
    /** the horizontal max level */
    int getHorizontalMaxLevel();

    /** sets the horizontal max level */
    void setHorizontalMaxLevel(int horizontalMaxLevel);

    /** the vertical max level */
    int getVerticalMaxLevel();

    /** sets the vertical max level */
    void setVerticalMaxLevel(int verticalMaxLevel);

    /** the dfdnotation */
    String getDFDNotation();

    /** sets the dfdnotation */
    void setDFDNotation(String dFDNotation);

    /** the activity graph this diagram shows */
    UActivityGraph getActivityGraph();
}
