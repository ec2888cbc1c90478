/*
 * Reacts when an action container's ACTIVE attribute changes. Idle actions below it that use a
 * timer are started when the container becomes active and cancelled when it is not. On activation,
 * each "cordovacallback" action below it is also fired as a low-priority event while the Cordova
 * manager holds pending data. Other attribute types do nothing here.
 */
package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.model.IdleActionNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;

public abstract class AbstractActionContainerController extends AbstractController {

		private final IActionContainerNode mActionContainerNode;

		public AbstractActionContainerController(IActionContainerNode actionContainerNode) {
			super(actionContainerNode);
			Log.v("public AbstractActionContainerController(actionContainerNode='", actionContainerNode, "')");

			mActionContainerNode = actionContainerNode;

		}

		@Override
		public void onSetAttribute(AbstractNode.AttributeType attributeType) {
			Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

			switch (attributeType) {
			case ACTIVE:

				// Only IdleActionNode descendants with isAuiTimer() true are touched, and their
				// controller is cast to AbstractIdleActionController, so such nodes must carry
				// that kind of controller.
				for (IdleActionNode idleActionNode : mActionContainerNode.getDescendants(IdleActionNode.class)) {
					if (idleActionNode.isAuiTimer()) {
						AbstractIdleActionController idleActionController = (AbstractIdleActionController) idleActionNode.getController();
						if (mActionContainerNode.isActive()){
							idleActionController.scheduleTimerTask();
						}
						else {
							idleActionController.cancelTimer();
						}
					}
				}

				// Si hay datos pendientes del plugin cordova los enviamos cuando se activa el ActionContainer
				if (mActionContainerNode.isActive()) {
					for (IActionNode action : mActionContainerNode.getDescendants(IActionNode.class)) {
						// hasPendingData() is checked for each matching action, so if several
						// cordovacallback actions exist, each one fires an event while data is
						// pending.
						if (action.getActionName().equals("cordovacallback") && getApplication().getCordovaManager().hasPendingData()) {
							new ActionEvent(action).noSibling().lowPriority().fire();
						}
					}
				}
				break;
			}
		}

}
