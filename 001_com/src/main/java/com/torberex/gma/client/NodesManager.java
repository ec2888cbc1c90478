package com.torberex.gma.client;

import android.os.Bundle;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.DvmEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Holds the nodes of an application's tree by idRef and applies the DVM's orders to it: {an PARENT TYPE ID {attrs}
 * {children}}, {un ID {attrs}} and {rn ID}. The changes of one message are kept in a DvmEvents and the controllers
 * are told of them once the whole message is applied.
 */
public class NodesManager
{
   private final Application mApplication;
   private final HashMap<Integer, AbstractNode> mNodes = new HashMap<>();
   private final HashSet<AbstractNode> mChildrenChangesNodes = new HashSet<>();
   private DvmEvents mDvmEvents = new DvmEvents();

   public NodesManager(Application application)
   {
      Log.v("public NodesManager(application='", application, "')");

      mApplication = application;
   }

   /**
    * Applies every "om N {} {ORDER ...}" of the text, then notifies the controllers. Other lines are skipped. Must run
    * on the main thread.
    */
   public void handleMessage(String message)
   {
      Log.v("public void handleMessage(message='", message, "')");

      final List<Object> words = DvmEvents.parse(message);
      for (int i = 0; i + 3 < words.size(); i++)
      {
         if ("om".equals(words.get(i)) && words.get(i + 3) instanceof List)
         {
            for (Object order : (List<?>) words.get(i + 3))
            {
               try
               {
                  applyOrder((List<?>) order);
               }
               catch (RuntimeException e)
               {
                  Log.e("[CLIENT][MODEL] Malformed order ", order, e);
               }
            }
            i += 3;
         }
      }
      applyDvmEvents();
   }

   private void applyOrder(List<?> order)
   {
      final String verb = (String) order.get(0);
      final AbstractNode node = getNode(Integer.parseInt((String) order.get(1)));

      if (verb.equals("an"))
      {
         // {an 0 UserInterface 0 ...} names itself as parent: it is a root.
         final boolean isRoot = node != null && node.getIdRef() == Integer.parseInt((String) order.get(3));
         addNode(isRoot ? null : node, order.subList(2, order.size()));
      }
      else if (node == null)
      {
         Log.w("[CLIENT][MODEL] No node for order ", order);
      }
      else if (verb.equals("un"))
      {
         setNodeAttributes(node, (List<?>) order.get(2));
      }
      else if (verb.equals("rn"))
      {
         removeNode(node);
      }
      else
      {
         Log.w("[CLIENT][MODEL] Unknown order ", order);
      }
   }

   /**
    * Adds {TYPE ID {attrs} {children}} under parent; a node of the same idRef goes first.
    */
   private void addNode(AbstractNode parent, List<?> spec)
   {
      final int idRef = Integer.parseInt((String) spec.get(1));
      if (getNode(idRef) != null)
      {
         removeNode(getNode(idRef));
      }

      final AbstractNode node = addNode(parent, AbstractNode.NodeType.fromDvmName((String) spec.get(0)), idRef, null);
      if (spec.size() > 2)
      {
         setNodeAttributes(node, (List<?>) spec.get(2));
      }
      if (spec.size() > 3)
      {
         for (Object child : (List<?>) spec.get(3))
         {
            addNode(node, (List<?>) child);
         }
      }
   }

   private void setNodeAttributes(AbstractNode node, List<?> attributes)
   {
      for (Object attribute : attributes)
      {
         final List<?> pair = (List<?>) attribute;
         final AbstractNode.AttributeType attributeType = AbstractNode.AttributeType.fromDvmName((String) pair.get(0));
         if (attributeType == AbstractNode.AttributeType.UNKNOWN)
         {
            Log.w("[CLIENT][MODEL] Unknown attribute ", pair, " on ", node);
         }
         else
         {
            setNodeAttribute(node, attributeType, pair.size() > 1 ? (String) pair.get(1) : "");
         }
      }
   }

   /**
    * Creates a node, registers it and queues it for onAdded; controllerState goes to its controller.
    */
   public AbstractNode addNode(AbstractNode parent, AbstractNode.NodeType nodeType, int idRef, Bundle controllerState)
   {
      Log.v("public AbstractNode addNode(parent='", parent, "', nodeType='", nodeType, "', idRef='", idRef, "')");

      final AbstractNode node = AbstractNode.createNode(nodeType, mApplication, idRef, parent);
      // A child registers itself through its parent's addChild.
      if (parent == null)
      {
         registerNode(node);
      }
      mDvmEvents.mAddedNodes.add(new DvmEvents.NodeData(node, controllerState));
      return node;
   }

   public void setNodeAttribute(AbstractNode node, AbstractNode.AttributeType attributeType, String value)
   {
      Log.v("public void setNodeAttribute(node='", node, "', attributeType='", attributeType, "', value='", value, "')");

      node.setAttribute(attributeType, value);

      List<AbstractNode.AttributeType> list = mDvmEvents.mUpdatedNodes.get(node);
      if (list == null)
      {
         list = new ArrayList<>();
         mDvmEvents.mUpdatedNodes.put(node, list);
      }
      if (!list.contains(attributeType))
      {
         list.add(attributeType);
      }
   }

   /**
    * Tells the controllers of the node and its descendants, then detaches it.
    */
   public void removeNode(AbstractNode node)
   {
      Log.v("public void removeNode(node='", node, "')");

      node.onRecursiveRemoved();
      if (node.getParent() != null)
      {
         node.getParent().removeChild(node);
      }
      mDvmEvents.mRemovedNodes.add(node);
   }

   /**
    * Tells the controllers of the queued changes, then empties the queue. In universal rendering the web page shows
    * the tree, so the nodes get no native controller.
    */
   public void applyDvmEvents()
   {
      Log.v("public void applyDvmEvents()");

      if (mApplication.getURApplication() == null)
      {
         notifyControllers();
      }
      mDvmEvents = new DvmEvents();
   }

   /**
    * Every added node's onAdded (creating its controller), then the attributes set on each node still in the tree (an
    * added node replays all of its attributes in its own order), then the saved controller states, then the children
    * changes.
    */
   private void notifyControllers()
   {
      final HashSet<AbstractNode> addedNodes = new HashSet<>();
      for (DvmEvents.NodeData data : mDvmEvents.mAddedNodes)
      {
         if (isInTree(data.mNode))
         {
            // Type-wide styles ("Edit", "*") apply to nodes without a STYLE attribute too.
            data.mNode.updateStylesMapping();
            data.mNode.onAdded();
            addedNodes.add(data.mNode);
         }
      }

      for (Map.Entry<AbstractNode, List<AbstractNode.AttributeType>> entry : mDvmEvents.mUpdatedNodes.entrySet())
      {
         if (addedNodes.contains(entry.getKey()))
         {
            entry.getKey().resetAttributes();
         }
         else if (isInTree(entry.getKey()))
         {
            entry.getKey().onSetAttributes(entry.getValue());
         }
      }

      final LinkedHashSet<AbstractNode> changedParents = new LinkedHashSet<>();
      for (DvmEvents.NodeData data : mDvmEvents.mAddedNodes)
      {
         if (isInTree(data.mNode) && data.mControllerState != null && data.mNode.getController() != null)
         {
            data.mNode.getController().onRestoreInstanceState(data.mControllerState);
         }
         changedParents.add(data.mNode.getParent());
      }
      for (AbstractNode node : mDvmEvents.mRemovedNodes)
      {
         changedParents.add(node.getParent());
      }

      for (AbstractNode parent : changedParents)
      {
         if (mChildrenChangesNodes.contains(parent) && isInTree(parent) && parent.getOnChildrenChangedCallback() != null)
         {
            parent.getOnChildrenChangedCallback().onChanged();
         }
      }
   }

   private boolean isInTree(AbstractNode node)
   {
      return node != null && mNodes.get(node.getIdRef()) == node;
   }

   /**
    * The node of that idRef, or null.
    */
   public AbstractNode getNode(int idRef)
   {
      return mNodes.get(idRef);
   }

   public void registerNode(AbstractNode node)
   {
      mNodes.put(node.getIdRef(), node);
   }

   public void unregisterNode(AbstractNode node)
   {
      if (mNodes.get(node.getIdRef()) == node)
      {
         mNodes.remove(node.getIdRef());
      }
      mChildrenChangesNodes.remove(node);
   }

   public void registerNodeForChildrenChanges(AbstractNode node)
   {
      mChildrenChangesNodes.add(node);
   }

   public void unregisterNodeFromChildrenChanges(AbstractNode node)
   {
      mChildrenChangesNodes.remove(node);
   }

   public DvmEvents getDvmEvents()
   {
      return mDvmEvents;
   }
}
