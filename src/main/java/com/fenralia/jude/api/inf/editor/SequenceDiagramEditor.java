package com.fenralia.jude.api.inf.editor;

import com.fenralia.jude.api.inf.exception.InvalidEditingException;
import com.fenralia.jude.api.inf.model.IDiagram;
import com.fenralia.jude.api.inf.model.IInteractionOperand;
import com.fenralia.jude.api.inf.model.ILifeline;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.model.ISequenceDiagram;
import com.fenralia.jude.api.inf.presentation.ILinkPresentation;
import com.fenralia.jude.api.inf.presentation.INodePresentation;
import com.fenralia.jude.api.inf.presentation.IPresentation;

import java.awt.geom.Point2D;

/**
 * シーケンス図を編集するエディタ。編集は API のトランザクションの中で、{@link #setDiagram(IDiagram)}
 * で選んだ図 (または作った図) に対して行う。
 */
public interface SequenceDiagramEditor {

    /** @return 編集する図 */
    IDiagram getDiagram();

    /** @param diagram 編集する図 */
    void setDiagram(IDiagram diagram);

    ISequenceDiagram createSequenceDiagram(INamedElement aParent, String aName) throws InvalidEditingException;

    INodePresentation createLifeline(String aLname, double aXLocation) throws InvalidEditingException;

    INodePresentation createCombinedFragment(String aName, String aOperatorName, Point2D aStartPoint, double aWidth,
            double aHeight) throws InvalidEditingException;

    INodePresentation createCombinedFragment(String aOperatorName, IPresentation[] aSelectedElements)
            throws InvalidEditingException;

    IInteractionOperand addInteractionOperand(INodePresentation aParentPresentations,
            IPresentation[] aSelectedElements) throws InvalidEditingException;

    IInteractionOperand addInteractionOperand(INodePresentation aParentPresentations,
            IPresentation[] aSelectedElements, String aName, String aContent) throws InvalidEditingException;

    INodePresentation createInteractionUse(String aName, String aContent, ISequenceDiagram aSequenceDiagram,
            Point2D aStartPoint, double aWidth, double aHeight) throws InvalidEditingException;

    INodePresentation createInteractionUse(String aName, String anArgument, ISequenceDiagram aSequenceDiagram,
            ILifeline[] aLifelines, double aYLocation) throws InvalidEditingException;

    INodePresentation createStateInvariant(INodePresentation aSelectedObject, String aName, double aCoordinate)
            throws InvalidEditingException;

    INodePresentation createTermination(INodePresentation aSelectedObject) throws InvalidEditingException;

    ILinkPresentation createMessage(String aName, INodePresentation aSource, INodePresentation aDestination,
            double y) throws InvalidEditingException;

    ILinkPresentation createCreateMessage(String aName, INodePresentation aSource, INodePresentation aDestination,
            double y) throws InvalidEditingException;

    ILinkPresentation createDestroyMessage(String aName, INodePresentation aSource, INodePresentation aDestination,
            double y) throws InvalidEditingException;

    ILinkPresentation createReturnMessage(String aName, ILinkPresentation aInvokeMessage)
            throws InvalidEditingException;

    ILinkPresentation createLostMessage(String aName, INodePresentation aSource, Point2D aEndPoint)
            throws InvalidEditingException;

    ILinkPresentation createFoundMessage(String aName, Point2D aStartPoint, INodePresentation aDestination)
            throws InvalidEditingException;

    void setInteractionOperandTargets(INodePresentation aParentPresentations, IPresentation[][] aSelectedElements)
            throws InvalidEditingException;
}
