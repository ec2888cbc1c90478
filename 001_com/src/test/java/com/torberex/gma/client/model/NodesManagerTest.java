/*
 * Loads TREE into a fresh NodesManager and checks how "om" orders change the nodes and their
 * controllers. "an" builds nodes with their widgets, "un" changes attributes, and "rn" removes
 * nodes. A bad order is skipped while the rest of the message is still applied. A saved Bundle
 * rebuilds the tree together with its controller state, and children-changed callbacks fire once
 * per message.
 */
package com.torberex.gma.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.MainActivity;
import com.torberex.gma.client.NodesManager;
import com.torberex.gma.client.controllers.EditController;
import com.torberex.gma.client.controllers.PageController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NodesManagerTest
{
   /**
    * After Java and DVM unescaping, the text reads: say "hi" in C:\dir. Short names are used
    * throughout: UI, n, dT, FF, Fl and t.
    */
   static final String TREE = "meta Connection {{encoding \"UTF-8\"}}\n"
         + "om 0 {} {{an 0 UI 0 {{n \"demo\"}{text \"say \\\"hi\\\" in C:\\\\dir\"}} {{Window 1 {} {{Form 2 {} {"
         + "{FF 4 {{value \"Smith\"}{dT \"Input\"}{active \"1\"}} {{Edit 5 {{style \"big\"}} {}}}}"
         + "{Fl 8 {} {{Page 9 {{text \"First\"}} {{Label 10 {} {}}}} {Page 11 {} {}}}}}}}}}}}\n";

   private NodesManager mNodesManager;

   @Before
   public void setUp()
   {
      mNodesManager = new Application(Robolectric.buildActivity(MainActivity.class).get(), null).getNodesManager();
      mNodesManager.handleMessage(TREE);
   }

   @Test
   public void anBuildsTheTreeAndItsControllers()
   {
      UserInterfaceNode userInterface = (UserInterfaceNode) mNodesManager.getNode(0);
      assertEquals("demo", userInterface.getAuiName());
      assertEquals("say \"hi\" in C:\\dir", userInterface.getAuiText());
      FormFieldNode formField = (FormFieldNode) mNodesManager.getNode(4);
      assertSame(formField, mNodesManager.getNode(5).getParent());
      assertEquals(AbstractNode.DialogType.INPUT, formField.getAuiDialogType());
      // The field's value reaches the widget of the field.
      assertEquals("Smith", ((EditController) formField.getController()).getEdit().getText().toString());
      assertEquals("First", ((PageController) mNodesManager.getNode(9).getController()).getTabView().getText().toString());
   }

   @Test
   public void unAndRnChangeTheTreeAndTellTheControllers()
   {
      // One message carries three orders: a new value for FF 4, whose Edit 5 shows it; new text
      // for Page 9; and the removal of Page 11.
      mNodesManager.handleMessage("om 1 {} {{un 4 {{value \"Jones\"}}} {un 9 {{t \"Uno\"}}} {rn 11}}\n");

      assertEquals("Jones", ((EditController) mNodesManager.getNode(5).getController()).getEdit().getText().toString());
      assertEquals("Uno", ((PageController) mNodesManager.getNode(9).getController()).getTabView().getText().toString());
      assertNull(mNodesManager.getNode(11));
      assertEquals(1, mNodesManager.getNode(8).getChildCount());
   }

   @Test
   public void aBadOrderIsSkippedAndTheNextOnesApplied()
   {
      // Each of the first three orders fails in its own way: an unknown node, an order with no
      // attributes, and an unknown order name. The last one mixes an unknown attribute with a
      // valid "t", and that "t" is still applied.
      mNodesManager.handleMessage("om 1 {} {{un 99 {{value \"x\"}}} {un x} {zz 4} {un 10 {{nope \"1\"}{t \"ok\"}}}}");

      assertEquals("ok", ((LabelNode) mNodesManager.getNode(10)).getAuiText());
   }

   @Test
   public void savedTreeIsRebuiltWithItsControllerStates()
   {
      ((EditController) mNodesManager.getNode(5).getController()).getEdit().setText("typed");
      Bundle saved = new Bundle();
      // Saving from root node 0 also saves every node below it into the one Bundle.
      mNodesManager.getNode(0).onSaveInstanceState(saved);

      NodesManager restored = new Application(Robolectric.buildActivity(MainActivity.class).get(), null).getNodesManager();
      // The root is rebuilt from the controller state stored under "_controller", and then its
      // subtree is restored.
      restored.addNode(null, AbstractNode.NodeType.USER_INTERFACE, 0, saved.getBundle("_controller")).onRestoreInstanceState(saved);
      restored.applyDvmEvents();

      // The model keeps the DVM value "Smith" while the widget keeps the typed text, so the two
      // are restored separately.
      assertEquals("Smith", ((FormFieldNode) restored.getNode(4)).getAuiValue());
      assertEquals("typed", ((EditController) restored.getNode(5).getController()).getEdit().getText().toString());
   }

   @Test
   public void childrenChangesAreReportedOncePerMessage()
   {
      // An array, so the anonymous callback can change the count.
      final int[] calls = { 0 };
      mNodesManager.getNode(8).registerForChildrenChanges(new AbstractNode.OnChildrenChangedCallback()
      {
         @Override
         public void onChanged()
         {
            calls[0]++;
         }
      });

      // A remove and an add under node 8 in one message give a single callback.
      mNodesManager.handleMessage("om 1 {} {{rn 11} {an 8 Page 12 {} {}}}");
      assertEquals(1, calls[0]);
      // Changing an attribute of a child does not count as a change of the children.
      mNodesManager.handleMessage("om 2 {} {{un 9 {{text \"x\"}}}}");
      assertEquals(1, calls[0]);
   }
}
