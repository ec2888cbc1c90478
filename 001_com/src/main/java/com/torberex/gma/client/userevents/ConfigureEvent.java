/*
 * Collects attribute changes for one node into a text event. When fired, it drops queued
 * ConfigureEvents for the same node that it supersedes. The constructor opens the brace list, add
 * appends one entry per call and fireUniq closes it, so every add must come before fire.
 */
package com.torberex.gma.client.userevents;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigureEvent extends AbstractUserEvent
{
  /**
   * Keys drive the superseding test in fireUniq; adding an attribute twice keeps the last value
   * here while the text holds both entries.
   */
  private final HashMap<AbstractNode.AttributeType, String> mAttributes = new HashMap<>();
  StringBuilder                                             mEvent      = new StringBuilder();

  public ConfigureEvent(INode node)
  {
    super(node);

    Log.v("public ConfigureEvent(node='", node, "')");

    mEvent.append("{ConfigureEvent 0 {{idRef \"");
    mEvent.append(node.getIdRef());
    mEvent.append("\"}");
  }

  public ConfigureEvent add(AbstractNode.AttributeType attribute, String value)
  {
    Log.v("public ConfigureEvent add(attribute='", attribute, "', value='", value, "')");

    mAttributes.put(attribute, value);
    // With idRef 5 and one add, the text after fireUniq is {ConfigureEvent 0 {{idRef "5"}{name
    // "v"}}}, where name is the attribute's DVM name and v the escaped value.
    mEvent.append('{').append(attribute.getDvmName()).append(" \"");
    mEvent.append(StringHelper.escape(value)).append("\"}");

    return this;
  }

  @Override
  public String toString()
  {
    return mEvent.toString();
  }

  @Override
  public void fire()
  {
    Log.v("public void fire()");
    fireUniq();
  }

  /**
   * Returns the live map, which later events read to compare keys.
   */
  public HashMap<AbstractNode.AttributeType, String> getAttributes()
  {
    return mAttributes;
  }

  public void fireUniq()
  {
    Log.v("public void fireUniq()");

    mEvent.append("}}");
    ArrayList<AbstractUserEvent> events = getNode().getApplication().getUserEvents();

    // Removals are collected first because removing from events inside the for-each would throw
    // ConcurrentModificationException.
    ArrayList<AbstractUserEvent> coveredEvents = new ArrayList<>();

    // Queued ConfigureEvents for the same node, compared by identity, are dropped when this
    // event's attribute keys include all of their keys.
    for (AbstractUserEvent event : events)
    {
      if (event.getNode() == getNode())
      {
        if (event instanceof ConfigureEvent)
        {

          // A queued event with keys A and B is dropped by a new one with A, B and C, but a queued
          // A and B survives a new one with only A.
          if (getAttributes().keySet()
              .containsAll(((ConfigureEvent) event).getAttributes().keySet()))
          {
            coveredEvents.add(event);
          }
        }
      }
    }

    for (AbstractUserEvent event : coveredEvents)
    {
      events.remove(event);
    }

    super.fire();
  }

}
