/*
 * Adds a message between two state lines on a timing diagram. createMessage builds a call action
 * named from a label and the project's message counter. It wraps that action in a message in the
 * diagram's first interaction, with sender and receiver taken from the state lines' lifeline
 * roles. execute adds the presentation to the store and the diagram, links both ends, copies the
 * diagram's message visibility flags and applies the default color. It then refreshes the views
 * after committing. The presentation, both state lines and the diagram must all be set first.
 * useTransaction decides whether this command begins and ends its own transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimingMessagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * タイミングメッセージを追加するコマンド
 *
 */
public class CreateTimingMessageCommand extends BaseCommand {

  /**
   * コンストラクタ
   */
  public CreateTimingMessageCommand() {
  }

  protected ITimingMessagePresentation timingMessagePresentation = null;
  protected IStateLinePresentation sourcePresentation;
  protected IStateLinePresentation targetPresentation;
  protected UTimingDiagram timingDiagram;
  protected boolean repaint = false;

  public void setTimingMessagePresentation(ITimingMessagePresentation presentation) {
      timingMessagePresentation = presentation;
  }

  public void setSourcePresentation(IStateLinePresentation source) {
      sourcePresentation = source;
  }

  public void setTargetPresentation(IStateLinePresentation target) {
      targetPresentation = target;
  }

  public void setTimingDiagram(UTimingDiagram timingDiagram) {
      this.timingDiagram = timingDiagram;
  }

  public void setRepaint(boolean repaint) {
      this.repaint = repaint;
  }

  @Override
  public void execute() {
    try {
      EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
      // If any input is missing, the command returns without touching the store.
      if (timingMessagePresentation == null || doc == null || timingDiagram == null
          || sourcePresentation == null || targetPresentation == null) {
        return;
      }

      try {
          // When useTransaction is false, this method neither begins, commits nor aborts a
          // transaction.
          if (useTransaction) {
            doc.beginTransaction();
          }

          // The model message is created before the presentation is linked to it below.
          UMessage message = createMessage(doc);

          doc.add(timingMessagePresentation);
          timingMessagePresentation.setSourcePresentation(sourcePresentation);
          timingMessagePresentation.setTargetPresentation(targetPresentation);

          // Unlike the time unit command, this wraps the diagram in a new SimpleDiagram rather
          // than looking one up through SimpleUmlUtil.
          SimpleDiagram sd = new SimpleDiagram(doc, timingDiagram);
          sd.addPresentation(timingMessagePresentation, message);

          // Parameter and return value visibility come from the diagram-wide flags, not from
          // per-message input.
          timingMessagePresentation.setParameterVisibility(
                  timingDiagram.isMessageParamVisible());
          timingMessagePresentation.setParameterTypeVisibility(
                  timingDiagram.isMessageParamTypeVisible());
          timingMessagePresentation.setParameterDirectionKindVisibility(
                  timingDiagram.isMessageParamDirectionKindVisible());
          timingMessagePresentation.setReturnValueVisibility(
                  timingDiagram.isMessageReturnValueVisible());
          timingMessagePresentation.setReturnValueVariableVisibility(
                  timingDiagram.isMessageReturnValueVariableVisible());

          applyDefaultColor();

          if (useTransaction) {
            doc.commitTransaction();
          }
          // Views are refreshed only after a successful commit, and only when a view manager is
          // present.
          if (AppContext.viewManager != null) {
              AppContext.viewManager.refresh(AppContext.projectManager.getCurrentProject());
          }
        } catch (BadTransactionException btx) {
          ErrorReporter.showException(btx);
          if (useTransaction) {
            doc.abortTransaction();
          }
        } catch (IllegalModelTypeException ex) {
    			// A model type failure is shown and aborted in the same way as a transaction
    			// failure.
    			ErrorReporter.showException(ex);
            if (useTransaction) {
              doc.abortTransaction();
            }
    	} catch (Exception ex) {
          if (useTransaction) {
            doc.abortTransaction();
          }
          // Any other exception is rethrown after the abort, so the outer catch reports it.
          throw ex;
        }
    } catch (Exception ex) {
      ErrorReporter.showException(ex);
    }
}


  protected UMessage createMessage(EntityStore doc) {
      // Uses the first UInteraction among the diagram's collaboration interactions.
      UInteraction interaction = JomtUtilities.getFirst(UInteraction.class, timingDiagram.getCollaboration().getInteractions());
      UAction call = createCallAction(doc);
      SimpleMessage sm = new SimpleMessage(doc);
      UMessage message = sm.createMessage(interaction, call);
      // The sender or receiver is null when a state line has no lifeline.
      sm.setSender(getLifelineRole(sourcePresentation));
      sm.setReceiver(getLifelineRole(targetPresentation));
      // The message takes the call action's generated name.
      sm.setName(call.getNameString());
      return message;
  }

  protected UAction createCallAction(EntityStore doc) {
      SimpleAction action = new SimpleAction(doc);
      UAction callAction = action.createCallAction(null, null);
      // The name is the message label plus the project counter, which is post-incremented. For
      // example, a counter of 7 names the action with "7" and leaves the counter at 8.
      action.setName((SystemSettings.getInstance().getString("uml.message.label"))
          + AppContext.projectManager.getCurrentProject().messageNum++);
      return callAction;
  }

  /**
   * デフォルトカラーの設定を行なう。
   */
  private void applyDefaultColor() {
      if (timingMessagePresentation != null) {
          timingMessagePresentation.setDefaultColor();
      }
  }

  /**
   * Returns the role of the state line's lifeline, or null if the presentation is not a state line
   * or has no lifeline.
   */
  private UClassifierRole getLifelineRole(IUPresentation presentation) {
      if (presentation instanceof IStateLinePresentation) {
          ILifelinePresentation lifeline = ((IStateLinePresentation) presentation).getLifelinePresentation();
          if (lifeline != null) {
              return lifeline.getClassifierRole();
          }
      }
      return null;
  }
}
