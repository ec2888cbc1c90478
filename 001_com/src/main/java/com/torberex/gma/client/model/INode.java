/*
 * Defines the view of an AUI tree node shared by controllers, events and styles: its identity, its
 * place in the tree, typed searches over children and descendants, style attribute lookups with
 * optional defaults, and its raw attributes along with a way to reset them.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.NodesManager;
import com.torberex.gma.client.controllers.AbstractController;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the AUI tree, as controllers, events and styles see it.
 */
public interface INode
{
   int getIdRef();

   Application getApplication();

   NodesManager getNodesManager();

   AbstractNode getParent();

   <T> T getAncestor(Class<T> cls);

   <C> Iterable<AbstractNode> getChildrenWithControllerType(Class<C> cls);

   <C> List<AbstractNode> getDescendantsWithControllerType(Class<C> cls);

   int getIndex();

   int getSameTypeIndex();

   ArrayList<AbstractNode> getChildren();

   <T> Iterable<T> getChildren(Class<T> cls);

   ArrayList<AbstractNode> getDescendants();

   <T> Iterable<T> getDescendants(Class<T> cls);

   <T> T getFirstChild(Class<T> cls);

   <T> T getLastChild(Class<T> cls);

   String getStyleAttributeString(String attributeName);

   String getStyleAttributeString(String attributeName, Class<?> className);

   String getStyleAttributeString(String attributeName, String defaultValue);

   int getStyleAttributeInt(String attributeName, int defaultValue);

   boolean getStyleAttributeBool(String attributeName, boolean defaultValue);

   void resetAttributes();

   /**
    * May return null; EditNode does so outside a form field, and nodes that build their controller
    * in onAdded do so before it runs.
    */
   AbstractController getController();

   /**
    * FunctionCallParameterNode checks this before getAttribute so that a missing value comes back
    * as null.
    */
   boolean hasAttribute(AbstractNode.AttributeType attributeType);

   String getAttribute(AbstractNode.AttributeType attributeType);

   boolean isFocused();
}
