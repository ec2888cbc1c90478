/*
 * A node of type CONNECTION carrying the process id, encoding and interface, protocol and runtime
 * versions; none has a default, so each reads as "" until the DVM sets it.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The description of the connection to the DVM.
 */
public class ConnectionNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.PROC_ID, AttributeType.ENCODING, AttributeType.INTERFACE_VERSION, AttributeType.PROTOCOL_VERSION,
      AttributeType.RUNTIME_VERSION };

   public ConnectionNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.CONNECTION; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
