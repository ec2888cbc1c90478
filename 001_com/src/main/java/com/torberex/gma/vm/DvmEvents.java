package com.torberex.gma.vm;

import android.os.Bundle;

import com.torberex.gma.client.model.AbstractNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The changes one DVM message made to the tree, kept until the controllers have been told of them, and the reader of
 * the brace syntax the messages are written in.
 */
public class DvmEvents
{
   /**
    * A node added by the message, with the controller state to give back to its new controller (null when none).
    */
   public static class NodeData
   {
      public final AbstractNode mNode;
      public final Bundle mControllerState;

      public NodeData(AbstractNode node, Bundle controllerState)
      {
         mNode = node;
         mControllerState = controllerState;
      }
   }

   /**
    * In creation order, so parents come before their children.
    */
   public final List<NodeData> mAddedNodes = new ArrayList<>();
   /**
    * The attributes set on each node, nodes in the order they were first set.
    */
   public final LinkedHashMap<AbstractNode, List<AbstractNode.AttributeType>> mUpdatedNodes = new LinkedHashMap<>();
   public final List<AbstractNode> mRemovedNodes = new ArrayList<>();

   /**
    * Reads words, "quoted strings" and {braced lists} into Strings and nested Lists: 'a {b "c d"} {}' gives
    * [a, [b, c d], []]. Inside quotes a backslash takes the next character as it is, so \" and \\ give " and \.
    */
   public static List<Object> parse(String text)
   {
      final ArrayList<List<Object>> stack = new ArrayList<>();
      stack.add(new ArrayList<>());
      int i = 0;
      while (i < text.length())
      {
         final char c = text.charAt(i);
         final List<Object> current = stack.get(stack.size() - 1);
         if (c == '{')
         {
            final List<Object> list = new ArrayList<>();
            current.add(list);
            stack.add(list);
            i++;
         }
         else if (c == '}')
         {
            // An unbalanced closing brace is ignored.
            if (stack.size() > 1)
            {
               stack.remove(stack.size() - 1);
            }
            i++;
         }
         else if (c == '"')
         {
            final StringBuilder value = new StringBuilder();
            for (i++; i < text.length() && text.charAt(i) != '"'; i++)
            {
               if (text.charAt(i) == '\\' && i + 1 < text.length())
               {
                  i++;
               }
               value.append(text.charAt(i));
            }
            current.add(value.toString());
            i++;
         }
         else if (Character.isWhitespace(c))
         {
            i++;
         }
         else
         {
            final int start = i;
            while (i < text.length() && "{}\"".indexOf(text.charAt(i)) < 0 && !Character.isWhitespace(text.charAt(i)))
            {
               i++;
            }
            current.add(text.substring(start, i));
         }
      }
      return stack.get(0);
   }
}
