// Stand-in for AndEngine's SimpleBaseGameActivity: the BaseGameActivity that Main extends.
package org.andengine.ui.activity;

public abstract class SimpleBaseGameActivity extends BaseGameActivity {
}
