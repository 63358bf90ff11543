/*
 * Task whose execute disposes the given scene once and then drops its reference.
 */
package unnamed;

import com.jallador.m2active.M2Active;

public class SceneDisposeTask extends Task { 
	public SceneDisposeTask(M2Active app, Scene scene) {
		this.app = app;
		this.scene = scene;
	}
	private final M2Active app;

	public void execute() {
		if ( (null != scene) ) {
			scene.dispose(); scene = null;
		};
	}

	Scene scene;
}
