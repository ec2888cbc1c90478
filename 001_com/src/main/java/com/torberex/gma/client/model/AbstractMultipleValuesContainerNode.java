package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A widget showing many values at once in rows (a table): a touch selects a row instead of placing a cursor.
 */
public abstract class AbstractMultipleValuesContainerNode extends AbstractGridLayoutableNode
{
   public AbstractMultipleValuesContainerNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }
}
