// Stand-in for AndEngine's IUpdateHandler: called on every engine tick with the elapsed seconds.
package org.andengine.engine.handler;

/**
 * Declares no reset(), which AndEngine's IUpdateHandler also has.
 */
public interface IUpdateHandler {
    void onUpdate(float seconds);
}
