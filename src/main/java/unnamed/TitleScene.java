package unnamed;

import engineModule.SceneStack;

/**
 * The scene stack the splash hands on to: it starts with the sound prompt, which leads to the
 * title menu.
 */
public final class TitleScene extends SceneStack {

	public TitleScene() {
		super(new SoundPromptScreen());
	}

	public void init() {
	}
}
