// Stand-in for AndEngine's FPSLogger: an update handler that logs nothing here.
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {
    public void onUpdate(float seconds) { }
}
