/*
 * Builds the event's whole text once in the constructor, and toString returns that text unchanged.
 */
package com.torberex.gma.client.userevents;

import com.torberex.gma.client.model.FunctionCallNode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;

/**
 * The result of a function call. For idRef 30 returning "x" its text is
 * {FunctionCallEvent 0 {{idRef "30"}{status "0"}} {{FunctionCallResult 0 {{value "x"}} {}}}}; a null
 * value is {isNull "1"}; an error carries its message as {errorMessage "..."}.
 */
public class FunctionCallEvent extends AbstractUserEvent
{
  public enum Status
  {
    SUCCESS(0),
    FUNCTION_ERROR(-2);

    private final int mCode;

    Status(int code)
    {
      mCode = code;
    }

    public int getCode()
    {
      return mCode;
    }
  }

  private final StringBuilder mEvent = new StringBuilder();

  public FunctionCallEvent(FunctionCallNode node, Status status, Object... values)
  {
    super(node);
    Log.v("public FunctionCallEvent(node='", node, "', status='", status, "', values='", values, "')");

    // The attribute list is left open here so that an error can add its message inside it.
    mEvent.append("{FunctionCallEvent 0 {{idRef \"").append(node.getIdRef()).append("\"}{status \"").append(status.getCode()).append("\"}");
    // An error sends only its message, taken from the first value or empty when there is none, and
    // no results: "bad" on idRef 30 gives {FunctionCallEvent 0 {{idRef "30"}{status
    // "-2"}{errorMessage "bad"}} {}}.
    if (status == Status.FUNCTION_ERROR)
    {
      mEvent.append("{errorMessage \"").append(StringHelper.escape(values.length > 0 ? String.valueOf(values[0]) : "")).append("\"}} {}}");
      return;
    }
    mEvent.append("} {");
    // One FunctionCallResult per value, in the given order; with no values the child list stays
    // empty, {}.
    for (Object value : values)
    {
      if (value == null)
        mEvent.append("{FunctionCallResult 0 {{isNull \"1\"}} {}}");
      else
        mEvent.append("{FunctionCallResult 0 {{value \"").append(StringHelper.escape(String.valueOf(value))).append("\"}} {}}");
    }
    mEvent.append("}}");
  }

  @Override
  public String toString()
  {
    return mEvent.toString();
  }
}
