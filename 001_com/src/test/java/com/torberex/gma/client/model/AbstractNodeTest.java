/*
 * Builds one node tree with a NodesManager in `setUp` and checks how nodes answer about it. The
 * tree holds a StyleList, a window with a VBox of two fields and a label, and a window with a Grid
 * holding one field. Tests fetch nodes by idRef and check tree walks, style lookup, per-type
 * attribute defaults, and parsing of DVM names, colors, variable types and gravities. The
 * Application wraps a MainActivity that is built but never created.
 */
package com.torberex.gma.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.MainActivity;
import com.torberex.gma.client.NodesManager;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.NodeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AbstractNodeTest
{
   private NodesManager mNodesManager;

   @Before
   public void setUp()
   {
      mNodesManager = new Application(Robolectric.buildActivity(MainActivity.class).get(), null).getNodesManager();
      // "SA" orders are read as style attributes just like "StyleAttribute" ones, since the "blue"
      // value of Style 4 wins below. Style names match by node type, by ".style" and by a ":focus"
      // state.
      mNodesManager.handleMessage("om 0 {} {{an 0 UserInterface 0 {} {{StyleList 1 {} {"
            + "{Style 2 {{name \"Edit\"}} {{StyleAttribute 3 {{name \"textColor\"}{value \"red\"}} {}}}}"
            + "{Style 4 {{name \"Edit.big\"}} {{SA 5 {{name \"textColor\"}{value \"blue\"}} {}}}}"
            + "{Style 6 {{name \".big:focus\"}} {{SA 7 {{name \"textColor\"}{value \"green\"}} {}}}}"
            + "{Style 8 {{name \"VBox\"}} {{SA 9 {{name \"fontSize\"}{value \"large\"}} {}}}}}}"
            + "{Window 10 {} {{Form 11 {} {{VBox 12 {} {{FF 13 {} {{Edit 14 {{style \"big\"}} {}}}}"
            + "{FF 15 {} {{Edit 16 {} {}}}} {Label 17 {} {}}}}}}}}"
            + "{Window 19 {} {{Form 20 {} {{Grid 21 {} {{FF 22 {} {{Edit 23 {} {}}}}}}}}}}}}}");
   }

   private AbstractNode node(int idRef)
   {
      return mNodesManager.getNode(idRef);
   }

   @Test
   public void queriesWalkTheTree()
   {
      // The ancestor walk stops at Window 10. An Edit has no Edit ancestor, so a node does not
      // count as its own ancestor.
      assertSame(node(10), node(14).getAncestor(WindowNode.class));
      assertNull(node(14).getAncestor(EditNode.class));
      ArrayList<AbstractNode> fields = new ArrayList<>();
      // Only the two FF children of the VBox are returned; Label 17 is left out.
      for (FormFieldNode field : node(12).getChildren(FormFieldNode.class))
      {
         fields.add(field);
      }
      assertEquals(Arrays.asList(node(13), node(15)), fields);
      // Descendants come depth first, in document order, and exclude node 11 itself.
      assertEquals(Arrays.asList(node(12), node(13), node(14), node(15), node(16), node(17)), node(11).getDescendants());
      // The position counts only siblings of the same type: 15 is the second FF (1), and 17 is the
      // first Label (0).
      assertEquals(1, node(12).getChildPosition(node(15)));
      assertEquals(0, node(12).getChildPosition(node(17)));
      // Edit 16 sits in the VBox's second child, so its index is 1; node 1, the StyleList, is not
      // above it, so the result is -1.
      assertEquals(1, node(16).getIndexFrom(node(12)));
      assertEquals(-1, node(16).getIndexFrom(node(1)));
      // Edit 14 shares its VBox with other fields, while Edit 23 is the only field in its window.
      assertFalse(node(14).isSingleLayoutableNode());
      assertTrue(node(23).isSingleLayoutableNode());
   }

   @Test
   public void styleLookupRanksSelectorsThenNameLengthThenParent()
   {
      // Edit 14 has style "big", so "Edit.big" wins over the plainer "Edit".
      assertEquals("blue", node(14).getStyleAttributeString("textColor"));
      // Edit 16 has no style, so only "Edit" matches.
      assertEquals("red", node(16).getStyleAttributeString("textColor"));
      // Focus moves to FF 13, the parent of Edit 14, so the ":focus" selector now wins over
      // "Edit.big" for 14 only.
      mNodesManager.handleMessage("om 1 {} {{un 0 {{focus \"13\"}}}}");
      assertEquals("green", node(14).getStyleAttributeString("textColor"));
      assertEquals("red", node(16).getStyleAttributeString("textColor"));
      // Label 17 has no fontSize of its own and takes "large" from its parent's "VBox" style.
      assertEquals("large", node(17).getStyleAttributeString("fontSize"));
      assertNull(node(17).getStyleAttributeString("fontSize", BoxNode.class));
   }

   @Test
   public void everyNodeTypeIsCreatedWithTheDefaultsOfItsAttributes()
   {
      for (NodeType type : NodeType.values())
      {
         // Each type is created with a null parent and idRef 1. No attribute is set, yet every
         // attribute reads a non-null default.
         AbstractNode node = AbstractNode.createNode(type, null, 1, null);
         assertEquals(type, node.getType());
         for (AttributeType attributeType : node.getAttributeTypes())
         {
            assertFalse(node.hasAttribute(attributeType));
            assertNotNull(node.getAttribute(attributeType));
         }
      }
      assertNull(node(14).getAttribute(AttributeType.VALUE));
      // Only attributes that were set appear in the XML, as the single style on Edit 14 shows.
      assertTrue(node(0).toXml().contains("<Edit idRef=\"14\" style=\"big\" />"));
   }

   @Test
   public void dvmNamesParse()
   {
      // The short and the long DVM name both map to the same attribute; a name that is not known
      // maps to UNKNOWN.
      assertEquals(AttributeType.DIALOG_TYPE, AttributeType.fromDvmName("dT"));
      assertEquals(AttributeType.DIALOG_TYPE, AttributeType.fromDvmName("dialogType"));
      assertEquals(AttributeType.SQL_TYPE, AttributeType.fromDvmName("sqT"));
      assertEquals(AttributeType.UNKNOWN, AttributeType.fromDvmName("nope"));
      assertEquals(NodeType.FORM_FIELD, NodeType.fromDvmName("FF"));
      assertEquals(NodeType.UNKNOWN, NodeType.fromDvmName(NodeType.UNKNOWN.getDvmName()));
      // Color names match regardless of case, and "#FF0000" maps to RED. An unknown name falls
      // back to BLACK, while a hex value with no named color keeps its RGB text.
      assertEquals(AbstractNode.Color.RED, AbstractNode.Color.fromDvmName("Red"));
      assertEquals(AbstractNode.Color.RED, AbstractNode.Color.fromDvmName("#FF0000"));
      assertEquals(AbstractNode.Color.BLACK, AbstractNode.Color.fromDvmName("nonsense"));
      assertEquals("#123456", AbstractNode.Color.fromDvmName("#123456").getColorRGB());
   }

   @Test
   public void variableTypesAndGravitiesParse()
   {
      // "decimal(10,2)" gives 10 digits in total, 2 of them after the point.
      AbstractNode.VariableType decimal = new AbstractNode.VariableType("decimal(10,2)");
      assertEquals(AbstractNode.VarType.DECIMAL, decimal.getVarType());
      assertEquals(10, decimal.getIntegerPrecision());
      assertEquals(2, decimal.getDecimalPrecision());
      // The FRACTION(3) digits land in the integer precision, while the two qualifiers keep the
      // range YEAR to FRACTION.
      AbstractNode.VariableType datetime = new AbstractNode.VariableType("DATETIME YEAR TO FRACTION(3)");
      assertEquals(AbstractNode.PrecisionType.YEAR, datetime.getQual1());
      assertEquals(AbstractNode.PrecisionType.FRACTION, datetime.getQual2());
      assertEquals(3, datetime.getIntegerPrecision());
      assertEquals(AbstractNode.VarType.UNKNOWN, new AbstractNode.VariableType("INTERVAL DAY(5) TO SECOND").getVarType());
      // In Turkish, case mapping turns "i" into a dotted capital İ, so parsing "integer" must not
      // use the default locale. The locale is not reset afterwards.
      Locale.setDefault(Locale.forLanguageTag("tr"));
      assertEquals(AbstractNode.VarType.INTEGER, new AbstractNode.VariableType("integer").getVarType());

      // Tokens are split on "|" and matched regardless of case; unknown ones are ignored, and
      // "left" maps to START.
      assertEquals(Gravity.START | Gravity.TOP, AbstractNode.getGravityFromDvmValue("left|TOP|bogus"));
      assertEquals(Gravity.FILL, AbstractNode.getGravityFromDvmValue(null));
   }
}
